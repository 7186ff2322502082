/*
 * Service entity bean: extends EntityBean with a status-details HAL link, stored under the
 * STATUS_DETAILS_LINK name through the inherited addLink.
 */
package com.ibm.isim.rest.beans;

public class ServiceBean extends EntityBean {
	
	public static final String STATUS_DETAILS_LINK  = "statusDetails";
	
	public ServiceBean() {
		super();
	}

	public ServiceBean(HALLink link) {
		super(link);
	}
	
	public void addStatusDetails(HALLink link) {
		addLink(STATUS_DETAILS_LINK, link);
	}
}
