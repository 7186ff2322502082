// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.model.IAccountAttributes;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.model.IService;

import java.util.Map;

/**
 * Makes model objects from data the REST module received. Registered as an OSGi service.
 */
public interface IObjectFactory {

	/**
	 * @param ownerId the DN of the person who would own the account
	 * @param serviceId the DN of the service the account would be on
	 * @param attributes the account's attributes as entered (attribute name to value)
	 * @return the attributes of a new account, for
	 *         {@link IAccessCatalogService#checkAccountAttributeCompliance(IAccountAttributes)}
	 */
	IAccountAttributes getIAccountAttributes(IObjectIdentifier<IPerson> ownerId, IObjectIdentifier<IService> serviceId,
			Map<String, Object> attributes);
}
