package com.ibm.isim.rest.beans;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The HAL bean of one entity (a person, an account, a service...): its links, embedded entities
 * and attributes.
 */
public class EntityBean extends ExtendedHALBean {

	/**
	 * Create an entity without links.
	 */
	public EntityBean() {
	}

	/**
	 * @param selfLink
	 *            link to this entity, stored under "self"
	 */
	public EntityBean(final HALLink selfLink) {
		super(selfLink);
	}

	/**
	 * @param uri
	 *            location of this entity; becomes the "self" link, without a title
	 */
	public EntityBean(final URI uri) {
		super(new HALLink(uri));
	}

	/**
	 * Sets an attribute to a copy of the collection, written as a JSON list in the collection's
	 * iteration order.
	 */
	public void addCollectionAttribute(final String name, final Collection<?> values) {
		addAttribute(name, new ArrayList<Object>(values));
	}
}
