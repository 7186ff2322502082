// Stand-in: the host's work item service: approving, rejecting, deferring, answering requests for information, recertifying.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IWorkItemService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IRequestAuditDataActivity;
import com.ibm.isim.services.api.model.IUserRecertificationDetails;
import com.ibm.isim.services.api.model.IUserRecertificationImpactDetails;
import com.ibm.isim.services.api.model.IWorkItemRequest;
import com.ibm.isim.services.api.model.IWorkItemResult;
import com.ibm.isim.services.api.model.RecertificationTodoImpactTarget;
import com.ibm.isim.services.api.model.RecertificationTodoTarget;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.core.Response;

/**
 * IWorkItemService on the signed-in user's pending work items. "AA" approves (an approval ends
 * APPROVED, another kind SUCCESS) and runs the activity's change; "AR" rejects and fails the
 * request; deferring moves the due date.
 */
public class WorkItems implements IWorkItemService {

	@Override
	public IWorkItemRequest getWorkItemRequest(Map<String, String> input, Locale locale) throws ApplicationFailureException {
		try {
			return new Action(input);
		} catch (NumberFormatException | ParseException e) {
			throw new ApplicationFailureException(e, Response.Status.BAD_REQUEST.getStatusCode(), "com.ibm.isim.rest.data.INVALID_DATA_FOR",
					IWorkItemRequest.FIELD.WORKITEM_ID);
		}
	}

	@Override
	public List<IWorkItemRequest> getWorkItemRequests(List<Map<String, String>> inputs, Locale locale) throws ApplicationFailureException {
		List<IWorkItemRequest> requests = new ArrayList<>();
		for (Map<String, String> input : inputs) {
			requests.add(getWorkItemRequest(input, locale));
		}
		return requests;
	}

	@Override
	public boolean isRFIRequest(long workItemId) throws ConnectionException, ApplicationFailureException {
		return workItem(workItemId).getType() == IRequestAuditDataActivity.Type.RFI;
	}

	/**
	 * @throws ApplicationFailureException (404) when the signed-in user has no such pending work item
	 */
	private static Workflow.Activity workItem(long workItemId) throws ConnectionException, ApplicationFailureException {
		try {
			return Activities.workItem(workItemId);
		} catch (SearchFailureException e) {
			throw new ApplicationFailureException(e, Response.Status.NOT_FOUND.getStatusCode(), "com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
		}
	}

	@Override
	public IWorkItemResult handle(IWorkItemRequest request) throws ConnectionException {
		Action action = (Action) request;
		try {
			Workflow.Activity activity = workItem(action.id);
			synchronized (Workflow.class) {
				if (!activity.pending()) {
					throw new ApplicationFailureException(null, Response.Status.NOT_FOUND.getStatusCode(),
							"com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
				}
				if (action.deferTo != null) {
					activity.due = action.deferTo;
					activity.comments = action.comment;
				} else if ("AA".equals(action.code)) {
					Workflow.run(activity, activity.getType() == IRequestAuditDataActivity.Type.APPROVAL ? "APPROVED" : "SUCCESS", action.comment);
				} else if ("AR".equals(action.code)) {
					Workflow.refuse(activity, "REJECTED", action.comment);
				} else {
					throw new ApplicationFailureException(null, Response.Status.BAD_REQUEST.getStatusCode(), "com.ibm.isim.rest.data.INVALID_DATA_FOR",
							"action");
				}
			}
			return result(action.id, null, null);
		} catch (ApplicationFailureException e) {
			return result(action.id, e, null);
		}
	}

	/**
	 * Writes the values given for the attributes asked for into the requestee, and completes the
	 * work item.
	 */
	@Override
	public IWorkItemResult handleRFIRequest(IWorkItemRequest request, Map<String, Object> rfiAttributeValues) throws ConnectionException {
		Action action = (Action) request;
		try {
			Workflow.Activity activity = workItem(action.id);
			List<Modification> changes = new ArrayList<>();
			for (Map.Entry<String, Object> value : rfiAttributeValues == null ? List.<Map.Entry<String, Object>>of() : rfiAttributeValues.entrySet()) {
				String name = value.getKey().startsWith("data.") ? value.getKey().substring(5) : value.getKey();
				if (activity.rfiAttributes.stream().anyMatch(name::equalsIgnoreCase)) {
					List<String> texts = new ArrayList<>();
					for (Object text : value.getValue() instanceof Collection ? (Collection<?>) value.getValue() : List.of(value.getValue())) {
						texts.add(String.valueOf(text));
					}
					changes.add(new Modification(ModificationType.REPLACE, name, texts.toArray(new String[0])));
				}
			}
			if (changes.isEmpty()) {
				throw new ApplicationFailureException(null, Response.Status.BAD_REQUEST.getStatusCode(), "com.ibm.isim.rest.data.MISSING_DATA_FOR",
						"rfiAttributeValues");
			}
			synchronized (Workflow.class) {
				if (!activity.pending()) {
					throw new ApplicationFailureException(null, Response.Status.NOT_FOUND.getStatusCode(),
							"com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
				}
				String requestee = activity.request.audit.requesteeDn;
				activity.change = () -> Store.get().modify(requestee, changes);
				Workflow.run(activity, "SUCCESS", action.comment);
			}
			return result(action.id, null, null);
		} catch (ApplicationFailureException e) {
			return result(action.id, e, null);
		}
	}

	@Override
	public List<IWorkItemResult> handle(List<IWorkItemRequest> requests, Locale locale) throws ConnectionException {
		List<IWorkItemResult> results = new ArrayList<>();
		for (IWorkItemRequest request : requests) {
			results.add(handle(request));
		}
		return results;
	}

	/**
	 * Each role or account decided false is removed, explicitly; what depends on it, implicitly.
	 */
	@Override
	public IWorkItemResult checkRecertificationImpact(long workItemId, IUserRecertificationDetails details, Locale locale)
			throws ConnectionException {
		List<RecertificationTodoImpactTarget> roles = impact(details.getRolesToRecertify());
		List<RecertificationTodoImpactTarget> accounts = impact(details.getAccountsToRecertify());
		return result(workItemId, null, new IUserRecertificationImpactDetails() {
			@Override
			public List<RecertificationTodoImpactTarget> getRolesImpactTarget() {
				return roles;
			}

			@Override
			public List<RecertificationTodoImpactTarget> getAccountsImpactTarget() {
				return accounts;
			}
		});
	}

	private static List<RecertificationTodoImpactTarget> impact(List<RecertificationTodoTarget> targets) {
		List<RecertificationTodoImpactTarget> impacts = new ArrayList<>();
		for (RecertificationTodoTarget target : targets == null ? List.<RecertificationTodoTarget>of() : targets) {
			if (Boolean.FALSE.equals(target.getDecision())) {
				RecertificationTodoImpactTarget impact = impactOf(target, "explicit", "");
				for (RecertificationTodoTarget dependent : target.getDependentRecertificationTodoTargets()) {
					impact.getDependentRecertificationTodoTargets().add(impactOf(dependent, "implicit", target.getName()));
				}
				impacts.add(impact);
			}
		}
		return impacts;
	}

	private static RecertificationTodoImpactTarget impactOf(RecertificationTodoTarget target, String type, String by) {
		RecertificationTodoImpactTarget impact = new RecertificationTodoImpactTarget(target.getName(), target.getDescription(), target.getDn());
		impact.setOwnershipType(target.getOwnershipType());
		impact.setImpactType(type);
		impact.setImpactedBy(by);
		return impact;
	}

	/**
	 * Completes the recertification: each role decided false leaves the requestee's roles, each
	 * account decided false is removed from the store.
	 */
	@Override
	public IWorkItemResult recertify(long workItemId, IUserRecertificationDetails details, Locale locale) throws ConnectionException {
		try {
			Workflow.Activity activity = workItem(workItemId);
			String requestee = activity.request.audit.requesteeDn;
			synchronized (Workflow.class) {
				activity.change = () -> {
					for (RecertificationTodoTarget role : details.getRolesToRecertify()) {
						if (Boolean.FALSE.equals(role.getDecision())) {
							Store.get().modify(requestee, new Modification(ModificationType.DELETE, "erroles", role.getDn()));
						}
					}
					for (RecertificationTodoTarget account : details.getAccountsToRecertify()) {
						if (Boolean.FALSE.equals(account.getDecision())) {
							Store.get().delete(account.getDn());
						}
					}
				};
				Workflow.run(activity, "APPROVED", details.getComment());
			}
			return result(workItemId, null, null);
		} catch (ApplicationFailureException e) {
			return result(workItemId, e, null);
		}
	}

	private static IWorkItemResult result(long workItemId, Exception exception, Object result) {
		return new IWorkItemResult() {
			@Override
			public long getWorkitemId() {
				return workItemId;
			}

			@Override
			public Exception getException() {
				return exception;
			}

			@Override
			public Object getResult() {
				return result;
			}
		};
	}

	/**
	 * An action on a work item, as given.
	 */
	private static final class Action implements IWorkItemRequest {

		final long id;
		final String code;
		final String comment;
		final java.util.Date deferTo;

		Action(Map<String, String> input) throws ParseException {
			this.id = Long.parseLong(input.get(FIELD.WORKITEM_ID));
			this.code = input.get(FIELD.ACTION_CODE);
			this.comment = input.get(FIELD.USERCOMMENT);
			this.deferTo = "true".equals(input.get(FIELD.DEFERACTIVITY))
					? new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(input.get(FIELD.DEFERDATE)) : null;
		}

		@Override
		public long getWorkitemId() {
			return id;
		}
	}
}
