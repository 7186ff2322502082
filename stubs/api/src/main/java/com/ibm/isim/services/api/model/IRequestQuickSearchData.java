// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Collection;

/**
 * The distinct values found in the requests matching a search, which clients offer as quick
 * search choices (IRequestSearchService.getQuickSearches).
 */
public interface IRequestQuickSearchData {

	/**
	 * @return one entry per requestee (its person id and name are read)
	 */
	Collection<IAccessRequestAuditDataAccess> getRequestees();

	/**
	 * @return one entry per access (its catalog id and name are read)
	 */
	Collection<IAccessRequestAuditDataAccess> getAccesses();

	/**
	 * @return the request status keys found (see IRequestAuditData.getStatus())
	 */
	Collection<String> getStatuses();

	/**
	 * @return the request action keys found (see IRequestAuditData.getAction())
	 */
	Collection<String> getActions();

	/**
	 * @return the filter of the search, or null
	 */
	String getSearchFilter();

	/**
	 * @return the size limit of the search
	 */
	long getSearchLimit();
}
