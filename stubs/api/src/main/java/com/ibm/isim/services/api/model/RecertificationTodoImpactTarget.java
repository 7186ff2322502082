// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A role, account or dependent access a recertification would affect. A plain JSON bean:
 * {"name", "description", "dn", "ownershipType", "impactType", "impactedBy",
 * "dependentRecertificationTodoTargets"}.
 */
public class RecertificationTodoImpactTarget {

	private String name;
	private String description;
	private String dn;
	private String ownershipType = "";
	private String impactType = "";
	private String impactedBy = "";
	private List<RecertificationTodoImpactTarget> dependentRecertificationTodoTargets = new ArrayList<RecertificationTodoImpactTarget>();

	/**
	 * Makes an empty target.
	 */
	public RecertificationTodoImpactTarget() {
	}

	/**
	 * Makes a target without ownership type, impact or dependents.
	 */
	public RecertificationTodoImpactTarget(String name, String description, String dn) {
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

	/** @return "explicit" (removed by its own decision), "implicit" (removed with another), or empty */
	public String getImpactType() {
		return impactType;
	}

	/** Sets the impact type. */
	public void setImpactType(String impactType) {
		this.impactType = impactType;
	}

	/** @return for an implicit impact, the name of the target that causes it, else empty */
	public String getImpactedBy() {
		return impactedBy;
	}

	/** Sets what causes the impact. */
	public void setImpactedBy(String impactedBy) {
		this.impactedBy = impactedBy;
	}

	/** @return the targets that depend on this one */
	public List<RecertificationTodoImpactTarget> getDependentRecertificationTodoTargets() {
		return dependentRecertificationTodoTargets;
	}

	/** Sets the dependent targets. */
	public void setDependentRecertificationTodoTargets(List<RecertificationTodoImpactTarget> dependentRecertificationTodoTargets) {
		this.dependentRecertificationTodoTargets = dependentRecertificationTodoTargets;
	}
}
