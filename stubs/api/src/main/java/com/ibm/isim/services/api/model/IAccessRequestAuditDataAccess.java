// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Collection;

/**
 * One access of an access request as audited: who gets which access, and how it went.
 */
public interface IAccessRequestAuditDataAccess {

	/**
	 * @return the requestee's DN
	 */
	IObjectIdentifier<IPerson> getPersonID();

	/**
	 * @return the requestee's name
	 */
	String getPersonName();

	/**
	 * @return the access id (a number, as text)
	 */
	String getAccessCatalogID();

	/**
	 * @return the access name
	 */
	String getAccessCatalogName();

	/**
	 * @return the name of the access's service, or null
	 */
	String getAccessServiceName();

	/**
	 * @return the access description
	 */
	String getAccessCatalogDescription();

	/**
	 * @return the access category path, or null
	 */
	String getAccessCatalogCategory();

	/**
	 * @return the access's icon URL, or null
	 */
	String getAccessCatalogIconURL();

	/**
	 * @return the access's badges, or null
	 */
	Collection<IBadge> getAccessCatalogBadges();

	/**
	 * @return ids of the request's obligations that apply to this access; never null
	 */
	Collection<String> getAccessObligationIds();

	/**
	 * @return the status code; the label key is "AccessRequestAuditDataAccess.Status." + it
	 */
	String getStatus();

	/**
	 * @return the action code; the label key is "AccessRequestAuditDataAccess.Action." + it
	 */
	String getAction();
}
