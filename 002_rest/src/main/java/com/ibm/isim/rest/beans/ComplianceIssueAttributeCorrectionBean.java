package com.ibm.isim.rest.beans;

/**
 * The HAL bean of one attribute change that corrects a compliance issue; its values are in the
 * attributes.
 */
public class ComplianceIssueAttributeCorrectionBean extends EntityBean {
}
