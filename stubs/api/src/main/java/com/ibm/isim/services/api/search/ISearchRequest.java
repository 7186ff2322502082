// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.search;

import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What a search asks for. Made by {@link ISearchService#createSearchRequest()}; every setting is
 * optional.
 *
 * @param <T> the model type searched
 */
public interface ISearchRequest<T> {

	/** How deep below the search base a search goes. */
	enum SearchScope {
		/** The base and everything below it. */
		SUBTREE
	}

	/** Sort direction of {@link ISearchRequest#setSort}. */
	enum SortOrder {
		ASCENDING,
		DESCENDING
	}

	/** Locale for localized values and sorting. */
	void setLocale(Locale locale);

	/** The scope of the search (002_rest always asks for SUBTREE). */
	void setScope(SearchScope scope);

	/**
	 * The most results to return; 0 or unset means no limit. When a range is also asked for,
	 * 002_rest asks for one more than its limit to learn whether the search was cut off.
	 */
	void setSizeLimit(long sizeLimit);

	/** Page size the service uses when reading from the directory; unset means no paging. */
	void setPageSize(int pageSize);

	/** The raw LDAP filter text, as the client sent it. */
	void setFilter(String filter);

	/** The filter parsed from {@link #setFilter}; this is the one the search applies. */
	void setParsedFilter(ISearchFilterExpression filter);

	/**
	 * Sorts the results on one attribute.
	 *
	 * @param order the direction, or null for the service's default (ascending)
	 */
	void setSort(String attribute, SortOrder order);

	/** The attribute names each result should carry; unset means all. */
	void setAttributes(Collection<String> attributes);

	/**
	 * Request parameters passed through to the service, by name (only the first value of each;
	 * a value may be null). Replaces any set before.
	 */
	void setCustomParameters(Map<String, String> customParameters);

	/**
	 * Adds one custom parameter, e.g. "category", "profile" or "participantLimit".
	 */
	void addCustomParameter(String name, String value);

	/**
	 * Restricts the search to the given containers (and what lies below them).
	 */
	void setLogicalContext(List<IObjectIdentifier<IOrgContainer>> logicalContext);

	/**
	 * What the caller asks about its permissions on each result: "get-permissions" or
	 * "eval-permissions" (access assignments), as the "permissions" query parameter gave it.
	 */
	void setPermissions(String permissions);
}
