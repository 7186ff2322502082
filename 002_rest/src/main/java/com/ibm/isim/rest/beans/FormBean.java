package com.ibm.isim.rest.beans;

import java.net.URI;

/**
 * A form: its links and, under "template", the form template as the host describes it. The form
 * of a request-for-information work item also carries the work item's id, process name,
 * operation, the container the entity belongs in and the default attribute values; other forms
 * leave these null, so they are not written.
 */
public class FormBean extends EntityBean {
	private Object template;
	private String id;
	private String processName;
	private String operation;
	private URI container;
	private Object defaultAttrValues;

	/**
	 * Create a form without links.
	 */
	public FormBean() {
	}

	/**
	 * @param selfLink
	 *            link to this form, stored under "self"
	 */
	public FormBean(final HALLink selfLink) {
		super(selfLink);
	}

	public Object getTemplate() {
		return template;
	}

	public void setTemplate(final Object template) {
		this.template = template;
	}

	/**
	 * @return the id of the request-for-information, e.g. "CREATE_PERSON"
	 */
	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(final String processName) {
		this.processName = processName;
	}

	/**
	 * @return the operation the form serves, e.g. "add"
	 */
	public String getOperation() {
		return operation;
	}

	public void setOperation(final String operation) {
		this.operation = operation;
	}

	/**
	 * @return the location of the organization container the entity belongs in
	 */
	public URI getContainer() {
		return container;
	}

	public void setContainer(final URI container) {
		this.container = container;
	}

	/**
	 * @return the attribute values the form starts with, attribute name to list of values
	 */
	public Object getDefaultAttrValues() {
		return defaultAttrValues;
	}

	public void setDefaultAttrValues(final Object defaultAttrValues) {
		this.defaultAttrValues = defaultAttrValues;
	}
}
