// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The audit record of a request. Access requests have an {@link IAccessRequestAuditData}.
 */
public interface IRequestAuditData {

	/** Kinds of request. */
	enum Type {
		/** A request for accesses; its audit data is an IAccessRequestAuditData. */
		ACCESS_REQUEST,
		/** Any other request (changes to people, accounts, services, containers...). */
		OTHER
	}

	/**
	 * @return the kind of request
	 */
	Type getType();

	/**
	 * @return the requester's DN
	 */
	IObjectIdentifier<IPerson> getPersonID();

	/**
	 * @return the requester's name
	 */
	String getPersonName();

	/**
	 * @return the request's status key, e.g. "PENDING", "SUCCESS" or "FAILED"; shown through
	 *         the label "RequestAuditData.Status." + status
	 */
	String getStatus();

	/**
	 * @return the request's action key (e.g. "ADD", "MODIFY"); shown through the label
	 *         "RequestAuditData.Action." + action
	 */
	String getAction();

	/**
	 * @return the requester's justification, or null
	 */
	String getJustification();

	/**
	 * @return when the request was submitted
	 */
	Date getSubmittedDate();

	/**
	 * @return when the request ended, or null while it runs
	 */
	Date getCompletedDate();

	/**
	 * @param locale the language of the texts
	 * @return the messages the request produced (e.g. errors), or null or empty if none
	 */
	Collection<String> getMessages(Locale locale);

	/**
	 * @return the request's activities (workflow steps), or null or empty if none
	 */
	List<IRequestAuditDataActivity> getActivities();
}
