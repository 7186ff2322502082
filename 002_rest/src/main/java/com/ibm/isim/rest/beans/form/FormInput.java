package com.ibm.isim.rest.beans.form;

/**
 * One input of a form. It names either an attribute of the entity or a property of the request
 * (such as "oldPassword"), and carries a value: a JSON scalar or an array of them.
 */
public class FormInput {
	/**
	 * 0 for a single value, 2 for a reference to another entity.
	 */
	private int type;
	private String attribute;
	private String property;
	private Object value;

	public FormInput() {
		super();
	}

	/**
	 * An input for the given attribute, without a value.
	 */
	public FormInput(int type, String attribute) {
		this.type = type;
		this.attribute = attribute;
	}

	public int getType() {
		return type;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
