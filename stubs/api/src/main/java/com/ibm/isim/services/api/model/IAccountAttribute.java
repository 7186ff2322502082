// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * The compliance check of one attribute of a new account.
 */
public interface IAccountAttribute {

	/**
	 * @return the future owner's DN; never null
	 */
	IObjectIdentifier<IPerson> getOwnerId();

	/**
	 * @return the service's DN; never null
	 */
	IObjectIdentifier<IService> getServiceId();

	/**
	 * @return the checked attribute
	 */
	IAccountAttributeValue getAttributeValue();
}
