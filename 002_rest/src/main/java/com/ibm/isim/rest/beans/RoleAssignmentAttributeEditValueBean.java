package com.ibm.isim.rest.beans;

/**
 * One edited value of a role assignment attribute, held by a role assignment attribute
 * obligation. Nothing reads its content yet.
 */
public class RoleAssignmentAttributeEditValueBean {

	public RoleAssignmentAttributeEditValueBean() {
		super();
	}
}
