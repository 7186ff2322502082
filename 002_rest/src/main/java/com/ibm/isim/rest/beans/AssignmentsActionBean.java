package com.ibm.isim.rest.beans;

import com.ibm.isim.services.api.model.AccessAssignmentsRequest;

import java.util.List;
import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

/**
 * One action of a requestee's batch access request: the assignments it acts on, each with its own
 * obligations, and obligations for the whole action:
 * {"assignments": [{"_links": {...}, "obligations": [...]}], "obligations": [...]}.
 * Subclasses read the links that their action needs.
 */
@Getter @Setter
public abstract class AssignmentsActionBean {

	/**
	 * The actions a batch request can hold for one requestee.
	 */
	public enum Action {
		ADD, DELETE, MODIFY
	}

	private List<AssignmentBean> assignments;
	private List<ObligationBean> obligations;

	protected AssignmentsActionBean() {
		super();
	}

	/**
	 * @return this action's assignments as the access service takes them
	 */
	public abstract AccessAssignmentsRequest.ActionAssignments getRequestedAssignments();

	public abstract Action getAction();

	/**
	 * @return the access service's action for the given one, by its lower-case name ("add",
	 *         "delete", "modify")
	 */
	public static AccessAssignmentsRequest.ActionAssignments.Action getAssignmentAction(Action action) {
		return AccessAssignmentsRequest.ActionAssignments.Action.fromString(action.name().toLowerCase(Locale.ROOT));
	}
}
