// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Collection;

/**
 * An organization container: organization, organizational unit, location, admin domain
 * or business partner organization (see {@link OrgContainerCategory}).
 */
public interface IOrgContainer {

	/**
	 * @return the container's DN
	 */
	IObjectIdentifier<IOrgContainer> getId();

	/**
	 * @return the display name (value of the category's name attribute)
	 */
	String getName();

	/**
	 * @return the profile name, e.g. "Organization" or "Location"; see
	 *         {@link OrgContainerCategory#getOrgContainerCategoryProfileName()}
	 */
	String getProfileName();

	/**
	 * @return the container's attributes
	 */
	IAttributeValues getAttributes();

	/**
	 * @return names of attributes whose values are person DNs (e.g. a supervisor)
	 */
	Collection<String> getPersonReferenceAttributeNames();

	/**
	 * @return names of attributes whose values are container DNs (e.g. the parent)
	 */
	Collection<String> getOrgContainerReferenceAttributeNames();

	/**
	 * @return names of internal attributes never shown to clients
	 */
	Collection<String> getSystemAttributeNames();
}
