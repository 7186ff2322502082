// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.List;

/**
 * The audit data of a request whose type is <code>IRequestAuditData.Type.ACCESS_REQUEST</code>.
 */
public interface IAccessRequestAuditData extends IRequestAuditData {

	/**
	 * @return one entry per requested access
	 */
	List<IAccessRequestAuditDataAccess> getAccesses();

	/**
	 * @return the obligations the requester fulfilled, each with an id the accesses refer to;
	 *         never null
	 */
	List<AccessAssignmentsRequest.Obligation> getAccessObligations();
}
