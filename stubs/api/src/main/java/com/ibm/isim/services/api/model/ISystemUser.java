// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Collection;

/**
 * A system user: the login account (erPersonItem/eruid) a person uses to log in to the
 * server. Its name is the user id.
 */
public interface ISystemUser {

	/**
	 * @return the system user's DN
	 */
	IObjectIdentifier<ISystemUser> getId();

	/**
	 * @return the user id (eruid)
	 */
	String getName();

	/**
	 * @return the system user's attributes
	 */
	IAttributeValues getAttributes();

	/**
	 * @return names of attributes whose values are person DNs (e.g. the owner)
	 */
	Collection<String> getReferenceAttributeNames();

	/**
	 * @return names of internal attributes never shown to clients (the password among them)
	 */
	Collection<String> getSystemAttributeNames();

	/**
	 * @return the name of the attribute holding the password ("erpassword")
	 */
	String getPasswordAttributeName();
}
