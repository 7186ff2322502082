package com.ibm.isim.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

/**
 * A single access assignment to an entity.
 *
 */
@XmlType(propOrder = { "_links", "_embedded", "_attributes", "permissions", "pendingActions" })
public class AccessAssignmentBean extends EntityBean {
	// Both lists stay null until set or first added to, so getters may return null.
	private List<PermissionBean> permissions;
	private List<PendingActionBean> pendingActions;

	/**
	 * Create a default access assignment.
	 */
	public AccessAssignmentBean() {
		// Nothing to do
	}

	/**
	 * @param selfLink
	 *            HAL link describing this bean
	 */
	public AccessAssignmentBean(final HALLink selfLink) {
		super(selfLink);
	}

	/**
	 * @return a list of access permissions that are affected by this
	 *         assignment.
	 */
	public List<PermissionBean> getPermissions() {
		return permissions;
	}

	/**
	 * Assigns new access permissions to this access.
	 *
	 * @param permissions
	 *            The new set of permissions
	 */
	public void setPermissions(final List<PermissionBean> permissions) {
		// Keeps the caller's list itself, so later addPermission calls also change that list.
		this.permissions = permissions;
	}

	/**
	 * Adds a access permission to this assignment.
	 *
	 * @param permission
	 *            The new access permission
	 */
	public void addPermission(final PermissionBean permission) {
		// Created lazily so an unused list stays null rather than empty.
		if (this.permissions == null) {
			this.permissions = new ArrayList<>();
		}

		this.permissions.add(permission);
	}

	/**
	 * @return a list of pending actions for this access request
	 */
	public List<PendingActionBean> getPendingActions() {
		return pendingActions;
	}

	/**
	 * Assigns a set of pending actions to an access request
	 *
	 * @param pendingActions
	 *            The new set of pending actions
	 */
	public void setPendingActions(final List<PendingActionBean> pendingActions) {
		// Keeps the caller's list itself, so later addPendingActions calls also change that list.
		this.pendingActions = pendingActions;
	}

	/**
	 * Adds a new pending action to an access request
	 *
	 * @param pendingAction
	 *            The new pending action
	 */
	public void addPendingActions(final PendingActionBean pendingAction) {
		// Created lazily so an unused list stays null rather than empty.
		if (this.pendingActions == null) {
			this.pendingActions = new ArrayList<>();
		}

		this.pendingActions.add(pendingAction);
	}
}
