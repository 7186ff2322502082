// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Map;

/**
 * The attributes of an object; iterating gives each attribute once.
 */
public interface IAttributeValues extends Iterable<IAttributeValue> {

	/**
	 * @return the attributes keyed by their (lower case) name
	 */
	Map<String, IAttributeValue> getValuesMap();
}
