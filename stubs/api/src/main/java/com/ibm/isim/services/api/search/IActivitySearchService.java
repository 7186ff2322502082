// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.search;

import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IActivityQuickSearchData;
import com.ibm.isim.services.api.model.IComplianceIssueAttributeCorrection;
import com.ibm.isim.services.api.model.IFormTemplate;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IUserRecertificationDetails;

import java.util.List;
import java.util.Locale;

/**
 * Searches the activities (workflow steps such as approvals) assigned to the current user.
 *
 * @param <T> the model type found, IRequestAuditDataActivity
 */
public interface IActivitySearchService<T> extends ISearchService<T> {

	/**
	 * Looks up an activity by its identifier.
	 *
	 * @param participantLimit the most participants to return with it; 0 means all
	 * @return the activity, or null if there is none
	 */
	T lookup(IObjectIdentifier<T> id, int participantLimit) throws ConnectionException, SearchFailureException;

	/**
	 * Counts the current user's activities in the given status (e.g. "PENDING").
	 */
	int getActivityCount(String status, Locale locale) throws ConnectionException, SearchFailureException;

	/**
	 * Returns the values found in the activities matching the search (requestees, requesters,
	 * subjects, ...), which clients offer as quick search choices.
	 */
	IActivityQuickSearchData getQuickSearches(ISearchRequest<T> request)
			throws ConnectionException, SearchFailureException;

	/**
	 * Returns the attribute corrections a compliance alert work item asks for; empty if none.
	 */
	List<IComplianceIssueAttributeCorrection> getActivityComplianceDetails(long workitemId)
			throws ConnectionException, SearchFailureException;

	/**
	 * Returns the form of a request-for-information work item, labels in the given locales.
	 */
	IFormTemplate getRFIForm(List<Locale> locales, long workitemId) throws ConnectionException, SearchFailureException;

	/**
	 * Returns the roles and accounts a user recertification work item asks to certify.
	 */
	IUserRecertificationDetails getUserRecertificationDetails(long workitemId)
			throws ConnectionException, SearchFailureException;
}
