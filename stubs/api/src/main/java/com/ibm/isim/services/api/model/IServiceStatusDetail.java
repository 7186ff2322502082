// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * The status of a service (IServiceStatusService.getStatusDetails).
 */
public interface IServiceStatusDetail {

	/**
	 * @return one of "ALIVE" (last contact succeeded), "FAILED" (last contact failed),
	 *         "LOCKED_RECON_IN_PROGRESS", "ATTEMPTING_RECOVERY" or "UNKNOWN"
	 */
	String getStatus();
}
