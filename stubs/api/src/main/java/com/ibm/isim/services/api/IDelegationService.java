// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.AuthorizationException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.IDelegation;
import com.ibm.isim.services.api.model.ISystemUser;
import com.ibm.isim.services.api.model.IObjectIdentifier;

import java.util.Collection;

/**
 * Delegations of a system user's work items to another system user for a period. A delegation
 * is identified by its delegate and its start and end times. Registered as an OSGi service.
 */
public interface IDelegationService {

	/**
	 * @return the delegations the system user has set up; empty when none
	 */
	Collection<IDelegation> getDelegateList(IObjectIdentifier<ISystemUser> systemUserId)
			throws ConnectionException, ApplicationFailureException, AuthorizationException;

	/**
	 * Adds a delegation for the system user.
	 */
	void addDelegate(IObjectIdentifier<ISystemUser> systemUserId, IDelegation delegation)
			throws ConnectionException, ApplicationFailureException, AuthorizationException;

	/**
	 * Replaces a delegation of the system user (matched by delegate, start and end) with another.
	 */
	void modifyDelegate(IObjectIdentifier<ISystemUser> systemUserId, IDelegation oldDelegation, IDelegation newDelegation)
			throws ConnectionException, ApplicationFailureException, AuthorizationException;

	/**
	 * Removes a delegation of the system user (matched by delegate, start and end).
	 */
	void removeDelegate(IObjectIdentifier<ISystemUser> systemUserId, IDelegation delegation)
			throws ConnectionException, ApplicationFailureException, AuthorizationException;
}
