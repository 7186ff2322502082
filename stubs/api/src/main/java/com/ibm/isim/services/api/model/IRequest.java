// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * A request: the workflow process a submitted change (to a person, account, access,
 * service, container or password) runs as. Services that submit a change return it; 002_rest
 * also sends it back as a response body, so implementations should be plain JSON-serializable
 * objects.
 */
public interface IRequest {

	/**
	 * @return the request's id, a decimal number
	 */
	String getRequestId();

	/**
	 * @return the request's result status: 2 when it completed successfully; any other value
	 *         means it is still running or, once {@link #isChangeComplete()} is true, that it
	 *         failed
	 */
	int getStatus();

	/**
	 * @return true once the request has ended (successfully or not)
	 */
	boolean isChangeComplete();

	/**
	 * @return what the request audit holds about it (requester, status, activities...), or
	 *         null if it has no audit data
	 */
	IRequestAuditData getAuditData();

	/**
	 * Records the activity through which the request was looked up.
	 */
	void setActivityId(long activityId);
}
