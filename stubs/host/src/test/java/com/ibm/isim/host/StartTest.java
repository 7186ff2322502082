package com.ibm.isim.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The start: sign-in, CSRF token, sign-out, the filters' headers, and the open dictionary and API
 * description, over HTTP from the program's start.
 */
public class StartTest {

	@Test
	public void signInGivesTheAdministratorAndACsrfTokenThatChangesNeed() throws Exception {
		RestClient client = new RestClient();
		assertEquals(303, client.login(RestClient.ADMIN, RestClient.ADMIN_PASSWORD));
		HttpResponse<String> me = client.get("/systemusers/me");
		assertEquals(200, me.statusCode());
		assertTrue(me.body().contains("\"admin\""), me.body());
		assertNotNull(client.fetchCsrfToken());
		String token = client.csrfToken();
		client.setCsrfToken(null);
		for (String verb : new String[] {"PUT", "POST", "DELETE"}) {
			assertEquals(400, client.call(verb, "/systemusers/me/removeforgotpasswordaction", "{}").statusCode(), verb);
		}
		// A change whose URI merely mentions the sign-out page is checked too, and signs nobody out.
		assertEquals(400, client.call("POST", "/restlogin/authentication;x=ibm_security_logout", "{}").statusCode());
		client.setCsrfToken(token + "x");
		assertEquals(400, client.call("POST", "/forms", "{}").statusCode());
		client.fetchCsrfToken();
		HttpResponse<String> authentication = client.call("POST", "/restlogin/authentication", "{}");
		assertEquals(200, authentication.statusCode());
		assertEquals("ok", authentication.body());
		assertEquals(401, new RestClient().call("POST", "/restlogin/authentication", "{}").statusCode());

		// A new sign-in drops the old session; the single-sign-on cookie keeps the user signed in.
		RestClient again = new RestClient();
		assertEquals(303, again.login(RestClient.ADMIN, RestClient.ADMIN_PASSWORD));
		String first = again.cookies();
		assertEquals(200, again.fresh("/systemusers/me", "Cookie", "newISIMLogin=true; j_username=admin").statusCode());
		HttpResponse<String> next = again.get("/systemusers/me");
		assertEquals(200, next.statusCode());
		assertTrue(next.body().contains("\"admin\""), next.body());
		HttpResponse<String> expired = new RestClient().fresh("/systemusers/me", "Cookie", first);
		assertEquals(400, expired.statusCode(), first);
		assertEquals("com.ibm.isim.ui.SESSION_EXPIRED", expired.body());
	}

	@Test
	public void aWrongPasswordDoesNotSignIn() throws Exception {
		RestClient client = new RestClient();
		assertNotEquals(303, client.login(RestClient.ADMIN, "wrong"));
		assertEquals(401, client.get("/systemusers/me").statusCode());
	}

	@Test
	public void signOutEndsTheSession() throws Exception {
		RestClient client = RestClient.admin();
		assertEquals(200, client.get("/systemusers/me").statusCode());
		client.get("/ibm_security_logout");
		assertEquals(401, client.get("/systemusers/me").statusCode());
	}

	@Test
	public void answersCarryTheFiltersHeaders() throws Exception {
		RestClient client = RestClient.admin();
		HttpResponse<String> allowed = client.send(HttpRequest.newBuilder(URI.create(RestClient.base() + "/systemusers/me"))
				.header("Origin", "http://localhost:3000").build());
		assertTrue(allowed.headers().firstValue("X-FRAME-OPTIONS").isPresent());
		assertTrue(allowed.headers().allValues("Cache-Control").toString().contains("no-cache"));
		assertEquals("http://localhost:3000", allowed.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
		HttpResponse<String> other = client.send(HttpRequest.newBuilder(URI.create(RestClient.base() + "/systemusers/me"))
				.header("Origin", "http://elsewhere.example").build());
		assertFalse(other.headers().firstValue("Access-Control-Allow-Origin").isPresent());
	}

	@Test
	public void dictionaryAndApiDescriptionNeedNoSignIn() throws Exception {
		RestClient anonymous = new RestClient();
		HttpResponse<String> dictionary = anonymous.get("/dictionary");
		assertEquals(200, dictionary.statusCode());
		assertTrue(dictionary.body().contains("people"), dictionary.body());
		HttpResponse<String> swagger = anonymous.get("/swagger.json");
		assertEquals(200, swagger.statusCode());
		assertTrue(swagger.body().contains("\"/people\"") && swagger.body().contains("\"/passwordpolicy\""));
	}
}
