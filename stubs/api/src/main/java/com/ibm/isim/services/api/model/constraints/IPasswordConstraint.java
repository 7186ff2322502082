// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model.constraints;

import java.util.List;

/**
 * One password rule applying to a user's password, possibly with the result of checking a
 * password against it.
 */
public interface IPasswordConstraint {

	/**
	 * @return the kind of rule
	 */
	PasswordRuleType getRuleType();

	/**
	 * @return the rule's parameters, used as message inserts (e.g. {"8"} for MIN_LENGTH);
	 *         never null, may be empty. A CUSTOM_RULE has one, a Map.
	 */
	Object[] getParameters();

	/**
	 * @return for a PASSWORD_COMPLEXITY rule, the rules it is made of; else empty
	 */
	List<IPasswordConstraint> getComposingRules();

	/**
	 * @return true if the checked password meets the rule (true when nothing was checked)
	 */
	boolean passedValidation();
}
