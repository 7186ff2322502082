// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Collection;

/**
 * An account of a person (its owner) on a service.
 */
public interface IAccount {

	/**
	 * @return the account's DN
	 */
	IObjectIdentifier<IAccount> getId();

	/**
	 * @return the user id of the account (eruid)
	 */
	String getName();

	/**
	 * @return the account's attributes
	 */
	IAttributeValues getAttributes();

	/**
	 * @return the name of the attribute holding the owner's DN ("owner")
	 */
	String getOwnerAttributeName();

	/**
	 * @return the name of the attribute holding the service's DN ("erservice")
	 */
	String getServiceAttributeName();

	/**
	 * @return names of internal attributes never shown to clients
	 */
	Collection<String> getSystemAttributeNames();

	/**
	 * @return the owner's DN, or null for an orphan account
	 */
	IObjectIdentifier<IPerson> getOwner();

	/**
	 * @return the service's DN
	 */
	IObjectIdentifier<IService> getServiceId();
}
