// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.IAccessCategoryType;

import java.util.List;
import java.util.Locale;

/**
 * The tree of access categories (types of access: application, shared folder, role, ...).
 * Registered as an OSGi service.
 */
public interface IAccessCategoryTypeService {

	/**
	 * @return the top-level access categories, names localized for the locale
	 */
	List<IAccessCategoryType> getAccessCategories(Locale locale) throws ConnectionException, ApplicationFailureException;

	/**
	 * @param parentCategoryDn the DN of an access category
	 * @return the direct children of that category, names localized for the locale
	 */
	List<IAccessCategoryType> getAccessCategories(String parentCategoryDn, Locale locale) throws ConnectionException, ApplicationFailureException;
}
