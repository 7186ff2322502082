// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * One account whose new password the current user retrieves (after a password change that
 * sent a retrieval link). The lower case names are those 002_rest calls.
 */
public interface IPasswordRetrievalInfo {

	/**
	 * @return the account's new password
	 */
	String accountPwd();

	/**
	 * @return the account's DN
	 */
	String getaccountDN();

	/**
	 * @return the name of the account's user id attribute (e.g. "eruid")
	 */
	String getaccountNameAttr();

	/**
	 * @return the account's user id
	 */
	String getaccountName();

	/**
	 * @return the name of the service's name attribute (e.g. "erservicename")
	 */
	String getServiceNameAttr();

	/**
	 * @return the name of the account's service
	 */
	String getserviceName();

	/**
	 * @return the description of the account's service
	 */
	String getserviceDesc();
}
