// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * An activity: one workflow step of a request (e.g. an approval), with its work item when it
 * waits on people. Found by IActivitySearchService, and listed by a request's audit data.
 * Ids are decimal numbers; the requestee is the person the request is about. An activity's
 * subject is an access when {@link #getAccessID()} is set, else an account on a service when
 * {@link #getServiceID()} is set, else the requestee.
 */
public interface IRequestAuditDataActivity {

	/** Kinds of activity. */
	enum Type {
		APPROVAL,
		WORK_ORDER,
		COMPLIANCE_ALERT,
		/** Request for information. */
		RFI
	}

	/** Kinds of subject of an approval, as written in the "type" of an activity's subject. */
	enum APPROVAL_SUBJECT_TYPE {
		ACCESS,
		ACCOUNT,
		PERSON
	}

	/** What a participant can do with the activity's work item. */
	enum Action {
		APPROVE,
		REJECT
	}

	/**
	 * @return the activity's id
	 */
	String getID();

	/**
	 * @return the activity's name; a leading "$" marks a custom label key
	 */
	String getName();

	/**
	 * @return the kind of activity
	 */
	Type getType();

	/**
	 * @return the status key, e.g. "PENDING" or "APPROVED"; shown through the label
	 *         "RequestAuditDataActivity.Status." + status
	 */
	String getStatus();

	/**
	 * @return the id of the activity's work item, or null if it has none (any more)
	 */
	String getWorkitemId();

	/**
	 * @return the id of the activity's request
	 */
	String getRequestID();

	/**
	 * @return when the request was submitted
	 */
	Date getRequestSubmittedDate();

	/**
	 * @return the requester's justification, or null
	 */
	String getJustification();

	/**
	 * @return the comments given when the activity was completed, or null
	 */
	String getComments();

	/**
	 * @return the requester's system user DN, or null when the system made the request
	 */
	IObjectIdentifier<ISystemUser> getRequesterAccountID();

	/**
	 * @return the requester's name, or null for the system
	 */
	String getRequesterPersonName();

	/**
	 * @return the requestee's DN, or null
	 */
	IObjectIdentifier<IPerson> getPersonID();

	/**
	 * @return the requestee's name, or null for the system
	 */
	String getPersonName();

	/**
	 * @return the participants (possibly limited in number by the lookup); never null
	 */
	Collection<IRequestAuditDataActivityParticipant> getParticipants();

	/**
	 * @return the number of participants, whatever limit applied to {@link #getParticipants()}
	 */
	int getTotalNumberOfParticipants();

	/**
	 * @return the participant who has locked the work item, or null
	 */
	IRequestAuditDataActivityParticipant getLockParticipant();

	/**
	 * @return the instructions for the participants (plain or message XML text), or null
	 */
	String getWorkflowInstruction();

	/**
	 * @return a custom title (plain or message XML text), or null
	 */
	String getCustomTitle();

	/**
	 * @return when the activity was created
	 */
	Date getCreatedDate();

	/**
	 * @return when the activity is due, or null
	 */
	Date getDueDate();

	/**
	 * @return when the activity was escalated, or null if it was not
	 */
	Date getEscalatedDate();

	/**
	 * @return when the activity ended, or null while pending
	 */
	Date getCompletedDate();

	/**
	 * @return until when the activity may be deferred, or null
	 */
	Date getDeferralLimit();

	/**
	 * @return the actions the work item offers, with the completion code of each (e.g.
	 *         APPROVE = "AA", REJECT = "AR"); never null, empty when none
	 */
	Map<Action, String> getCompletionCodes();

	/**
	 * @return the accesses that come with the requested access, never null
	 */
	Collection<IAccessCatalogItem> getDependentAccesses();

	/**
	 * @return the requested access's id, or null if the subject is not an access
	 */
	IObjectIdentifier<IAccessCatalogItem> getAccessID();

	/**
	 * @return the requested access's name
	 */
	String getAccessCatalogName();

	/**
	 * @return the requested access's category (e.g. "Application"), or null
	 */
	String getAccessCatalogCategory();

	/**
	 * @return the requested access's icon URL, or null for the category's icon
	 */
	String getAccessCatalogIconURL();

	/**
	 * @return the requested access's description, or null
	 */
	String getAccessCatalogDescription();

	/**
	 * @return the requested access's badges, or null
	 */
	Collection<IBadge> getAccessCatalogBadges();

	/**
	 * @return the DN of the service the subject's account is on, or null
	 */
	IObjectIdentifier<IService> getServiceID();

	/**
	 * @return that service's name, or null
	 */
	String getServiceName();

	/**
	 * @return the DN of the account the activity is about, or null
	 */
	IObjectIdentifier<IAccount> getAccountID();

	/**
	 * @return that account's user id, or null
	 */
	String getAccountUserID();
}
