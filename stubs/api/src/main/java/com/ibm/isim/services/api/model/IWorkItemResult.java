// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * The outcome of an action on a work item. Failures are reported here rather than thrown.
 */
public interface IWorkItemResult {

	/**
	 * @return the id of the work item acted on
	 */
	long getWorkitemId();

	/**
	 * @return what made the action fail, or null if it succeeded
	 */
	Exception getException();

	/**
	 * @return what the action produced, or null; an IUserRecertificationImpactDetails for a
	 *         recertification impact check
	 */
	Object getResult();
}
