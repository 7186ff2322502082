package com.ibm.isim.rest.beans;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.net.URI;
import java.util.Map;
import java.util.Objects;

/**
 * A HAL link: written as {"href": ..., "title": ...}. The title is left out when null and
 * "templated" is written only when true.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class HALLink {
	private URI href;
	private String title;
	private boolean templated;

	/**
	 * Create a link with no target yet.
	 */
	public HALLink() {
	}

	/**
	 * @param href
	 *            the target of the link
	 */
	public HALLink(final URI href) {
		this.href = href;
	}

	/**
	 * @param href
	 *            the target of the link
	 * @param title
	 *            a human readable name of the target
	 */
	public HALLink(final URI href, final String title) {
		this.href = href;
		this.title = title;
	}

	/**
	 * Builds a link from its JSON form, e.g. {"href": "/itim/rest/people/x", "title": "Pat"}.
	 * 
	 * @param link
	 *            the link's members; "href" may be a string or a URI, "templated" a boolean or
	 *            its text
	 * @throws IllegalArgumentException
	 *             when the href is not a valid URI
	 */
	public HALLink(final Map<String, ?> link) {
		Object value = link.get("href");
		if (value instanceof URI) {
			this.href = (URI) value;
		} else if (value != null) {
			this.href = URI.create(value.toString());
		}
		value = link.get("title");
		if (value != null) {
			this.title = value.toString();
		}
		value = link.get("templated");
		if (value != null) {
			this.templated = Boolean.parseBoolean(value.toString());
		}
	}

	public URI getHref() {
		return href;
	}

	public void setHref(final URI href) {
		this.href = href;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	public boolean isTemplated() {
		return templated;
	}

	public void setTemplated(final boolean templated) {
		this.templated = templated;
	}

	/**
	 * Links with the same href, title and templated flag are equal, so a set holds each link once.
	 */
	@Override
	public boolean equals(final Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof HALLink)) {
			return false;
		}
		HALLink link = (HALLink) other;
		return templated == link.templated && Objects.equals(href, link.href) && Objects.equals(title, link.title);
	}

	@Override
	public int hashCode() {
		return Objects.hash(href, title, templated);
	}
}
