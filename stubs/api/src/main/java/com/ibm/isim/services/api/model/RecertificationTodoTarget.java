// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A role, account or dependent access to recertify, with the decision taken on it. A plain
 * JSON bean: clients send and receive it as
 * {"name", "description", "dn", "ownershipType", "decision", "dependentRecertificationTodoTargets"}.
 */
public class RecertificationTodoTarget {

	private String name;
	private String description;
	private String dn;
	private String ownershipType = "";
	private Boolean decision;
	private List<RecertificationTodoTarget> dependentRecertificationTodoTargets = new ArrayList<RecertificationTodoTarget>();

	/**
	 * Makes an empty target (for JSON reading).
	 */
	public RecertificationTodoTarget() {
	}

	/**
	 * Makes a target without decision, ownership type or dependents.
	 */
	public RecertificationTodoTarget(String name, String description, String dn) {
		this.name = name;
		this.description = description;
		this.dn = dn;
	}

	/** @return the role's, account's or access's name */
	public String getName() {
		return name;
	}

	/** Sets the name. */
	public void setName(String name) {
		this.name = name;
	}

	/** @return the description, may be empty */
	public String getDescription() {
		return description;
	}

	/** Sets the description. */
	public void setDescription(String description) {
		this.description = description;
	}

	/** @return the DN of the role, account or access */
	public String getDn() {
		return dn;
	}

	/** Sets the DN. */
	public void setDn(String dn) {
		this.dn = dn;
	}

	/** @return an account's ownership type (e.g. "Individual"), empty for others */
	public String getOwnershipType() {
		return ownershipType;
	}

	/** Sets the ownership type. */
	public void setOwnershipType(String ownershipType) {
		this.ownershipType = ownershipType;
	}

	/** @return true to keep (certify), false to remove, null when not decided */
	public Boolean getDecision() {
		return decision;
	}

	/** Sets the decision. */
	public void setDecision(Boolean decision) {
		this.decision = decision;
	}

	/** @return the targets that depend on this one (e.g. an account's group accesses) */
	public List<RecertificationTodoTarget> getDependentRecertificationTodoTargets() {
		return dependentRecertificationTodoTargets;
	}

	/** Sets the dependent targets. */
	public void setDependentRecertificationTodoTargets(List<RecertificationTodoTarget> dependentRecertificationTodoTargets) {
		this.dependentRecertificationTodoTargets = dependentRecertificationTodoTargets;
	}
}
