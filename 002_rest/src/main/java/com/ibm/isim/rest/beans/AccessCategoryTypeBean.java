package com.ibm.isim.rest.beans;

/**
 * The HAL bean of an access category; its key is the "name" attribute.
 */
public class AccessCategoryTypeBean extends EntityBean {
	private static final String NAME = "name";

	/**
	 * @param selfLink
	 *            link to this category, stored under "self"
	 */
	public AccessCategoryTypeBean(final HALLink selfLink) {
		super(selfLink);
	}

	/**
	 * Sets the "name" attribute to the category's key.
	 */
	public void addAttributeValueForCategory(final String category) {
		addAttribute(NAME, category);
	}
}
