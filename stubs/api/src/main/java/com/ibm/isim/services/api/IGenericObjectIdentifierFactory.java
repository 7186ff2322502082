// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.model.IObjectIdentifier;

/**
 * Makes identifiers of objects that are identified by a number (requests, activities, work
 * items, access catalog items) or by plain text. Registered as an OSGi service.
 *
 * @param <T> the kind of object identified
 */
public interface IGenericObjectIdentifierFactory<T> {

	/**
	 * @return the identifier whose text is the given string
	 */
	IObjectIdentifier<T> fromString(String id);

	/**
	 * @return the identifier of the given number (its text is the decimal number)
	 */
	IObjectIdentifier<T> fromLong(long id);
}
