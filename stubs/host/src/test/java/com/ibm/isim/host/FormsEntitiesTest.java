package com.ibm.isim.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Forms, labels and resource bundles, and the generic entity search, over HTTP from the program's
 * start.
 */
public class FormsEntitiesTest {

	private static final String ORG = "erglobalid=00000000000000000000,ou=org,dc=com";

	private static final String TOKEN = "com.ibm.isim.rest.accesstoken";

	private static String id(String dn) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(dn.getBytes(StandardCharsets.UTF_8));
	}

	private static String person(String number) {
		return "/itim/rest/people/" + id("erglobalid=00000000000000000" + number + ",ou=0,ou=people," + ORG);
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private static JsonNode json(HttpResponse<String> response) throws Exception {
		return new ObjectMapper().readTree(response.body());
	}

	private static JsonNode ok(HttpResponse<String> response) throws Exception {
		assertEquals(200, response.statusCode(), response.body());
		return json(response);
	}

	private static void assertError(HttpResponse<String> response, int status, String key) throws Exception {
		assertEquals(status, response.statusCode(), response.body());
		assertEquals(key, json(response).path("key").asText(), response.body());
	}

	/*
	 * The labels of the form's elements, tab by tab.
	 */
	private static List<String> labels(JsonNode form) {
		List<String> labels = new ArrayList<>();
		for (JsonNode tab : form.path("template").path("page").path("body").path("tabbedForm").path("tab")) {
			labels.add(tab.path("title").asText());
			for (JsonNode element : tab.path("formElement")) {
				labels.add(element.path("label").asText());
			}
		}
		return labels;
	}

	/*
	 * A GET with the widget's access token.
	 */
	private static HttpResponse<String> withToken(RestClient client, String path, String token) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(RestClient.base() + path)).header("Cache-Control", "no-cache");
		return client.send((token == null ? request : request.header(TOKEN, token)).build());
	}

	private static List<String> values(JsonNode items, String member) {
		List<String> values = new ArrayList<>();
		for (JsonNode item : items) {
			values.add(item.path("_attributes").path(member).asText());
		}
		return values;
	}

	@Test
	public void formsLabelsAndResourceBundles() throws Exception {
		RestClient client = RestClient.admin();
		JsonNode person = ok(client.get("/forms/people/Person"));
		assertEquals(List.of("Personal information", "Full name", "Last name", "First name", "E-mail address", "User id",
				"Organization information", "Manager", "Telephone number"), labels(person));
		assertEquals("/itim/rest/forms/resourcebundle", person.path("_links").path("resourcebundle").path("href").asText());

		JsonNode partner = ok(client.get("/forms/people/BPPerson?embedded=form.resourcebundle"));
		assertEquals(List.of("Personal information", "Full name", "Last name", "E-mail address", "Manager"), labels(partner));
		assertEquals("E-mail address", partner.path("_embedded").path("resourcebundle").path("_attributes").path("mail").asText());

		// the form of a requestee is that of its profile
		JsonNode tom = ok(client.get("/forms?filterId=formSearch&requestee=" + encode(person("212"))));
		assertEquals(labels(person), labels(tom));
		assertTrue(tom.path("_links").path("self").path("href").asText().contains("requestee="), tom.toString());
		assertEquals(labels(partner), labels(ok(client.get("/forms?filterId=formSearch&requestee=" + encode(person("231"))))));

		// the form of an access (a group on a directory service) is the account form of its service's profile, with its labels
		JsonNode payments = ok(client.get("/forms?filterId=formSearch&embedded=form.resourcebundle&access=" + encode("/itim/rest/access/612")));
		assertEquals(List.of("Account information", "User id", "Password", "Full name"), labels(payments));
		assertEquals("Password", payments.path("_embedded").path("resourcebundle").path("_attributes").path("erpassword").asText());

		assertEquals(List.of("Full name", "E-mail address", "nosuch"), new ObjectMapper().convertValue(
				ok(client.call("POST", "/forms", "cn,mail,nosuch")), List.class));
		JsonNode bundle = ok(client.get("/forms/resourcebundle")).path("_attributes");
		assertEquals("Manager", bundle.path("ersupervisor").asText());
		assertEquals("Account information", bundle.path("tab.account").asText());

		assertError(client.get("/forms?filterId=formSearch&requestee=" + encode(person("299"))), 404,
				"com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
		assertError(client.get("/forms?filterId=formSearch&access=" + encode("/itim/rest/access/601")), 404,
				"com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
	}

	@Test
	public void entitiesAreSearchedWithTheTokensOfTheForms() throws Exception {
		RestClient client = RestClient.admin();
		JsonNode manager = ok(client.get("/forms/people/Person")).path("template").path("page").path("body").path("tabbedForm").path("tab")
				.get(1).path("formElement").get(0).path("searchMatch");

		JsonNode attributes = ok(withToken(client, "/entities/attributeslist", manager.path("attributes").path(TOKEN).asText()));
		assertEquals(List.of("E-mail address", "First name", "Full name", "Last name", "Manager", "Organization", "Status",
				"Telephone number", "User id"), values(attributes, "label"));
		assertEquals("mail", attributes.get(0).path("_attributes").path("name").asText());

		// contextual: the people of the Sales unit
		String sales = "/itim/rest/organizationcontainers/organizationunits/" + id("erglobalid=00000000000000000201," + ORG);
		String search = manager.path("search").path(TOKEN).asText();
		JsonNode people = ok(withToken(client, "/entities?" + encode("container;x-link") + "=" + encode(sales), search));
		List<String> names = values(people, "cn");
		assertTrue(names.containsAll(List.of("Lisa Chen", "Maria Garcia", "Tom Brown")), names.toString());
		assertFalse(names.contains("Omar Haddad") || names.contains("Jane Doe"), names.toString());
		assertEquals(names.stream().sorted().collect(Collectors.toList()), names);
		assertFalse(people.get(0).path("_attributes").has("mail"), people.toString());

		// global: every person, not the business partner people
		JsonNode partnerManager = ok(client.get("/forms/people/BPPerson")).path("template").path("page").path("body").path("tabbedForm")
				.path("tab").get(0).path("formElement").get(3).path("searchFilter");
		List<String> everyone = values(ok(withToken(client, "/entities?" + encode("container;x-link") + "=" + encode(sales),
				partnerManager.path(TOKEN).asText())), "cn");
		assertTrue(everyone.containsAll(List.of("Jane Doe", "Omar Haddad", "Tom Brown")), everyone.toString());
		assertFalse(everyone.contains("Carl Weber"), everyone.toString());

		assertError(withToken(client, "/entities?" + encode("container;x-link") + "=" + encode(sales), null), 400,
				"com.ibm.isim.rest.request.MISSING_HEADER_PARAM");
		assertError(withToken(client, "/entities/attributeslist", null), 400, "com.ibm.isim.rest.request.MISSING_HEADER_PARAM");
	}
}
