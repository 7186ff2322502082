/*
 * Carries an HTTP status together with a message key and parameters, which ResourceHelper resolves
 * into message details. Those details feed both the MessageBean entity that getResponse builds and
 * the log record that logException writes. logAppException maps application exceptions to a status
 * and key, logs the resulting RestException and returns it.
 */
package com.ibm.isim.rest.common;

import com.ibm.isim.resources.api.IMessageDetails;
import com.ibm.isim.rest.beans.MessageBean;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.AuthorizationException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.FilterParsingException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;

import java.net.URISyntaxException;
import java.util.Locale;
import java.util.logging.Logger;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * This class extends WebApplicationException to add message data that is
 * returned as the response entity.
 */
public class RestException extends WebApplicationException {

	private static final long serialVersionUID = 1585215545762624640L;

	/**
	 * HTTP status used by getResponse, kept alongside the status given to the superclass.
	 */
	private int statusCode;
	private String msgId;
	private Object[] msgParam;

	public RestException(Status status) {
		super(status);
		this.statusCode = status.getStatusCode();
		this.msgId = "com.ibm.isim.rest.server.INTERNAL_ERROR";
		this.msgParam = new Object[] {"UNKNOWN"};
	}
	
	/**
	 * Calling this(status) first sets the status code, then the default key and parameter are
	 * replaced; with no params given, msgParam is an empty array.
	 */
	public RestException(Status status, String msgKey, Object... params) {
		this(status);
		this.msgId = msgKey;
		this.msgParam = params;
	}
	
	/**
	 * Any throwable becomes a 500 with the generic internal-error key, and the throwable's
	 * toString() is its only parameter.
	 */
	public RestException(Throwable e) {
		super(e, javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR);
		this.statusCode = javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
		this.msgId = "com.ibm.isim.rest.server.INTERNAL_ERROR";
		this.msgParam = new Object[] { e.toString() };
	}
	
	public RestException(Throwable e, Status status, String msgKey, Object... params) {
		super(e, status);
		this.statusCode = status.getStatusCode();
		this.msgId = msgKey;
		this.msgParam = params;
	}
	
	public IMessageDetails getMessageDetails() {
		return ResourceHelper.getMessageDetails(msgId, msgParam);
	}

	public Response getResponse(Locale locale) {
		IMessageDetails details = getMessageDetails();
		
		// Only the first character of the severity's string form is sent, so a severity whose name
		// starts with E yields "E".
		String severity = "I";		//default to information severity
		if (details.getSeverity() != null) {
			severity = details.getSeverity().toString().substring(0, 1);
		}
		
		// An empty parameter array is passed as null rather than as an empty array.
		MessageBean messageBean = new MessageBean(
				details.getKey(),
				details.getId(),
				severity,
				details.getText(locale),
				(msgParam.length == 0) ? null : msgParam);
		
		return Response
				.status(statusCode)
				.entity(messageBean)
				.build();
	}
	
	public void logException(Logger logger, String className, String methodName) {
		IMessageDetails details = getMessageDetails();
		// Logs at the level taken from the message details, with the locale-free text and this
		// exception attached.
		logger.logp(details.getLevel(), className, methodName, details.getText(), this);
	}
	
	/**
	 * The checks run in order, and a later matching check replaces an earlier result. An
	 * ApplicationFailureException with a message id keeps its own status, key and parameters, and
	 * passes its cause rather than itself.
	 */
	public static RestException logAppException(Logger logger, String className, String methodName, Throwable t) {
		RestException exception = null;
		
		if (t instanceof FilterParsingException) {
			exception = new RestException(t, Status.BAD_REQUEST,
					"com.ibm.isim.rest.search.INVALID_FILTER_PARAM",
					((FilterParsingException)t).getFilter());
		}
		else if (t instanceof SearchFailureException) {
			// The cause's text, or the failure's own text when there is no cause, becomes the
			// message parameter.
			exception = new RestException(t, Status.NOT_FOUND,
					"com.ibm.isim.rest.server.SEARCH_FAILURE",
					t.getCause() != null ? t.getCause().toString() : t.toString());
		}

		if (t instanceof ConnectionException) {
			exception = new RestException(t, Status.INTERNAL_SERVER_ERROR,
					"com.ibm.isim.rest.server.CONNECTION_ERROR");
		}

		if (t instanceof URISyntaxException) {
			exception = new RestException(t, Status.INTERNAL_SERVER_ERROR,
					"com.ibm.isim.rest.server.URI_SYNTAX_ERROR", t.getMessage());
		}

		if (t instanceof AuthorizationException) {
			exception = new RestException(t, Status.FORBIDDEN,
					"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		}

		if (t instanceof ApplicationFailureException) {
			ApplicationFailureException failureException = ((ApplicationFailureException) t);
			if(failureException.getMsgId() != null){
				exception = new RestException(failureException.getCause(), Status.fromStatusCode(failureException.getStatus()), failureException.getMsgId(), failureException.getMsgParam());
			}
		}
		
		// Reached for unmatched throwables and for an ApplicationFailureException without a
		// message id; both become a generic 500.
		if (exception == null) {
			exception = new RestException(t);
		}

		// Every returned exception has already been logged.
		exception.logException(logger, className, methodName);
		
		return exception;
	}
	
}
