// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.config.api;

/**
 * A group of settings of the server, as handed out by {@link IConfigurationService#getConfig}.
 */
public enum ConfigurationCategory {
	/** The settings of the REST module (search limits, page size, cache, base URI, CORS origin, ...). */
	REST
}
