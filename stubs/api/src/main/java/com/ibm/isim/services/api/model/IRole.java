// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Collection;

/**
 * An organizational role, which people are members of.
 */
public interface IRole {

	/**
	 * @return the role's DN
	 */
	IObjectIdentifier<IRole> getId();

	/**
	 * @return the display name (errolename)
	 */
	String getName();

	/**
	 * @return the role's attributes
	 */
	IAttributeValues getAttributes();

	/**
	 * @return the name of the attribute holding the owners ("owner"); its values are person
	 *         or role DNs
	 */
	String getOwnerAttributeName();

	/**
	 * @return names of attributes whose values are container DNs (e.g. the parent)
	 */
	Collection<String> getReferenceAttributeNames();

	/**
	 * @return names of internal attributes never shown to clients
	 */
	Collection<String> getSystemAttributeNames();
}
