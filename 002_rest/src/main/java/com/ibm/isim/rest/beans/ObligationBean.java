package com.ibm.isim.rest.beans;

import java.util.List;
import java.util.Map;

/**
 * An obligation of an access request: what must be done (the action) and its data. One that only
 * refers to an obligation listed elsewhere carries just "$ref", e.g. {"$ref": "obligation1"}.
 */
public class ObligationBean extends ExtendedHALBean {
	private String $ref;
	private String id;
	private String action;
	private List<Map<String, String>> _assignmentAttributes;

	public ObligationBean() {
	}

	/**
	 * @return the id of the obligation this one refers to, or null when it is not a reference
	 */
	public String get$ref() {
		return $ref;
	}

	public void set$ref(final String ref) {
		this.$ref = ref;
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * @return the action, e.g. CREATE_ACCOUNT or SELECT_ACCOUNTS
	 */
	public String getAction() {
		return action;
	}

	public void setAction(final String action) {
		this.action = action;
	}

	/**
	 * @return the role assignment attributes, one map per attribute (e.g. with "definedRole"), as
	 *         sent; callers may change the maps in place
	 */
	public List<Map<String, String>> get_assignmentAttributes() {
		return _assignmentAttributes;
	}

	public void set_assignmentAttributes(final List<Map<String, String>> assignmentAttributes) {
		this._assignmentAttributes = assignmentAttributes;
	}
}
