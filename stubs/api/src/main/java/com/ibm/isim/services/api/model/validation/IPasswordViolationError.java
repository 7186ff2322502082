// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model.validation;

import com.ibm.isim.services.api.model.constraints.IPasswordRulesInfo;

import java.util.Collection;

/**
 * A validation result telling that a password of the request breaks password rules.
 */
public interface IPasswordViolationError extends IAccessRequestValidationResult {

	/**
	 * @return the ids of the violated rules, as IConstraintService.getPasswordConstraints
	 *         takes them
	 */
	Collection<String> getViolations();

	/**
	 * @return the password rules that apply
	 */
	IPasswordRulesInfo getConstraints();
}
