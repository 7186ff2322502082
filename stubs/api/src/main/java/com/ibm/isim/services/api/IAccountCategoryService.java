// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.IAccountCategory;

import java.util.List;

/**
 * Account categories (e.g. individual, system, device). Registered as an OSGi service.
 */
public interface IAccountCategoryService {

	/**
	 * @return every account category the server defines
	 */
	List<IAccountCategory> getAccountCategories() throws ConnectionException, ApplicationFailureException;

	/**
	 * @return the categories whose accounts are left out of the user interface's lists
	 */
	List<IAccountCategory> getExcludedCategories() throws ConnectionException, ApplicationFailureException;

	/**
	 * Moves an account to another category.
	 * @param accountId the account's identifier (its composite id text); "" when it could not
	 *            be decoded
	 * @param accountCategory the name of the new category
	 */
	void changeAccountCategory(String accountId, String accountCategory) throws ConnectionException, ApplicationFailureException;
}
