// Stand-in: the host's request services: the search of requests, their quick search values, cancelling, and the seed requests.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.IRequestService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IAccessRequestAuditDataAccess;
import com.ibm.isim.services.api.model.IBadge;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.model.IRequest;
import com.ibm.isim.services.api.model.IRequestAuditDataActivity;
import com.ibm.isim.services.api.model.IRequestQuickSearchData;
import com.ibm.isim.services.api.search.IRequestSearchService;
import com.ibm.isim.services.api.search.ISearchRequest;
import com.ibm.isim.services.api.search.ISearchResults;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.ws.rs.core.Response;

/**
 * IRequestService and IRequestSearchService over the {@link Workflow}'s requests. A user sees
 * the requests it submitted, is the requestee of, or takes part in.
 */
public class Requests extends SearchService<IRequest> implements IRequestService, IRequestSearchService<IRequest> {

	private static final String ADMIN = "eruid=admin," + Store.SYSTEM_USERS;

	/**
	 * Records the seed's requests: a finished change, and changes pending on the administrator
	 * (two approvals, a request for information, a user recertification, a work order and a
	 * compliance alert) about the people and account of the requests' seed entries.
	 */
	static void seed() {
		String chris = "erglobalid=00000000000000000701," + PeopleService.PEOPLE;
		String dana = "erglobalid=00000000000000000702," + PeopleService.PEOPLE;
		String account = "erglobalid=00000000000000000731,ou=accounts," + Store.ORG;

		Workflow.Request done = Workflow.submit("MODIFY", dana, null, "New phone", "admin");
		Workflow.run(done.add(IRequestAuditDataActivity.Type.WORK_ORDER, "Fulfill", null, () -> replace(dana, "telephonenumber", "555-0702")),
				"SUCCESS", null);

		Workflow.submit("MODIFY", chris, null, "Promotion", "admin")
				.add(IRequestAuditDataActivity.Type.APPROVAL, "Approval", ADMIN, () -> replace(chris, "title", "Payroll Lead"))
				.instruction = "Approve the new title of Chris Novak";

		Workflow.submit("MODIFY", dana, null, "Transfer", "admin")
				.add(IRequestAuditDataActivity.Type.APPROVAL, "Approval", ADMIN, () -> replace(dana, "title", "Payroll Clerk"));

		Workflow.submit("MODIFY", chris, null, "Contact details", "admin")
				.add(IRequestAuditDataActivity.Type.RFI, "Request for information", ADMIN, null)
				.rfiAttributes = List.of("mail", "telephonenumber");

		Workflow.submit("MODIFY", dana, null, "Yearly recertification", "admin")
				.add(IRequestAuditDataActivity.Type.APPROVAL, "User recertification", ADMIN, null)
				.recertification = true;

		Workflow.submit("ADD", dana, null, "Badge for the new office", "admin")
				.add(IRequestAuditDataActivity.Type.WORK_ORDER, "Work order", ADMIN, null)
				.instruction = "Hand a badge to Dana Ortiz";

		Map<String, String> compliant = Map.of("departmentnumber", "Payroll");
		Workflow.submit("MODIFY", chris, account, "Policy check", "admin")
				.add(IRequestAuditDataActivity.Type.COMPLIANCE_ALERT, "Compliance alert", ADMIN, () -> {
					for (Map.Entry<String, String> value : compliant.entrySet()) {
						replace(account, value.getKey(), value.getValue());
					}
				}).corrections = compliant;
	}

	/**
	 * Replaces the values of an attribute of a store entry.
	 */
	static void replace(String dn, String attribute, String... values) throws LDAPException {
		Store.get().modify(dn, new Modification(ModificationType.REPLACE, attribute, values));
	}

	/**
	 * @return true when the signed-in user submitted the request, is its requestee or takes part in it
	 */
	static boolean visible(Workflow.Request request, Entry user) {
		Workflow.Audit audit = request.audit;
		if (user.getDN().equalsIgnoreCase(String.valueOf(audit.requesterDn))
				|| String.valueOf(user.getAttributeValue("owner")).equalsIgnoreCase(String.valueOf(audit.requesteeDn))) {
			return true;
		}
		for (IRequestAuditDataActivity activity : audit.activities) {
			if (((Workflow.Activity) activity).isParticipant(user.getDN())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the items matching the request's filter, sorted (by date, newest first, unless the
	 * request says otherwise) and limited as it asks.
	 * @param entry an item as an entry for filters
	 */
	static <T> List<T> select(ISearchRequest<T> request, Collection<T> items, Function<T, Entry> entry) throws SearchFailureException {
		SearchRequest<T> asked = (SearchRequest<T>) request;
		try {
			Filter filter = asked.storeFilter();
			String sort = asked.sortAttribute == null ? "date" : asked.sortAttribute.equals("requestee") ? "requesteeName" : asked.sortAttribute;
			return select(items, entry, filter == null ? null : links(filter), asked, sort,
					asked.sortAttribute == null || asked.sortOrder == ISearchRequest.SortOrder.DESCENDING);
		} catch (LDAPException e) {
			throw new SearchFailureException(e);
		}
	}

	/**
	 * @return the filter with each "name;x-link=href" term made "name=id": the DN (or number)
	 *         that the href's last part names
	 */
	private static Filter links(Filter filter) {
		return LdapFilters.changeTerms(filter, term -> {
			int option = term.getFilterType() == Filter.FILTER_TYPE_EQUALITY ? term.getAttributeName().toLowerCase().indexOf(";x-link") : -1;
			return option < 0 ? term : Filter.createEqualityFilter(term.getAttributeName().substring(0, option), linked(term.getAssertionValue()));
		});
	}

	/**
	 * @return the DN an href's last part encodes, or that part itself when it is a number
	 */
	static String linked(String href) {
		String id = href.substring(href.lastIndexOf('/') + 1);
		if (id.matches("[0-9]+")) {
			return id;
		}
		try {
			return new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return href;
		}
	}

	private static List<IRequest> visible() throws ConnectionException {
		Entry user = SecurityService.user(null);
		List<IRequest> requests = new ArrayList<>();
		for (Workflow.Request request : Workflow.requests()) {
			if (visible(request, user)) {
				requests.add(request);
			}
		}
		return requests;
	}

	@Override
	public void cancelRequest(IAPIConnectionInfo connectionInfo, long requestId) throws ConnectionException, ApplicationFailureException {
		Workflow.Request request = Workflow.request(String.valueOf(requestId));
		if (request == null || !visible(request, SecurityService.user(null))) {
			throw new ApplicationFailureException(null, Response.Status.NOT_FOUND.getStatusCode(), "com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
		}
		synchronized (Workflow.class) {
			if (request.isChangeComplete()) {
				throw new ApplicationFailureException(null, Response.Status.BAD_REQUEST.getStatusCode(), "com.ibm.isim.rest.data.INVALID_DATA_FOR",
						"requestId");
			}
			for (IRequestAuditDataActivity activity : request.audit.activities) {
				if (((Workflow.Activity) activity).pending()) {
					Workflow.refuse((Workflow.Activity) activity, "CANCELED", null);
				}
			}
		}
	}

	@Override
	public String getRequesteeDN(ISearchFilterExpression filter) throws ConnectionException {
		try {
			return filter == null ? null : requestee(LdapFilters.toFilter(filter));
		} catch (LDAPException e) {
			return null;
		}
	}

	private static String requestee(Filter filter) {
		if (filter.getComponents().length > 0) {
			for (Filter component : filter.getComponents()) {
				String dn = requestee(component);
				if (dn != null) {
					return dn;
				}
			}
		} else if (filter.getFilterType() == Filter.FILTER_TYPE_EQUALITY && filter.getAttributeName().toLowerCase().startsWith("requestee")) {
			String value = filter.getAssertionValue();
			return value.contains("/") ? linked(value) : value;
		}
		return null;
	}

	@Override
	public ISearchResults<IRequest> search(ISearchRequest<IRequest> request, IAPIConnectionInfo connectionInfo)
			throws ConnectionException, SearchFailureException {
		List<IRequest> found = select(request, visible(), item -> ((Workflow.Request) item).filterEntry());
		return () -> found;
	}

	@Override
	public IRequest lookup(IObjectIdentifier<IRequest> id) throws ConnectionException {
		Workflow.Request request = Workflow.request(id.toString());
		return request != null && visible(request, SecurityService.user(null)) ? request : null;
	}

	@Override
	public IRequest lookup(IAPIConnectionInfo connectionInfo, IObjectIdentifier<IRequest> id, long activityId) throws ConnectionException {
		Workflow.Activity activity = Workflow.activity(String.valueOf(activityId));
		return activity != null && activity.request.id.equals(id.toString()) ? lookup(id) : null;
	}

	@Override
	public IRequestQuickSearchData getQuickSearches(ISearchRequest<IRequest> request) throws ConnectionException, SearchFailureException {
		SearchRequest<IRequest> asked = (SearchRequest<IRequest>) request;
		long limit = asked.sizeLimit;
		asked.sizeLimit = 0;
		Map<String, IAccessRequestAuditDataAccess> requestees = new LinkedHashMap<>();
		Map<String, IAccessRequestAuditDataAccess> accesses = new LinkedHashMap<>();
		Set<String> statuses = new LinkedHashSet<>();
		Set<String> actions = new LinkedHashSet<>();
		for (IRequest found : select(request, visible(), item -> ((Workflow.Request) item).filterEntry())) {
			Workflow.Audit audit = ((Workflow.Request) found).audit;
			add(requestees, limit, audit.requesteeDn, new Found(audit.requesteeDn, audit.requesteeName, null, null));
			for (Access access : audit.accesses) {
				String id = access.getId().toString();
				add(accesses, limit, id, new Found(null, null, id, access.getName()));
			}
			if (limit <= 0 || statuses.size() < limit) {
				statuses.add(audit.status);
			}
			if (limit <= 0 || actions.size() < limit) {
				actions.add(audit.action);
			}
		}
		return new IRequestQuickSearchData() {
			@Override
			public Collection<IAccessRequestAuditDataAccess> getRequestees() {
				return requestees.values();
			}

			@Override
			public Collection<IAccessRequestAuditDataAccess> getAccesses() {
				return accesses.values();
			}

			@Override
			public Collection<String> getStatuses() {
				return statuses;
			}

			@Override
			public Collection<String> getActions() {
				return actions;
			}

			@Override
			public String getSearchFilter() {
				return asked.filter;
			}

			@Override
			public long getSearchLimit() {
				return limit;
			}
		};
	}

	/**
	 * A requestee or an access found by a quick search: only its person, or only its access id
	 * and name, is known.
	 */
	private static final class Found implements IAccessRequestAuditDataAccess {

		private final String dn;
		private final String name;
		private final String accessId;
		private final String accessName;

		Found(String dn, String name, String accessId, String accessName) {
			this.dn = dn;
			this.name = name;
			this.accessId = accessId;
			this.accessName = accessName;
		}

		@Override
		public IObjectIdentifier<IPerson> getPersonID() {
			return dn == null ? null : new Identifier<>(dn);
		}

		@Override
		public String getPersonName() {
			return name;
		}

		@Override
		public String getAccessCatalogID() {
			return accessId;
		}

		@Override
		public String getAccessCatalogName() {
			return accessName;
		}

		@Override
		public String getAccessServiceName() {
			return null;
		}

		@Override
		public String getAccessCatalogDescription() {
			return null;
		}

		@Override
		public String getAccessCatalogCategory() {
			return null;
		}

		@Override
		public String getAccessCatalogIconURL() {
			return null;
		}

		@Override
		public Collection<IBadge> getAccessCatalogBadges() {
			return null;
		}

		@Override
		public Collection<String> getAccessObligationIds() {
			return Collections.emptyList();
		}

		@Override
		public String getStatus() {
			return null;
		}

		@Override
		public String getAction() {
			return null;
		}
	}
}
