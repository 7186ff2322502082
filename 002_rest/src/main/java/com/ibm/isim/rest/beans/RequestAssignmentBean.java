/*
 * Carries a request assignment as a HAL resource: the subject entity and its list of obligations,
 * on top of what ExtendedHALBean contributes. The XmlType propOrder puts subject before
 * obligations whenever the bean is marshalled.
 */
package com.ibm.isim.rest.beans;

import java.util.List;

import javax.xml.bind.annotation.XmlType;

/**
 * Class that represents the HAL bean for a request assignment.
 */
@XmlType(propOrder = { "subject", "obligations" })
public class RequestAssignmentBean extends ExtendedHALBean {

	private EntityBean subject;

	private List<ObligationBean> obligations;

	public RequestAssignmentBean() {
		super();
	}

	public EntityBean getSubject() {
		return subject;
	}

	public List<ObligationBean> getObligations() {
		return obligations;
	}

	public void setSubject(EntityBean subject) {
		this.subject = subject;
	}

	public void setObligations(List<ObligationBean> obligations) {
		this.obligations = obligations;
	}

}
