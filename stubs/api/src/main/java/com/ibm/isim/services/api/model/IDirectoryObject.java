// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * Any directory entry, found by the generic entity search.
 */
public interface IDirectoryObject {

	/**
	 * @return the entry's DN
	 */
	IObjectIdentifier<IDirectoryObject> getId();

	/**
	 * @return the entry's attributes (those the search asked for)
	 */
	IAttributeValues getAttributes();
}
