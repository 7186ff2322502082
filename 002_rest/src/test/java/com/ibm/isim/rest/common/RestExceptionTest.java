/*
 * Checks how a RestException becomes an HTTP response: the status it carries, and the JSON body
 * that the resources' writer produces from its entity. Every case goes through body, which first
 * asserts the status. It then writes the entity with JSONBodyWriter into memory and parses the
 * bytes back, so the assertions see the same JSON a client would get. TestHost.start runs once,
 * before any response is built.
 */
package com.ibm.isim.rest.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.isim.rest.utils.osgi.TestHost;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.AuthorizationException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.FilterParsingException;
import com.ibm.isim.writer.JSONBodyWriter;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The error answer of the resources: the status, and a message body naming the message key and
 * carrying its inserts.
 */
class RestExceptionTest {
	/**
	 * Used only as the logger handed to logAppException in hostFailuresMapToTheirAnswers.
	 */
	private static final Logger LOGGER = Logger.getLogger(RestExceptionTest.class.getName());

	@BeforeAll
	static void host() throws Exception {
		TestHost.start();
	}

	@Test
	void responseCarriesStatusKeyAndInserts() throws Exception {
		// The single insert "items=x" shows up in two places: as the first element of "inserts",
		// and inside "text", which the test host renders as the key followed by its inserts in
		// brackets.
		JsonNode body = body(new RestException(Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_RANGE_PARAM", "items=x"), 400);
		assertEquals("com.ibm.isim.rest.search.INVALID_RANGE_PARAM", body.get("key").asText());
		assertEquals("items=x", body.get("inserts").get(0).asText());
		assertEquals("E", body.get("severity").asText());
		assertEquals("TST0000E", body.get("id").asText());
		assertEquals("com.ibm.isim.rest.search.INVALID_RANGE_PARAM[items=x]", body.get("text").asText());
		// An exception built without inserts has no "inserts" member at all, not an empty list,
		// which is how the writer treats a null bean member.
		assertFalse(body(new RestException(Status.NOT_FOUND, "com.ibm.isim.rest.request.NOT_FOUND"), 404).has("inserts"));
	}

	@Test
	void unexpectedFailureIsAnInternalError() throws Exception {
		// Wrapping any other Throwable gives a 500 under the INTERNAL_ERROR key, with the
		// throwable's toString (class name, colon, message) as its first insert.
		JsonNode body = body(new RestException(new IllegalStateException("boom")), 500);
		assertEquals("com.ibm.isim.rest.server.INTERNAL_ERROR", body.get("key").asText());
		assertEquals("java.lang.IllegalStateException: boom", body.get("inserts").get(0).asText());
	}

	@Test
	void hostFailuresMapToTheirAnswers() throws Exception {
		// Each host exception type has its own answer. A filter parse failure is a 400 with the
		// bad filter "(cn=" as insert, and a connection failure is a 500 under CONNECTION_ERROR.
		assertEquals("(cn=", body(RestException.logAppException(LOGGER, "C", "m", new FilterParsingException("(cn=", null)), 400).get("inserts").get(0).asText());
		assertEquals("com.ibm.isim.rest.server.CONNECTION_ERROR", body(RestException.logAppException(LOGGER, "C", "m", new ConnectionException("down")), 500).get("key").asText());
		// The return value is discarded because the status check inside body is the whole
		// assertion. An authorization failure is a 403.
		body(RestException.logAppException(LOGGER, "C", "m", new AuthorizationException("no")), 403);
		// An ApplicationFailureException that carries a status and key (409, "k") answers with
		// them. The one built without them falls back to a 500.
		assertEquals("k", body(RestException.logAppException(LOGGER, "C", "m", new ApplicationFailureException(null, 409, "k")), 409).get("key").asText());
		body(RestException.logAppException(LOGGER, "C", "m", new ApplicationFailureException("no id", null)), 500);
	}

	// The body of the exception's response, written as the resources write it, once its status is checked.
	private static JsonNode body(RestException exception, int status) throws Exception {
		// The locale is fixed at ENGLISH so the body does not depend on the JVM's default locale.
		Response response = exception.getResponse(Locale.ENGLISH);
		assertEquals(status, response.getStatus());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Class, type, annotations, media type and headers are all null, because writeTo uses only
		// the entity and the stream.
		new JSONBodyWriter().writeTo(response.getEntity(), null, null, null, null, null, out);
		return new ObjectMapper().readTree(out.toByteArray());
	}
}
