// Stand-in: the host's forgotten-password questions (challenge/response) and password retrieval, working on the store.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.IChallengeResponseResult;
import com.ibm.isim.services.api.model.IPasswordRetrievalInfo;
import com.ibm.isim.services.api.model.constraints.IPasswordConstraint;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The challenge/response parts of PasswordService. A system user's questions are the values
 * "HASH QUESTION" of {@link #ANSWERS}, the hash being "SHA-256:salt:digest" (Base64) of the
 * trimmed, lower-case answer. Right answers reset the system user's password to a generated one
 * and open a password transaction ({@link AccountPasswords#open}); the holder of the owner's
 * shared secret ({@link #SHARED_SECRET}, hashed alike but taken as typed) retrieves it once.
 */
final class ChallengeResponse {

	/** The system-user attribute holding the questions with their hashed answers. */
	static final String ANSWERS = "erlostpasswordanswer";

	/** The person attribute holding the hashed shared secret. */
	static final String SHARED_SECRET = "ersharedsecret";

	private static final String SECRET_QUESTION = "com.ibm.itim.webclient.home.SecretQuestionServlet.";

	/** Open retrievals: transaction id to the DN of the system user whose password was reset. */
	private static final Map<Long, String> RETRIEVALS = new ConcurrentHashMap<>();

	private static final SecureRandom RANDOM = new SecureRandom();

	private ChallengeResponse() {
	}

	static boolean enabled() {
		return new ConfigurationService().getValue("challengeResponse.enabled", false);
	}

	/**
	 * @return the settings that a signed-in user is told
	 */
	static Map<String, Object> configuration() throws ConnectionException {
		if (SecurityService.signedInUser() == null) {
			throw new ConnectionException("No user is signed in");
		}
		ConfigurationService settings = new ConfigurationService();
		Map<String, Object> configuration = new LinkedHashMap<>();
		configuration.put("challengeNumberRequired", settings.getValue("challengeResponse.numberRequired", 1));
		configuration.put("responseNumberConfigured", settings.getValue("challengeResponse.numberConfigured", 1));
		configuration.put("responseMinLength", settings.getValue("challengeResponse.responseMinLength", 1));
		configuration.put("isChallengeResponseEnforced", settings.getValue("challengeResponse.enforceSetupOnLogin", false));
		return configuration;
	}

	/**
	 * @return the questions asked of a user who forgot the password: as many as the setting
	 *         requires, picked at random from the user's, each as {"challenge": question}
	 */
	static Collection<Map<String, String>> challenges(String userId) throws ApplicationFailureException, ConnectionException {
		List<String> questions = new ArrayList<>(answers(user(userId)).keySet());
		Collections.shuffle(questions, RANDOM);
		List<Map<String, String>> challenges = new ArrayList<>();
		for (String question : questions.subList(0, required(questions.size()))) {
			challenges.add(Collections.singletonMap("challenge", question));
		}
		return challenges;
	}

	/**
	 * Checks the answers; right ones (as many as required, none wrong) reset the password.
	 */
	static IChallengeResponseResult validate(String userId, Map<String, String> responses) throws ApplicationFailureException, ConnectionException {
		Entry user = user(userId);
		Map<String, String> answers = answers(user);
		int right = 0;
		for (Map.Entry<String, String> response : responses.entrySet()) {
			String hash = answers.get(response.getKey());
			if (hash == null || !matches(hash, normalize(response.getValue()))) {
				right = -1;
				break;
			}
			right++;
		}
		if (right < required(answers.size())) {
			throw new ApplicationFailureException(null, 400, "com.ibm.itim.apps.ejb.home.HomeBean.INVALID_ANSWERS");
		}
		String password = generate(user);
		String owner = user.getAttributeValue("owner");
		if (Workflow.apply("MODIFY", owner, user.getDN(), null, () -> Store.get().modify(user.getDN(),
				new Modification(ModificationType.REPLACE, SystemUser.PASSWORD, password))).getStatus() != Workflow.SUCCESS) {
			throw new ApplicationFailureException("The password was not reset", null);
		}
		long transaction = AccountPasswords.open(owner);
		RETRIEVALS.put(transaction, user.getDN());
		return new Result(transaction);
	}

	/**
	 * @return the signed-in user's questions, each with its hashed answer
	 */
	static Map<Object, Object> stored(IAPIConnectionInfo connection) throws ConnectionException {
		return new LinkedHashMap<>(answers(SecurityService.user(connection)));
	}

	/**
	 * Sets the signed-in user's questions and answers, checking the password first.
	 * @param replace true: the given questions become all of the user's; false: they are added
	 *            or change their answers, an empty answer keeping the stored one
	 */
	static void set(Map<String, String> responses, String password, boolean replace) throws ApplicationFailureException, ConnectionException {
		Entry user = SecurityService.user(null);
		try {
			if (!Store.checkPassword(user.getDN(), password)) {
				throw new ApplicationFailureException(null, 400, "com.ibm.itim.apps.ejb.organization.account.PasswordManagerBean.INVALID_ITIM_PASSWORD");
			}
			Map<String, String> answers = replace ? new LinkedHashMap<>() : answers(user);
			int minLength = new ConfigurationService().getValue("challengeResponse.responseMinLength", 1);
			for (Map.Entry<String, String> response : responses.entrySet()) {
				String answer = normalize(response.getValue());
				if (answer.isEmpty() && answers.containsKey(response.getKey())) {
					continue;
				}
				if (answer.length() < minLength) {
					throw new ApplicationFailureException(null, 400, SECRET_QUESTION + "ANSWER_TOO_SHORT", minLength);
				}
				answers.put(response.getKey(), hash(answer));
			}
			int number = new ConfigurationService().getValue("challengeResponse.numberConfigured", 1);
			if (answers.size() < number) {
				throw new ApplicationFailureException(null, 400, SECRET_QUESTION + "TOO_FEW_QUESTIONS", number);
			}
			List<String> values = new ArrayList<>();
			answers.forEach((question, hash) -> values.add(hash + " " + question));
			Store.get().modify(user.getDN(), new Modification(ModificationType.REPLACE, ANSWERS, values.toArray(new String[0])));
		} catch (LDAPException e) {
			throw new ConnectionException(e.getMessage(), e);
		}
	}

	/**
	 * Gives out, once, the password reset by a transaction to the holder of the owner's shared
	 * secret.
	 * @return the system user with its password, or nothing when the secret is wrong
	 * @throws ApplicationFailureException when there is no such transaction
	 */
	static List<IPasswordRetrievalInfo> retrieve(String sharedSecret, long transactionId) throws ApplicationFailureException, ConnectionException {
		String dn = RETRIEVALS.get(transactionId);
		if (dn == null) {
			throw new ApplicationFailureException(null, 400, "com.ibm.isim.rest.server.INVALID_TRANSACTION_ID");
		}
		try {
			Entry user = Store.get().getEntry(dn);
			Entry owner = user == null ? null : Store.get().getEntry(user.getAttributeValue("owner"), SHARED_SECRET);
			String secret = owner == null ? null : owner.getAttributeValue(SHARED_SECRET);
			if (secret == null || sharedSecret == null || !matches(secret, sharedSecret) || !RETRIEVALS.remove(transactionId, dn)) {
				return Collections.emptyList();
			}
			return Collections.singletonList(new Retrieved(user, Store.get().getEntry(user.getAttributeValue("erservice"))));
		} catch (LDAPException e) {
			throw new ConnectionException(e.getMessage(), e);
		}
	}

	private static int required(int questions) {
		return Math.min(questions, new ConfigurationService().getValue("challengeResponse.numberRequired", 1));
	}

	/**
	 * @return the user who forgot the password, when challenge/response is on and the user has
	 *         questions
	 */
	private static Entry user(String userId) throws ApplicationFailureException, ConnectionException {
		if (!enabled()) {
			throw new ApplicationFailureException(null, 400, SECRET_QUESTION + "CHALLENGE_RESPONSE_DISABLED");
		}
		try {
			Entry user = userId == null || userId.isEmpty() ? null : Store.findSystemUser(userId);
			if (user == null) {
				throw new ApplicationFailureException(null, 400, "com.ibm.itim.authentication.USER_NOT_FOUND");
			}
			if (!user.hasAttribute(ANSWERS)) {
				throw new ApplicationFailureException(null, 400, SECRET_QUESTION + "NO_SECRET_QUESTION");
			}
			return user;
		} catch (LDAPException e) {
			throw new ConnectionException(e.getMessage(), e);
		}
	}

	/**
	 * @return the user's questions with their hashed answers, in the stored order
	 */
	private static Map<String, String> answers(Entry user) {
		Map<String, String> answers = new LinkedHashMap<>();
		String[] values = user.getAttributeValues(ANSWERS);
		for (String value : values == null ? new String[0] : values) {
			int space = value.indexOf(' ');
			answers.put(value.substring(space + 1), value.substring(0, space));
		}
		return answers;
	}

	private static String normalize(String answer) {
		return answer == null ? "" : answer.trim().toLowerCase(Locale.ROOT);
	}

	private static String hash(String text) {
		byte[] salt = new byte[12];
		RANDOM.nextBytes(salt);
		return hash(salt, text);
	}

	private static String hash(byte[] salt, String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(salt);
			Base64.Encoder base64 = Base64.getEncoder();
			return "SHA-256:" + base64.encodeToString(salt) + ":" + base64.encodeToString(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean matches(String hash, String text) {
		String[] parts = hash.split(":");
		return parts.length == 3 && MessageDigest.isEqual(hash.getBytes(StandardCharsets.UTF_8),
				hash(Base64.getDecoder().decode(parts[1]), text).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return a password that meets the rules of the user's service (see
	 *         {@link AccountPasswords#generate})
	 */
	private static String generate(Entry user) throws ApplicationFailureException {
		try {
			List<IPasswordConstraint> rules = ConstraintService.rules(user.getAttributeValue("erservice"), null);
			String password = AccountPasswords.generate(rules);
			if (ConstraintService.check(rules, password).stream().allMatch(IPasswordConstraint::passedValidation)) {
				return password;
			}
			throw new ApplicationFailureException("No password meets the rules", null);
		} catch (LDAPException e) {
			throw new ApplicationFailureException(e.getMessage(), e);
		}
	}

	/**
	 * Right answers: the password transaction opened.
	 */
	private static final class Result implements IChallengeResponseResult {

		private final long transactionId;

		Result(long transactionId) {
			this.transactionId = transactionId;
		}

		@Override
		public long getTransactionID() {
			return transactionId;
		}

		@Override
		public String getMessageKey() {
			return null;
		}

		@Override
		public Object[] getMessageTokens() {
			return null;
		}
	}

	/**
	 * A system user with its password, as retrieved.
	 */
	private static final class Retrieved implements IPasswordRetrievalInfo {

		private final Entry user;
		private final Entry service;

		Retrieved(Entry user, Entry service) {
			this.user = user;
			this.service = service;
		}

		@Override
		public String accountPwd() {
			return user.getAttributeValue(SystemUser.PASSWORD);
		}

		@Override
		public String getaccountDN() {
			return user.getDN();
		}

		@Override
		public String getaccountNameAttr() {
			return "eruid";
		}

		@Override
		public String getaccountName() {
			return user.getAttributeValue("eruid");
		}

		@Override
		public String getServiceNameAttr() {
			return "erservicename";
		}

		@Override
		public String getserviceName() {
			return service == null ? null : service.getAttributeValue("erservicename");
		}

		@Override
		public String getserviceDesc() {
			return service == null ? null : service.getAttributeValue("description");
		}
	}
}
