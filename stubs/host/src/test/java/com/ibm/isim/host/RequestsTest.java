package com.ibm.isim.host;

import static com.ibm.isim.host.RestClient.assertError;
import static com.ibm.isim.host.RestClient.encode;
import static com.ibm.isim.host.RestClient.id;
import static com.ibm.isim.host.RestClient.json;
import static com.ibm.isim.host.RestClient.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Requests, activities, work items and tasks, over HTTP from the program's start. The activity
 * reads run before the work items are acted on (method name order).
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
public class RequestsTest {

	private static final String CHRIS = "erglobalid=00000000000000000701,ou=0,ou=people,erglobalid=00000000000000000000,ou=org,dc=com";

	private static final String DANA = "erglobalid=00000000000000000702,ou=0,ou=people,erglobalid=00000000000000000000,ou=org,dc=com";

	private static final String ROLE = "erglobalid=00000000000000000710,ou=roles,erglobalid=00000000000000000000,ou=org,dc=com";

	private static final String ACCOUNT = "erglobalid=00000000000000000732,ou=accounts,erglobalid=00000000000000000000,ou=org,dc=com";

	/*
	 * GET without the client's search cache.
	 */
	private static JsonNode search(RestClient client, String path) throws Exception {
		return json(client.fresh(path), 200);
	}

	private static String link(String dn) {
		return encode("/itim/rest/people/" + id(dn));
	}

	/*
	 * The signed-in user's pending activity of that type about that person.
	 */
	private static JsonNode activity(RestClient client, String type, String requestee) throws Exception {
		return search(client, "/activities?type=" + type + "&requestee%3Bx-link=" + link(requestee)).get(0);
	}

	/*
	 * The work item of Dana Ortiz's user recertification.
	 */
	private static String recertification(RestClient client) throws Exception {
		return search(client, "/activities?name=User%20recertification&requestee%3Bx-link=" + link(DANA)).get(0).at("/_attributes/workitemId").asText();
	}

	/*
	 * The one request with that justification.
	 */
	private static JsonNode request(RestClient client, String justification) throws Exception {
		JsonNode found = search(client, "/requests?justification=" + encode(justification));
		assertEquals(1, found.size(), found.toString());
		return found.get(0);
	}

	@Test
	public void activitiesAreSearchedCountedAndDetailed() throws Exception {
		RestClient client = RestClient.admin();
		JsonNode pending = search(client, "/activities");
		assertTrue(values(pending, "/_attributes/type").containsAll(List.of("APPROVAL", "RFI", "WORK_ORDER", "COMPLIANCE_ALERT")), pending.toString());
		assertEquals(List.of("PENDING"), values(pending, "/_attributes/status/key").stream().map(key -> key.substring(key.lastIndexOf('.') + 1))
				.distinct().toList());
		assertEquals(pending.size(), json(client.get("/activities/count"), 200).path("count").asInt());

		JsonNode approval = activity(client, "APPROVAL", CHRIS);
		JsonNode looked = json(client.get("/activities/" + approval.at("/_attributes/id").asText()), 200);
		assertEquals("Approve the new title of Chris Novak", looked.at("/_attributes/instructions").asText());
		assertEquals("AA", looked.at("/actions/approve/code").asText());
		assertEquals("Promotion", looked.at("/request/justification").asText());

		JsonNode quick = json(client.get("/activities/quicksearches"), 200).path("_attributes");
		assertTrue(values(quick.path("requestees"), "/_links/self/title").containsAll(List.of("Chris Novak", "Dana Ortiz")), quick.toString());
		assertTrue(values(quick.path("subjects"), "/_links/self/title").contains("Payroll"), quick.toString());

		String alert = activity(client, "COMPLIANCE_ALERT", CHRIS).at("/_attributes/id").asText();
		JsonNode corrections = json(client.get("/activities/complianceDetails/" + alert), 200);
		assertEquals(List.of("Sales", ""), values(corrections, "/_attributes/oldValues"));
		assertEquals(List.of("", "Payroll"), values(corrections, "/_attributes/newValues"));
		assertEquals(404, client.get("/activities/complianceDetails/999999").statusCode());

		String rfi = activity(client, "RFI", CHRIS).at("/_attributes/workitemId").asText();
		JsonNode form = json(client.get("/activities/rfiformdetails/" + rfi), 200);
		assertEquals(List.of("data.mail", "data.telephonenumber"), values(form.at("/template/page/body/tabbedForm/tab/0/formElement"), "/name"));
		assertEquals("chris.novak@example.com", form.at("/defaultAttrValues/data.mail/0").asText());

		String recert = recertification(client);
		JsonNode details = search(client, "/activities/userrecertdetails/" + recert);
		assertEquals("Payroll Clerks", details.at("/rolesToCertify/0/name").asText());
		assertEquals(List.of("dortiz"), values(details.path("accountsToCertify"), "/name"));
	}

	@Test
	public void errorsOfActivitiesAndWorkItems() throws Exception {
		RestClient client = RestClient.admin();
		assertEquals(404, client.get("/activities/99999999").statusCode());
		String approval = activity(client, "APPROVAL", CHRIS).at("/_attributes/workitemId").asText();
		assertError(client.get("/activities/rfiformdetails/" + approval), 404, "com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
		assertError(client.get("/activities/userrecertdetails/" + approval), 404, "com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
		assertError(client.call("PUT", "/workitems/99999999", "{\"action\":{\"code\":\"AA\"}}"), 404, "com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
		assertError(client.call("PUT", "/workitems/" + approval, "{\"action\":{\"code\":\"XX\"}}"), 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR");
	}

	@Test
	public void requestsAreSearchedLookedUpAndCancelled() throws Exception {
		RestClient client = RestClient.admin();
		JsonNode pending = search(client, "/requests?status=PENDING");
		assertTrue(pending.size() >= 5, pending.toString());
		assertEquals(List.of("RequestAuditData.Status.PENDING"), values(pending, "/_attributes/status/key").stream().distinct().toList());
		assertTrue(values(search(client, "/requests?action=ADD"), "/_attributes/justification").contains("Badge for the new office"));
		assertFalse(search(client, "/requests?from=20000101000000Z&requestee=" + DANA.replace(",", "%2C")).isEmpty());
		assertTrue(search(client, "/requests?from=29990101000000Z").isEmpty());
		assertTrue(search(client, "/requests?to=20000101000000Z").isEmpty());

		String done = request(client, "New phone").at("/_attributes/id").asText();
		JsonNode lookedUp = json(client.get("/requests/" + done), 200);
		assertEquals("RequestAuditData.Status.SUCCESS", lookedUp.at("/_attributes/status/key").asText());
		assertEquals("RequestAuditDataActivity.Status.SUCCESS", lookedUp.at("/activities/0/_attributes/status/key").asText());
		assertEquals(404, client.get("/requests/99999999").statusCode());

		String transfer = request(client, "Transfer").at("/_attributes/id").asText();
		assertEquals(200, client.call("POST", "/requests/cancel/" + transfer, null).statusCode());
		assertEquals("RequestAuditData.Status.CANCELED", json(client.get("/requests/" + transfer), 200).at("/_attributes/status/key").asText());
		assertError(client.call("POST", "/requests/cancel/" + done, null), 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR");
		assertError(client.call("POST", "/requests/cancel/99999999", null), 403, "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");

		JsonNode quick = json(client.get("/requests/quicksearches"), 200).path("_attributes");
		assertTrue(values(quick.path("requestees"), "/_links/self/title").containsAll(List.of("Chris Novak", "Dana Ortiz")), quick.toString());
		assertTrue(values(quick.path("statuses"), "/value").containsAll(List.of("PENDING", "SUCCESS", "CANCELED")), quick.toString());
		assertTrue(values(quick.path("actions"), "/value").containsAll(List.of("ADD", "MODIFY")), quick.toString());

		String tom = "erglobalid=00000000000000001002,ou=0,ou=people," + RestClient.ORG;
		for (String[] asked : new String[][] {{tom, "611"}, {tom, "610"}, {"erglobalid=00000000000000001001,ou=0,ou=people," + RestClient.ORG, "611"}}) {
			assertEquals(202, client.call("SUBMIT-IN-BATCH", "/access/assignments",
					AccessTest.assignments("/itim/rest/people/" + id(asked[0]), List.of(asked[1]), List.of())).statusCode());
		}
		String toms = "/requests/quicksearches?requestee=" + tom.replace(",", "%2C");
		JsonNode accesses = search(client, toms).at("/_attributes/accesses");
		assertEquals(List.of("Finance Portal", "Wiki"), values(accesses, "/_links/self/title").stream().sorted().toList(), accesses.toString());
		assertEquals(1, search(client, toms + "&limit=1").at("/_attributes/accesses").size());
		List<String> all = values(search(client, "/requests/quicksearches").at("/_attributes/accesses"), "/_links/self/title");
		assertEquals(all.stream().distinct().toList(), all);
		assertTrue(all.contains("Wiki"), all.toString());
	}

	@Test
	public void tasksOfTheSignedInUser() throws Exception {
		RestClient client = RestClient.admin();
		List<String> tasks = values(json(client.get("/tasks/me/servicecenter"), 200), "/_id");
		assertTrue(tasks.containsAll(List.of("SVCENTER_MANAGE_MY_ACTIVITY", "SVCENTER_MANAGE_MY_ACCESS")), tasks.toString());
		assertTrue(values(json(client.get("/tasks/me/console"), 200), "/_id").contains("MANAGE_PEOPLE"));
		assertError(client.get("/tasks/me/nowhere"), 404, "com.ibm.isim.rest.request.INVALID_CATEGORY_PARAM");
	}

	@Test
	public void workItemsAreCompleted() throws Exception {
		RestClient client = RestClient.admin();
		JsonNode approval = activity(client, "APPROVAL", CHRIS);
		assertEquals(200, client.call("PUT", "/workitems/" + approval.at("/_attributes/workitemId").asText(), "{\"action\":{\"code\":\"AA\"}}")
				.statusCode());
		assertEquals("RequestAuditData.Status.SUCCESS",
				json(client.get("/requests/" + approval.at("/request/id").asText()), 200).at("/_attributes/status/key").asText());
		assertEquals("Payroll Lead", Store.get().getEntry(CHRIS).getAttributeValue("title"));

		String rfi = activity(client, "RFI", CHRIS).at("/_attributes/workitemId").asText();
		assertEquals(200, client.call("PUT", "/workitems/" + rfi, "{\"action\":{\"code\":\"AA\"},\"rfiAttributeValues\":{\"telephonenumber\":[\"555-0701\"]}}")
				.statusCode());
		assertEquals("555-0701", Store.get().getEntry(CHRIS).getAttributeValue("telephonenumber"));

		String recert = recertification(client);
		String decisions = "{\"rolesToCertify\":[{\"name\":\"Payroll Clerks\",\"dn\":\"" + ROLE + "\",\"decision\":false}],"
				+ "\"accountsToCertify\":[{\"name\":\"dortiz\",\"dn\":\"" + ACCOUNT + "\",\"decision\":false}]}";
		JsonNode impact = json(client.call("CHECK-RECERTIFICATION", "/workitems/" + recert, decisions), 200);
		assertEquals("explicit", impact.at("/rolesImpactTarget/0/impactType").asText());
		assertEquals("dortiz", impact.at("/accountsImpactTarget/0/name").asText());
		assertEquals(200, client.call("PUT", "/workitems/userrecert/" + recert, "{\"userRecertificationData\":" + decisions + "}").statusCode());
		assertNull(Store.get().getEntry(DANA).getAttributeValue("erroles"));
		assertNull(Store.get().getEntry(ACCOUNT));

		String alert = activity(client, "COMPLIANCE_ALERT", CHRIS).at("/_attributes/workitemId").asText();
		JsonNode order = activity(client, "WORK_ORDER", DANA);
		String batch = "[{\"_links\":{\"self\":{\"href\":\"/itim/rest/workitems/" + alert + "\"}},\"action\":{\"code\":\"AA\"}},"
				+ "{\"_links\":{\"self\":{\"href\":\"/itim/rest/workitems/" + order.at("/_attributes/workitemId").asText() + "\"}},\"action\":{\"code\":\"AR\"}}]";
		assertEquals(List.of("200", "200"), values(json(client.call("SUBMIT-IN-BATCH", "/workitems", batch), 200), "/_attributes/httpStatus"));
		assertEquals("Payroll", Store.get().getEntry("erglobalid=00000000000000000731,ou=accounts,erglobalid=00000000000000000000,ou=org,dc=com")
				.getAttributeValue("departmentnumber"));
		assertEquals("RequestAuditData.Status.FAILED",
				json(client.get("/requests/" + order.at("/request/id").asText()), 200).at("/_attributes/status/key").asText());
		assertEquals(List.of("400", "400"), values(json(client.call("SUBMIT-IN-BATCH", "/workitems", batch), 400), "/_attributes/httpStatus"));
	}
}
