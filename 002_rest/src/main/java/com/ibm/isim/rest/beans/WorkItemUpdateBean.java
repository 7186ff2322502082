package com.ibm.isim.rest.beans;

import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * Request body that acts on a work item: {"action": {"code": "AA"}, "justification": "...",
 * "userComment": "...", "label": "...", "deferActivity": true, "deferDate": "<epoch ms>",
 * "rfiAttributeValues": {...}}. In a batch each item names itself with
 * "_links": {"self": {"href": "/itim/rest/workitems/<id>"}}, read as HALLinks by the superclass;
 * a user recertification sends "userRecertificationData" instead.
 */
@Getter @Setter
public class WorkItemUpdateBean extends HALBean {
	private WorkItemActionBean action;
	private String justification;
	private String userComment;
	private String label;
	private String deferDate;
	/**
	 * Attribute name to value(s) supplied for a request for information.
	 */
	private Map<String, Object> rfiAttributeValues;
	/**
	 * Untyped JSON ({"rolesToCertify": [...], "accountsToCertify": [...]}), read as maps and lists.
	 */
	private Object userRecertificationData;
	@Getter(AccessLevel.NONE)
	private Boolean deferActivity;

	public WorkItemUpdateBean() {
		super();
	}

	/**
	 * @return null when the body did not say, so only an explicit true defers
	 */
	public Boolean isDeferActivity() {
		return deferActivity;
	}
}
