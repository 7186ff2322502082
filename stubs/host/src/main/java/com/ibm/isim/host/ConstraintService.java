// Stand-in: the host's password rules, read from the password policies in the store.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.IConstraintService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.ISystemUser;
import com.ibm.isim.services.api.model.constraints.IPasswordConstraint;
import com.ibm.isim.services.api.model.constraints.IPasswordRulesInfo;
import com.ibm.isim.services.api.model.constraints.PasswordRuleType;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The password rules of the password policies (entries of class erPasswordPolicy, see
 * {@link PasswordPolicy}) that govern a service: a policy governs the services its erpolicytarget
 * values name ("0;" + service DN, "1;" + service profile name, "2;*" for all), unless erenabled is
 * false. A system user's password is governed by the policies of its service (erservice).
 */
public class ConstraintService implements IConstraintService {

	/** The policy attribute of each kind of rule. */
	private static final Map<String, PasswordRuleType> RULES = new LinkedHashMap<>();

	static {
		RULES.put("erpasswordminlength", PasswordRuleType.MIN_LENGTH);
		RULES.put("erpasswordmaxlength", PasswordRuleType.MAX_LENGTH);
		RULES.put("erpasswordmaxrepeated", PasswordRuleType.MAX_SEQUENTIAL);
		RULES.put("erpasswordinvalidchars", PasswordRuleType.INVALID_CHAR);
	}

	/**
	 * @param serviceDn a service's DN, or null
	 * @param profileName the service's profile name, or null
	 * @return the rules of every password policy that governs the service (nothing checked)
	 */
	public static List<IPasswordConstraint> rules(String serviceDn, String profileName) throws LDAPException {
		List<IPasswordConstraint> rules = new ArrayList<>();
		Filter filter = Filter.createEqualityFilter("objectClass", "erPasswordPolicy");
		for (Entry policy : Store.get().search(Store.ORG, SearchScope.SUB, filter).getSearchEntries()) {
			if (governs(policy, serviceDn, profileName)) {
				for (Map.Entry<String, PasswordRuleType> rule : RULES.entrySet()) {
					if (policy.hasAttribute(rule.getKey())) {
						rules.add(new Rule(rule.getValue(), policy.getAttributeValue(rule.getKey()), true));
					}
				}
			}
		}
		return rules;
	}

	/**
	 * @param policy a password or provisioning policy
	 * @param serviceDn a service's DN, or null
	 * @param profileName the service's profile name, or null
	 * @return true when the policy is enabled and its erpolicytarget names the service
	 */
	static boolean governs(Entry policy, String serviceDn, String profileName) throws LDAPException {
		String[] targets = policy.getAttributeValues("erpolicytarget");
		boolean governs = false;
		for (String target : targets == null ? new String[0] : targets) {
			governs |= target.equals("2;*") || serviceDn != null && target.startsWith("0;") && DN.equals(target.substring(2), serviceDn)
					|| profileName != null && target.equalsIgnoreCase("1;" + profileName);
		}
		return governs && !"false".equalsIgnoreCase(policy.getAttributeValue("erenabled"));
	}

	/**
	 * @return each rule, telling whether the password meets it
	 */
	public static List<IPasswordConstraint> check(List<IPasswordConstraint> rules, String password) {
		List<IPasswordConstraint> checked = new ArrayList<>();
		for (IPasswordConstraint rule : rules) {
			String parameter = rule.getParameters()[0].toString();
			boolean passed;
			switch (rule.getRuleType()) {
			case MIN_LENGTH:
				passed = password.length() >= Integer.parseInt(parameter);
				break;
			case MAX_LENGTH:
				passed = password.length() <= Integer.parseInt(parameter);
				break;
			case MAX_SEQUENTIAL:
				passed = longestRun(password) - 1 <= Integer.parseInt(parameter);
				break;
			case INVALID_CHAR:
				passed = password.chars().noneMatch(c -> parameter.indexOf(c) >= 0);
				break;
			default:
				passed = true;
			}
			checked.add(new Rule(rule.getRuleType(), parameter, passed));
		}
		return checked;
	}

	private static int longestRun(String text) {
		int longest = 0;
		for (int i = 0, run = 0; i < text.length(); i++) {
			run = i > 0 && text.charAt(i) == text.charAt(i - 1) ? run + 1 : 1;
			longest = Math.max(longest, run);
		}
		return longest;
	}

	/**
	 * @return the rules governing the system user's password
	 */
	static List<IPasswordConstraint> rules(ISystemUser systemUser) throws ApplicationFailureException {
		try {
			Entry entry = Store.get().getEntry(systemUser.getId().toString(), "erservice");
			return rules(entry == null ? null : entry.getAttributeValue("erservice"), null);
		} catch (LDAPException e) {
			throw new ApplicationFailureException(e.getMessage(), e);
		}
	}

	@Override
	public List<IPasswordConstraint> getPasswordConstraints(ISystemUser systemUser) throws ConnectionException, ApplicationFailureException {
		return rules(systemUser);
	}

	@Override
	public List<IPasswordConstraint> validatePasswordAgainstConstraints(ISystemUser systemUser, String password,
			IAPIConnectionInfo connectionInfo) throws ConnectionException, ApplicationFailureException {
		return check(rules(systemUser), password);
	}

	@Override
	public List<IPasswordConstraint> getPasswordConstraints(IPasswordRulesInfo rules, Collection<String> violations) {
		throw new UnsupportedOperationException("getPasswordConstraints(rules, violations)");
	}

	@Override
	public List<IPasswordConstraint> getPasswordConstraints(IPasswordRulesInfo rules) {
		throw new UnsupportedOperationException("getPasswordConstraints(rules)");
	}

	/**
	 * One rule with its parameter, and whether a password met it.
	 */
	public static final class Rule implements IPasswordConstraint {

		private final PasswordRuleType type;
		private final String parameter;
		private final boolean passed;

		public Rule(PasswordRuleType type, String parameter, boolean passed) {
			this.type = type;
			this.parameter = parameter;
			this.passed = passed;
		}

		@Override
		public PasswordRuleType getRuleType() {
			return type;
		}

		@Override
		public Object[] getParameters() {
			return new Object[] {parameter};
		}

		@Override
		public List<IPasswordConstraint> getComposingRules() {
			return Collections.emptyList();
		}

		@Override
		public boolean passedValidation() {
			return passed;
		}
	}
}
