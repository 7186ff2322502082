// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * A badge shown next to an access.
 */
public interface IBadge {

	/**
	 * @return the text, or "$" followed by the key of a custom label that gives the text
	 */
	String getKey();

	/**
	 * @return the display style, e.g. "red"
	 */
	String getStyle();
}
