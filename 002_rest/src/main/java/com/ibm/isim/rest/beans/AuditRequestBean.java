package com.ibm.isim.rest.beans;

import java.util.List;

/**
 * The HAL bean of a request as the audit records it: besides its links and attributes, one entry
 * per requested access under "requests", the obligations those entries refer to under
 * "obligations", the request's messages and its activities.
 */
public class AuditRequestBean extends EntityBean {
	private List<RequestBean> requests;
	private List<ObligationBean> obligations;
	private List<MessageBean> messages;
	private List<EntityBean> activities;

	/**
	 * @param selfLink
	 *            link to this request, stored under "self"
	 */
	public AuditRequestBean(final HALLink selfLink) {
		super(selfLink);
	}

	public List<RequestBean> getRequests() {
		return requests;
	}

	public void setRequests(final List<RequestBean> requests) {
		this.requests = requests;
	}

	/**
	 * @return the obligations in full; the entries of "requests" refer to them by id
	 */
	public List<ObligationBean> getObligations() {
		return obligations;
	}

	public void setObligations(final List<ObligationBean> obligations) {
		this.obligations = obligations;
	}

	public List<MessageBean> getMessages() {
		return messages;
	}

	public void setMessages(final List<MessageBean> messages) {
		this.messages = messages;
	}

	public List<EntityBean> getActivities() {
		return activities;
	}

	public void setActivities(final List<EntityBean> activities) {
		this.activities = activities;
	}
}
