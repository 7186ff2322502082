package com.ibm.isim.host;

import static com.ibm.isim.host.RestClient.assertError;
import static com.ibm.isim.host.RestClient.id;
import static com.ibm.isim.host.RestClient.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * People: lookup, search, create, modify, self-register and a person's accounts, over HTTP from
 * the program's start.
 */
public class PeopleTest {

	private static final String PEOPLE = "ou=0,ou=people,erglobalid=00000000000000000000,ou=org,dc=com";

	private static final String SALES = "erglobalid=00000000000000000201,erglobalid=00000000000000000000,ou=org,dc=com";

	private static String person(String number) {
		return "/people/" + id("erglobalid=000000000000000002" + number + "," + PEOPLE);
	}

	/*
	 * The values of one attribute of the search results, in their order.
	 */
	private static List<String> values(HttpResponse<String> results, String attribute) throws Exception {
		assertTrue(results.statusCode() == 200 || results.statusCode() == 206, results.body());
		return RestClient.values(json(results), "/_attributes/" + attribute);
	}

	@Test
	public void peopleAreLookedUpAndSearched() throws Exception {
		RestClient client = RestClient.admin();
		HttpResponse<String> me = client.get("/people/me?attributes=cn,uid");
		assertEquals(200, me.statusCode(), me.body());
		assertEquals("admin", json(me).path("_attributes").path("uid").asText());

		JsonNode tom = json(client.get(person("12") + "?attributes=cn,mail,erpersonstatus&embedded=manager.*"));
		assertEquals("tom.brown@example.com", tom.path("_attributes").path("mail").asText());
		assertEquals("ACTIVE", tom.path("_attributes").path("erpersonstatus").asText());
		assertEquals("Maria Garcia", tom.path("_embedded").path("manager").path("_attributes").path("cn").asText());
		JsonNode lisa = json(client.get(person("13") + "?attributes=cn,mail,erpersonstatus,manager,erparent,objectclass&forms=true"));
		assertEquals("INACTIVE", lisa.path("_attributes").path("erpersonstatus").asText());
		assertTrue(lisa.path("_links").has("manager") && lisa.path("_links").has("erparent"), lisa.toString());
		assertFalse(lisa.path("_attributes").has("objectclass"));
		assertEquals("cn", lisa.path("_forms").get(0).path("_inputs").get(0).path("attribute").asText(), lisa.toString());
		JsonNode whole = json(client.get(person("13") + "?forms=true"));
		assertTrue(whole.path("_attributes").has("mail") && whole.path("_forms").get(0).path("_inputs").size() > 1, whole.toString());

		HttpResponse<String> sorted = client.fresh("/people?attributes=cn&embedded=manager.cn&erparent=" + SALES + "&sort=-cn", "Range", "items=0-1");
		assertEquals(List.of("Tom Brown", "Maria Garcia"), values(sorted, "cn"));
		assertEquals("Maria Garcia", json(sorted).get(0).path("_embedded").path("manager").path("_attributes").path("cn").asText());
		assertTrue(sorted.headers().firstValue("Content-Range").orElse("").startsWith("items 0-1/"), sorted.headers().toString());
		assertEquals(List.of("Maria Garcia", "Omar Haddad"), values(client.fresh("/people?attributes=cn&subordinateFilter=true&sort=cn"), "cn"));
		assertEquals(List.of("Lisa Chen", "Tom Brown"), values(client.fresh("/people?attributes=cn&sort=cn&manager="
				+ "erglobalid%3D00000000000000000211," + PEOPLE), "cn"));
		List<String> people = values(client.fresh("/people/person?attributes=cn,personType"), "personType");
		assertTrue(people.size() >= 9 && !people.contains("BPPerson"), people.toString());
		HttpResponse<String> partners = client.fresh("/people/bpperson?attributes=cn,personType");
		assertTrue(values(partners, "cn").contains("Carl Weber") && !values(partners, "cn").contains("Tom Brown"), partners.body());
		assertEquals(List.of("BPPerson"), values(partners, "personType").stream().distinct().toList());
		JsonNode profiles = json(client.get("/people/profiles")).path("profiles");
		assertEquals(List.of("BPPerson", "Person"), List.of(profiles.get(0).asText(), profiles.get(1).asText()).stream().sorted().toList());
		assertEquals("true", json(client.get("/people/uidAvailability?uid=jdoe2")).path("availablePersonUid").asText());
	}

	@Test
	public void peopleAreCreatedChangedAndSelfRegistered() throws Exception {
		RestClient client = RestClient.admin();
		HttpResponse<String> created = client.call("POST", "/people", "{\"orgID\":\"" + id(SALES) + "\",\"profileName\":\"Person\","
				+ "\"scheduledTime\":\"01/31/2026 10:00\",\"_attributes\":{\"cn\":\"Eva Novak\",\"sn\":\"Novak\",\"uid\":\"enovak\"}}");
		assertEquals(200, created.statusCode(), created.body());
		assertTrue(json(created).path("changeComplete").asBoolean(), created.body());
		HttpResponse<String> found = client.fresh("/people?uid=enovak&attributes=cn,erparent");
		assertEquals(List.of(SALES), values(found, "erparent"));
		String eva = json(found).get(0).path("_links").path("self").path("href").asText().replace("/itim/rest", "");

		HttpResponse<String> changed = client.call("PUT", eva, "{\"_attributes\":{\"mail\":[\"eva@example.com\"],\"sn\":\"Novakova\"}}");
		assertEquals(200, changed.statusCode(), changed.body());
		JsonNode now = json(client.get(eva + "?attributes=mail,sn"));
		assertEquals("eva@example.com", now.path("_attributes").path("mail").asText());
		assertEquals("Novakova", now.path("_attributes").path("sn").asText());

		RestClient anonymous = new RestClient();
		assertEquals(202, anonymous.call("POST", "/people/selfregister", "{\"tenantID\":\"org\",\"profileName\":\"BPPerson\","
				+ "\"_attributes\":{\"cn\":\"Ivo Marek\",\"sn\":\"Marek\"}}").statusCode());
		assertTrue(values(client.fresh("/people/bpperson?attributes=cn"), "cn").contains("Ivo Marek"));
	}

	@Test
	public void aPersonsAccountsAreListed() throws Exception {
		RestClient client = RestClient.admin();
		String tom = person("12");
		assertEquals(List.of("tbrown", "tom"), values(client.fresh(tom + "/accounts?attributes=eruid&sort=eruid"), "eruid"));
		assertEquals(List.of("tom"), values(client.fresh(tom + "/excludedAccounts?attributes=eruid&eruid=tom"), "eruid"));
		for (String filterId : new String[] {"changePasswordAccountFilter", "changeAccessPasswordAccountFilter"}) {
			assertEquals(List.of("tbrown"), values(client.fresh(tom + "/accounts?attributes=eruid&filterId=" + filterId), "eruid"));
		}
		assertEquals(List.of(), values(client.fresh(person("22") + "/accounts"), "eruid"));
	}

	@Test
	public void aCreateWithoutItsDataIsRefused() throws Exception {
		RestClient client = RestClient.admin();
		String attributes = "\"_attributes\":{\"cn\":\"No One\",\"sn\":\"One\"}";
		assertError(client.call("POST", "/people", "{\"profileName\":\"Person\"," + attributes + "}"), 400,
				"com.ibm.isim.rest.data.MISSING_DATA_FOR");
		assertError(client.call("POST", "/people", "{\"orgID\":\"" + id(SALES) + "\"," + attributes + "}"), 400,
				"com.ibm.isim.rest.data.MISSING_DATA_FOR");
		assertError(client.call("POST", "/people", "{\"orgID\":\"" + id(SALES) + "\",\"profileName\":\"Person\",\"_attributes\":{}}"), 400,
				"com.ibm.isim.rest.data.MISSING_DATA_FOR");
		assertError(client.call("POST", "/people", "{\"orgID\":\"" + id(SALES) + "\",\"profileName\":\"Person\",\"scheduledTime\":\"tomorrow\","
				+ attributes + "}"), 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR");
		assertError(client.get("/people/" + id("erglobalid=1," + PEOPLE)), 404, "com.ibm.isim.rest.server.SEARCH_FAILURE");
		assertError(client.call("PUT", "/people/" + id("erglobalid=1," + PEOPLE), "{\"_attributes\":{\"sn\":\"One\"}}"), 400,
				"com.ibm.isim.rest.server.INTERNAL_ERROR");
		assertEquals(400, new RestClient().call("POST", "/people/selfregister", "{\"tenantID\":\"org\"," + attributes + "}").statusCode());
	}
}
