package com.ibm.isim.rest.beans;

/**
 * The HAL bean of an account.
 */
public class AccountBean extends EntityBean {

	/**
	 * @param selfLink
	 *            link to this account, stored under "self"
	 */
	public AccountBean(final HALLink selfLink) {
		super(selfLink);
	}
}
