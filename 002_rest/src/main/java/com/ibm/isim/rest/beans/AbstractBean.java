package com.ibm.isim.rest.beans;

import java.net.URI;

/**
 * A super-class for all ISIM REST resources
 *
 */
public abstract class AbstractBean {
	/**
	 * Set only by the constructor, so it stays fixed for the bean's lifetime.
	 */
	private URI uri;

	/**
	 * @param uri
	 *            Location of useful information about this object
	 */
	protected AbstractBean(final URI uri) {
		this.uri = uri;
	}

	/**
	 * @return the location of useful information about this object
	 */
	public URI getUri() {
		return uri;
	}
}
