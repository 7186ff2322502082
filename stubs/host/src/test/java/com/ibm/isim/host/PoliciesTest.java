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

import org.junit.jupiter.api.Test;

/**
 * Identity policies, lifecycle rules and password policies, over HTTP from the program's start.
 */
public class PoliciesTest {

	/*
	 * The path of the search result whose attribute has that value, or null.
	 */
	private static String find(HttpResponse<String> results, String attribute, String value) throws Exception {
		for (JsonNode item : json(results)) {
			if (value.equals(item.path("_attributes").path(attribute).asText())) {
				return item.path("_links").path("self").path("href").asText().replace("/itim/rest", "");
			}
		}
		return null;
	}

	@Test
	public void identityPoliciesAreCreatedChangedAndDeleted() throws Exception {
		RestClient client = RestClient.admin();
		assertEquals(201, client.call("POST", "/identitypolicy", "{\"orgID\":\"" + id(ORG) + "\",\"_attributes\":{\"erpolicyitemname\":"
				+ "\"Contractor ids\",\"erpolicytarget\":\"2;*\",\"eruserclass\":\"Person\",\"description\":\"For contractors\"}}").statusCode());
		HttpResponse<String> all = client.fresh("/identitypolicy?attributes=erpolicyitemname,description");
		assertEquals(200, all.statusCode(), all.body());
		assertNotNull(find(all, "erpolicyitemname", "Default identity policy (Person)"), all.body());
		String path = find(all, "erpolicyitemname", "Contractor ids");
		assertNotNull(path, all.body());

		assertEquals(202, client.call("PUT", path, "{\"_attributes\":{\"description\":\"For all contractors\"}}").statusCode());
		HttpResponse<String> one = client.get(path);
		assertEquals(200, one.statusCode(), one.body());
		assertEquals("For all contractors", json(one).path("_attributes").path("description").asText(), one.body());
		assertEquals("Person", json(one).path("_attributes").path("eruserclass").asText(), one.body());

		assertEquals(204, client.call("DELETE", path, null).statusCode());
		assertEquals(404, client.get(path).statusCode());
		assertEquals(null, find(client.fresh("/identitypolicy?attributes=erpolicyitemname"), "erpolicyitemname", "Contractor ids"));
	}

	@Test
	public void anIdentityPolicyWithoutItsOrganizationIsRefused() throws Exception {
		RestClient client = RestClient.admin();
		assertError(client.call("POST", "/identitypolicy", "{\"_attributes\":{\"erpolicyitemname\":\"No place\"}}"), 400,
				"com.ibm.isim.rest.data.MISSING_DATA_FOR");
	}

	@Test
	public void lifecycleRulesAreAddedChangedAndRemoved() throws Exception {
		RestClient client = RestClient.admin();
		HttpResponse<String> added = client.call("POST", "/lifecyclerule", "{\"ruleType\":\"CATEGORY_TYPE\",\"typeInfo\":\"Person\","
				+ "\"_attributes\":{\"name\":\"Suspend inactive people\",\"description\":\"Suspends them\",\"OperationName\":\"suspend\","
				+ "\"Filter\":\"(erpersonstatus=1)\"},\"schedules\":[{\"hour\":3,\"minute\":30},{\"minute\":0,\"daysOfWeek\":\"1|2\"}]}");
		assertEquals(201, added.statusCode(), added.body());
		assertEquals("suspend", json(added).path("_attributes").path("operation").asText(), added.body());
		String path = json(added).path("_links").path("self").path("href").asText().replace("/itim/rest", "");

		HttpResponse<String> all = client.get("/lifecyclerule?ruleType=CATEGORY_TYPE&typeInfo=Person");
		assertEquals(200, all.statusCode(), all.body());
		assertNotNull(find(all, "name", "Delete inactive people"), all.body());
		assertEquals(path, find(all, "name", "Suspend inactive people"), all.body());
		assertEquals(200, client.get("/lifecyclerule?ruleType=RECERT_POLICY_TYPE").statusCode());

		HttpResponse<String> created = client.get(path);
		assertEquals("[{\"hour\":3,\"minute\":30},{\"minute\":0,\"daysOfWeek\":\"1|2\"}]",
				json(created).path("_attributes").path("schedules").toString(), created.body());

		assertError(client.call("PUT", path, "{\"_attributes\":{\"Filter\":\"(erpersonstatus=2\"}}"), 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR");
		assertEquals(202, client.call("PUT", path, "{\"_attributes\":{\"name\":\"Suspend people\",\"filter\":\"(erpersonstatus=2)\"},"
				+ "\"schedules\":[{\"hour\":-1,\"minute\":15}]}").statusCode());
		HttpResponse<String> one = client.get(path);
		assertEquals(200, one.statusCode(), one.body());
		assertEquals("[{\"hour\":-1,\"minute\":15}]", json(one).path("_attributes").path("schedules").toString(), one.body());
		assertEquals("Suspend people", json(one).path("_attributes").path("name").asText(), one.body());
		assertEquals("(erpersonstatus=2)", json(one).path("_attributes").path("filter").asText(), one.body());

		assertEquals(200, client.call("DELETE", path, null).statusCode());
		assertError(client.get(path), 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR");
		assertEquals(null, find(client.get("/lifecyclerule?ruleType=CATEGORY_TYPE&typeInfo=Person"), "name", "Suspend people"));
	}

	@Test
	public void lifecycleRulesOfAnUnknownTypeOrOperationAreRefused() throws Exception {
		RestClient client = RestClient.admin();
		assertError(client.call("POST", "/lifecyclerule", "{\"ruleType\":\"OTHER_TYPE\",\"typeInfo\":\"Person\",\"_attributes\":"
				+ "{\"name\":\"A\",\"OperationName\":\"delete\"}}"), 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR");
		assertError(client.call("POST", "/lifecyclerule", "{\"ruleType\":\"CATEGORY_TYPE\",\"typeInfo\":\"Person\",\"_attributes\":"
				+ "{\"name\":\"A\",\"OperationName\":\"transfer\"}}"), 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR");
	}

	@Test
	public void passwordPoliciesAreFoundAndLookedUp() throws Exception {
		RestClient client = RestClient.admin();
		HttpResponse<String> all = client.get("/passwordpolicy?attributes=erpolicyitemname,erpasswordminlength");
		assertEquals(200, all.statusCode(), all.body());
		assertNotNull(find(all, "erpolicyitemname", "Directory account passwords"), all.body());
		String path = find(all, "erpolicyitemname", "Identity server passwords");
		assertNotNull(path, all.body());

		HttpResponse<String> one = client.get(path);
		assertEquals(200, one.statusCode(), one.body());
		assertEquals("6", json(one).path("_attributes").path("erpasswordminlength").asText(), one.body());
		assertTrue(json(one).path("_attributes").path("erpolicytarget").asText().startsWith("0;"), one.body());
		assertEquals(404, client.get("/passwordpolicy/" + id("erglobalid=00000000000000000999,ou=policies," + ORG)).statusCode());
	}
}
