// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.search;

import java.util.Collection;

/**
 * The outcome of {@link ISearchService#search}.
 *
 * @param <T> the model type found
 */
public interface ISearchResults<T> {

	/**
	 * Every result, in the order the request asked for; never null (empty when nothing matched).
	 */
	Collection<T> getResults();
}
