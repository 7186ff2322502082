// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * An access granted (or being granted) to a person, possibly through an account and a
 * request. Its identifier is person DN, access id, account DN and request id joined with ':'.
 */
public interface IAccessAssignment {

	/**
	 * @return the person holding the access
	 */
	IObjectIdentifier<IPerson> getPersonId();

	/**
	 * @return the access id (the number of {@link IAccessCatalogItem#getId()})
	 */
	String getAccessId();

	/**
	 * @return the account giving the access, or null
	 */
	IObjectIdentifier<IAccount> getAccountId();

	/**
	 * @return the request still granting the access, or null
	 */
	IRequest getRequest();

	/**
	 * @return the access itself
	 */
	IAccessCatalogItem getAccess();

	/**
	 * @return the assignment status, e.g. "FULFILLED"
	 */
	String getStatus();
}
