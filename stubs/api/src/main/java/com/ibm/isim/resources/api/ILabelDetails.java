// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.resources.api;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * A label of a text bundle, with its inserts already bound.
 */
public interface ILabelDetails {

	/**
	 * @return the label text in the given locale (or the closest one the bundle has)
	 * @throws MissingResourceException when the bundle has no such key; callers catch it and
	 *             keep the raw name
	 */
	String getText(Locale locale) throws MissingResourceException;
}
