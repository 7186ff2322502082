// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.config.api;

/**
 * Build information of the server, logged by the REST application when it starts.
 */
public interface IBuildVersionInfo {

	/** @return the date the server was built */
	String getBuildDate();

	/** @return the build number */
	String getBuildNumber();

	/** @return the time of day the server was built */
	String getBuildTime();

	/** @return the product version, e.g. "7.0" */
	String getProductVersion();

	/** @return the version of the bundle that holds the server */
	String getBundleVersion();

	/** @return the maintenance level (fix pack) installed */
	String getMaintenanceLevel();
}
