// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.config.api;

import java.util.HashMap;
import java.util.Map;

/**
 * A resolved resource bundle: label key to localized text, for the locales it was loaded for.
 */
public interface IResourceBundleProperties {

	/**
	 * Merges further entries into this bundle; an entry replaces one with the same key.
	 * @param properties key to localized text
	 */
	void add(Map<String, String> properties);

	/**
	 * @return every entry of the bundle, key to localized text
	 */
	HashMap<String, String> getProperties();
}
