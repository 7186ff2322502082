// Stand-in: the host's account password changes, checked against the password policies of the accounts' services.
package com.ibm.isim.host;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.model.AccountUpdateRequest;
import com.ibm.isim.services.api.model.IChangePasswordResult;
import com.ibm.isim.services.api.model.IRequest;
import com.ibm.isim.services.api.model.constraints.IPasswordConstraint;
import com.ibm.isim.services.api.model.constraints.PasswordRuleType;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.SearchScope;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The account parts of PasswordService. A request names its accounts, or a person whose active
 * accounts change: the requestee, the person of a password transaction, or else the signed-in
 * user's person. The rules are those of the password policies governing the accounts' services
 * (see {@link ConstraintService}); a valid password is set on every account by one request.
 */
final class AccountPasswords {

	private static final Map<Long, String> TRANSACTIONS = new ConcurrentHashMap<>();

	private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());

	private static final String CHARACTERS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private AccountPasswords() {
	}

	/**
	 * Opens a password transaction (e.g. after correct challenge answers): a request carrying its
	 * id changes the person's accounts.
	 * @param personDn the person's DN
	 * @return the transaction's id
	 */
	static long open(String personDn) {
		long id = IDS.incrementAndGet();
		TRANSACTIONS.put(id, personDn);
		return id;
	}

	/**
	 * @return the rules applying to the request's accounts
	 */
	static IChangePasswordResult rules(AccountUpdateRequest request) throws ApplicationFailureException {
		return new Result(-1, null, null, rules(accounts(request)), false);
	}

	/**
	 * @return the rules applying to the request's accounts, each telling whether the password
	 *         meets it
	 */
	static IChangePasswordResult validate(AccountUpdateRequest request) throws ApplicationFailureException {
		List<IPasswordConstraint> checked = ConstraintService.check(rules(accounts(request)), request.getPassword() == null ? "" : request.getPassword());
		return new Result(-1, null, broken(checked) ? PasswordRuleType.RULES_VIOLATED.getViolationKey() : null, checked, true);
	}

	/**
	 * Sets the password (or a generated one) on the request's accounts, by a request, when it
	 * meets the rules; else answers the rules checked.
	 */
	static IChangePasswordResult change(AccountUpdateRequest request) throws ApplicationFailureException {
		List<Entry> accounts = accounts(request);
		List<IPasswordConstraint> rules = rules(accounts);
		String password = request.isAutoGeneratePassword() ? generate(rules) : request.getPassword() == null ? "" : request.getPassword();
		List<IPasswordConstraint> checked = ConstraintService.check(rules, password);
		if (broken(checked)) {
			return new Result(-1, null, PasswordRuleType.RULES_VIOLATED.getViolationKey(), checked, true);
		}
		IRequest submitted = Workflow.apply("MODIFY", accounts.isEmpty() ? null : accounts.get(0).getAttributeValue(Account.OWNER), null, null, () -> {
			for (Entry account : accounts) {
				Store.get().modify(account.getDN(), new Modification(ModificationType.REPLACE, Account.PASSWORD, password));
			}
		});
		if (submitted.getStatus() != Workflow.SUCCESS) {
			throw new ApplicationFailureException(null, 500, "com.ibm.isim.rest.request.CHANGE_PASSWORD_FAILED");
		}
		return new Result(Long.parseLong(submitted.getRequestId()), request.isAutoGeneratePassword() ? password : null,
				"com.ibm.itim.webclient.organization.account.ChangePasswordServlet.PASSWORD_CHANGE_RESULT", null, false);
	}

	private static boolean broken(List<IPasswordConstraint> checked) {
		return checked.stream().anyMatch(rule -> !rule.passedValidation());
	}

	private static List<Entry> accounts(AccountUpdateRequest request) throws ApplicationFailureException {
		List<Entry> accounts = new ArrayList<>();
		try {
			if (request.getAccountIDs() != null && !request.getAccountIDs().isEmpty()) {
				for (String id : request.getAccountIDs()) {
					Entry account = Workflow.entry(id);
					if (account == null || !account.hasObjectClass(Account.CLASS)) {
						throw new ApplicationFailureException(null, 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "accounts");
					}
					accounts.add(account);
				}
				return accounts;
			}
			String person = request.getRequesteeID();
			if (person == null || person.isEmpty()) {
				String user = SecurityService.signedInUser();
				Entry systemUser = user == null ? null : Store.findSystemUser(user);
				person = request.getTransactionID() != 0 ? TRANSACTIONS.get(request.getTransactionID())
						: systemUser == null ? null : systemUser.getAttributeValue("owner");
				if (person == null) {
					throw new ApplicationFailureException(null, 400, "com.ibm.isim.rest.server.INVALID_TRANSACTION_ID");
				}
			}
			accounts.addAll(Store.get().search(Store.BASE, SearchScope.SUB, Filter.createANDFilter(Filter.createEqualityFilter("objectClass", Account.CLASS),
					Filter.createEqualityFilter(Account.OWNER, person), Filter.createEqualityFilter("eraccountstatus", "0"))).getSearchEntries());
			return accounts;
		} catch (LDAPException e) {
			throw new ApplicationFailureException(e.getMessage(), e);
		}
	}

	/**
	 * @return the rules of the policies governing the accounts' services, each once
	 */
	private static List<IPasswordConstraint> rules(List<Entry> accounts) throws ApplicationFailureException {
		Map<String, IPasswordConstraint> rules = new LinkedHashMap<>();
		try {
			for (Entry account : accounts) {
				String service = account.getAttributeValue(Account.SERVICE);
				Entry entry = Workflow.entry(service);
				for (IPasswordConstraint rule : ConstraintService.rules(service, entry == null ? null : Service.profileName(entry))) {
					rules.putIfAbsent(rule.getRuleType() + Arrays.toString(rule.getParameters()), rule);
				}
			}
		} catch (LDAPException e) {
			throw new ApplicationFailureException(e.getMessage(), e);
		}
		return new ArrayList<>(rules.values());
	}

	/**
	 * @return a password of letters and digits, no character twice in a row, as long as the
	 *         rules allow (12 when they don't say), without the characters they forbid
	 */
	static String generate(List<IPasswordConstraint> rules) {
		int length = 12;
		String invalid = "";
		for (IPasswordConstraint rule : rules) {
			String parameter = rule.getParameters()[0].toString();
			if (rule.getRuleType() == PasswordRuleType.MIN_LENGTH) {
				length = Math.max(length, Integer.parseInt(parameter));
			} else if (rule.getRuleType() == PasswordRuleType.MAX_LENGTH) {
				length = Math.min(length, Integer.parseInt(parameter));
			} else if (rule.getRuleType() == PasswordRuleType.INVALID_CHAR) {
				invalid += parameter;
			}
		}
		SecureRandom random = new SecureRandom();
		StringBuilder password = new StringBuilder();
		while (password.length() < length) {
			char next = CHARACTERS.charAt(random.nextInt(CHARACTERS.length()));
			if (invalid.indexOf(next) < 0 && (password.length() == 0 || password.charAt(password.length() - 1) != next)) {
				password.append(next);
			}
		}
		return password.toString();
	}

	/**
	 * The outcome of a password check, change or rules query.
	 */
	private static final class Result implements IChangePasswordResult {

		private final long requestId;
		private final String password;
		private final String messageId;
		private final List<IPasswordConstraint> rules;
		private final boolean validate;

		Result(long requestId, String password, String messageId, List<IPasswordConstraint> rules, boolean validate) {
			this.requestId = requestId;
			this.password = password;
			this.messageId = messageId;
			this.rules = rules;
			this.validate = validate;
		}

		@Override
		public long getRequestID() {
			return requestId;
		}

		@Override
		public boolean isPasswordRetrievalUrlInMail() {
			return false;
		}

		@Override
		public Date getPasswordExpirationDate() {
			return null;
		}

		@Override
		public String getPassword() {
			return password;
		}

		@Override
		public String getValidationMessageId() {
			return messageId;
		}

		@Override
		public String getNotificationEmailID() {
			return null;
		}

		@Override
		public List<IPasswordConstraint> getPasswordConstrainsts() {
			return rules;
		}

		@Override
		public boolean isValidate() {
			return validate;
		}
	}
}
