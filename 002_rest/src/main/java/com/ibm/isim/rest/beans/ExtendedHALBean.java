package com.ibm.isim.rest.beans;

import com.ibm.isim.rest.beans.form.Form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A HAL resource that also carries plain values under "_attributes" and, in request bodies, the
 * form input under "_forms".
 */
public class ExtendedHALBean extends HALBean {
	// Both stay null until set or first added to, so an empty bean writes neither member.
	private Map<String, Object> _attributes;
	private List<Form> _forms;

	/**
	 * Create a bean without links.
	 */
	public ExtendedHALBean() {
	}

	/**
	 * @param selfLink
	 *            link to this resource, stored under "self"
	 */
	public ExtendedHALBean(final HALLink selfLink) {
		super(selfLink);
	}

	/**
	 * @return the attribute values by name; null when the bean has none
	 */
	public Map<String, Object> get_attributes() {
		return _attributes;
	}

	/**
	 * Replaces the attributes; the map is kept as given.
	 */
	public void set_attributes(final Map<String, Object> attributes) {
		this._attributes = attributes;
	}

	/**
	 * Sets one attribute, replacing any value already under that name. A null value is kept and
	 * written as null.
	 */
	public void addAttribute(final String name, final Object value) {
		if (this._attributes == null) {
			this._attributes = new LinkedHashMap<String, Object>();
		}
		this._attributes.put(name, value);
	}

	/**
	 * @return the forms of a request body; null when none were sent
	 */
	public List<Form> get_forms() {
		return _forms;
	}

	public void set_forms(final List<Form> forms) {
		this._forms = forms;
	}

	/**
	 * Adds a form after those already held.
	 */
	public void addForm(final Form form) {
		if (this._forms == null) {
			this._forms = new ArrayList<Form>();
		}
		this._forms.add(form);
	}
}
