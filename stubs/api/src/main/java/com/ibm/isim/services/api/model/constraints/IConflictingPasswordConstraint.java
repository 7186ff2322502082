// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model.constraints;

import com.ibm.isim.services.api.model.IObjectIdentifier;

import java.util.List;
import java.util.Set;

/**
 * A password rule that differs between the accounts a password is changed on, so no password
 * can meet all of them.
 */
public interface IConflictingPasswordConstraint extends IPasswordConstraint {

	/**
	 * @return the DNs (IObjectIdentifier of IAccount) of every account the conflict concerns
	 */
	@SuppressWarnings("rawtypes")
	Set<IObjectIdentifier> getConflictingPasswordAccounts();

	/**
	 * @return each of the conflicting versions of the rule, with its accounts
	 */
	List<IConflictingPassword> getConflictingPasswords();
}
