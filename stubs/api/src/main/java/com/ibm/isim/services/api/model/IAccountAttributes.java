// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Map;

/**
 * The proposed attributes of a new account, as made by
 * <code>IObjectFactory.getIAccountAttributes</code> for a compliance check.
 */
public interface IAccountAttributes {

	/**
	 * @return the future owner's DN
	 */
	IObjectIdentifier<IPerson> getOwnerId();

	/**
	 * @return the service's DN
	 */
	IObjectIdentifier<IService> getServiceId();

	/**
	 * @return attribute name to proposed value
	 */
	Map<String, Object> getAttributes();
}
