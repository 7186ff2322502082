// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IFormTemplate;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The forms (form designer templates) of people, accounts and services, and their labels.
 * Labels are localized for the first of the given locales the server has. Registered as an
 * OSGi service.
 */
public interface IFormService {

	/**
	 * @return the form of the person profile (e.g. "Person")
	 * @throws ApplicationFailureException when the profile is unknown
	 */
	IFormTemplate getPersonFormTemplate(List<Locale> locales, String profileName) throws ConnectionException, ApplicationFailureException;

	/**
	 * @param accessUid the id of an access catalog item
	 * @param filter the search filter the client gave (it may name further parameters)
	 * @return the form of the account the access needs (the form of the access's service profile)
	 */
	IFormTemplate searchFormTemplateByAccess(String accessUid, List<Locale> locales, ISearchFilterExpression filter)
			throws SearchFailureException, ConnectionException, ApplicationFailureException;

	/**
	 * @param filter the search filter the client gave (it may name further parameters)
	 * @param person the requestee
	 * @return the form of the person's profile
	 */
	IFormTemplate searchFormTemplateByPerson(List<Locale> locales, ISearchFilterExpression filter, IPerson person)
			throws SearchFailureException, ConnectionException, ApplicationFailureException;

	/**
	 * @param serviceId the DN of a service
	 * @param ownerId the DN of the account's owner
	 * @param existingAccount true for the form of an existing account (as the account lookup
	 *            asks), false for a new account's
	 * @return the account form of the service's profile
	 */
	IFormTemplate searchFormTemplateByService(String serviceId, String ownerId, List<Locale> locales, boolean existingAccount)
			throws SearchFailureException, ConnectionException, ApplicationFailureException;

	/**
	 * @param accessUid the id of an access catalog item, or null for none
	 * @return the form labels specific to the access's service profile, label key to text; null
	 *         when there are none
	 */
	Map<String, String> searchResourceBundleByAccess(String accessUid, List<Locale> locales)
			throws ConnectionException, ApplicationFailureException;

	/**
	 * @return a copy of the form with its label keys replaced by the localized labels
	 */
	IFormTemplate replaceFormTemplateLabels(List<Locale> locales, IFormTemplate formTemplate);

	/**
	 * @param attributeName an attribute name, e.g. "cn"
	 * @return the attribute's localized label, e.g. "Full name"; null when it has none
	 */
	String getAttributeLabel(String attributeName, List<Locale> locales);
}
