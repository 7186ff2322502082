// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.exceptions;

/**
 * The server refused or failed an operation. When it carries a message id, the REST layer
 * answers with that message and HTTP status instead of a generic internal error.
 */
public class ApplicationFailureException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String msgId;
	private final Object[] msgParam;
	private final int status;

	/**
	 * A failure without a message id (answered as an internal error).
	 */
	public ApplicationFailureException(String message, Throwable cause) {
		super(message, cause);
		this.msgId = null;
		this.msgParam = new Object[0];
		this.status = 500;
	}

	/**
	 * A failure the client is told about with a message of the REST bundle.
	 * @param cause the underlying failure, may be null
	 * @param status HTTP status to answer with, e.g. 400
	 * @param msgId message key, e.g. "com.ibm.isim.rest.request.INVALID_OLD_PASSWORD"
	 * @param msgParam the message's inserts
	 */
	public ApplicationFailureException(Throwable cause, int status, String msgId, Object... msgParam) {
		super(msgId, cause);
		this.msgId = msgId;
		this.msgParam = msgParam == null ? new Object[0] : msgParam;
		this.status = status;
	}

	/** @return the message key, or null when the failure has none */
	public String getMsgId() {
		return msgId;
	}

	/** @return the inserts of the message; never null */
	public Object[] getMsgParam() {
		return msgParam;
	}

	/** @return the HTTP status code to answer with when a message id is set */
	public int getStatus() {
		return status;
	}
}
