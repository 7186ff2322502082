// Stand-in: the host's access requests: validating and submitting access assignments, and the compliance of account attributes with the separation of duty rules.
package com.ibm.isim.host;

import com.ibm.isim.resources.api.ResourceBundleEnum;
import com.ibm.isim.services.api.IAccessCatalogService;
import com.ibm.isim.services.api.IObjectFactory;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.model.AccessAssignmentsRequest;
import com.ibm.isim.services.api.model.IAccessAssignment;
import com.ibm.isim.services.api.model.IAccessCatalogItem;
import com.ibm.isim.services.api.model.IAccessPostRequest;
import com.ibm.isim.services.api.model.IAccessPostResult;
import com.ibm.isim.services.api.model.IAccessRequestObligation;
import com.ibm.isim.services.api.model.IAccount;
import com.ibm.isim.services.api.model.IAccountAttribute;
import com.ibm.isim.services.api.model.IAccountAttributeValue;
import com.ibm.isim.services.api.model.IAccountAttributes;
import com.ibm.isim.services.api.model.IAttributeValue;
import com.ibm.isim.services.api.model.IComplianceIssueAttributeCorrection;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.model.IRequest;
import com.ibm.isim.services.api.model.IService;
import com.ibm.isim.services.api.model.RequestType;
import com.ibm.isim.services.api.model.validation.IAccessRequestValidationResult;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A requested access is refused when it is unknown, already held, or in conflict with an access
 * held or requested with it. A submission without refusals becomes one request: it waits for the
 * approval of the first added access's approver (see {@link Access#approver()}), or runs at once
 * when there is none to ask. An account attribute value naming a group of the service does not
 * comply when that group conflicts with an access its owner holds or another group named.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class AccessRequests implements IAccessCatalogService, IObjectFactory {

	@Override
	public IAccessPostRequest getIAccessPostRequest(Map<String, Object> requestMap, String requestType, List<Locale> locales) {
		return new IAccessPostRequest() {
			@Override
			public Map<String, Object> getRequestData() {
				return requestMap;
			}

			@Override
			public String getRequestType() {
				return requestType;
			}

			@Override
			public List<Locale> getLocales() {
				return locales;
			}
		};
	}

	/**
	 * Checks each requested access; an error check only (not validate-full) reports the refusals
	 * alone.
	 */
	@Override
	public IAccessPostResult validateAccessRequest(IAccessPostRequest request) throws ApplicationFailureException {
		Locale locale = locale(request.getLocales());
		List<Result> results = new ArrayList<>();
		try {
			Map<IObjectIdentifier, List<IObjectIdentifier>> links = (Map) request.getRequestData().get("_links");
			for (Map.Entry<IObjectIdentifier, List<IObjectIdentifier>> requestee : links.entrySet()) {
				String person = requestee.getKey().toString();
				List<Access> requested = new ArrayList<>();
				for (IObjectIdentifier id : requestee.getValue()) {
					requested.add(Access.find(id.toString()));
				}
				for (int i = 0; i < requested.size(); i++) {
					results.add(checkAdd(person, requestee.getValue().get(i).toString(), requested.get(i), requested, locale));
				}
			}
		} catch (LDAPException e) {
			throw new ApplicationFailureException(e.getMessage(), e);
		}
		if (!RequestType.VALIDATE_FULL.toString().equals(request.getRequestType())) {
			results.removeIf(result -> result.status == IAccessRequestValidationResult.AccessRequestStatusCode.SUCCESS);
		}
		return new PostResult(null, results, request.getLocales());
	}

	@Override
	public IAccessPostResult submitAccessRequest(AccessAssignmentsRequest request) throws ApplicationFailureException {
		Locale locale = locale(request.getLocales());
		List<Result> results = new ArrayList<>();
		String requestId = null;
		try {
			for (AccessAssignmentsRequest.AssignmentsRequest one : request.getRequests()) {
				String person = one.getRequestee().getRequesteeDN();
				List<Access> adds = new ArrayList<>();
				List<Access> deletes = new ArrayList<>();
				List<Result> checked = new ArrayList<>();
				for (AccessAssignmentsRequest.ActionAssignments group : one.getRequestee().getActionAssignments()) {
					for (AccessAssignmentsRequest.Assignment assignment : group.getAssignments()) {
						if (group.getAction() != AccessAssignmentsRequest.ActionAssignments.Action.MODIFY) {
							(group.getAction() == AccessAssignmentsRequest.ActionAssignments.Action.ADD ? adds : deletes)
									.add(Access.find(assignment.getAccessId()));
						}
					}
				}
				for (AccessAssignmentsRequest.ActionAssignments group : one.getRequestee().getActionAssignments()) {
					for (AccessAssignmentsRequest.Assignment assignment : group.getAssignments()) {
						checked.add(check(person, assignment.getAccessId(), group.getAction(), adds, locale));
					}
				}
				results.addAll(checked);
				if (!checked.isEmpty() && checked.stream().noneMatch(result -> result.status == IAccessRequestValidationResult.AccessRequestStatusCode.ERROR)) {
					Workflow.Request submitted = (Workflow.Request) submit(person, adds, deletes, request.getJustification());
					submitted.audit.accesses.addAll(adds);
					submitted.audit.accesses.addAll(deletes);
					requestId = submitted.getRequestId();
				}
			}
		} catch (LDAPException e) {
			throw new ApplicationFailureException(e.getMessage(), e);
		}
		return new PostResult(requestId, results, request.getLocales());
	}

	private static IRequest submit(String person, List<Access> adds, List<Access> deletes, String justification) throws LDAPException {
		Workflow.Change change = () -> {
			for (Access access : adds) {
				Store.get().modify(person, new Modification(ModificationType.ADD, access.holder(), access.entry().getDN()));
			}
			for (Access access : deletes) {
				Store.get().modify(person, new Modification(ModificationType.DELETE, access.holder(), access.entry().getDN()));
			}
		};
		String action = deletes.isEmpty() ? "ADD" : adds.isEmpty() ? "DELETE" : "MODIFY";
		String subject = (adds.isEmpty() ? deletes : adds).get(0).entry().getDN();
		for (Access access : adds) {
			String approver = access.approver();
			if (approver != null) {
				return Workflow.await(action, person, subject, justification, approver, change);
			}
		}
		return Workflow.apply(action, person, subject, justification, change);
	}

	private static Result check(String person, String id, AccessAssignmentsRequest.ActionAssignments.Action action, List<Access> adds,
			Locale locale) throws LDAPException {
		Access access = Access.find(id);
		if (action == AccessAssignmentsRequest.ActionAssignments.Action.ADD || access == null) {
			return checkAdd(person, id, access, adds, locale);
		}
		if (action == AccessAssignmentsRequest.ActionAssignments.Action.MODIFY) {
			return new Result(access, null, locale, "com.ibm.itim.access.NOT_MODIFIABLE", access.getName());
		}
		boolean held = Access.held(person).stream().anyMatch(one -> one.entry().getDN().equals(access.entry().getDN()));
		return held ? new Result(access, new AccessSearch.Assignment(person, access), locale, null)
				: new Result(access, null, locale, "com.ibm.itim.access.NOT_ASSIGNED", access.getName(), name(person));
	}

	private static Result checkAdd(String person, String id, Access access, List<Access> requested, Locale locale) throws LDAPException {
		if (access == null) {
			return new Result(null, null, locale, "com.ibm.itim.access.NOT_FOUND", id);
		}
		List<Access> held = Access.held(person);
		for (Access one : held) {
			if (one.entry().getDN().equals(access.entry().getDN())) {
				return new Result(access, null, locale, "com.ibm.itim.access.ALREADY_ASSIGNED", access.getName(), name(person));
			}
		}
		held.addAll(requested);
		for (Access other : held) {
			if (other != null && Access.conflict(access, other)) {
				return new Result(access, null, locale, "com.ibm.itim.access.CONFLICT", access.getName(), other.getName());
			}
		}
		return new Result(access, null, locale, null);
	}

	private static String name(String person) throws LDAPException {
		Entry entry = Store.get().getEntry(person, "cn");
		return entry == null ? person : entry.getAttributeValue("cn");
	}

	private static Locale locale(List<Locale> locales) {
		return locales == null || locales.isEmpty() ? Locale.getDefault() : locales.get(0);
	}

	@Override
	public IAccountAttributes getIAccountAttributes(IObjectIdentifier<IPerson> ownerId, IObjectIdentifier<IService> serviceId,
			Map<String, Object> attributes) {
		return new IAccountAttributes() {
			@Override
			public IObjectIdentifier<IPerson> getOwnerId() {
				return ownerId;
			}

			@Override
			public IObjectIdentifier<IService> getServiceId() {
				return serviceId;
			}

			@Override
			public Map<String, Object> getAttributes() {
				return attributes;
			}
		};
	}

	/**
	 * Checks the first attribute whose values name a group of the service (or else the first
	 * attribute); the values suggested are the service's groups free of conflicts with the
	 * owner's accesses.
	 */
	@Override
	public IAccountAttribute checkAccountAttributeCompliance(IAccountAttributes accountAttributes) throws ApplicationFailureException {
		Map<String, Object> attributes = accountAttributes.getAttributes();
		if (attributes.isEmpty()) {
			throw new ApplicationFailureException(null, 400, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "_forms");
		}
		try {
			String owner = accountAttributes.getOwnerId().toString();
			List<Access> groups = groups(accountAttributes.getServiceId().toString());
			String name = attributes.keySet().iterator().next();
			for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
				if (!named(groups, texts(attribute.getValue())).isEmpty()) {
					name = attribute.getKey();
					break;
				}
			}
			List<String> values = texts(attributes.get(name));
			List<String> wrong = conflicting(owner, groups, values);
			List<String> suggested = new ArrayList<>();
			for (Access group : groups) {
				if (conflicting(owner, groups, Collections.singletonList(group.entry().getAttributeValue("ergroupname"))).isEmpty()) {
					suggested.add(group.entry().getAttributeValue("ergroupname"));
				}
			}
			AttributeValue value = new AttributeValue(name, new ArrayList<>(values));
			IAccountAttributeValue checked = new IAccountAttributeValue() {
				@Override
				public IAttributeValue getAttributeValue() {
					return value;
				}

				@Override
				public boolean isCompliance() {
					return wrong.isEmpty();
				}

				@Override
				public boolean mustCorrect() {
					return !wrong.isEmpty();
				}

				@Override
				public Collection<String> getSuggestedValues() {
					return suggested;
				}
			};
			return new IAccountAttribute() {
				@Override
				public IObjectIdentifier<IPerson> getOwnerId() {
					return accountAttributes.getOwnerId();
				}

				@Override
				public IObjectIdentifier<IService> getServiceId() {
					return accountAttributes.getServiceId();
				}

				@Override
				public IAccountAttributeValue getAttributeValue() {
					return checked;
				}
			};
		} catch (LDAPException e) {
			throw new ApplicationFailureException(e.getMessage(), e);
		}
	}

	/**
	 * @return for each attribute with values that do not comply, the values that do
	 */
	@Override
	public List<IComplianceIssueAttributeCorrection> checkAccountAttributeCompliance(IAccount account) throws ApplicationFailureException {
		List<IComplianceIssueAttributeCorrection> corrections = new ArrayList<>();
		try {
			List<Access> groups = groups(account.getServiceId().toString());
			for (IAttributeValue attribute : account.getAttributes()) {
				List<String> values = texts(attribute.getValues());
				List<String> wrong = conflicting(account.getOwner().toString(), groups, values);
				if (!wrong.isEmpty()) {
					List<String> kept = new ArrayList<>(values);
					kept.removeAll(wrong);
					corrections.add(new IComplianceIssueAttributeCorrection() {
						@Override
						public String getName() {
							return attribute.getName();
						}

						@Override
						public String getLabel() {
							return attribute.getName();
						}

						@Override
						public String getOldValues() {
							return String.join(",", values);
						}

						@Override
						public String getNewValues() {
							return String.join(",", kept);
						}
					});
				}
			}
		} catch (LDAPException e) {
			throw new ApplicationFailureException(e.getMessage(), e);
		}
		return corrections;
	}

	/**
	 * @return the setting access.compliance.autoCheck
	 */
	@Override
	public boolean isAutoNonComplianceChecked() {
		return new ConfigurationService().getValue("access.compliance.autoCheck", false);
	}

	/**
	 * @return the group accesses right below the service
	 */
	private static List<Access> groups(String serviceDn) throws LDAPException {
		List<Access> groups = new ArrayList<>();
		for (Entry entry : Store.get().search(serviceDn, SearchScope.ONE, Filter.createANDFilter(
				Filter.createEqualityFilter("objectClass", "erGroupItem"), Filter.createEqualityFilter("objectClass", "erAccessItem")))
				.getSearchEntries()) {
			groups.add(new Access(entry));
		}
		return groups;
	}

	/**
	 * @return the groups named (by ergroupname) among the values
	 */
	private static List<Access> named(List<Access> groups, List<String> values) {
		List<Access> named = new ArrayList<>();
		for (Access group : groups) {
			if (values.stream().anyMatch(group.entry().getAttributeValue("ergroupname")::equalsIgnoreCase)) {
				named.add(group);
			}
		}
		return named;
	}

	/**
	 * @return the values naming a group that conflicts with an access of the owner or another group named
	 */
	private static List<String> conflicting(String owner, List<Access> groups, List<String> values) throws LDAPException {
		List<Access> named = named(groups, values);
		List<Access> others = Access.held(owner);
		others.addAll(named);
		List<String> wrong = new ArrayList<>();
		for (Access group : named) {
			for (Access other : others) {
				if (Access.conflict(group, other)) {
					wrong.add(group.entry().getAttributeValue("ergroupname"));
					break;
				}
			}
		}
		return wrong;
	}

	/**
	 * @return a value given as a text or a collection, as texts
	 */
	private static List<String> texts(Object value) {
		List<String> texts = new ArrayList<>();
		for (Object one : value instanceof Collection ? (Collection<Object>) value : Collections.singletonList(value)) {
			if (one != null) {
				texts.add(one.toString());
			}
		}
		return texts;
	}

	/**
	 * The outcome of one requested access.
	 */
	private static final class Result implements IAccessRequestValidationResult {

		final AccessRequestStatusCode status;
		private final Access access;
		private final IAccessAssignment assignment;
		private final String key;
		private final Object[] inserts;
		private final String text;

		/**
		 * @param key the message of a refusal, or null when accepted
		 */
		Result(Access access, IAccessAssignment assignment, Locale locale, String key, Object... inserts) {
			this.status = key == null ? AccessRequestStatusCode.SUCCESS : AccessRequestStatusCode.ERROR;
			this.access = access;
			this.assignment = assignment;
			this.key = key;
			this.inserts = key == null ? null : inserts;
			this.text = key == null ? null : new TextService().getMessage(ResourceBundleEnum.REST_TMS, key, inserts).getText(locale);
		}

		@Override
		public AccessRequestStatusCode getStatus() {
			return status;
		}

		@Override
		public Collection<IAccessCatalogItem> getTargets() {
			return access == null ? null : Collections.singletonList(access);
		}

		@Override
		public IAccessAssignment getAccessAssignment() {
			return assignment;
		}

		@Override
		public String getMessage() {
			return text;
		}

		@Override
		public String getMessageKey() {
			return key;
		}

		@Override
		public Object[] getMsgParams() {
			return inserts;
		}

		@Override
		public Collection<IAccessRequestObligation> getObligations() {
			return null;
		}
	}

	/**
	 * The outcome of a validation or submission: SUBMITTED when a request was started, else
	 * ERROR when an access was refused, else SUCCESS.
	 */
	private static final class PostResult implements IAccessPostResult {

		private final String requestId;
		private final List<IAccessRequestValidationResult> results;
		private final List<Locale> locales;

		PostResult(String requestId, List<Result> results, List<Locale> locales) {
			this.requestId = requestId;
			this.results = new ArrayList<>(results);
			this.locales = locales;
		}

		@Override
		public String getWorkflowId() {
			return requestId;
		}

		@Override
		public String getOverallStatus() {
			return (requestId != null ? Status.SUBMITTED
					: results.stream().anyMatch(result -> result.getStatus() == IAccessRequestValidationResult.AccessRequestStatusCode.ERROR)
							? Status.ERROR : Status.SUCCESS).name();
		}

		@Override
		public Collection<IAccessRequestValidationResult> getResults() {
			return results;
		}

		@Override
		public List<Locale> getLocales() {
			return locales;
		}
	}
}
