// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.config.api;

/**
 * The server's settings. Registered as an OSGi service.
 */
public interface IConfigurationService {

	/**
	 * @param category the group of settings, e.g. {@link ConfigurationCategory#REST}
	 * @return the settings of the category; never null (empty when nothing is configured)
	 */
	IConfigurationProperties getConfig(ConfigurationCategory category);

	/**
	 * @return the build information of the running server
	 */
	IBuildVersionInfo getBuildVersionInfo();
}
