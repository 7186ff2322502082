// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Collection;

/**
 * One attribute of an object with its values. The methods have the signatures of
 * <code>com.ibm.isim.common.BasicAttributeValue</code>, so a host class that extends it
 * and implements this interface needs no further code.
 */
public interface IAttributeValue {

	/**
	 * @return the attribute name, in lower case
	 */
	String getName();

	/**
	 * Raw so that callers may read the values as <code>Collection&lt;Object&gt;</code> or
	 * <code>Collection&lt;String&gt;</code>.
	 *
	 * @return the live collection of values (strings for textual attributes); never null
	 */
	@SuppressWarnings("rawtypes")
	Collection getValues();

	/**
	 * @param val the new values, replacing the present ones
	 */
	void setValue(Collection<Object> val);

	/**
	 * @return the first value as a string, or null if there is none
	 */
	String getString();

	/**
	 * @return the first value as an int
	 */
	int getInt();
}
