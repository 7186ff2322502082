package com.ibm.isim.host;

import static com.ibm.isim.host.RestClient.assertError;
import static com.ibm.isim.host.RestClient.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Forgotten passwords: the challenge/response settings, questions and answers, and password
 * retrieval, over HTTP from the program's start.
 */
public class PasswordChallengeTest {

	private static final ObjectMapper JSON = new ObjectMapper();

	/** The seed's answers of mgarcia. */
	private static final Map<String, String> MGARCIA = Map.of("What is the name of your first company?", "Acme",
			"What is your favorite color?", "Green", "How many siblings do you have?", "two");

	/*
	 * The questions of an answer's "challenge" list: texts, or {"challenge": text} for a user who
	 * forgot the password.
	 */
	private static List<String> questions(HttpResponse<String> response) throws Exception {
		List<String> questions = new ArrayList<>();
		for (JsonNode challenge : json(response, 200).path("challenge")) {
			questions.add(challenge.isObject() ? challenge.path("challenge").asText() : challenge.asText());
		}
		return questions;
	}

	private static HttpResponse<String> lookup(RestClient client, String userId) throws Exception {
		return client.call("POST", "/password/challengeresponse/user", "{\"userId\":\"" + userId + "\"}");
	}

	/*
	 * {"challengeResponses": [{"challenge": q, "response": a}...], "password": password}
	 */
	private static String answers(Map<String, String> answers, List<String> questions, String password) {
		ObjectNode body = JSON.createObjectNode();
		ArrayNode list = body.putArray("challengeResponses");
		for (String question : questions) {
			list.addObject().put("challenge", question).put("response", answers.get(question));
		}
		return (password == null ? body : body.put("password", password)).toString();
	}

	private static String secret(String secret) {
		return "{\"_forms\":[{\"_inputs\":[{\"attribute\":\"sharedSecret\",\"value\":\"" + secret + "\"}]}]}";
	}

	@Test
	public void configurationAnswersWithoutSignInAndTellsTheRulesWhenSignedIn() throws Exception {
		HttpResponse<String> open = new RestClient().get("/password/configuration?attributes=enforceCRSetupOnLogin");
		assertEquals(200, open.statusCode(), open.body());
		JsonNode attributes = json(open).path("_attributes");
		assertTrue(attributes.path("challengeResponseEnabled").asBoolean(), open.body());
		assertFalse(attributes.path("enforceCRSetupOnLogin").asBoolean(), open.body());
		assertFalse(attributes.has("challengeNumberRequired"), open.body());

		HttpResponse<String> signedIn = RestClient.admin().get("/password/configuration");
		attributes = json(signedIn).path("_attributes");
		assertEquals(2, attributes.path("challengeNumberRequired").asInt(), signedIn.body());
		assertEquals(2, attributes.path("responseNumberConfigured").asInt(), signedIn.body());
		assertEquals(2, attributes.path("responseMinLength").asInt(), signedIn.body());
	}

	@Test
	public void questionsAreLookedUpByUserId() throws Exception {
		List<String> asked = questions(RestClient.admin().get("/password/challengeresponse/mgarcia"));
		assertEquals(2, asked.size(), asked.toString());
		assertTrue(MGARCIA.keySet().containsAll(asked), asked.toString());

		asked = questions(lookup(new RestClient(), "mgarcia"));
		assertEquals(2, asked.size(), asked.toString());
		assertTrue(MGARCIA.keySet().containsAll(asked), asked.toString());
		assertError(lookup(new RestClient(), "nobody"), 400, "com.ibm.isim.data.MISSING_CHALLENGE_RESPONSE_CONFIG");
	}

	@Test
	public void rightAnswersResetThePasswordForRetrievalWithTheSharedSecret() throws Exception {
		RestClient client = new RestClient();
		List<String> asked = questions(lookup(client, "mgarcia"));
		Map<String, String> wrong = Map.of(asked.get(0), "wrong", asked.get(1), MGARCIA.get(asked.get(1)));
		assertError(client.call("PUT", "/password/challengeresponse/mgarcia", answers(wrong, asked, null)), 400,
				"com.ibm.isim.data.INVALID_CHALLENG_RESPONSE");

		HttpResponse<String> right = client.call("PUT", "/password/challengeresponse/mgarcia", answers(MGARCIA, asked, null));
		assertEquals(200, right.statusCode(), right.body());
		assertEquals("SUCCESS", json(right).path("_attributes").path("status").asText(), right.body());
		String transaction = json(right).path("_attributes").path("transactionid").asText();

		assertError(client.call("PUT", "/password/retrieve?transactionid=" + transaction, secret("red-river")), 400,
				"com.ibm.isim.rest.server.INVALID_SHARED_SECRET");
		assertError(client.call("PUT", "/password/retrieve?transactionid=1" + transaction, secret("blue-river")), 400,
				"com.ibm.isim.rest.server.INVALID_TRANSACTION_ID");
		HttpResponse<String> retrieved = client.call("PUT", "/password/retrieve?transactionid=" + transaction, secret("blue-river"));
		assertEquals(200, retrieved.statusCode(), retrieved.body());
		String password = json(retrieved).path("_attributes").path("password").asText();
		JsonNode account = json(retrieved).path("_embedded").path("accounts").path(0);
		assertEquals("mgarcia", account.path("_attributes").path("eruid").asText(), retrieved.body());
		assertEquals("Identity server", account.path("_embedded").path("service").path("_attributes").path("erservicename").asText(),
				retrieved.body());
		assertError(client.call("PUT", "/password/retrieve?transactionid=" + transaction, secret("blue-river")), 400,
				"com.ibm.isim.rest.server.INVALID_TRANSACTION_ID");

		assertNotEquals(303, new RestClient().login("mgarcia", "mgarcia-pw1"));
		assertEquals(303, new RestClient().login("mgarcia", password));
	}

	@Test
	public void signedInUserSetsAndChangesQuestionsThatThenWork() throws Exception {
		assertError(lookup(new RestClient(), "tkim"), 400, "com.ibm.isim.data.MISSING_CHALLENGE_RESPONSE_CONFIG");
		RestClient tkim = new RestClient();
		tkim.login("tkim", "tkim-pw1");
		tkim.fetchCsrfToken();
		assertEquals(List.of(), questions(tkim.get("/password/challengeresponse")));

		Map<String, String> answers = Map.of("First pet?", "Rex", "Street you grew up on?", "Elm");
		List<String> questions = List.of("First pet?", "Street you grew up on?");
		assertError(tkim.call("POST", "/password/challengeresponse", answers(answers, questions, "wrong")), 400,
				"com.ibm.itim.apps.ejb.organization.account.PasswordManagerBean.INVALID_ITIM_PASSWORD");
		HttpResponse<String> created = tkim.call("POST", "/password/challengeresponse", answers(answers, questions, "tkim-pw1"));
		assertEquals(201, created.statusCode(), created.body());
		HttpResponse<String> stored = tkim.get("/password/challengeresponse");
		assertEquals(questions, questions(stored));
		for (JsonNode pair : json(stored).path("challengeResponses")) {
			assertTrue(pair.path("response").asText().startsWith("SHA-256:"), stored.body());
		}

		HttpResponse<String> changed = tkim.call("PUT", "/password/challengeresponse",
				answers(Map.of("First pet?", "Max", "Street you grew up on?", ""), questions, "tkim-pw1"));
		assertEquals(200, changed.statusCode(), changed.body());

		RestClient forgot = new RestClient();
		List<String> asked = questions(lookup(forgot, "tkim"));
		assertEquals(questions.size(), asked.size(), asked.toString());
		assertError(forgot.call("PUT", "/password/challengeresponse/tkim", answers(answers, asked, null)), 400,
				"com.ibm.isim.data.INVALID_CHALLENG_RESPONSE");
		HttpResponse<String> right = forgot.call("PUT", "/password/challengeresponse/tkim",
				answers(Map.of("First pet?", "max", "Street you grew up on?", "Elm"), asked, null));
		assertEquals(200, right.statusCode(), right.body());
		assertTrue(json(right).path("_attributes").path("transactionid").asLong() != 0, right.body());
	}
}
