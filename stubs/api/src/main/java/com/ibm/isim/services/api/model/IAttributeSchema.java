// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * One attribute of an object class's schema.
 */
public interface IAttributeSchema {

	/**
	 * @return the attribute name; it also keys the attribute's label
	 */
	String getAttributeName();
}
