// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.exceptions;

/**
 * The server (or its directory) could not be reached, or there is no logged-in session to act
 * for.
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
