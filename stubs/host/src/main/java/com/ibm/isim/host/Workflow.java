// Stand-in: the host's workflow: each submitted change becomes a request with its activities, kept in memory.
package com.ibm.isim.host;

import com.ibm.isim.services.api.model.IAccessCatalogItem;
import com.ibm.isim.services.api.model.IAccount;
import com.ibm.isim.services.api.model.IBadge;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.model.IRequest;
import com.ibm.isim.services.api.model.IRequestAuditData;
import com.ibm.isim.services.api.model.IRequestAuditDataActivity;
import com.ibm.isim.services.api.model.IRequestAuditDataActivityParticipant;
import com.ibm.isim.services.api.model.IService;
import com.ibm.isim.services.api.model.ISystemUser;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.util.StaticUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The requests: {@link #apply} runs a change at once, {@link #await} keeps it until its approval
 * work item is approved (the change runs) or rejected (the request fails).
 */
public final class Workflow {

	/**
	 * A change to the store, run when its request may go on; throwing fails the request.
	 */
	public interface Change {
		void apply() throws Exception;
	}

	/** IRequest.getStatus() of a request still running. */
	static final int RUNNING = 0;
	/** IRequest.getStatus() of a failed (rejected, cancelled) request. */
	static final int FAILED = 1;
	/** IRequest.getStatus() of a request completed successfully. */
	static final int SUCCESS = 2;

	private static final AtomicLong IDS = new AtomicLong(700);

	private static final List<Request> REQUESTS = new CopyOnWriteArrayList<>();

	private Workflow() {
	}

	/**
	 * Records a request with one activity and runs its change at once.
	 * @param action the action key, e.g. "ADD", "MODIFY", "DELETE"
	 * @param requesteeDn the person the request is about, or null
	 * @param subject the DN of the object changed (an account, service...), or null for the requestee
	 * @param justification the requester's justification, or null
	 * @return the completed (or failed) request
	 */
	public static IRequest apply(String action, String requesteeDn, String subject, String justification, Change change) {
		Request request = submit(action, requesteeDn, subject, justification, SecurityService.signedInUser());
		Activity activity = request.add(IRequestAuditDataActivity.Type.WORK_ORDER, "Fulfill", null, change);
		run(activity, "SUCCESS", null);
		return request;
	}

	/**
	 * Records a request pending on an approval work item of the approver.
	 * @param approverSystemUserDn the DN of the system user who approves
	 * @return the pending request
	 */
	public static IRequest await(String action, String requesteeDn, String subject, String justification, String approverSystemUserDn,
			Change change) {
		Request request = submit(action, requesteeDn, subject, justification, SecurityService.signedInUser());
		request.add(IRequestAuditDataActivity.Type.APPROVAL, "Approval", approverSystemUserDn, change);
		return request;
	}

	/**
	 * Records a request, without activities yet.
	 * @param requesterUserId the requester's system user id, or null when no one is signed in
	 */
	static Request submit(String action, String requesteeDn, String subject, String justification, String requesterUserId) {
		Request request = new Request(next(), action, requesteeDn, subject, justification, requesterUserId);
		REQUESTS.add(request);
		return request;
	}

	/**
	 * @return the requests, oldest first
	 */
	static List<Request> requests() {
		return REQUESTS;
	}

	/**
	 * @return the request with that id, or null
	 */
	static Request request(String id) {
		for (Request request : REQUESTS) {
			if (request.id.equals(id)) {
				return request;
			}
		}
		return null;
	}

	/**
	 * @return the activity with that id (its work item has the same id), or null
	 */
	static Activity activity(String id) {
		for (Request request : REQUESTS) {
			for (IRequestAuditDataActivity activity : request.audit.activities) {
				if (activity.getID().equals(id)) {
					return (Activity) activity;
				}
			}
		}
		return null;
	}

	/**
	 * Ends a pending activity: runs its change, then the activity takes the status given and the
	 * request completes; a failing change fails both.
	 */
	static synchronized void run(Activity activity, String status, String comments) {
		String message = null;
		try {
			if (activity.change != null) {
				activity.change.apply();
			}
		} catch (Exception e) {
			message = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		end(activity, message == null ? status : "FAILED", comments);
		activity.request.finish(message == null ? SUCCESS : FAILED, message == null ? "SUCCESS" : "FAILED", message);
	}

	/**
	 * Ends a pending activity without running its change: the request fails (or is cancelled).
	 */
	static synchronized void refuse(Activity activity, String status, String comments) {
		end(activity, status, comments);
		activity.request.finish(FAILED, status.equals("CANCELED") ? "CANCELED" : "FAILED", null);
	}

	private static void end(Activity activity, String status, String comments) {
		activity.status = status;
		activity.comments = comments;
		activity.completed = new Date();
	}

	private static String next() {
		return String.valueOf(IDS.incrementAndGet());
	}

	/**
	 * @return the entry's attribute, or null when the DN is null, wrong or not in the store
	 */
	static String read(String dn, String attribute) {
		Entry entry = entry(dn);
		return entry == null ? null : entry.getAttributeValue(attribute);
	}

	/**
	 * @return the store's entry, or null when the DN is null, wrong or not in the store
	 */
	static Entry entry(String dn) {
		try {
			return dn == null ? null : Store.get().getEntry(dn);
		} catch (LDAPException e) {
			return null;
		}
	}

	/**
	 * A request: what a submitted change runs as.
	 */
	public static final class Request implements IRequest {

		final String id;
		final Audit audit;
		private volatile int status = RUNNING;
		private volatile boolean complete;

		Request(String id, String action, String requesteeDn, String subject, String justification, String requesterUserId) {
			this.id = id;
			this.audit = new Audit(action, requesteeDn, subject, justification, requesterUserId);
		}

		/**
		 * Adds a pending activity.
		 * @param participantDn the DN of the system user who acts on it, or null for none
		 * @param change what ending it runs, or null
		 */
		Activity add(IRequestAuditDataActivity.Type type, String name, String participantDn, Change change) {
			Activity activity = new Activity(next(), this, type, name, participantDn, change);
			audit.activities.add(activity);
			return activity;
		}

		void finish(int status, String auditStatus, String message) {
			this.status = status;
			this.complete = true;
			audit.status = auditStatus;
			audit.completed = new Date();
			if (message != null) {
				audit.messages.add(message);
			}
		}

		@Override
		public String getRequestId() {
			return id;
		}

		@Override
		public int getStatus() {
			return status;
		}

		@Override
		public boolean isChangeComplete() {
			return complete;
		}

		@Override
		public IRequestAuditData getAuditData() {
			return audit;
		}

		@Override
		public void setActivityId(long activityId) {
			audit.activityId = String.valueOf(activityId);
		}

		/**
		 * @return the request as an entry for filters: requestId, status, action, requestee,
		 *         requester, justification, submittedDate, completedDate
		 */
		Entry filterEntry() {
			Entry entry = new Entry("requestId=" + id);
			put(entry, "requestId", id);
			put(entry, "status", audit.status);
			put(entry, "action", audit.action);
			put(entry, "requestee", audit.requesteeDn);
			put(entry, "requesteeName", audit.requesteeName);
			put(entry, "requester", audit.requesterPersonDn);
			put(entry, "requesterName", audit.requesterName);
			put(entry, "justification", audit.justification);
			put(entry, "date", time(audit.submitted));
			put(entry, "submittedDate", time(audit.submitted));
			put(entry, "completedDate", time(audit.completed));
			return entry;
		}
	}

	static void put(Entry entry, String name, String value) {
		if (value != null) {
			entry.addAttribute(name, value);
		}
	}

	static String time(Date date) {
		if (date == null) {
			return null;
		}
		String time = StaticUtils.encodeGeneralizedTime(date);
		return time.substring(0, 14) + "Z";
	}

	/**
	 * The audit record of a request.
	 */
	public static final class Audit implements IRequestAuditData {

		final String action;
		final String requesteeDn;
		final String requesteeName;
		final String subject;
		final String justification;
		final String requesterDn;
		final String requesterPersonDn;
		final String requesterName;
		final Date submitted = new Date();
		volatile Date completed;
		volatile String status = "PENDING";
		volatile String activityId;
		final List<String> messages = new CopyOnWriteArrayList<>();
		final List<IRequestAuditDataActivity> activities = new CopyOnWriteArrayList<>();
		/** The accesses an access request asks to add or remove; empty for other requests. */
		final List<Access> accesses = new CopyOnWriteArrayList<>();

		Audit(String action, String requesteeDn, String subject, String justification, String requesterUserId) {
			this.action = action;
			this.requesteeDn = requesteeDn;
			this.requesteeName = read(requesteeDn, "cn");
			this.subject = subject;
			this.justification = justification;
			Entry requester = null;
			try {
				requester = requesterUserId == null ? null : Store.findSystemUser(requesterUserId);
			} catch (LDAPException e) {
				// the system
			}
			this.requesterDn = requester == null ? null : requester.getDN();
			// Without a signed-in user (e.g. a forgotten password) the requestee acts for itself.
			this.requesterPersonDn = requester == null ? requesteeDn : requester.getAttributeValue("owner");
			this.requesterName = read(requesterPersonDn, "cn");
		}

		@Override
		public Type getType() {
			return Type.OTHER;
		}

		@Override
		public IObjectIdentifier<IPerson> getPersonID() {
			return requesterPersonDn == null ? null : new Identifier<>(requesterPersonDn);
		}

		@Override
		public String getPersonName() {
			return requesterName;
		}

		@Override
		public String getStatus() {
			return status;
		}

		@Override
		public String getAction() {
			return action;
		}

		@Override
		public String getJustification() {
			return justification;
		}

		@Override
		public Date getSubmittedDate() {
			return submitted;
		}

		@Override
		public Date getCompletedDate() {
			return completed;
		}

		@Override
		public Collection<String> getMessages(Locale locale) {
			return messages;
		}

		@Override
		public List<IRequestAuditDataActivity> getActivities() {
			return activities;
		}
	}

	/**
	 * A participant: a system user and the person owning it.
	 */
	public static final class Participant implements IRequestAuditDataActivityParticipant {

		private final String systemUserDn;
		private final String personDn;

		Participant(String systemUserDn) {
			this.systemUserDn = systemUserDn;
			this.personDn = read(systemUserDn, "owner");
		}

		@Override
		public IObjectIdentifier<ISystemUser> getAccountId() {
			return new Identifier<>(systemUserDn);
		}

		@Override
		public IObjectIdentifier<IPerson> getPersonID() {
			return personDn == null ? null : new Identifier<>(personDn);
		}

		@Override
		public String getPersonName() {
			return read(personDn, "cn");
		}
	}

	/**
	 * An activity of a request; its work item, while pending and with a participant, has the
	 * activity's id. Its subject (account, service, access) is read from the request's subject DN.
	 */
	public static final class Activity implements IRequestAuditDataActivity {

		final String id;
		final Request request;
		final Type type;
		final String name;
		final List<IRequestAuditDataActivityParticipant> participants = new ArrayList<>();
		/** What ending the activity runs, or null. */
		volatile Change change;
		final Date created = new Date();
		volatile Date completed;
		volatile String status = "PENDING";
		volatile String comments;
		/** Instructions for the participants, or null. */
		String instruction;
		/** A request for information: the requestee's attributes asked for. */
		List<String> rfiAttributes = Collections.emptyList();
		/** A compliance alert: the compliant value of each attribute of the subject account. */
		Map<String, String> corrections = Collections.emptyMap();
		/** Until when a deferred activity waits, or null. */
		volatile Date due;
		/** A user recertification of the requestee's roles and accounts. */
		boolean recertification;
		private final Entry subject;

		Activity(String id, Request request, Type type, String name, String participantDn, Change change) {
			this.id = id;
			this.request = request;
			this.type = type;
			this.name = name;
			this.change = change;
			if (participantDn != null) {
				participants.add(new Participant(participantDn));
			}
			this.subject = entry(request.audit.subject);
		}

		boolean pending() {
			return status.equals("PENDING");
		}

		/**
		 * @return true when the system user may act on the work item
		 */
		boolean isParticipant(String systemUserDn) {
			for (IRequestAuditDataActivityParticipant participant : participants) {
				if (participant.getAccountId().toString().equalsIgnoreCase(systemUserDn)) {
					return true;
				}
			}
			return false;
		}

		private String subject(String objectClass, String attribute) {
			return subject != null && subject.hasObjectClass(objectClass) ? subject.getAttributeValue(attribute) : null;
		}

		/**
		 * @return the activity as an entry for filters: those of its request, and activityId,
		 *         workitemId, type, status, name, access (its id), service (DN), date and
		 *         createdDate, completedDate
		 */
		Entry filterEntry() {
			Entry entry = request.filterEntry();
			entry.setDN("activityId=" + id);
			entry.setAttribute("status", status);
			put(entry, "activityId", id);
			put(entry, "workitemId", getWorkitemId());
			put(entry, "type", type.name());
			put(entry, "name", name);
			put(entry, "access", getAccessID() == null ? null : getAccessID().toString());
			put(entry, "service", getServiceID() == null ? null : getServiceID().toString());
			entry.setAttribute("date", time(created));
			put(entry, "createdDate", time(created));
			entry.removeAttribute("completedDate");
			put(entry, "completedDate", time(completed));
			return entry;
		}

		@Override
		public String getID() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Type getType() {
			return type;
		}

		@Override
		public String getStatus() {
			return status;
		}

		@Override
		public String getWorkitemId() {
			return pending() && !participants.isEmpty() ? id : null;
		}

		@Override
		public String getRequestID() {
			return request.id;
		}

		@Override
		public Date getRequestSubmittedDate() {
			return request.audit.submitted;
		}

		@Override
		public String getJustification() {
			return request.audit.justification;
		}

		@Override
		public String getComments() {
			return comments;
		}

		@Override
		public IObjectIdentifier<ISystemUser> getRequesterAccountID() {
			return request.audit.requesterDn == null ? null : new Identifier<>(request.audit.requesterDn);
		}

		@Override
		public String getRequesterPersonName() {
			return request.audit.requesterName;
		}

		@Override
		public IObjectIdentifier<IPerson> getPersonID() {
			return request.audit.requesteeDn == null ? null : new Identifier<>(request.audit.requesteeDn);
		}

		@Override
		public String getPersonName() {
			return request.audit.requesteeName;
		}

		@Override
		public Collection<IRequestAuditDataActivityParticipant> getParticipants() {
			return participants;
		}

		@Override
		public int getTotalNumberOfParticipants() {
			return participants.size();
		}

		@Override
		public IRequestAuditDataActivityParticipant getLockParticipant() {
			return null;
		}

		@Override
		public String getWorkflowInstruction() {
			return instruction;
		}

		@Override
		public String getCustomTitle() {
			return null;
		}

		@Override
		public Date getCreatedDate() {
			return created;
		}

		@Override
		public Date getDueDate() {
			return due;
		}

		@Override
		public Date getEscalatedDate() {
			return null;
		}

		@Override
		public Date getCompletedDate() {
			return completed;
		}

		@Override
		public Date getDeferralLimit() {
			return null;
		}

		@Override
		public Map<Action, String> getCompletionCodes() {
			Map<Action, String> codes = new EnumMap<>(Action.class);
			if (getWorkitemId() != null && (type == Type.APPROVAL || type == Type.COMPLIANCE_ALERT)) {
				codes.put(Action.APPROVE, "AA");
				codes.put(Action.REJECT, "AR");
			}
			return codes;
		}

		@Override
		public Collection<IAccessCatalogItem> getDependentAccesses() {
			return Collections.emptyList();
		}

		/**
		 * @return the subject as an access (an entry with eraccessoption), or null
		 */
		private Access access() {
			return subject != null && subject.hasAttribute("eraccessoption") ? new Access(subject) : null;
		}

		@Override
		public IObjectIdentifier<IAccessCatalogItem> getAccessID() {
			return access() == null ? null : access().getId();
		}

		@Override
		public String getAccessCatalogName() {
			return access() == null ? null : access().getName();
		}

		@Override
		public String getAccessCatalogCategory() {
			return access() == null ? null : access().getCategory();
		}

		@Override
		public String getAccessCatalogIconURL() {
			return null;
		}

		@Override
		public String getAccessCatalogDescription() {
			return access() == null ? null : access().getDescription();
		}

		@Override
		public Collection<IBadge> getAccessCatalogBadges() {
			return null;
		}

		@Override
		public IObjectIdentifier<IService> getServiceID() {
			String service = subject != null && subject.hasObjectClass("erServiceItem") ? subject.getDN()
					: subject("erAccountItem", "erservice");
			return service == null ? null : new Identifier<>(service);
		}

		@Override
		public String getServiceName() {
			IObjectIdentifier<IService> service = getServiceID();
			return service == null ? null : read(service.toString(), "erservicename");
		}

		@Override
		public IObjectIdentifier<IAccount> getAccountID() {
			return subject != null && subject.hasObjectClass("erAccountItem") ? new Identifier<>(subject.getDN()) : null;
		}

		@Override
		public String getAccountUserID() {
			return subject("erAccountItem", "eruid");
		}
	}
}
