// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.exceptions;

import com.ibm.isim.services.api.model.constraints.IPasswordConstraint;

import java.util.List;

/**
 * A password change was refused.
 */
public class PasswordChangeFailureException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int reason;
	private final List<IPasswordConstraint> failedConstraints;

	/**
	 * @param reason 1 when the new password breaks password rules, any other value when the old
	 *            password given is wrong
	 * @param failedConstraints the rules not met (reason 1), else null
	 */
	public PasswordChangeFailureException(int reason, List<IPasswordConstraint> failedConstraints) {
		super(reason == 1 ? "The password does not meet the password rules" : "The old password is not correct");
		this.reason = reason;
		this.failedConstraints = failedConstraints;
	}

	/** @return why the change failed: 1 for broken rules, anything else for a wrong old password */
	public int getReason() {
		return reason;
	}

	/** @return the password rules the new password does not meet (reason 1) */
	public List<IPasswordConstraint> getFailedConstraints() {
		return failedConstraints;
	}
}
