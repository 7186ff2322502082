// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.model.IRequest;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Changes to people. Changes are submitted as requests. Registered as an OSGi service.
 */
public interface IPeopleService {

	/**
	 * Submits a request that creates a person.
	 * @param attributes the person's attributes (attribute name to a value or a list of values)
	 * @param containerId the DN of the organization container to create the person in
	 * @param scheduled when to create the person
	 * @param profileName the person profile, e.g. "Person" or "BPPerson"
	 * @param justification why, may be null
	 * @return the request submitted (status 2 = succeeded; see IRequest.isChangeComplete)
	 */
	IRequest createPerson(Map<String, Object> attributes, IObjectIdentifier<IOrgContainer> containerId, Date scheduled,
			String profileName, String justification) throws ConnectionException, ApplicationFailureException;

	/**
	 * Submits a request that replaces the given attributes of a person; others keep their values.
	 * @return the request submitted (status 2 = succeeded; see IRequest.isChangeComplete)
	 */
	IRequest modifyPerson(IObjectIdentifier<IPerson> personId, Map<String, Object> attributes, String justification)
			throws ConnectionException, ApplicationFailureException;

	/**
	 * Registers a person who is not logged in (self-registration), in the tenant's
	 * self-registration container.
	 * @param tenantId the tenant, e.g. "org"
	 */
	void selfRegisterPerson(Map<String, Object> attributes, String tenantId, String profileName)
			throws ConnectionException, ApplicationFailureException;

	/**
	 * @return the names of the person profiles, e.g. ["Person", "BPPerson"]
	 */
	List<String> getProfileTypes() throws RemoteException, ConnectionException, ApplicationFailureException;

	/**
	 * @return the person's pending (submitted, not yet completed) requests
	 */
	Collection<IRequest> getPendingActions(IAPIConnectionInfo connectionInfo, IObjectIdentifier<IPerson> personId)
			throws ApplicationFailureException, ConnectionException;
}
