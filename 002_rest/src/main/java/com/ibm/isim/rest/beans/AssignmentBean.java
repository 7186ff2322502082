/*
 * Carries one access assignment: the access entity and its optional obligations, plus HAL links
 * inherited from ExtendedHALBean that the add and delete beans read to find identifiers.
 */
package com.ibm.isim.rest.beans;

import java.util.List;

import javax.xml.bind.annotation.XmlType;

/**
 * Serialized output lists access first, then obligations.
 */
@XmlType(propOrder={"access", "obligations"})
public class AssignmentBean extends ExtendedHALBean {

    private EntityBean access;
    private List<ObligationBean> obligations;

    public AssignmentBean() {
    }

    public EntityBean getAccess() {
        return this.access;
    }

    public List<ObligationBean> getObligations() {
        return this.obligations;
    }

    public void setAccess(EntityBean value) {
        this.access = value;
    }

    public void setObligations(List<ObligationBean> value) {
        this.obligations = value;
    }

}
