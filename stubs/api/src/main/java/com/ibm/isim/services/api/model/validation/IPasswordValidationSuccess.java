// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model.validation;

import com.ibm.isim.services.api.model.constraints.IPasswordRulesInfo;

/**
 * A validation result telling that the passwords of the request meet the password rules.
 */
public interface IPasswordValidationSuccess extends IAccessRequestValidationResult {

	/**
	 * @return the password rules that apply
	 */
	IPasswordRulesInfo getConstraints();
}
