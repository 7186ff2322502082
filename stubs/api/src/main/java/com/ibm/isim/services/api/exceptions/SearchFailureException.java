// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.exceptions;

/**
 * A search or lookup failed (answered with 404). It is an application failure without a
 * message id, and always carries a cause, whose text the REST layer reports.
 */
public class SearchFailureException extends ApplicationFailureException {

	private static final long serialVersionUID = 1L;

	public SearchFailureException(Throwable cause) {
		super(cause == null ? null : cause.toString(), cause);
	}

	public SearchFailureException(String message, Throwable cause) {
		super(message, cause);
	}
}
