// Stand-in: the host's search of one model type in the store: filter, containers, sort and limit as the request asks.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.search.ISearchRequest;
import com.ibm.isim.services.api.search.ISearchResults;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Searches the entries of one object class below a base and makes their model objects.
 *
 * @param <T> the model type
 */
public class StoreSearch<T> extends SearchService<T> {

	private final String base;

	private final Filter type;

	private final BiFunction<Entry, Collection<String>, T> maker;

	/**
	 * @param base where the entries are, searched with its subtree
	 * @param type the filter that the entries of this type match, e.g. (objectClass=erSystemUser)
	 * @param maker makes the model object of a store entry of this type, given the attribute names
	 *            asked for (null for all), e.g. SystemUser::new
	 */
	public StoreSearch(String base, Filter type, BiFunction<Entry, Collection<String>, T> maker) {
		this.base = base;
		this.type = type;
		this.maker = maker;
	}

	@Override
	public ISearchResults<T> search(ISearchRequest<T> request, IAPIConnectionInfo connectionInfo) throws SearchFailureException {
		SearchRequest<T> asked = (SearchRequest<T>) request;
		try {
			Filter wanted = asked.storeFilter();
			Filter filter = wanted == null ? type : Filter.createANDFilter(type, wanted);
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
			List<T> results = new ArrayList<>();
			for (Entry entry : select(entries, Function.identity(), null, asked, asked.sortAttribute,
					asked.sortOrder == ISearchRequest.SortOrder.DESCENDING)) {
				results.add(maker.apply(entry, asked.attributes));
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
			return maker.apply(entry, null);
		} catch (LDAPException e) {
			throw new SearchFailureException(e);
		}
	}
}
