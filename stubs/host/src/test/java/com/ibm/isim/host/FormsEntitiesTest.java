package com.ibm.isim.host;

import static com.ibm.isim.host.RestClient.ORG;
import static com.ibm.isim.host.RestClient.assertError;
import static com.ibm.isim.host.RestClient.encode;
import static com.ibm.isim.host.RestClient.id;
import static com.ibm.isim.host.RestClient.json;
import static com.ibm.isim.host.RestClient.person;
import static com.ibm.isim.host.RestClient.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Forms, labels and resource bundles, and the generic entity search, over HTTP from the program's
 * start.
 */
public class FormsEntitiesTest {

	private static final String TOKEN = "com.ibm.isim.rest.accesstoken";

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

	@Test
	public void formsLabelsAndResourceBundles() throws Exception {
		RestClient client = RestClient.admin();
		JsonNode person = json(client.get("/forms/people/Person"), 200);
		assertEquals(List.of("Personal information", "Full name", "Last name", "First name", "E-mail address", "User id",
				"Organization information", "Manager", "Telephone number"), labels(person));
		assertEquals("/itim/rest/forms/resourcebundle", person.path("_links").path("resourcebundle").path("href").asText());

		JsonNode partner = json(client.get("/forms/people/BPPerson?embedded=form.resourcebundle"), 200);
		assertEquals(List.of("Personal information", "Full name", "Last name", "E-mail address", "Manager"), labels(partner));
		assertEquals("E-mail address", partner.path("_embedded").path("resourcebundle").path("_attributes").path("mail").asText());

		// the form of a requestee is that of its profile
		JsonNode tom = json(client.get("/forms?filterId=formSearch&requestee=" + encode(person("212"))), 200);
		assertEquals(labels(person), labels(tom));
		assertTrue(tom.path("_links").path("self").path("href").asText().contains("requestee="), tom.toString());
		assertEquals(labels(partner), labels(json(client.get("/forms?filterId=formSearch&requestee=" + encode(person("231"))), 200)));

		// the form of an access (a group on a directory service) is the account form of its service's profile, with its labels
		JsonNode payments = json(client.get("/forms?filterId=formSearch&embedded=form.resourcebundle&access=" + encode("/itim/rest/access/612")), 200);
		assertEquals(List.of("Account information", "User id", "Password", "Full name"), labels(payments));
		assertEquals("Password", payments.path("_embedded").path("resourcebundle").path("_attributes").path("erpassword").asText());

		assertEquals(List.of("Full name", "E-mail address", "nosuch"), new ObjectMapper().convertValue(
				json(client.call("POST", "/forms", "cn,mail,nosuch"), 200), List.class));
		JsonNode bundle = json(client.get("/forms/resourcebundle"), 200).path("_attributes");
		assertEquals("Manager", bundle.path("ersupervisor").asText());
		assertEquals("Account information", bundle.path("tab.account").asText());

		assertError(client.get("/forms?filterId=formSearch&requestee=" + encode(person("299"))), 404,
				"com.ibm.isim.rest.server.SEARCH_FAILURE");
		assertError(client.get("/forms?filterId=formSearch&access=" + encode("/itim/rest/access/601")), 404,
				"com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
		assertError(client.get("/forms/people/Nosuch"), 404, "com.ibm.isim.ui.servlet.NOT_FOUND");
	}

	@Test
	public void entitiesAreSearchedWithTheTokensOfTheForms() throws Exception {
		RestClient client = RestClient.admin();
		JsonNode manager = json(client.get("/forms/people/Person"), 200).path("template").path("page").path("body").path("tabbedForm").path("tab")
				.get(1).path("formElement").get(0).path("searchMatch");

		JsonNode attributes = json(client.fresh("/entities/attributeslist", TOKEN, manager.path("attributes").path(TOKEN).asText()), 200);
		assertEquals(List.of("E-mail address", "First name", "Full name", "Last name", "Manager", "Organization", "Status",
				"Telephone number", "User id"), values(attributes, "/_attributes/label"));
		assertEquals("mail", attributes.get(0).path("_attributes").path("name").asText());

		// contextual: the people of the Sales unit
		String sales = "/itim/rest/organizationcontainers/organizationunits/" + id("erglobalid=00000000000000000201," + ORG);
		String search = manager.path("search").path(TOKEN).asText();
		JsonNode people = json(client.fresh("/entities?" + encode("container;x-link") + "=" + encode(sales), TOKEN, search), 200);
		List<String> names = values(people, "/_attributes/cn");
		assertTrue(names.containsAll(List.of("Lisa Chen", "Maria Garcia", "Tom Brown")), names.toString());
		assertFalse(names.contains("Omar Haddad") || names.contains("Jane Doe"), names.toString());
		assertEquals(names.stream().sorted().collect(Collectors.toList()), names);
		assertFalse(people.get(0).path("_attributes").has("mail"), people.toString());

		// global: every person, not the business partner people
		JsonNode partnerManager = json(client.get("/forms/people/BPPerson"), 200).path("template").path("page").path("body").path("tabbedForm")
				.path("tab").get(0).path("formElement").get(3).path("searchFilter");
		List<String> everyone = values(json(client.fresh("/entities?" + encode("container;x-link") + "=" + encode(sales), TOKEN,
				partnerManager.path(TOKEN).asText()), 200), "/_attributes/cn");
		assertTrue(everyone.containsAll(List.of("Jane Doe", "Omar Haddad", "Tom Brown")), everyone.toString());
		assertFalse(everyone.contains("Carl Weber"), everyone.toString());

		assertError(client.fresh("/entities?" + encode("container;x-link") + "=" + encode(sales), TOKEN, null), 400,
				"com.ibm.isim.rest.request.MISSING_HEADER_PARAM");
		assertError(client.fresh("/entities/attributeslist", TOKEN, null), 400, "com.ibm.isim.rest.request.MISSING_HEADER_PARAM");
	}
}
