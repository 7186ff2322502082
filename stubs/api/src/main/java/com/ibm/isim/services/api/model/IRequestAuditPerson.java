// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * A requester or requestee named by activity quick search data.
 */
public interface IRequestAuditPerson {

	/**
	 * @return the person's DN
	 */
	IObjectIdentifier<IPerson> getId();

	/**
	 * @return the person's name
	 */
	String getName();
}
