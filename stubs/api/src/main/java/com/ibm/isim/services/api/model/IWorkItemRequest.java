// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * An action on a work item, made by IWorkItemService.getWorkItemRequest(s) from a map of
 * {@link FIELD} names to values.
 */
public interface IWorkItemRequest {

	/** The names of the map entries a work item request is made from. */
	interface FIELD {
		/** The completion code of the action, e.g. "AA" (approve) or "AR" (reject). */
		String ACTION_CODE = "actionCode";
		/** The justification, may be null. */
		String JUSTIFICATION = "justification";
		/** The user's comment, may be null. */
		String USERCOMMENT = "userComment";
		/** The label of the action, may be null. */
		String ACTIVITY_LABEL = "activityLabel";
		/** The work item's id, a decimal number. */
		String WORKITEM_ID = "workitemId";
		/** "true" to defer the activity instead of completing it, else "false". */
		String DEFERACTIVITY = "deferActivity";
		/** The date to defer to, as Date.toString() text in the server's time zone. */
		String DEFERDATE = "deferDate";
	}

	/**
	 * @return the id of the work item acted on
	 */
	long getWorkitemId();
}
