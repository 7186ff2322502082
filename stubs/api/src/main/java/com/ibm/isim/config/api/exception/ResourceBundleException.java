// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.config.api.exception;

/**
 * Thrown when a resource bundle of the server cannot be loaded.
 */
public class ResourceBundleException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourceBundleException(String message) {
		super(message);
	}

	public ResourceBundleException(String message, Throwable cause) {
		super(message, cause);
	}
}
