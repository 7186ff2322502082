// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model.constraints;

import com.ibm.isim.services.api.model.IObjectIdentifier;

import java.util.Set;

/**
 * One version of a conflicting password rule and the accounts it applies to.
 */
public interface IConflictingPassword {

	/**
	 * @return the rule as it applies to these accounts
	 */
	IPasswordConstraint getPasswordConstraint();

	/**
	 * @return the DNs (IObjectIdentifier of IAccount) of the accounts
	 */
	@SuppressWarnings("rawtypes")
	Set<IObjectIdentifier> getAccounts();
}
