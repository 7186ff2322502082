// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.search;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IRequestQuickSearchData;

/**
 * Searches the requests (the audit of submitted changes) the current user may see.
 *
 * @param <T> the model type found, IRequest
 */
public interface IRequestSearchService<T> extends ISearchService<T> {

	/**
	 * Looks up a request as seen from one of its activities.
	 *
	 * @param connectionInfo the connection to use, or null for one of the current user
	 * @param id the request's identifier
	 * @param activityId the activity through which the request is reached
	 * @return the request, or null if there is none
	 */
	T lookup(IAPIConnectionInfo connectionInfo, IObjectIdentifier<T> id, long activityId)
			throws ConnectionException, SearchFailureException;

	/**
	 * Returns the values found in the requests matching the search (requestees, accesses,
	 * statuses, actions), which clients offer as quick search choices.
	 */
	IRequestQuickSearchData getQuickSearches(ISearchRequest<T> request)
			throws ConnectionException, SearchFailureException;
}
