package com.ibm.isim.rest.beans;

/**
 * The status of a service, written as {"_attributes": {"status": ...}}.
 */
public class ServiceStatusDetailBean extends EntityBean {
	private static final String STATUS = "status";

	/**
	 * Sets the "status" attribute.
	 */
	public void addAttributeValueForStatus(final Object status) {
		addAttribute(STATUS, status);
	}
}
