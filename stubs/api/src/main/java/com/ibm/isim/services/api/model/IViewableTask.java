// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Map;

/**
 * A task (a page of an application, e.g. "SVCENTER_REQUEST_ACCESS") the logged-in user may
 * use (ISecurityService.getViewableTasks).
 */
public interface IViewableTask {

	/**
	 * @return the task's key; for a custom task also the key of its custom label
	 */
	String getIdentifierKey();

	/**
	 * @return the application the task belongs to
	 */
	TaskCategory getCategory();

	/**
	 * @return true for a task defined by the customer rather than built in
	 */
	boolean isCustomTask();

	/**
	 * @return a custom task's parameters by name (e.g. its URL); empty for built-in tasks
	 */
	Map<String, String> getParameters();
}
