// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IPerson;

import java.util.Map;

/**
 * What the logged-in user may do with the attributes of an entity, per the access control
 * items. Registered as an OSGi service.
 */
public interface IAttributePermissionService {

	/**
	 * @param personId the person's DN
	 * @param profileName the person's profile (object class), e.g. "Person"
	 * @return attribute name to permission: "r" readable, "rw" readable and writable, "" none
	 */
	Map<String, String> getPermissionsMap(IObjectIdentifier<IPerson> personId, String profileName)
			throws ApplicationFailureException, ConnectionException;
}
