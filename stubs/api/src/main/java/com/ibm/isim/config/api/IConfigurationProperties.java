// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.config.api;

/**
 * The settings of one {@link ConfigurationCategory}, read by key. Each typed getter returns
 * the given default when the key is absent or its value does not convert.
 */
public interface IConfigurationProperties {

	/**
	 * @param key setting name, e.g. "ui.CORSOrigin"
	 * @return the raw value, or null when the key is absent
	 */
	String getStringValue(String key);

	/**
	 * @return the value of the key, or defaultValue (may be null) when it is absent
	 */
	String getValue(String key, String defaultValue);

	/**
	 * @return the value of the key as a boolean ("true"/"false"), or defaultValue
	 */
	boolean getValue(String key, boolean defaultValue);

	/**
	 * @return the value of the key as an int, or defaultValue
	 */
	int getValue(String key, int defaultValue);

	/**
	 * @return the value of the key as a long, or defaultValue
	 */
	long getValue(String key, long defaultValue);
}
