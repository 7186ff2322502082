package com.ibm.isim.rest.beans;

/**
 * The HAL bean of an action still pending on an access assignment.
 */
public class PendingActionBean extends EntityBean {
}
