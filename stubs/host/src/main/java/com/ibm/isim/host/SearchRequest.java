// Stand-in: the host's search request: what a search asks for, kept as given.
package com.ibm.isim.host;

import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.search.ISearchRequest;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The settings of one search, read by {@link StoreSearch}.
 *
 * @param <T> the model type searched
 */
public class SearchRequest<T> implements ISearchRequest<T> {

	long sizeLimit;
	String filter;
	ISearchFilterExpression parsedFilter;
	String sortAttribute;
	SortOrder sortOrder;
	Collection<String> attributes;
	Map<String, String> customParameters = new HashMap<>();
	List<IObjectIdentifier<IOrgContainer>> logicalContext = new ArrayList<>();

	@Override
	public void setLocale(Locale locale) {
		// the store's values are not localized
	}

	@Override
	public void setScope(SearchScope scope) {
		// always the subtree
	}

	@Override
	public void setSizeLimit(long sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	@Override
	public void setPageSize(int pageSize) {
		// the results come in one page; the REST layer takes its range of them
	}

	@Override
	public void setFilter(String filter) {
		this.filter = filter;
	}

	@Override
	public void setParsedFilter(ISearchFilterExpression filter) {
		this.parsedFilter = filter;
	}

	@Override
	public void setSort(String attribute, SortOrder order) {
		this.sortAttribute = attribute;
		this.sortOrder = order;
	}

	@Override
	public void setAttributes(Collection<String> attributes) {
		this.attributes = attributes;
	}

	@Override
	public void setCustomParameters(Map<String, String> customParameters) {
		this.customParameters = new HashMap<>(customParameters);
	}

	@Override
	public void addCustomParameter(String name, String value) {
		customParameters.put(name, value);
	}

	@Override
	public void setLogicalContext(List<IObjectIdentifier<IOrgContainer>> logicalContext) {
		this.logicalContext = logicalContext == null ? new ArrayList<>() : logicalContext;
	}

	@Override
	public void setPermissions(String permissions) {
		// the results carry no permissions
	}

	/**
	 * @return the filter asked for (parsed or as text) as the store's filter, or null when none is
	 */
	Filter storeFilter() throws LDAPException {
		return parsedFilter != null ? LdapFilters.toFilter(parsedFilter) : filter != null && !filter.isEmpty() ? Filter.create(filter) : null;
	}

	/**
	 * @return a custom parameter, or null
	 */
	public String getCustomParameter(String name) {
		return customParameters.get(name);
	}
}
