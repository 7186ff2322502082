// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.List;

/**
 * An identifier made of several parts, such as an access assignment's
 * person DN, access id, account DN and request id, in that order.
 */
public interface IObjectCompositeIdentifier {

	/**
	 * @return the parts in order; the first is the person (requestee) DN
	 */
	List<String> getIdentifierList();

	/**
	 * @return the parts joined with ':'
	 */
	@Override
	String toString();
}
