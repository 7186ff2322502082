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

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The access catalog, access categories and access assignments, over HTTP from the program's start.
 */
public class AccessTest {

	private static final String CATEGORIES = "ou=accessType,ou=itim,ou=org,dc=com";

	/*
	 * A call that reads the store afresh, past the client's search cache.
	 */
	private static HttpResponse<String> fresh(RestClient client, String path) throws Exception {
		return client.fresh(path, "CSRFToken", client.csrfToken());
	}

	/*
	 * The body of an assignment request for a person: accesses to add and assignments to remove.
	 */
	static String assignments(String person, List<String> add, List<String> delete) {
		List<String> added = new ArrayList<>();
		for (String access : add) {
			added.add("{\"_links\":{\"access\":{\"href\":\"/itim/rest/access/" + access + "\"}}}");
		}
		List<String> deleted = new ArrayList<>();
		for (String assignment : delete) {
			deleted.add("{\"_links\":{\"self\":{\"href\":\"" + assignment + "\"}}}");
		}
		return "{\"justification\":\"needed\",\"requests\":[{\"requestee\":{\"_links\":{\"self\":{\"href\":\"" + person + "\"}},"
				+ (added.isEmpty() ? "" : "\"add\":{\"assignments\":[" + String.join(",", added) + "]}")
				+ (added.isEmpty() || deleted.isEmpty() ? "" : ",")
				+ (deleted.isEmpty() ? "" : "\"delete\":{\"assignments\":[" + String.join(",", deleted) + "]}") + "}}]}";
	}

	private static String requested(String person, String... accesses) {
		List<String> links = new ArrayList<>();
		for (String access : accesses) {
			links.add("{\"href\":\"/itim/rest/access/" + access + "\"}");
		}
		return "{\"requestedAccesses\":[{\"_links\":{\"requestee\":{\"href\":\"" + person + "\"},\"accesses\":[" + String.join(",", links)
				+ "]}}]}";
	}

	@Test
	public void catalogAndCategories() throws Exception {
		RestClient client = RestClient.admin();
		JsonNode found = json(client.get("/access?requestee=" + encode(person("650")) + "&accessCategory=Applications*"
				+ "&attributes=accessCategory,isCommon"), 200);
		assertEquals(List.of("Payment Approvers", "Wiki"), values(found, "/_links/self/title"), found.toString());
		assertEquals(List.of("false", "true"), values(found, "/_attributes/isCommon"));
		found = json(client.get("/access?sort=-accessName&accessName=P*"), 200);
		assertEquals(List.of("Payroll Clerk", "Payments", "Payment Approvers"), values(found, "/_links/self/title"));
		JsonNode access = json(client.get("/access/613"), 200);
		assertEquals("Applications:BusinessApplications:Finance", access.at("/_attributes/accessCategory").asText(), access.toString());
		assertEquals(2, access.at("/_attributes/entityType").asInt());
		assertEquals(204, client.get("/access/999").statusCode());
		JsonNode owners = json(client.get("/access/613/owners"), 200);
		assertEquals(List.of("System Administrator", "Olivia Owens"), values(owners, "/_links/self/title"), owners.toString());

		JsonNode roots = json(client.get("/accesscategories"), 200);
		assertEquals(List.of("Applications", "Roles"), values(roots, "/_attributes/name"), roots.toString());
		JsonNode children = json(client.get("/accesscategories/" + id("erobjectprofilename=Applications," + CATEGORIES)
				+ "/childaccesscategories"), 200);
		assertEquals(List.of("Business applications", "Support applications"), values(children, "/_links/self/title"));
		assertEquals(List.of("Applications:BusinessApplications", "Applications:SupportApplications"), values(children, "/_attributes/name"));
		JsonNode category = json(client.get("/accesscategories/" + id("erobjectprofilename=Roles," + CATEGORIES)), 200);
		assertEquals("Roles", category.at("/_attributes/name").asText());
		assertError(client.get("/accesscategories/" + id("erobjectprofilename=None," + CATEGORIES) + "/childaccesscategories"), 404,
				"com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");

		JsonNode held = json(client.get("/access/assignments/childaccesscategories?requestee=" + encode(person("650"))), 200);
		assertEquals(List.of("Applications", "Roles"), values(held, "/_id").stream().sorted().toList(), held.toString());
		held = json(client.get("/access/assignments/childaccesscategories?requestee=" + encode(person("650"))
				+ "&treeScope;x-property=child&accessCategory=Applications:BusinessApplications*"), 200);
		assertEquals(List.of("Applications:BusinessApplications:Finance"), values(held, "/_id"), held.toString());
	}

	@Test
	public void assignments() throws Exception {
		RestClient client = RestClient.admin();
		JsonNode held = json(client.get("/access/assignments?requestee=" + encode(person("650")) + "&sort=accessName"), 200);
		assertEquals(List.of("Finance Portal", "Finance Reviewer", "Payments"), values(held, "/_links/self/title"), held.toString());
		assertError(client.get("/access/assignments?accessName=Payments"), 400, "com.ibm.isim.rest.search.MISSING_REQUESTEE_INFO");
	}

	@Test
	public void validation() throws Exception {
		RestClient client = RestClient.admin();
		String body = requested(person("650"), "613", "602", "601", "999");
		JsonNode full = json(client.call("VALIDATE-FULL", "/access/assignments", body), 200).path("_embedded");
		assertEquals("ERROR", full.path("overallStatus").asText(), full.toString());
		assertEquals(List.of("ERROR", "SUCCESS", "ERROR", "ERROR"), values(full.path("results"), "/status"));
		assertEquals(List.of("com.ibm.itim.access.CONFLICT", "", "com.ibm.itim.access.ALREADY_ASSIGNED", "com.ibm.itim.access.NOT_FOUND"),
				values(full.path("results"), "/messages/0/key"));
		assertEquals("The access Payment Approvers conflicts with the access Payments.", full.at("/results/0/messages/0/text").asText());
		JsonNode errors = json(client.call("VALIDATE-ERROR-CHECK-ONLY", "/access/assignments", body), 200).path("_embedded");
		assertEquals(3, errors.path("results").size(), errors.toString());
		JsonNode fine = json(client.call("VALIDATE-FULL", "/access/assignments", requested(person("650"), "602")), 200);
		assertEquals("SUCCESS", fine.at("/_embedded/overallStatus").asText());
	}

	@Test
	public void compliance() throws Exception {
		RestClient client = RestClient.admin();
		String service = "/itim/rest/services/" + id("erglobalid=00000000000000000610,ou=services," + ORG);
		String body = "{\"newAccount\":{\"_links\":{\"service\":{\"href\":\"" + service + "\"},\"requestee\":{\"href\":\"" + person("650")
				+ "\"}},\"_forms\":[{\"_inputs\":[{\"attribute\":\"eruid\",\"value\":\"aarcher\"},"
				+ "{\"attribute\":\"ergroup\",\"value\":[\"Payment Approvers\"]}]}]}}";
		JsonNode checked = json(client.call("CHECK-COMPLIANCE", "/access/assignments", body), 200).at("/_attributes/ergroup");
		assertFalse(checked.path("isCompliant").asBoolean(), checked.toString());
		assertTrue(checked.path("mustCorrect").asBoolean());
		assertEquals(List.of("Payments"), values(checked.path("valuesSuggested"), ""));
		assertEquals(List.of("Payment Approvers"), values(checked.path("valuesNotCompliant"), ""));
		checked = json(client.call("CHECK-COMPLIANCE", "/access/assignments", body.replace("Payment Approvers", "Payments")), 200)
				.at("/_attributes/ergroup");
		assertTrue(checked.path("isCompliant").asBoolean(), checked.toString());
	}

	@Test
	public void submitAndApprove() throws Exception {
		RestClient client = RestClient.admin();
		String olivia = person("651");
		JsonNode submitted = json(client.call("SUBMIT-IN-BATCH", "/access/assignments", assignments(olivia, List.of("602"), List.of())), 202);
		assertEquals("SUBMITTED", submitted.path("overallStatus").asText(), submitted.toString());
		String requestId = submitted.path("requestID").asText();
		String assigned = "/access/assignments?requestee=" + encode(olivia);
		assertFalse(values(json(fresh(client, assigned), 200), "/_links/self/title").contains("Payroll Clerk"));

		String workItem = null;
		for (JsonNode activity : json(fresh(client, "/activities"), 200)) {
			if (activity.toString().contains("/requests/" + requestId + "\"")) {
				workItem = activity.at("/_attributes/workitemId").asText();
			}
		}
		assertEquals(200, client.call("PUT", "/workitems/" + workItem, "{\"action\":{\"code\":\"AA\"}}").statusCode());
		assertTrue(values(json(fresh(client, assigned), 200), "/_links/self/title").contains("Payroll Clerk"));

		JsonNode refused = json(client.call("SUBMIT-IN-BATCH", "/access/assignments", assignments(olivia, List.of("999"), List.of())), 400);
		assertEquals("com.ibm.itim.access.NOT_FOUND", refused.at("/results/0/messages/0/key").asText(), refused.toString());
	}

	@Test
	public void delete() throws Exception {
		RestClient client = RestClient.admin();
		String assigned = "/access/assignments?requestee=" + encode(person("651"));
		JsonNode held = json(fresh(client, assigned + "&accessName=Wiki"), 200);
		String assignment = held.at("/0/_links/self/href").asText();
		JsonNode deleted = json(client.call("DELETE", assignment.substring("/itim/rest".length()), "{\"justification\":\"left\"}"), 202);
		assertEquals("SUBMITTED", deleted.path("overallStatus").asText(), deleted.toString());
		assertFalse(values(json(fresh(client, assigned), 200), "/_links/self/title").contains("Wiki"));
		JsonNode again = json(client.call("DELETE", assignment.substring("/itim/rest".length()), "{}"), 200);
		assertEquals("com.ibm.itim.access.NOT_ASSIGNED", again.at("/results/0/messages/0/key").asText(), again.toString());
	}
}
