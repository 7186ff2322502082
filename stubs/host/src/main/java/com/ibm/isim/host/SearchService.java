// Stand-in: what the host's search services share: requests, connections, lookups, and selecting, sorting and limiting what they find.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.search.ISearchRequest;
import com.ibm.isim.services.api.search.ISearchService;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * A search service: its requests are {@link SearchRequest}s, its connection is the signed-in
 * user's, a lookup with a connection is a lookup, and it names no supported attributes.
 *
 * @param <T> the model type
 */
public abstract class SearchService<T> implements ISearchService<T> {

	@Override
	public ISearchRequest<T> createSearchRequest() {
		return new SearchRequest<>();
	}

	@Override
	public T lookup(IObjectIdentifier<T> id, IAPIConnectionInfo connectionInfo) throws ConnectionException, SearchFailureException {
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

	/**
	 * Keeps the items whose values match the filter, sorted by an attribute's values and limited
	 * to the request's size limit.
	 * @param values an item's values as an entry
	 * @param filter the filter, null for every item
	 * @param asked the request, for its size limit
	 * @param sortAttribute the attribute to sort by (values without case, absent ones last when ascending), null for no sorting
	 * @param descending true for the highest values first
	 */
	static <I> List<I> select(Collection<I> items, Function<I, Entry> values, Filter filter, SearchRequest<?> asked, String sortAttribute,
			boolean descending) throws LDAPException {
		List<I> selected = new ArrayList<>();
		for (I item : items) {
			if (filter == null || filter.matchesEntry(values.apply(item))) {
				selected.add(item);
			}
		}
		if (sortAttribute != null) {
			Comparator<I> order = Comparator.comparing((I item) -> values.apply(item).getAttributeValue(sortAttribute),
					Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
			selected.sort(descending ? order.reversed() : order);
		}
		return asked.sizeLimit > 0 && selected.size() > asked.sizeLimit ? selected.subList(0, (int) asked.sizeLimit) : selected;
	}

	/**
	 * Adds a quick search value under its key in lower case, unless the key is null, has one
	 * already, or the limit (when above 0) is reached.
	 */
	static <V> void add(Map<String, V> values, long limit, String key, V value) {
		if (key != null && (limit <= 0 || values.size() < limit)) {
			values.putIfAbsent(key.toLowerCase(), value);
		}
	}
}
