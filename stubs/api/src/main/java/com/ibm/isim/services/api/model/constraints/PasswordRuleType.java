// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model.constraints;

/**
 * The kinds of password rule. Each rule's text is the message
 * "com.ibm.isim.rest.passwordrules." + rule name, with the rule's parameters as inserts.
 */
public enum PasswordRuleType {
	/** At least n characters (parameter: n). */
	MIN_LENGTH("MIN_LENGTH"),
	/** At most n characters (parameter: n). */
	MAX_LENGTH("MAX_LENGTH"),
	/** At most n repeated characters (parameter: n). */
	MAX_SEQUENTIAL("MAX_SEQUENTIAL"),
	/** None of the given characters (parameter: the characters). */
	INVALID_CHAR("INVALID_CHAR"),
	/** A rule made of the rules {@link IPasswordConstraint#getComposingRules()} lists. */
	PASSWORD_COMPLEXITY("PASSWORD_COMPLEXITY"),
	/** As PASSWORD_COMPLEXITY, with conditions. */
	PASSWORD_COMPLEXITY_WITH_CONDITIONS("PASSWORD_COMPLEXITY_WITH_CONDITIONS"),
	/**
	 * A customer rule; its single parameter is a Map from message key to the check's result
	 * (true/false text).
	 */
	CUSTOM_RULE("CUSTOM_RULE"),
	/** Not a rule: stands for "one or more rules were violated" (see getViolationKey()). */
	RULES_VIOLATED("ONE_OR_MORE_RULES_VIOLATED");

	private final String ruleName;

	private PasswordRuleType(String ruleName) {
		this.ruleName = ruleName;
	}

	/**
	 * @return the rule's name, e.g. "MIN_LENGTH"
	 */
	public String getRuleName() {
		return ruleName;
	}

	/**
	 * @return the key of the message telling the rule was violated,
	 *         "com.ibm.passwordrules." + rule name (e.g.
	 *         "com.ibm.passwordrules.ONE_OR_MORE_RULES_VIOLATED")
	 */
	public String getViolationKey() {
		return "com.ibm.passwordrules." + ruleName;
	}
}
