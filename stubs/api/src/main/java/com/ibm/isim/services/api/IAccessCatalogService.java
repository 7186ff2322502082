// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.AccessAssignmentsRequest;
import com.ibm.isim.services.api.model.IAccessPostRequest;
import com.ibm.isim.services.api.model.IAccessPostResult;
import com.ibm.isim.services.api.model.IAccount;
import com.ibm.isim.services.api.model.IAccountAttribute;
import com.ibm.isim.services.api.model.IAccountAttributes;
import com.ibm.isim.services.api.model.IComplianceIssueAttributeCorrection;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Requests for access (access catalog items: roles, groups, services) and compliance checks of
 * account attributes against provisioning policies. Registered as an OSGi service.
 */
public interface IAccessCatalogService {

	/**
	 * Submits the access assignments (add, modify, delete for the requestees) as requests.
	 * @return per assignment the request submitted or why it was refused, with any obligations
	 *         (new account, account selection, password) the requester must fulfil first
	 */
	IAccessPostResult submitAccessRequest(AccessAssignmentsRequest request) throws ConnectionException, ApplicationFailureException;

	/**
	 * Builds a request from the REST body to be checked by {@link #validateAccessRequest}.
	 * @param requestMap the body: "_links" (requestee to accesses), "_forms" (input data) when
	 *            given, "_attributes" (with "service" as a DN) when given
	 * @param requestType RequestType.VALIDATE or RequestType.VALIDATE_FULL, as toString() gives it
	 * @param locales the client's locales, in order of preference
	 */
	IAccessPostRequest getIAccessPostRequest(Map<String, Object> requestMap, String requestType, List<Locale> locales);

	/**
	 * Checks an access request without submitting it (obligations, form and password
	 * violations).
	 */
	IAccessPostResult validateAccessRequest(IAccessPostRequest request) throws ConnectionException, ApplicationFailureException;

	/**
	 * Checks the attributes of a new account against the provisioning policies of its owner.
	 * @return the attributes with, for each, the values the policies allow or require
	 */
	IAccountAttribute checkAccountAttributeCompliance(IAccountAttributes accountAttributes) throws ConnectionException, ApplicationFailureException;

	/**
	 * Checks an existing account's attributes against the provisioning policies of its owner.
	 * @return the non-compliant attributes with their corrections; empty when compliant
	 */
	List<IComplianceIssueAttributeCorrection> checkAccountAttributeCompliance(IAccount account) throws ConnectionException, ApplicationFailureException;

	/**
	 * @return true when account lookups should report non-compliant attributes (a server setting)
	 */
	boolean isAutoNonComplianceChecked() throws ConnectionException;
}
