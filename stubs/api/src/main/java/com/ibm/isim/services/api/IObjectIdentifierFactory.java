// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.model.IObjectIdentifier;

/**
 * Makes identifiers of directory objects from their distinguished names. Registered as an
 * OSGi service.
 *
 * @param <T> the kind of object identified
 */
public interface IObjectIdentifierFactory<T> {

	/**
	 * @param dn a distinguished name, e.g. "erglobalid=...,ou=org,dc=com"; "" and null give an
	 *            identifier whose text is ""
	 * @return the identifier of that DN
	 */
	IObjectIdentifier<T> fromString(String dn);
}
