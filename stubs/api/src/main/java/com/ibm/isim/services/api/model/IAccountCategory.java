// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * A category of accounts (e.g. individual, system, device).
 */
public interface IAccountCategory {

	/**
	 * @return the category key; it also keys the category's label
	 */
	String getAccountCategoryKey();
}
