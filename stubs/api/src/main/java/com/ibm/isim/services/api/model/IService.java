// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Collection;

/**
 * A service: a managed system on which people have accounts.
 */
public interface IService {

	/**
	 * @return the service's DN
	 */
	IObjectIdentifier<IService> getId();

	/**
	 * @return the display name (erservicename)
	 */
	String getName();

	/**
	 * @return the service's attributes
	 */
	IAttributeValues getAttributes();

	/**
	 * @return the DN of the container the service belongs to
	 */
	IObjectIdentifier<IOrgContainer> getParent();

	/**
	 * @return names of attributes whose values are person DNs (e.g. the owner)
	 */
	Collection<String> getPersonReferenceAttributeNames();

	/**
	 * @return names of attributes whose values are container DNs
	 */
	Collection<String> getOrgContainerReferenceAttributeNames();

	/**
	 * @return names of internal attributes never shown to clients
	 */
	Collection<String> getSystemAttributeNames();
}
