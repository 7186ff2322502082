package com.ibm.isim.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Test helper: starts the program once per test run on a free port, and calls the REST API over
 * HTTP as one client with its own cookies (sign-in through j_security_check, the CSRF token from
 * GET /systemusers/me, then any verb, custom ones such as validate-full too); and the tests' shared
 * helpers for ids, query texts and the answers' JSON.
 */
public class RestClient {

	/** The seed's administrator. */
	public static final String ADMIN = "admin";

	/** Its password. */
	public static final String ADMIN_PASSWORD = "secret";

	/** The media type the resources produce. */
	public static final String MEDIA_TYPE = "application/vnd.ibm.isim-v1+json";

	/** The seed's root organization. */
	public static final String ORG = "erglobalid=00000000000000000000,ou=org,dc=com";

	private static final ObjectMapper JSON = new ObjectMapper();

	private static String base;

	private final HttpClient http = HttpClient.newBuilder()
			.cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL))
			.followRedirects(HttpClient.Redirect.NEVER).build();

	private String csrfToken;

	/**
	 * @return the API's base address, http://127.0.0.1:PORT/itim/rest; starts the program the first time
	 */
	public static synchronized String base() throws Exception {
		if (base == null) {
			base = "http://127.0.0.1:" + Host.start(0) + "/itim/rest";
		}
		return base;
	}

	/**
	 * @return a client signed in as the administrator, holding its CSRF token
	 */
	public static RestClient admin() throws Exception {
		RestClient client = new RestClient();
		int status = client.login(ADMIN, ADMIN_PASSWORD);
		if (status != 303 && status != 302) {
			throw new IllegalStateException("sign-in answered " + status);
		}
		client.fetchCsrfToken();
		return client;
	}

	/**
	 * Signs in through the container's FORM login.
	 * @return the status: a redirect (303) when signed in, 401 when not
	 */
	public int login(String user, String password) throws Exception {
		String form = "j_username=" + encode(user) + "&j_password=" + encode(password);
		HttpRequest request = HttpRequest.newBuilder(URI.create(base() + "/j_security_check"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build();
		return http.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
	}

	/**
	 * Takes a new CSRF token from GET /systemusers/me and sends it from then on.
	 * @return the token, or null when the answer has none
	 */
	public String fetchCsrfToken() throws Exception {
		csrfToken = get("/systemusers/me").headers().firstValue("CSRFToken").orElse(null);
		return csrfToken;
	}

	/**
	 * @return the CSRF token sent with each call, or null
	 */
	public String csrfToken() {
		return csrfToken;
	}

	/**
	 * @param token the CSRF token to send from now on; null sends none
	 */
	public void setCsrfToken(String token) {
		csrfToken = token;
	}

	/**
	 * GET path.
	 */
	public HttpResponse<String> get(String path) throws Exception {
		return call("GET", path, null);
	}

	/**
	 * Calls the API.
	 * @param method any verb, e.g. GET, PUT, VALIDATE-FULL (a custom one is sent as a POST with X-HTTP-Method-Override)
	 * @param path the path below /itim/rest, with its query, e.g. /people?filter=(cn=a*)
	 * @param json the JSON body, or null for none
	 * @return the answer
	 */
	public HttpResponse<String> call(String method, String path, String json) throws Exception {
		HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(base() + path)).header("Accept", MEDIA_TYPE + ", application/json, */*");
		if (csrfToken != null) {
			builder.header("CSRFToken", csrfToken);
		}
		if (json != null) {
			builder.header("Content-Type", "application/json");
		}
		// A custom verb goes as the resources document it: a POST with X-HTTP-Method-Override.
		boolean custom = !List.of("GET", "POST", "PUT", "DELETE").contains(method);
		if (custom) {
			builder.header("X-HTTP-Method-Override", method.toLowerCase());
		}
		builder.method(custom ? "POST" : method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
		return send(builder.build());
	}

	/**
	 * GET path past the client's search cache (Cache-Control: no-cache), with this client's cookies
	 * and no other headers than those given (no Accept, no CSRF token).
	 * @param headers more headers, name and value after name and value; one whose value is null is left out
	 */
	public HttpResponse<String> fresh(String path, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base() + path)).header("Cache-Control", "no-cache");
		for (int i = 0; i < headers.length; i += 2) {
			if (headers[i + 1] != null) {
				request.header(headers[i], headers[i + 1]);
			}
		}
		return send(request.build());
	}

	/**
	 * @return this client's cookies, as a Cookie header sends them
	 */
	public String cookies() {
		return String.join("; ", ((CookieManager) http.cookieHandler().orElseThrow()).getCookieStore().getCookies().stream()
				.map(HttpCookie::toString).toList());
	}

	/**
	 * Sends a request made by the caller, with this client's cookies.
	 */
	public HttpResponse<String> send(HttpRequest request) throws IOException, InterruptedException {
		return http.send(request, HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * @return the id of an object in a path: its DN (or other text) in URL-safe Base64, without padding
	 */
	public static String id(String text) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return the href of the seed's person erglobalid=00000000000000000NNN (NNN the number given)
	 */
	public static String person(String number) {
		return "/itim/rest/people/" + id("erglobalid=00000000000000000" + number + ",ou=0,ou=people," + ORG);
	}

	/**
	 * @return the text encoded for a query
	 */
	public static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	/**
	 * @return the answer's body as JSON
	 */
	public static JsonNode json(HttpResponse<String> response) throws Exception {
		return JSON.readTree(response.body());
	}

	/**
	 * @return the answer's body as JSON, once its status is checked
	 */
	public static JsonNode json(HttpResponse<String> response, int status) throws Exception {
		assertEquals(status, response.statusCode(), response.body());
		return json(response);
	}

	/**
	 * Checks that the answer is an error of that status with that message key.
	 */
	public static void assertError(HttpResponse<String> response, int status, String key) throws Exception {
		assertEquals(key, json(response, status).path("key").asText(), response.body());
	}

	/**
	 * @return the text at a JSON pointer (e.g. "/_links/self/title") in each item
	 */
	public static List<String> values(JsonNode items, String pointer) {
		List<String> values = new ArrayList<>();
		for (JsonNode item : items) {
			values.add(item.at(pointer).asText());
		}
		return values;
	}
}
