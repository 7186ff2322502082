// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Collection;

/**
 * A system role (group of system users, e.g. "Manager"), which grants rights on the server.
 */
public interface ISystemRole {

	/**
	 * @return the system role's DN
	 */
	IObjectIdentifier<ISystemRole> getId();

	/**
	 * @return the display name
	 */
	String getName();

	/**
	 * @return the system role's attributes
	 */
	IAttributeValues getAttributes();

	/**
	 * @return names of attributes whose values are container DNs
	 */
	Collection<String> getOrgContainerReferenceAttributeNames();

	/**
	 * @return names of internal attributes never shown to clients
	 */
	Collection<String> getSystemAttributeNames();
}
