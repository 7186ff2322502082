// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * Identifies one object of the host: a distinguished name for directory entries
 * (people, accounts, services, containers, roles...) or a number for catalog items,
 * requests and activities. The type argument names the kind of object (or value) it
 * identifies and only serves type checking.
 * <p>
 * 002_rest reads the identifier through {@link #toString()} only, and uses identifiers
 * as map keys, so implementations must also implement equals and hashCode on that text.
 *
 * @param <T> the kind of object identified
 */
public interface IObjectIdentifier<T> {

	/**
	 * @return the identifier text: the DN, or the decimal number; never null (an empty
	 *         string for an identifier that decodes to nothing)
	 */
	@Override
	String toString();
}
