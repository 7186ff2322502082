// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.IUserRecertificationDetails;
import com.ibm.isim.services.api.model.IWorkItemRequest;
import com.ibm.isim.services.api.model.IWorkItemResult;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acting on work items (approvals, requests for information, recertifications, work
 * orders) assigned to the logged-in user. Failures of an action are reported in its
 * {@link IWorkItemResult}, not thrown. Registered as an OSGi service.
 */
public interface IWorkItemService {

	/**
	 * @param input the action, IWorkItemRequest.FIELD name to value
	 * @param locale the locale of messages in the result
	 */
	IWorkItemRequest getWorkItemRequest(Map<String, String> input, Locale locale) throws ConnectionException, ApplicationFailureException;

	/**
	 * As {@link #getWorkItemRequest}, for several work items.
	 * @param inputs one IWorkItemRequest.FIELD map per work item
	 */
	List<IWorkItemRequest> getWorkItemRequests(List<Map<String, String>> inputs, Locale locale)
			throws ConnectionException, ApplicationFailureException;

	/**
	 * @return true when the work item is a request for information (its action supplies
	 *         attribute values)
	 */
	boolean isRFIRequest(long workItemId) throws ConnectionException, ApplicationFailureException;

	/**
	 * Completes (or defers) the work item as the request says.
	 */
	IWorkItemResult handle(IWorkItemRequest request) throws ConnectionException, ApplicationFailureException;

	/**
	 * Completes a request for information with the values given.
	 * @param rfiAttributeValues attribute name to value (or list of values)
	 */
	IWorkItemResult handleRFIRequest(IWorkItemRequest request, Map<String, Object> rfiAttributeValues)
			throws ConnectionException, ApplicationFailureException;

	/**
	 * As {@link #handle(IWorkItemRequest)}, for several work items; one result per request, in
	 * order.
	 */
	List<IWorkItemResult> handle(List<IWorkItemRequest> requests, Locale locale) throws ConnectionException, ApplicationFailureException;

	/**
	 * Works out what a user recertification decision would change, without applying it.
	 * @return a result whose getResult() is the IUserRecertificationImpactDetails
	 */
	IWorkItemResult checkRecertificationImpact(long workItemId, IUserRecertificationDetails details, Locale locale)
			throws ConnectionException, ApplicationFailureException;

	/**
	 * Completes a user recertification work item with the decisions in the details.
	 */
	IWorkItemResult recertify(long workItemId, IUserRecertificationDetails details, Locale locale)
			throws ConnectionException, ApplicationFailureException;
}
