// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.model.IRequest;

import java.util.Date;

/**
 * Changes to the organization tree (organizations, units, locations, admin domains, business
 * partner organizations). Registered as an OSGi service.
 */
public interface IOrgContainerManagerService {

	/**
	 * @return the DN of the organization the container belongs to (the container itself when it
	 *         is an organization)
	 */
	IObjectIdentifier<IOrgContainer> getParentOrganizationDn(IOrgContainer container) throws ConnectionException, ApplicationFailureException;

	/**
	 * Moves a container, with everything below it, under another container.
	 * @param scheduled when to move it; null for now
	 * @return the request submitted (status 2 = succeeded; see IRequest.isChangeComplete)
	 */
	IRequest moveOrganization(IObjectIdentifier<IOrgContainer> containerId, IObjectIdentifier<IOrgContainer> newParentId, Date scheduled)
			throws ConnectionException, ApplicationFailureException;
}
