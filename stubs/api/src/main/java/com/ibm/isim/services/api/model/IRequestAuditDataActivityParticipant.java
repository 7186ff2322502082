// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * A participant of an activity: a system user who may act on it (e.g. an approver).
 */
public interface IRequestAuditDataActivityParticipant {

	/**
	 * @return the participant's system user DN
	 */
	IObjectIdentifier<ISystemUser> getAccountId();

	/**
	 * @return the DN of the person owning that system user
	 */
	IObjectIdentifier<IPerson> getPersonID();

	/**
	 * @return that person's name
	 */
	String getPersonName();
}
