// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.exceptions;

/**
 * The caller's security context cannot be used (e.g. no user is logged in for the request).
 */
public class SecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	public SecurityException(String message) {
		super(message);
	}
}
