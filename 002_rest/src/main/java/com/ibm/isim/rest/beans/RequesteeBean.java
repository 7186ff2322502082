package com.ibm.isim.rest.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The person of one batch access request and what to do to their access:
 * {"_links": {"self": {"href": "/itim/rest/people/<id>"}}, "add": {...}, "modify": {...},
 * "delete": {...}}, each action being optional.
 */
public class RequesteeBean {
	private Map<String, HALLink> _links;
	private AssignmentsAddBean add;
	private AssignmentsModifyBean modify;
	private AssignmentsDeleteBean delete;

	public RequesteeBean() {
		super();
	}

	public Map<String, HALLink> get_links() {
		return _links;
	}

	/**
	 * Each link object becomes a HALLink under its relation name.
	 */
	public void set_links(Map<String, Map<String, String>> links) {
		if (links == null) {
			_links = null;
			return;
		}
		_links = new HashMap<String, HALLink>(links.size());
		for (Map.Entry<String, Map<String, String>> link : links.entrySet()) {
			_links.put(link.getKey(), link.getValue() == null ? null : new HALLink(link.getValue()));
		}
	}

	public void setAdd(AssignmentsAddBean add) {
		this.add = add;
	}

	public void setModify(AssignmentsModifyBean modify) {
		this.modify = modify;
	}

	public void setDelete(AssignmentsDeleteBean delete) {
		this.delete = delete;
	}

	/**
	 * @return the actions the body holds, in the order add, modify, delete; empty when none
	 */
	public List<AssignmentsActionBean> getAssignmentActionsBeans() {
		List<AssignmentsActionBean> actions = new ArrayList<AssignmentsActionBean>();
		if (add != null) {
			actions.add(add);
		}
		if (modify != null) {
			actions.add(modify);
		}
		if (delete != null) {
			actions.add(delete);
		}
		return actions;
	}
}
