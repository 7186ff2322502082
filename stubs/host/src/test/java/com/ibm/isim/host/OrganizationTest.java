package com.ibm.isim.host;

import static com.ibm.isim.host.RestClient.ORG;
import static com.ibm.isim.host.RestClient.assertError;
import static com.ibm.isim.host.RestClient.id;
import static com.ibm.isim.host.RestClient.json;
import static com.ibm.isim.host.RestClient.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Organization containers and organizational roles, over HTTP from the program's start.
 */
public class OrganizationTest {

	private static final String MARKETING = "erglobalid=00000000000000000501," + ORG;

	private static final String EAST = "erglobalid=00000000000000000502," + MARKETING;

	private static final String BOSTON = "erglobalid=00000000000000000503," + EAST;

	private static final String ROLES = "ou=roles," + ORG;

	private static final List<String> SEEDED = List.of("Example Org", "Marketing", "East", "Boston", "Raleigh", "Help Desk Domain", "Acme Partners");

	/*
	 * The titles of the results of a search that skips the client's search cache.
	 */
	private static List<String> titles(RestClient client, String path) throws Exception {
		return values(json(client.fresh(path), 200), "/_links/self/title");
	}

	/*
	 * The titles of one category's search hold the names given and none of the seed's other containers.
	 */
	private static void assertOnly(List<String> titles, String... names) {
		List<String> others = new ArrayList<>(SEEDED);
		others.removeAll(List.of(names));
		assertTrue(titles.containsAll(List.of(names)) && titles.stream().noneMatch(others::contains), titles.toString());
	}

	private static JsonNode lookup(RestClient client, String path) throws Exception {
		return json(client.get(path), 200);
	}

	@Test
	public void containersAreSearchedLookedUpAndMoved() throws Exception {
		RestClient client = RestClient.admin();
		List<String> all = titles(client, "/organizationcontainers");
		assertTrue(all.containsAll(SEEDED), all.toString());
		assertTrue(!all.contains("people") && !all.contains("roles"), all.toString());
		assertOnly(titles(client, "/organizationcontainers/organizations"), "Example Org");
		List<String> units = titles(client, "/organizationcontainers/organizationunits?sort=%2Bou");
		assertTrue(units.indexOf("East") >= 0 && units.indexOf("East") < units.indexOf("Marketing"), units.toString());
		assertOnly(units, "East", "Marketing");
		assertOnly(titles(client, "/organizationcontainers/locations"), "Boston", "Raleigh");
		assertEquals(List.of("Boston"), titles(client, "/organizationcontainers/locations?l=Bos*"));
		assertOnly(titles(client, "/organizationcontainers/admindomains"), "Help Desk Domain");
		assertOnly(titles(client, "/organizationcontainers/bporganizations"), "Acme Partners");

		JsonNode marketing = lookup(client, "/organizationcontainers/organizationunits/" + id(MARKETING));
		assertEquals("Marketing department", marketing.path("_attributes").path("description").asText(), marketing.toString());
		assertTrue(marketing.path("_links").path("erparent").path("href").asText().endsWith("/organizations/" + id(ORG)), marketing.toString());
		assertTrue(marketing.path("_links").path("ersupervisor").path("href").asText().contains("/people/"), marketing.toString());

		HttpResponse<String> moved = client.call("PUT", "/organizationcontainers/" + id(EAST) + "?parentOrg=" + id(ORG), null);
		assertEquals(200, moved.statusCode(), moved.body());
		assertTrue(json(moved).path("changeComplete").asBoolean(), moved.body());
		String east = "erglobalid=00000000000000000502," + ORG;
		JsonNode eastNow = lookup(client, "/organizationcontainers/organizationunits/" + id(east) + "?attributes=erparent");
		assertEquals(ORG, eastNow.path("_attributes").path("erparent").asText(), eastNow.toString());
		String boston = "erglobalid=00000000000000000503," + east;
		JsonNode bostonNow = lookup(client, "/organizationcontainers/locations/" + id(boston) + "?attributes=erparent");
		assertEquals(east, bostonNow.path("_attributes").path("erparent").asText(), bostonNow.toString());
		assertEquals(404, client.get("/organizationcontainers/locations/" + id(BOSTON)).statusCode());
	}

	@Test
	public void rolesAreSearchedAndLookedUpWithOwnersAndParentRoles() throws Exception {
		RestClient client = RestClient.admin();
		List<String> roles = titles(client, "/roles/orgroles?sort=%2Berrolename");
		assertTrue(roles.containsAll(List.of("Auditor", "Marketing Manager", "Marketing Staff")), roles.toString());
		assertTrue(roles.indexOf("Auditor") < roles.indexOf("Marketing Manager") && !roles.contains("All Employees"), roles.toString());
		assertEquals(List.of("Marketing Manager", "Marketing Staff"), titles(client, "/roles/orgroles?errolename=Marketing*&sort=%2Berrolename"));

		JsonNode auditor = lookup(client, "/roles/" + id("erglobalid=00000000000000000512," + ROLES));
		assertEquals(2, auditor.path("_links").path("owner").size(), auditor.toString());
		assertTrue(auditor.path("_links").path("owner").toString().contains("/roles/" + id("erglobalid=00000000000000000510," + ROLES)), auditor.toString());
		assertTrue(auditor.path("_links").path("owner").toString().contains("/people/"), auditor.toString());
		assertEquals(2, auditor.path("_attributes").path("erparentrole").size(), auditor.toString());
		assertTrue(auditor.path("_links").path("erparent").path("href").asText().endsWith("/organizations/" + id(ORG)), auditor.toString());

		JsonNode staff = lookup(client, "/roles/" + id("erglobalid=00000000000000000511," + ROLES) + "?embedded=owner.errolename");
		assertEquals("Marketing Manager", staff.path("_embedded").path("owner").path(0).path("_attributes").path("errolename").asText(), staff.toString());
		assertEquals("erglobalid=00000000000000000510," + ROLES, staff.path("_attributes").path("erparentrole").asText(), staff.toString());
	}

	@Test
	public void harmlessMistakesAnswerTheResourcesErrors() throws Exception {
		RestClient client = RestClient.admin();
		assertError(client.get("/organizationcontainers/departments"), 404, "com.ibm.isim.rest.request.INVALID_CATEGORY_PARAM");
		assertError(client.get("/organizationcontainers/locations/" + id("erglobalid=1," + ORG)), 404, "com.ibm.isim.rest.server.SEARCH_FAILURE");
		assertError(client.call("PUT", "/organizationcontainers/" + id(MARKETING) + "?parentOrg=" + id(ORG) + "&schedule=soon", null), 400,
				"com.ibm.isim.rest.data.INVALID_DATA_FOR");
		assertError(client.call("PUT", "/organizationcontainers/" + id(MARKETING) + "?parentOrg=" + id(MARKETING), null), 500,
				"com.ibm.isim.rest.server.INTERNAL_ERROR");
		assertError(client.get("/roles/" + id("erglobalid=1," + ROLES)), 404, "com.ibm.isim.rest.server.SEARCH_FAILURE");
	}
}
