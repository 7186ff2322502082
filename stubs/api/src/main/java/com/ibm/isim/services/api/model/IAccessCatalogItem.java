// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Collection;
import java.util.Map;

/**
 * An access of the access catalog: a service, a group on a service or a role that a person
 * may request.
 */
public interface IAccessCatalogItem {

	/**
	 * The kinds of access; {@link IAccessCatalogItem#getEntityType()} is the ordinal.
	 */
	enum EntityType {
		OTHER, SERVICE, GROUP, ROLE
	}

	/**
	 * @return the access id, a number
	 */
	IObjectIdentifier<IAccessCatalogItem> getId();

	/**
	 * @return the access name
	 */
	String getName();

	/**
	 * @return the profile name of the underlying entry (e.g. "LdapGroupProfile")
	 */
	String getEntityProfile();

	/**
	 * @return the ordinal of the access's {@link EntityType}
	 */
	int getEntityType();

	/**
	 * @return the access category path, levels separated by ':' (e.g.
	 *         "Applications:BusinessApplications"), or null
	 */
	String getCategory();

	/**
	 * @return the description
	 */
	String getDescription();

	/**
	 * @return whether the access is marked as common
	 */
	boolean isCommon();

	/**
	 * @return the search tags as one string
	 */
	String getTags();

	/**
	 * @return the badges, each a map with the keys "designation" (the shown text) and "style"
	 */
	Collection<Map<String, String>> getBadges();

	/**
	 * @return the free additional information text
	 */
	String getAdditionalInformation();

	/**
	 * @return the URL of the access's own icon, or null/blank to use its category's icon
	 */
	String getIconURL();
}
