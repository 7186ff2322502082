// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * An access type (access category) of the catalog's category tree.
 */
public interface IAccessCategoryType {

	/**
	 * @return the category's DN
	 */
	IObjectIdentifier<IAccessCategoryType> getId();

	/**
	 * @return the name shown, in the requested locale
	 */
	String getName();

	/**
	 * @return the category key (its path of names, levels separated by ':')
	 */
	String getAccessKey();
}
