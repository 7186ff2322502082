package com.ibm.isim.rest.beans;

import lombok.Getter;
import lombok.Setter;

/**
 * The action taken on a work item, e.g. {"code": "AA"} to approve or {"code": "AR"} to reject.
 */
@Getter @Setter
public class WorkItemActionBean {
	private String code;

	public WorkItemActionBean() {
		super();
	}
}
