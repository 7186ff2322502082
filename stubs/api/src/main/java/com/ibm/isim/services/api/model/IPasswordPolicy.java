// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * A password policy: the password rules applying to some services. Found through the
 * ISearchService registered for this type.
 */
public interface IPasswordPolicy {

	/**
	 * @return the policy's DN
	 */
	IObjectIdentifier<IPasswordPolicy> getId();

	/**
	 * @return the policy's name (erpolicyitemname)
	 */
	String getName();

	/**
	 * @return the policy's attributes (those the search asked for)
	 */
	IAttributeValues getAttributes();
}
