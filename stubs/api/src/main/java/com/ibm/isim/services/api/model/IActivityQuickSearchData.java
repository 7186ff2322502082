// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Collection;

/**
 * The values found among the activities a quick search matched, for narrowing the search.
 */
public interface IActivityQuickSearchData {

	/**
	 * @return the filter the search ran with, or null
	 */
	String getSearchFilter();

	/**
	 * @return the limit the search ran with
	 */
	long getSearchLimit();

	/**
	 * @return the distinct requestees
	 */
	Collection<IRequestAuditPerson> getRequestees();

	/**
	 * @return the distinct requesters
	 */
	Collection<IRequestAuditPerson> getRequesters();

	/**
	 * @return the distinct subjects (accesses or services)
	 */
	Collection<IRequestAuditActivitySubject> getSubjects();
}
