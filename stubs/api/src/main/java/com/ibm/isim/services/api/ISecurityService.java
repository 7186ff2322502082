// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SecurityException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.model.ISystemUser;
import com.ibm.isim.services.api.model.IViewableTask;
import com.ibm.isim.services.api.model.TaskCategory;

import java.util.List;
import java.util.Set;

/**
 * Who is logged in for the current request, and what that user may see. The user is the one
 * the web container authenticated for the request being served. Registered as an OSGi service.
 */
public interface ISecurityService {

	/**
	 * Opens a session for the user logged in for the current request; the caller hands it back
	 * with {@link #removeItimApiConnectionInfo}.
	 * @throws ConnectionException when no user is logged in or the server cannot be reached
	 */
	IAPIConnectionInfo getNewAPIConnectionInfo() throws ConnectionException;

	/**
	 * Releases a session from {@link #getNewAPIConnectionInfo}; null is ignored.
	 */
	void removeItimApiConnectionInfo(IAPIConnectionInfo connectionInfo);

	/**
	 * @return the DN of the system user (account) logged in for the current request
	 * @throws SecurityException when no user is logged in
	 * @throws ConnectionException when the server cannot be reached
	 */
	IObjectIdentifier<ISystemUser> getCurrentSystemUserIdentifier() throws SecurityException, ConnectionException;

	/**
	 * As {@link #getCurrentSystemUserIdentifier()}, through the given session.
	 */
	IObjectIdentifier<ISystemUser> getCurrentSystemUserIdentifier(IAPIConnectionInfo connectionInfo)
			throws SecurityException, ConnectionException;

	/**
	 * @return the DN of the person who owns the logged-in system user
	 * @throws SecurityException when no user is logged in
	 * @throws ConnectionException when the server cannot be reached
	 */
	IObjectIdentifier<IPerson> getCurrentPersonIdentifier(IAPIConnectionInfo connectionInfo)
			throws SecurityException, ConnectionException;

	/**
	 * @return the task categories (applications) in which the logged-in user has at least one
	 *         task; empty when none
	 */
	Set<TaskCategory> getViewableTaskCategories(IAPIConnectionInfo connectionInfo) throws ConnectionException;

	/**
	 * @return the tasks of the category that the logged-in user's system roles grant; empty
	 *         when none
	 */
	List<IViewableTask> getViewableTasks(TaskCategory category) throws ConnectionException;
}
