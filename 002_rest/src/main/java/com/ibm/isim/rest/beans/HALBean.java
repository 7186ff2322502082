package com.ibm.isim.rest.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.isim.rest.common.RestException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

/**
 * A HAL resource: its links under "_links" and the resources it embeds under "_embedded". A link
 * relation holds a {@link HALLink}, or a list of them when several share the name. Members left
 * null are not written, and unknown members of a request body are ignored.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class HALBean implements IRestBean {
	/**
	 * The relation of the link to the resource itself.
	 */
	private static final String SELF = "self";

	// Both maps stay null until the first entry, so an empty bean writes neither member.
	private Map<String, Object> _links;
	private Map<String, Object> _embedded;

	/**
	 * Create a bean without links.
	 */
	public HALBean() {
	}

	/**
	 * @param selfLink
	 *            link to this resource, stored under "self"
	 */
	public HALBean(final HALLink selfLink) {
		addLink(SELF, selfLink);
	}

	/**
	 * @return the links by relation name; each value is a HALLink or a list of them. Null when the
	 *         bean has none.
	 */
	public Map<String, Object> get_links() {
		return _links;
	}

	/**
	 * Replaces the links. Values in their JSON form (a map with "href", or a list of such maps) are
	 * turned into HALLinks; HALLinks are kept. Null input leaves the bean without links; empty input
	 * leaves it with none, so a missing relation is then told by name.
	 * 
	 * @throws RestException
	 *             400 when a value is neither a link nor a list of links
	 */
	public void set_links(final Map<String, Object> links) {
		if (links == null) {
			this._links = null;
			return;
		}
		this._links = new LinkedHashMap<String, Object>(links.size());
		for (Map.Entry<String, Object> entry : links.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Collection<?>) {
				List<HALLink> list = new ArrayList<HALLink>();
				for (Object element : (Collection<?>) value) {
					list.add(toLink(element));
				}
				this._links.put(entry.getKey(), list);
			} else {
				this._links.put(entry.getKey(), toLink(value));
			}
		}
	}

	/**
	 * Adds a link, replacing any link already under that relation.
	 */
	public void addLink(final String relation, final HALLink link) {
		if (this._links == null) {
			this._links = new LinkedHashMap<String, Object>();
		}
		this._links.put(relation, link);
	}

	/**
	 * Adds several links under one relation; they are written as a JSON list, even when empty.
	 * Replaces any link already under that relation.
	 */
	public void addLink(final String relation, final Collection<HALLink> links) {
		if (this._links == null) {
			this._links = new LinkedHashMap<String, Object>();
		}
		this._links.put(relation, new ArrayList<HALLink>(links));
	}

	/**
	 * @return the embedded resources by name; null when the bean has none
	 */
	public Map<String, Object> get_embedded() {
		return _embedded;
	}

	/**
	 * Replaces the embedded resources; the map is kept as given.
	 */
	public void set_embedded(final Map<String, Object> embedded) {
		this._embedded = embedded;
	}

	/**
	 * Embeds a resource (a bean, or a collection of them) under a name. Embedding again under the
	 * same name keeps both: the entry becomes a list of everything embedded there.
	 */
	public void addEmbedded(final String name, final Object resource) {
		if (this._embedded == null) {
			this._embedded = new LinkedHashMap<String, Object>();
		}
		Object previous = this._embedded.get(name);
		if (previous == null) {
			this._embedded.put(name, resource);
		} else {
			List<Object> all = new ArrayList<Object>();
			if (previous instanceof Collection<?>) {
				all.addAll((Collection<?>) previous);
			} else {
				all.add(previous);
			}
			if (resource instanceof Collection<?>) {
				all.addAll((Collection<?>) resource);
			} else {
				all.add(resource);
			}
			this._embedded.put(name, all);
		}
	}

	/**
	 * @throws RestException
	 *             400 when the value is not a link in its JSON form
	 */
	@SuppressWarnings("unchecked")
	private static HALLink toLink(final Object value) {
		if (value instanceof HALLink) {
			return (HALLink) value;
		}
		if (value instanceof Map<?, ?>) {
			try {
				return new HALLink((Map<String, ?>) value);
			} catch (IllegalArgumentException e) {
				// fall through: the href is not a URI
			}
		}
		throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "_links");
	}
}
