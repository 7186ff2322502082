// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.resources.api;

/**
 * The server's text bundles that messages and labels are loaded from.
 */
public enum ResourceBundleEnum {
	/** Messages of the REST module (keys "com.ibm.isim.rest.*" and the server's message keys). */
	REST_TMS,
	/** The server's labels (e.g. request and activity status labels). */
	LABEL,
	/** Labels the customer adds (role and task names, custom activity labels). */
	CUSTOM_LABEL
}
