// Stand-in: the host's search of activities (the signed-in user's work items) and of what each kind of work item asks.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IActivityQuickSearchData;
import com.ibm.isim.services.api.model.IComplianceIssueAttributeCorrection;
import com.ibm.isim.services.api.model.IFormTemplate;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.model.IRequestAuditActivitySubject;
import com.ibm.isim.services.api.model.IRequestAuditDataActivity;
import com.ibm.isim.services.api.model.IRequestAuditPerson;
import com.ibm.isim.services.api.model.IService;
import com.ibm.isim.services.api.model.IUserRecertificationDetails;
import com.ibm.isim.services.api.model.RecertificationTodoTarget;
import com.ibm.isim.services.api.search.IActivitySearchService;
import com.ibm.isim.services.api.search.ISearchRequest;
import com.ibm.isim.services.api.search.ISearchResults;
import com.ibm.json.java.JSONObject;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * IActivitySearchService: the activities the signed-in user takes part in. A search finds the
 * pending ones; a lookup any one of a request the user sees.
 */
public class Activities extends SearchService<IRequestAuditDataActivity> implements IActivitySearchService<IRequestAuditDataActivity> {

	/**
	 * @return the activities, pending or not, the signed-in user takes part in
	 */
	private static List<IRequestAuditDataActivity> mine(String status) throws ConnectionException {
		String user = SecurityService.user(null).getDN();
		List<IRequestAuditDataActivity> activities = new ArrayList<>();
		for (Workflow.Request request : Workflow.requests()) {
			for (IRequestAuditDataActivity activity : request.audit.activities) {
				if (((Workflow.Activity) activity).isParticipant(user) && (status == null || status.equalsIgnoreCase(activity.getStatus()))) {
					activities.add(activity);
				}
			}
		}
		return activities;
	}

	/**
	 * @return the signed-in user's pending work item of that id
	 * @throws SearchFailureException when it has none such
	 */
	static Workflow.Activity workItem(long workitemId) throws ConnectionException, SearchFailureException {
		Workflow.Activity activity = Workflow.activity(String.valueOf(workitemId));
		if (activity == null || activity.getWorkitemId() == null || !activity.isParticipant(SecurityService.user(null).getDN())) {
			throw new SearchFailureException(new IllegalArgumentException("No work item " + workitemId));
		}
		return activity;
	}

	@Override
	public ISearchResults<IRequestAuditDataActivity> search(ISearchRequest<IRequestAuditDataActivity> request, IAPIConnectionInfo connectionInfo)
			throws ConnectionException, SearchFailureException {
		List<IRequestAuditDataActivity> found = Requests.select(request, mine("PENDING"), item -> ((Workflow.Activity) item).filterEntry());
		return () -> found;
	}

	@Override
	public IRequestAuditDataActivity lookup(IObjectIdentifier<IRequestAuditDataActivity> id) throws ConnectionException {
		Workflow.Activity activity = Workflow.activity(id.toString());
		return activity != null && Requests.visible(activity.request, SecurityService.user(null)) ? activity : null;
	}

	@Override
	public IRequestAuditDataActivity lookup(IObjectIdentifier<IRequestAuditDataActivity> id, int participantLimit) throws ConnectionException {
		return lookup(id);
	}

	@Override
	public int getActivityCount(String status, Locale locale) throws ConnectionException {
		return mine(status).size();
	}

	@Override
	public IActivityQuickSearchData getQuickSearches(ISearchRequest<IRequestAuditDataActivity> request)
			throws ConnectionException, SearchFailureException {
		SearchRequest<IRequestAuditDataActivity> asked = (SearchRequest<IRequestAuditDataActivity>) request;
		long limit = asked.sizeLimit;
		asked.sizeLimit = 0;
		Map<String, IRequestAuditPerson> requestees = new LinkedHashMap<>();
		Map<String, IRequestAuditPerson> requesters = new LinkedHashMap<>();
		Map<String, IRequestAuditActivitySubject> subjects = new LinkedHashMap<>();
		for (IRequestAuditDataActivity activity : Requests.select(request, mine("PENDING"), item -> ((Workflow.Activity) item).filterEntry())) {
			Workflow.Audit audit = ((Workflow.Activity) activity).request.audit;
			add(requestees, limit, audit.requesteeDn, person(audit.requesteeDn, audit.requesteeName));
			add(requesters, limit, audit.requesterPersonDn, person(audit.requesterPersonDn, audit.requesterName));
			if (activity.getAccessID() != null) {
				add(subjects, limit, activity.getAccessID().toString(), subject(Long.parseLong(activity.getAccessID().toString()), null,
						activity.getAccessCatalogName()));
			} else if (activity.getServiceID() != null) {
				add(subjects, limit, activity.getServiceID().toString(), subject(0, activity.getServiceID(), activity.getServiceName()));
			}
		}
		return new IActivityQuickSearchData() {
			@Override
			public String getSearchFilter() {
				return asked.filter;
			}

			@Override
			public long getSearchLimit() {
				return limit;
			}

			@Override
			public Collection<IRequestAuditPerson> getRequestees() {
				return requestees.values();
			}

			@Override
			public Collection<IRequestAuditPerson> getRequesters() {
				return requesters.values();
			}

			@Override
			public Collection<IRequestAuditActivitySubject> getSubjects() {
				return subjects.values();
			}
		};
	}

	private static IRequestAuditPerson person(String dn, String name) {
		return new IRequestAuditPerson() {
			@Override
			public IObjectIdentifier<IPerson> getId() {
				return new Identifier<>(dn);
			}

			@Override
			public String getName() {
				return name;
			}
		};
	}

	private static IRequestAuditActivitySubject subject(long accessId, IObjectIdentifier<IService> service, String name) {
		return new IRequestAuditActivitySubject() {
			@Override
			public long getAccessID() {
				return accessId;
			}

			@Override
			public IObjectIdentifier<IService> getServiceId() {
				return service;
			}

			@Override
			public String getName() {
				return name;
			}
		};
	}

	/**
	 * For each attribute of the alert: a correction removing each current value of the account
	 * that is not the compliant one, and one adding the compliant value when the account lacks it.
	 */
	@Override
	public List<IComplianceIssueAttributeCorrection> getActivityComplianceDetails(long workitemId)
			throws ConnectionException, SearchFailureException {
		Workflow.Activity activity = workItem(workitemId);
		Entry account = Workflow.entry(activity.request.audit.subject);
		List<IComplianceIssueAttributeCorrection> corrections = new ArrayList<>();
		for (Map.Entry<String, String> compliant : activity.corrections.entrySet()) {
			String name = compliant.getKey();
			String[] values = account == null || account.getAttributeValues(name) == null ? new String[0] : account.getAttributeValues(name);
			for (String value : values) {
				if (!value.equalsIgnoreCase(compliant.getValue())) {
					corrections.add(correction(name, value, null));
				}
			}
			if (Arrays.stream(values).noneMatch(compliant.getValue()::equalsIgnoreCase)) {
				corrections.add(correction(name, null, compliant.getValue()));
			}
		}
		return corrections;
	}

	private static IComplianceIssueAttributeCorrection correction(String name, String oldValue, String newValue) {
		return new IComplianceIssueAttributeCorrection() {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public String getLabel() {
				return new TextService().getProfileNameLabel(null, name, Locale.getDefault());
			}

			@Override
			public String getOldValues() {
				return oldValue;
			}

			@Override
			public String getNewValues() {
				return newValue;
			}
		};
	}

	/**
	 * The form of a request for information: one tab with a text field per attribute asked for,
	 * holding the requestee's current values.
	 */
	@Override
	public IFormTemplate getRFIForm(List<Locale> locales, long workitemId) throws ConnectionException, SearchFailureException {
		Workflow.Activity activity = workItem(workitemId);
		if (activity.getType() != IRequestAuditDataActivity.Type.RFI) {
			throw new SearchFailureException(new IllegalArgumentException("Not a request for information: " + workitemId));
		}
		Entry requestee = Workflow.entry(activity.request.audit.requesteeDn);
		List<Object> elements = new ArrayList<>();
		JSONObject values = new JSONObject();
		for (String name : activity.rfiAttributes) {
			JSONObject input = json("name", "data." + name, "type", "text", "size", "50");
			elements.add(json("name", "data." + name, "label", name, "editable", true, "input", input));
			if (requestee != null && requestee.getAttributeValues(name) != null) {
				values.put("data." + name, Arrays.asList(requestee.getAttributeValues(name)));
			}
		}
		JSONObject tab = json("index", "0", "title", activity.getName(), "selected", "true", "formElement", elements);
		JSONObject form = json("id", activity.id, "page", json("body", json("tabbedForm", json("tab", List.of(tab)))), "defaultAttrValues", values);
		return () -> form;
	}

	private static JSONObject json(Object... members) {
		JSONObject json = new JSONObject();
		for (int i = 0; i < members.length; i += 2) {
			json.put((String) members[i], members[i + 1]);
		}
		return json;
	}

	/**
	 * The requestee's roles (erroles) and accounts (by owner) of a user recertification, undecided.
	 */
	@Override
	public IUserRecertificationDetails getUserRecertificationDetails(long workitemId) throws ConnectionException, SearchFailureException {
		Workflow.Activity activity = workItem(workitemId);
		Entry requestee = Workflow.entry(activity.request.audit.requesteeDn);
		if (!activity.recertification || requestee == null) {
			throw new SearchFailureException(new IllegalArgumentException("Not a user recertification: " + workitemId));
		}
		try {
			List<RecertificationTodoTarget> roles = new ArrayList<>();
			String[] dns = requestee.getAttributeValues("erroles");
			for (String dn : dns == null ? new String[0] : dns) {
				roles.add(new RecertificationTodoTarget(Workflow.read(dn, "errolename"), Workflow.read(dn, "description"), dn));
			}
			List<RecertificationTodoTarget> accounts = new ArrayList<>();
			Filter owned = Filter.createANDFilter(Filter.createEqualityFilter("objectClass", Account.CLASS),
					Filter.createEqualityFilter(Account.OWNER, requestee.getDN()));
			for (Entry account : Store.get().search(Store.BASE, SearchScope.SUB, owned).getSearchEntries()) {
				RecertificationTodoTarget target = new RecertificationTodoTarget(account.getAttributeValue("eruid"),
						Workflow.read(account.getAttributeValue(Account.SERVICE), "erservicename"), account.getDN());
				String type = account.getAttributeValue("eraccountownershiptype");
				target.setOwnershipType(type == null ? "Individual" : type);
				accounts.add(target);
			}
			return new Recertification(roles, accounts);
		} catch (LDAPException e) {
			throw new SearchFailureException(e);
		}
	}

	/**
	 * What a user recertification asks, with the decisions taken.
	 */
	static final class Recertification implements IUserRecertificationDetails {

		private List<RecertificationTodoTarget> roles;
		private List<RecertificationTodoTarget> accounts;
		private String comment;
		private String justification;

		Recertification(List<RecertificationTodoTarget> roles, List<RecertificationTodoTarget> accounts) {
			this.roles = roles;
			this.accounts = accounts;
		}

		@Override
		public List<RecertificationTodoTarget> getRolesToRecertify() {
			return roles;
		}

		@Override
		public void setRolesToRecertify(List<RecertificationTodoTarget> roles) {
			this.roles = roles;
		}

		@Override
		public List<RecertificationTodoTarget> getAccountsToRecertify() {
			return accounts;
		}

		@Override
		public void setAccountsToRecertify(List<RecertificationTodoTarget> accounts) {
			this.accounts = accounts;
		}

		@Override
		public String getComment() {
			return comment;
		}

		@Override
		public void setComment(String comment) {
			this.comment = comment;
		}

		@Override
		public String getJustification() {
			return justification;
		}

		@Override
		public void setJustification(String justification) {
			this.justification = justification;
		}
	}
}
