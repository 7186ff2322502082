// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.AuthorizationException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.ISystemUser;
import com.ibm.isim.services.api.model.constraints.IPasswordConstraint;
import com.ibm.isim.services.api.model.constraints.IPasswordRulesInfo;

import java.util.Collection;
import java.util.List;

/**
 * Password rules in a form the REST module can show. Registered as an OSGi service.
 */
public interface IConstraintService {

	/**
	 * @return the rules of the password policy that governs the system user's password
	 */
	List<IPasswordConstraint> getPasswordConstraints(ISystemUser systemUser) throws ConnectionException, ApplicationFailureException;

	/**
	 * Checks a password against the system user's password rules.
	 * @param connectionInfo the caller's session, or null for one of the current user
	 * @return every rule, each telling whether the password meets it
	 * @throws AuthorizationException when the caller may not change that user's password
	 */
	List<IPasswordConstraint> validatePasswordAgainstConstraints(ISystemUser systemUser, String password,
			IAPIConnectionInfo connectionInfo) throws ConnectionException, ApplicationFailureException, AuthorizationException;

	/**
	 * Turns the rules of an access request's password check into displayable rules.
	 * @param violations the keys of the rules broken (IPasswordViolationError.getViolations()), which
	 *            mark the rules not met; null when the password passed
	 */
	List<IPasswordConstraint> getPasswordConstraints(IPasswordRulesInfo rules, Collection<String> violations);

	/**
	 * Turns a rule set into displayable rules, with no pass/fail results.
	 */
	List<IPasswordConstraint> getPasswordConstraints(IPasswordRulesInfo rules);
}
