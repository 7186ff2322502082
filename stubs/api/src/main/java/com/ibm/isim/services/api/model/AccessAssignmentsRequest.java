// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A request to add, modify or delete access assignments of one or more requestees, with the
 * obligations (new account attributes, chosen accounts...) that go with them. 002_rest builds
 * it from the request body and hands it to <code>IAccessCatalogService.submitAccessRequest</code>.
 */
public class AccessAssignmentsRequest {
	private final String justification;
	private final List<AssignmentsRequest> requests;
	private List<Locale> locales;

	/**
	 * @param justification why the change is requested
	 * @param requests one entry per requestee
	 */
	public AccessAssignmentsRequest(String justification, List<AssignmentsRequest> requests) {
		this.justification = justification;
		this.requests = requests;
	}

	/**
	 * @return why the change is requested
	 */
	public String getJustification() {
		return justification;
	}

	/**
	 * @return one entry per requestee
	 */
	public List<AssignmentsRequest> getRequests() {
		return requests;
	}

	/**
	 * @return the caller's locales, most preferred first, for the result messages
	 */
	public List<Locale> getLocales() {
		return locales;
	}

	/**
	 * @param locales the caller's locales, most preferred first
	 */
	public void setLocales(List<Locale> locales) {
		this.locales = locales;
	}

	/**
	 * The changes asked for one requestee.
	 */
	public static class AssignmentsRequest {
		private final Requestee requestee;

		public AssignmentsRequest(Requestee requestee) {
			this.requestee = requestee;
		}

		public Requestee getRequestee() {
			return requestee;
		}
	}

	/**
	 * A requestee and the groups of changes asked for it.
	 */
	public static class Requestee {
		private final String requesteeDN;
		private final List<ActionAssignments> actionAssignments;

		/**
		 * @param requesteeDN the person's DN
		 * @param accessAssignments the groups of changes; each is an {@link ActionAssignments}
		 */
		public Requestee(String requesteeDN, List<? extends AccessAssignments> accessAssignments) {
			this.requesteeDN = requesteeDN;
			this.actionAssignments = new ArrayList<ActionAssignments>();
			for (AccessAssignments assignments : accessAssignments) {
				this.actionAssignments.add((ActionAssignments) assignments);
			}
		}

		public String getRequesteeDN() {
			return requesteeDN;
		}

		public List<ActionAssignments> getActionAssignments() {
			return actionAssignments;
		}
	}

	/**
	 * A group of changes of one requestee; {@link ActionAssignments} is the only kind.
	 */
	public abstract static class AccessAssignments {

		/**
		 * @return the assignments the group changes
		 */
		public abstract List<Assignment> getAssignments();
	}

	/**
	 * Assignments to add, modify or delete together, with obligations that apply to all of them.
	 */
	public static class ActionAssignments extends AccessAssignments {

		/**
		 * What is done to the assignments.
		 */
		public enum Action {
			ADD, MODIFY, DELETE;

			/**
			 * @param action a name, compared ignoring case (e.g. "delete")
			 * @return the action with that name, or null
			 */
			public static Action fromString(String action) {
				for (Action value : values()) {
					if (value.name().equalsIgnoreCase(action)) {
						return value;
					}
				}
				return null;
			}
		}

		private final List<Assignment> assignments;
		private final List<Obligation> obligations;
		private final Action action;

		/**
		 * A group without obligations (as for DELETE).
		 */
		public ActionAssignments(List<Assignment> assignments, Action action) {
			this(assignments, null, action);
		}

		/**
		 * @param obligations obligations for the whole group, or null
		 */
		public ActionAssignments(List<Assignment> assignments, List<Obligation> obligations, Action action) {
			this.assignments = assignments;
			this.obligations = obligations;
			this.action = action;
		}

		@Override
		public List<Assignment> getAssignments() {
			return assignments;
		}

		/**
		 * @return obligations for the whole group, or null
		 */
		public List<Obligation> getObligations() {
			return obligations;
		}

		public Action getAction() {
			return action;
		}
	}

	/**
	 * One assignment: for ADD the access to grant, for MODIFY and DELETE an existing
	 * assignment given by its identifier parts (person DN, access id, then account DN and
	 * request id when present).
	 */
	public static class Assignment {
		private final String accessId;
		private final List<String> identifierList;
		private final List<Obligation> obligations;

		/**
		 * An existing assignment without obligations.
		 */
		public Assignment(List<String> identifierList) {
			this(identifierList, null);
		}

		/**
		 * An existing assignment.
		 *
		 * @param obligations its obligations, or null
		 */
		public Assignment(List<String> identifierList, List<Obligation> obligations) {
			this.identifierList = identifierList;
			this.accessId = identifierList != null && identifierList.size() > 1 ? identifierList.get(1) : null;
			this.obligations = obligations;
		}

		/**
		 * A new assignment of an access.
		 *
		 * @param accessId the access id
		 * @param obligations its obligations, or null
		 */
		public Assignment(String accessId, List<Obligation> obligations) {
			this.identifierList = null;
			this.accessId = accessId;
			this.obligations = obligations;
		}

		/**
		 * @return the access id (for an existing assignment, its second identifier part)
		 */
		public String getAccessId() {
			return accessId;
		}

		/**
		 * @return the identifier parts of an existing assignment, or null for a new one
		 */
		public List<String> getIdentifierList() {
			return identifierList;
		}

		/**
		 * @return its obligations, or null
		 */
		public List<Obligation> getObligations() {
			return obligations;
		}
	}

	/**
	 * What the requester supplies so that an assignment can be made. The host also returns
	 * obligations in <code>IAccessRequestAuditData.getAccessObligations()</code>.
	 */
	public abstract static class Obligation {
		private final String id;
		private final String action;

		protected Obligation(String id, String action) {
			this.id = id;
			this.action = action;
		}

		/**
		 * @return the obligation's id (as a validation reported it), or null
		 */
		public String getId() {
			return id;
		}

		/**
		 * @return the action name, e.g. "CREATE_ACCOUNT" or "SELECT_ACCOUNTS"; null for a reference
		 */
		public String getAction() {
			return action;
		}
	}

	/**
	 * A reference to an obligation given elsewhere in the request.
	 */
	public static class RefObligation extends Obligation {
		private final String ref;

		public RefObligation(String ref) {
			super(null, null);
			this.ref = ref;
		}

		/**
		 * @return the id of the obligation referred to
		 */
		public String getRef() {
			return ref;
		}
	}

	/**
	 * Attribute values of an account to create or change.
	 */
	public static class AccountObligation extends Obligation {

		/**
		 * What is done to the account.
		 */
		public enum Action {
			CREATE_ACCOUNT, MODIFY_ACCOUNT
		}

		private final Map<String, Object> attributes;

		/**
		 * @param attributes attribute name to value(s)
		 */
		public AccountObligation(String id, Map<String, Object> attributes, Action action) {
			super(id, action.name());
			this.attributes = attributes;
		}

		/**
		 * @return attribute name to value(s)
		 */
		public Map<String, Object> get_attributes() {
			return attributes;
		}
	}

	/**
	 * The attributes of an account to create (action CREATE_ACCOUNT).
	 */
	public static class NewAccountObligation extends AccountObligation {
		private IFormTemplate formTemplate;

		public NewAccountObligation(String id, Map<String, Object> attributes) {
			super(id, attributes, Action.CREATE_ACCOUNT);
		}

		/**
		 * @return the account form shown for the obligation, or null (the name's spelling is
		 *         the API's)
		 */
		public IFormTemplate getFormTempate() {
			return formTemplate;
		}

		public void setFormTemplate(IFormTemplate formTemplate) {
			this.formTemplate = formTemplate;
		}
	}

	/**
	 * Existing accounts chosen to give the access (action SELECT_ACCOUNTS).
	 */
	public static class SelectAccountsObligation extends Obligation {
		private final List<String> accountIds;
		private final Map<String, String> accountNames = new HashMap<String, String>();

		/**
		 * @param accountIds DNs of the accounts
		 */
		public SelectAccountsObligation(String id, List<String> accountIds) {
			super(id, "SELECT_ACCOUNTS");
			this.accountIds = accountIds;
		}

		/**
		 * @return DNs of the accounts
		 */
		public List<String> getAccountIds() {
			return accountIds;
		}

		/**
		 * @return the user id of that account, or null if not known
		 */
		public String getAccountName(String accountId) {
			return accountNames.get(accountId);
		}

		public void setAccountName(String accountId, String name) {
			accountNames.put(accountId, name);
		}
	}

	/**
	 * The password to synchronize on new accounts (action SET_SYNCPASSWORD).
	 */
	public static class SetSynchPasswordObligation extends Obligation {
		private final Map<String, Object> attributes;

		/**
		 * @param attributes the password attribute and its value
		 */
		public SetSynchPasswordObligation(String id, Map<String, Object> attributes) {
			super(id, "SET_SYNCPASSWORD");
			this.attributes = attributes;
		}

		public Map<String, Object> get_attributes() {
			return attributes;
		}
	}

	/**
	 * Values of role assignment attributes. Each map has "definedRole" (the role's DN) and the
	 * attribute's key and value entries.
	 */
	public abstract static class RoleAssignmentAttributesObligation extends Obligation {
		private final List<Map<String, String>> assignmentAttributes;

		protected RoleAssignmentAttributesObligation(String id, String action, List<Map<String, String>> assignmentAttributes) {
			super(id, action);
			this.assignmentAttributes = assignmentAttributes;
		}

		public List<Map<String, String>> getAssignmentAttributes() {
			return assignmentAttributes;
		}
	}

	/**
	 * Role assignment attribute values of a new assignment (action DEFINE_ROLE_ASSIGNMENT_ATTRIBUTES).
	 */
	public static class DefineRoleAssignmentAttributesObligation extends RoleAssignmentAttributesObligation {

		public DefineRoleAssignmentAttributesObligation(String id, List<Map<String, String>> assignmentAttributes) {
			super(id, "DEFINE_ROLE_ASSIGNMENT_ATTRIBUTES", assignmentAttributes);
		}
	}

	/**
	 * Changed role assignment attribute values (action MODIFY_ROLE_ASSIGNMENT_ATTRIBUTES).
	 */
	public static class ModifyRoleAssignmentAttributesObligation extends RoleAssignmentAttributesObligation {

		public ModifyRoleAssignmentAttributesObligation(String id, List<Map<String, String>> assignmentAttributes) {
			super(id, "MODIFY_ROLE_ASSIGNMENT_ATTRIBUTES", assignmentAttributes);
		}
	}
}
