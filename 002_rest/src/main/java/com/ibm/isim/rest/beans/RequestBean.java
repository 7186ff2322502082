package com.ibm.isim.rest.beans;

/**
 * One requested access of an audited request: a link to its requestee and, under "assignment",
 * the access with its status, action and obligation references.
 */
public class RequestBean extends EntityBean {
	private AssignmentBean assignment;

	public AssignmentBean getAssignment() {
		return assignment;
	}

	public void setAssignment(final AssignmentBean assignment) {
		this.assignment = assignment;
	}
}
