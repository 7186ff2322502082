// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * An identity policy (the rule that makes user ids for new accounts).
 */
public interface IIdentityPolicy {

	/**
	 * @return the policy's DN
	 */
	IObjectIdentifier<IIdentityPolicy> getId();

	/**
	 * @return the policy name (erpolicyitemname)
	 */
	String getName();

	/**
	 * @return the policy's attributes (erpolicytarget, eruserclass, erparent...)
	 */
	IAttributeValues getAttributes();
}
