// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Collection;

/**
 * A person (profile "Person") or business partner person ("BPPerson") of the directory.
 */
public interface IPerson {

	/**
	 * @return the person's DN
	 */
	IObjectIdentifier<IPerson> getId();

	/**
	 * @return the display name (cn)
	 */
	String getName();

	/**
	 * @return the profile name, e.g. "Person" or "BPPerson"
	 */
	String getProfileName();

	/**
	 * @return the person's attributes (those the search asked for)
	 */
	IAttributeValues getAttributes();

	/**
	 * @return the DN of the container the person belongs to
	 */
	IObjectIdentifier<IOrgContainer> getParent();

	/**
	 * @return names of attributes whose values are person DNs (e.g. manager)
	 */
	Collection<String> getReferenceAttributeNames();

	/**
	 * @return names of attributes whose values are container DNs (e.g. the parent)
	 */
	Collection<String> getOrgContainerReferenceAttributeNames();

	/**
	 * @return names of internal attributes never shown to clients
	 */
	Collection<String> getSystemAttributeNames();

	/**
	 * @return the name of the attribute holding the status ("erpersonstatus"); 002_rest
	 *         reports it as ACTIVE or INACTIVE from {@link #isActive()}
	 */
	String getStatusAttributeName();

	/**
	 * @return true unless the person is suspended
	 */
	boolean isActive();

	/**
	 * Keeps the person's pending (not yet completed) requests, as
	 * IPeopleService.getPendingActions found them.
	 */
	void setPendingActions(Collection<IRequest> pendingActions);
}
