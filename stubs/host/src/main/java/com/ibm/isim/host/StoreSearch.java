// Stand-in: the host's search of one model type in the store: filter, containers, sort and limit as the request asks.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.search.ISearchRequest;
import com.ibm.isim.services.api.search.ISearchResults;
import com.ibm.isim.services.api.search.ISearchService;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Searches the entries of one object class below a base; a subclass makes the model objects.
 *
 * @param <T> the model type
 */
public abstract class StoreSearch<T> implements ISearchService<T> {

	private final String base;

	private final Filter type;

	/**
	 * @param base where the entries are, searched with its subtree
	 * @param type the filter that the entries of this type match, e.g. (objectClass=erSystemUser)
	 */
	protected StoreSearch(String base, Filter type) {
		this.base = base;
		this.type = type;
	}

	/**
	 * @param entry a store entry of this type
	 * @param attributes the attribute names asked for, null for all
	 * @return the model object
	 */
	protected abstract T make(Entry entry, Collection<String> attributes) throws LDAPException;

	@Override
	public ISearchRequest<T> createSearchRequest() {
		return new SearchRequest<>();
	}

	@Override
	public ISearchResults<T> search(ISearchRequest<T> request, IAPIConnectionInfo connectionInfo) throws SearchFailureException {
		SearchRequest<T> asked = (SearchRequest<T>) request;
		try {
			Filter filter = type;
			if (asked.parsedFilter != null) {
				filter = Filter.createANDFilter(type, LdapFilters.toFilter(asked.parsedFilter));
			} else if (asked.filter != null && !asked.filter.isEmpty()) {
				filter = Filter.createANDFilter(type, Filter.create(asked.filter));
			}
			List<String> bases = new ArrayList<>();
			for (IObjectIdentifier<IOrgContainer> container : asked.logicalContext) {
				bases.add(container.toString());
			}
			if (bases.isEmpty()) {
				bases.add(base);
			}
			List<Entry> entries = new ArrayList<>();
			for (String where : bases) {
				entries.addAll(Store.get().search(where, SearchScope.SUB, filter).getSearchEntries());
			}
			if (asked.sortAttribute != null) {
				Comparator<Entry> order = Comparator.comparing((Entry entry) -> entry.getAttributeValue(asked.sortAttribute),
						Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
				entries.sort(asked.sortOrder == ISearchRequest.SortOrder.DESCENDING ? order.reversed() : order);
			}
			if (asked.sizeLimit > 0 && entries.size() > asked.sizeLimit) {
				entries = entries.subList(0, (int) asked.sizeLimit);
			}
			List<T> results = new ArrayList<>();
			for (Entry entry : entries) {
				results.add(make(entry, asked.attributes));
			}
			return () -> results;
		} catch (LDAPException e) {
			throw new SearchFailureException(e);
		}
	}

	@Override
	public T lookup(IObjectIdentifier<T> id) throws SearchFailureException {
		try {
			Entry entry = Store.get().getEntry(id.toString());
			if (entry == null || !type.matchesEntry(entry)) {
				throw new LDAPException(ResultCode.NO_SUCH_OBJECT, "No such entry: " + id);
			}
			return make(entry, null);
		} catch (LDAPException e) {
			throw new SearchFailureException(e);
		}
	}

	@Override
	public T lookup(IObjectIdentifier<T> id, IAPIConnectionInfo connectionInfo) throws SearchFailureException {
		return lookup(id);
	}

	@Override
	public IAPIConnectionInfo getNewAPIConnectionInfo() throws ConnectionException {
		return SecurityService.connect();
	}

	@Override
	public void removeItimApiConnectionInfo(IAPIConnectionInfo connectionInfo) {
	}

	@Override
	public Set<String> getSupportedAttributes(String dictionaryName, String filterName) {
		return null;
	}
}
