package com.ibm.isim.host;

import static com.ibm.isim.host.RestClient.assertError;
import static com.ibm.isim.host.RestClient.id;
import static com.ibm.isim.host.RestClient.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * System users and their passwords, delegations and system roles, over HTTP from the program's
 * start.
 */
public class SystemUsersTest {

	private static final String USERS = "ou=systemUser,ou=itim,ou=org,dc=com";

	private static final String JDOE = "/systemusers/" + id("eruid=jdoe," + USERS);

	/*
	 * The values of one attribute (or title of one link, for "_links.x") over the items of a list.
	 */
	private static List<String> each(HttpResponse<String> list, String part, String name) throws Exception {
		List<String> values = new ArrayList<>();
		for (JsonNode item : json(list)) {
			JsonNode value = item.path(part).path(name);
			values.add(value.has("title") ? value.path("title").asText() : value.asText());
		}
		return values;
	}

	private static String passwordForm(String oldPassword, String newPassword) {
		return "{\"_forms\":[{\"_inputs\":[" + (oldPassword == null ? "" : "{\"property\":\"oldPassword\",\"value\":\"" + oldPassword + "\"},")
				+ "{\"attribute\":\"erpassword\",\"value\":\"" + newPassword + "\"}]}]}";
	}

	@Test
	public void systemUsersAreSearchedAndLookedUpWithTheirPasswordRules() throws Exception {
		RestClient client = RestClient.admin();
		HttpResponse<String> all = client.fresh("/systemusers?attributes=eruid");
		assertEquals(200, all.statusCode(), all.body());
		assertTrue(each(all, "_attributes", "eruid").containsAll(List.of("admin", "jdoe", "psmith")), all.body());
		HttpResponse<String> some = client.fresh("/systemusers?eruid=p*&attributes=eruid");
		assertEquals(List.of("psmith"), each(some, "_attributes", "eruid"), some.body());

		HttpResponse<String> one = client.get(JDOE);
		assertEquals(200, one.statusCode(), one.body());
		assertEquals("jdoe", json(one).path("_attributes").path("eruid").asText(), one.body());
		assertFalse(json(one).path("_attributes").has("erpassword"), one.body());
		assertTrue(json(one).path("_links").path("constraints").path("href").asText().endsWith(JDOE + "/constraints"), one.body());

		HttpResponse<String> constraints = client.get(JDOE + "/constraints?embedded=passwordConstraints");
		assertEquals(200, constraints.statusCode(), constraints.body());
		HttpResponse<String> rules = client.get(JDOE + "/constraints/password");
		assertEquals(200, rules.statusCode(), rules.body());
		assertEquals(json(constraints).path("_embedded").path("passwordConstraints").path("passwordRules"), json(rules).path("passwordRules"));
		assertEquals(List.of("com.ibm.isim.rest.passwordrules.MIN_LENGTH", "com.ibm.isim.rest.passwordrules.MAX_LENGTH",
				"com.ibm.isim.rest.passwordrules.MAX_SEQUENTIAL", "com.ibm.isim.rest.passwordrules.INVALID_CHAR"),
				json(rules).path("passwordRules").findValuesAsText("key"), rules.body());
		assertEquals("6", json(rules).path("passwordRules").get(0).path("inserts").get(0).asText(), rules.body());

		assertError(client.get("/systemusers/" + id("eruid=nobody," + USERS)), 404, "com.ibm.isim.rest.server.SEARCH_FAILURE");
	}

	@Test
	public void aPasswordThatKeepsTheRulesIsChangedAndSignsIn() throws Exception {
		RestClient client = RestClient.admin();
		HttpResponse<String> checked = client.call("VALIDATE", JDOE + "/password", passwordForm(null, "ab<"));
		assertEquals(200, checked.statusCode(), checked.body());
		assertEquals("[false, true, true, false]", json(checked).path("passwordRules").findValuesAsText("passedValidation").toString(),
				checked.body());
		assertTrue(json(client.get(JDOE)).path("_links").has("expiredPassword"));

		HttpResponse<String> refused = client.call("PUT", JDOE + "/password", passwordForm("jdoe-pw1", "ab<"));
		assertError(refused, 400, "com.ibm.passwordrules.ONE_OR_MORE_RULES_VIOLATED");
		assertEquals(List.of("com.ibm.isim.rest.passwordrules.MIN_LENGTH", "com.ibm.isim.rest.passwordrules.INVALID_CHAR"),
				json(refused).path("supportingData").path("passwordRules").findValuesAsText("key"), refused.body());
		assertError(client.call("PUT", JDOE + "/password", passwordForm("wrong", "jdoe-new2")), 400,
				"com.ibm.isim.rest.request.INVALID_OLD_PASSWORD");
		assertError(client.call("PUT", JDOE + "/password", "{\"_forms\":[]}"), 400, "com.ibm.isim.rest.request.MISSING_BODY_PARAM");

		assertEquals(200, client.call("PUT", JDOE + "/password", passwordForm("jdoe-pw1", "jdoe-new2")).statusCode());
		assertFalse(json(client.get(JDOE)).path("_links").has("expiredPassword"));
		assertEquals(303, new RestClient().login("jdoe", "jdoe-new2"));
		assertNotEquals(303, new RestClient().login("jdoe", "jdoe-pw1"));
	}

	@Test
	public void removingTheForgotPasswordActionClearsItForTheSignedInUser() throws Exception {
		RestClient admin = RestClient.admin();
		String psmith = "/systemusers/" + id("eruid=psmith," + USERS) + "?attributes=eruid,erforgotpasswordaction";
		assertEquals("changePassword", json(admin.get(psmith)).path("_attributes").path("erforgotpasswordaction").asText());
		RestClient user = new RestClient();
		assertEquals(303, user.login("psmith", "psmith-pw1"));
		user.fetchCsrfToken();
		assertEquals(200, user.call("DELETE", "/systemusers/me/removeforgotpasswordaction", null).statusCode());
		assertFalse(json(admin.get(psmith)).path("_attributes").has("erforgotpasswordaction"));
	}

	@Test
	public void delegationsAreAddedModifiedAndDeleted() throws Exception {
		RestClient client = RestClient.admin();
		String delegations = JDOE + "/delegations";
		HttpResponse<String> before = client.get(delegations);
		assertEquals(200, before.statusCode(), before.body());
		assertEquals(List.of("psmith"), each(before, "_links", "delegatee"), before.body());

		String admin = "/itim/rest/systemusers/" + id("eruid=admin," + USERS);
		HttpResponse<String> added = client.call("POST", delegations, "{\"delegate\":{\"_links\":{\"self\":{\"href\":\"" + admin
				+ "\"}}},\"startDate\":\"1767225600000\",\"endDate\":\"1769904000000\"}");
		assertEquals(201, added.statusCode(), added.body());
		String path = URI.create(added.headers().firstValue("Location").orElseThrow()).getPath().replace("/itim/rest", "");
		assertError(client.call("POST", delegations, "{\"delegate\":{\"_links\":{\"self\":{\"href\":\"" + admin
				+ "\"}}},\"startDate\":\"1767225600000\",\"endDate\":\"1769904000000\"}"), 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR");
		HttpResponse<String> two = client.get(delegations);
		assertEquals(List.of("psmith", "admin"), each(two, "_links", "delegatee"), two.body());
		assertEquals(List.of("Paul Smith", "System Administrator"), each(two, "_links", "delegateeOwner"), two.body());

		HttpResponse<String> replaced = client.call("REPLACE", path, "{\"endDate\":\"1772323200000\"}");
		assertEquals(200, replaced.statusCode(), replaced.body());
		HttpResponse<String> changed = client.get(delegations);
		assertEquals(List.of("1798761600000", "1772323200000"), each(changed, "_attributes", "endDate"), changed.body());
		assertError(client.call("REPLACE", path, "{\"endDate\":\"1772323200000\"}"), 400, "com.ibm.isim.rest.request.INVALID_REQUEST_BODY");

		String answered = URI.create(json(replaced).asText()).getPath().replace("/itim/rest", "");
		assertEquals(200, client.call("REPLACE", answered, "{\"endDate\":\"1774915200000\"}").statusCode());
		String changedPath = URI.create(json(client.get(delegations)).get(1).path("_links").path("self").path("href").asText()).getPath().replace("/itim/rest", "");
		assertEquals(200, client.call("DELETE", changedPath, null).statusCode());
		assertEquals(List.of("psmith"), each(client.get(delegations), "_links", "delegatee"));
		assertError(client.call("POST", delegations, "{\"delegate\":{\"_links\":{\"self\":{\"href\":\"" + admin + "\"}}},\"endDate\":\"1\"}"),
				400, "com.ibm.isim.rest.request.MISSING_BODY_PARAM");
	}

	@Test
	public void systemRolesAreSearchedAndLookedUp() throws Exception {
		RestClient client = RestClient.admin();
		HttpResponse<String> all = client.fresh("/systemroles?attributes=errolename");
		assertEquals(200, all.statusCode(), all.body());
		assertTrue(each(all, "_attributes", "errolename").containsAll(List.of("Auditor", "Help Desk", "System Administrator")), all.body());
		HttpResponse<String> some = client.fresh("/systemroles?errolename=Help*&attributes=errolename");
		assertEquals(List.of("Help Desk"), each(some, "_attributes", "errolename"), some.body());

		HttpResponse<String> one = client.get("/systemroles/" + id("erglobalid=00000000000000000302,ou=sysRoles,erglobalid=00000000000000000000,ou=org,dc=com"));
		assertEquals(200, one.statusCode(), one.body());
		assertEquals("Auditor", json(one).path("_links").path("self").path("title").asText(), one.body());
		assertEquals("Reviews requests", json(one).path("_attributes").path("description").asText(), one.body());
		assertError(client.get("/systemroles/" + id("erglobalid=1,ou=sysRoles,erglobalid=00000000000000000000,ou=org,dc=com")), 404,
				"com.ibm.isim.rest.server.SEARCH_FAILURE");
	}
}
