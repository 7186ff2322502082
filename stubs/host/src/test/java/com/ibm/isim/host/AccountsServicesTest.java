package com.ibm.isim.host;

import static com.ibm.isim.host.RestClient.ORG;
import static com.ibm.isim.host.RestClient.assertError;
import static com.ibm.isim.host.RestClient.id;
import static com.ibm.isim.host.RestClient.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Accounts, account categories, account password changes and services, over HTTP from the
 * program's start.
 */
public class AccountsServicesTest {

	private static final String JANE = "/people/" + id("erglobalid=00000000000000000101,ou=0,ou=people," + ORG);

	private static final String DIRECTORY = "/services/" + id("erglobalid=00000000000000000401,ou=services," + ORG);

	private static final String HELP_DESK = "/services/" + id("erglobalid=00000000000000000402,ou=services," + ORG);

	private static String account(String number) {
		return "/accounts/" + id("erglobalid=00000000000000000" + number + ",ou=accounts," + ORG);
	}

	private static String links(String... paths) {
		List<String> links = new ArrayList<>();
		for (String path : paths) {
			links.add("{\"href\":\"/itim/rest" + path + "\"}");
		}
		return "[" + String.join(",", links) + "]";
	}

	private static List<String> values(HttpResponse<String> response, String path) throws Exception {
		return RestClient.values(json(response, 200), path);
	}

	private static String attribute(RestClient client, String path, String name) throws Exception {
		return json(client.get(path + "?attributes=" + name), 200).path("_attributes").path(name).asText();
	}

	private static List<String> rules(HttpResponse<String> response) throws Exception {
		List<String> rules = new ArrayList<>();
		for (JsonNode rule : json(response).path("passwordRules")) {
			rules.add(rule.path("key").asText().replace("com.ibm.isim.rest.passwordrules.", "") + " " + rule.path("inserts").path(0).asText()
					+ (rule.has("passedValidation") ? " " + rule.path("passedValidation").asBoolean() : ""));
		}
		return rules;
	}

	@Test
	public void accountsAndTheirCategoriesAreListedAndChanged() throws Exception {
		RestClient client = RestClient.admin();
		assertEquals(List.of("jane", "jdoe", "jdoe"), values(client.fresh("/accounts?eruid=j*&attributes=eruid&sort=eruid"), "/_attributes/eruid"));
		assertEquals(List.of("jane"), values(client.fresh("/accounts?eruid=j*&profile%3Bx-property=ManualAccount&attributes=eruid"),
				"/_attributes/eruid"));
		HttpResponse<String> one = client.get(account("421") + "?embedded=erservice.erservicename");
		assertEquals(200, one.statusCode(), one.body());
		assertEquals("Directory", json(one).at("/_embedded/erservice/_attributes/erservicename").asText(), one.body());
		assertEquals("Individual", json(one).at("/_attributes/eraccountownershiptype").asText(), one.body());

		assertEquals(List.of("Device account", "Individual account", "System account"),
				values(client.get("/accounts/accountCategories"), "/_attributes/label"));
		assertEquals(List.of("Device"), values(client.get("/accounts/excludedAccountCategories"), "/_attributes/name"));
		String body = "{\"accounts\":" + links(account("426")) + ",\"accountCategory\":\"Device\"}";
		assertEquals(200, client.call("POST", "/accounts/changeaccountcategory", body).statusCode());
		assertEquals("Device", attribute(client, account("426"), "eraccountownershiptype"));
		assertError(client.call("POST", "/accounts/changeaccountcategory", body.replace("Device", "Gadget")), 400,
				"com.ibm.isim.rest.data.INVALID_DATA_FOR");
	}

	@Test
	public void accountPasswordsAreCheckedAgainstTheirServicesPoliciesAndChanged() throws Exception {
		RestClient client = RestClient.admin();
		HttpResponse<String> gathered = client.call("CUMULATE", "/accounts/password", "{\"requestee\":{\"href\":\"/itim/rest" + JANE + "\"}}");
		assertEquals(200, gathered.statusCode(), gathered.body());
		assertTrue(rules(gathered).containsAll(List.of("MIN_LENGTH 8", "MIN_LENGTH 10", "INVALID_CHAR #%")), gathered.body());
		String accounts = links(account("421"), account("423"));
		for (String path : new String[] {"/accounts/password", "/accounts/accessPassword"}) {
			HttpResponse<String> checked = client.call("VALIDATE-ERROR-CHECK-ONLY", path, "{\"password\":\"Short#\",\"accounts\":" + accounts + "}");
			assertEquals(200, checked.statusCode(), checked.body());
			assertEquals("com.ibm.passwordrules.ONE_OR_MORE_RULES_VIOLATED", json(checked).at("/results/0/messages/0/key").asText());
			assertTrue(rules(checked).containsAll(List.of("MIN_LENGTH 8 false", "MIN_LENGTH 10 false", "INVALID_CHAR #% false",
					"MAX_LENGTH 32 true")), checked.body());
			HttpResponse<String> refused = client.call("SUBMIT-IN-BATCH", path, "{\"password\":\"Short#\",\"accounts\":" + accounts + "}");
			assertEquals(400, refused.statusCode(), refused.body());
			assertEquals(rules(checked), rules(refused));
			HttpResponse<String> changed = client.call("SUBMIT-IN-BATCH", path, "{\"password\":\"Longer-one7\",\"accounts\":" + accounts + "}");
			assertEquals(202, changed.statusCode(), changed.body());
			HttpResponse<String> request = client.get("/requests/" + json(changed).path("requestID").asText());
			assertEquals("RequestAuditData.Status.SUCCESS", json(request).at("/_attributes/status/key").asText(), request.body());
			HttpResponse<String> cumulated = client.call("CUMULATE", path, "{\"accounts\":" + links(account("423")) + "}");
			assertEquals(List.of("MIN_LENGTH 10", "MAX_SEQUENTIAL 1", "INVALID_CHAR #%"), rules(cumulated));
		}
		assertError(client.call("SUBMIT-IN-BATCH", "/accounts/password", "{\"accounts\":" + accounts + "}"), 400,
				"com.ibm.isim.rest.request.INVALID_REQUEST_BODY");

		assertError(new RestClient().call("CUMULATE", "/accounts/password/rules", "{\"transactionid\":\"12\"}"), 400,
				"com.ibm.isim.rest.server.INVALID_TRANSACTION_ID");
		HttpResponse<String> mine = client.call("CUMULATE", "/accounts/password/rules", "{}");
		assertEquals(200, mine.statusCode(), mine.body());
		assertTrue(rules(mine).contains("MIN_LENGTH 6"), mine.body());
		assertNotNull(mine.headers().firstValue("CSRFToken").orElse(null));
	}

	@Test
	public void servicesAreListedCreatedChangedEnforcedAndDeleted() throws Exception {
		RestClient client = RestClient.admin();
		assertTrue(values(client.fresh("/services?erservicename=*&attributes=erservicename"), "/_attributes/erservicename")
				.containsAll(List.of("Identity server", "Directory", "Help desk")));
		assertTrue(values(client.fresh("/services?profile%3Bx-property=LdapProfile&attributes=erservicename"), "/_attributes/erservicename")
				.contains("Directory"));
		assertEquals(List.of(), values(client.fresh("/services?erservicename=Directory&profile%3Bx-property=ManualServiceProfile"),
				"/_attributes/erservicename"));
		assertEquals("ldap://directory.example.com:389", attribute(client, DIRECTORY, "erurl"));
		assertEquals("ALIVE", json(client.get(DIRECTORY + "/statusdetails")).at("/_attributes/status").asText());
		assertEquals("UNKNOWN", json(client.get(HELP_DESK + "/statusdetails")).at("/_attributes/status").asText());

		String created = "{\"orgID\":\"" + id(ORG) + "\",\"profileName\":\"LdapProfile\",\"_attributes\":{\"erservicename\":\"Mail\","
				+ "\"description\":\"Mail server\"},\"defaultProvisioningPolicyRequest\":{\"enabled\":true,\"provisioningMode\":\"AUTOMATIC\"}}";
		assertEquals(200, client.call("POST", "/services", created).statusCode());
		assertError(client.call("POST", "/services", created.replace("LdapProfile", "FaxProfile")), 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR");
		HttpResponse<String> found = client.fresh("/services?erservicename=Mail&attributes=erconnectionmode");
		assertEquals(List.of("AUTOMATIC"), values(found, "/_attributes/erconnectionmode"));
		String mail = json(found).at("/0/_links/self/href").asText().replace("/itim/rest", "");
		assertEquals(200, client.call("PUT", mail, "{\"_attributes\":{\"description\":\"Mail and calendar\"},"
				+ "\"manualWorkOrderRequest\":{\"participant\":{\"type\":\"ADMINISTRATOR\"}}}").statusCode());
		assertEquals("Mail and calendar", attribute(client, mail, "description"));
		assertEquals("MANUAL", attribute(client, mail, "erconnectionmode"));
		assertEquals(200, client.call("DELETE", mail, null).statusCode());
		assertEquals(404, client.get(mail).statusCode());
		assertError(client.call("DELETE", DIRECTORY, null), 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR");

		String enforce = "/services/enforcepolicy/" + HELP_DESK.substring("/services/".length());
		HttpResponse<String> enforced = client.call("POST", enforce, "{}");
		assertEquals(200, enforced.statusCode(), enforced.body());
		assertEquals("2", attribute(client, account("423"), "eraccountcompliance"));
		assertEquals("1", attribute(client, account("424"), "eraccountcompliance"));
		assertEquals(202, client.call("POST", enforce, "{\"scheduledTime\":\"12/31/2099 10:00\"}").statusCode());
		assertError(client.call("POST", enforce, "{\"scheduledTime\":\"soon\"}"), 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR");
	}
}
