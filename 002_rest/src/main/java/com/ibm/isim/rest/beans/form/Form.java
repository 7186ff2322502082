package com.ibm.isim.rest.beans.form;

import java.util.ArrayList;
import java.util.List;

/**
 * A form of a HAL bean ("_forms"): a list of inputs, {"_inputs": [{"attribute": "cn", "value":
 * "x"}, {"property": "oldPassword", "value": "y"}]}. A response lists the writable attributes; a
 * request carries the values the client sends.
 */
public class Form {
	/**
	 * Starts empty, so a form sent without "_inputs" still iterates.
	 */
	private List<FormInput> _inputs = new ArrayList<FormInput>();

	public Form() {
		super();
	}

	public List<FormInput> get_inputs() {
		return _inputs;
	}

	public void set_inputs(List<FormInput> inputs) {
		_inputs = inputs;
	}

	public void addInput(FormInput input) {
		_inputs.add(input);
	}

	/**
	 * @return the value of the first input, across the forms in order, whose attribute name
	 *         matches ignoring case; null when no form has it
	 */
	public static String readFormAttribute(List<Form> forms, String attribute) {
		return read(forms, attribute, false);
	}

	/**
	 * @return the value of the first input, across the forms in order, whose property name
	 *         matches exactly; null when no form has it
	 */
	public static String readFormProperty(List<Form> forms, String property) {
		return read(forms, property, true);
	}

	/*
	 * A list value gives its first element, so ["secret"] reads as "secret"; an empty list or a
	 * null value reads as null.
	 */
	private static String read(List<Form> forms, String name, boolean property) {
		if (forms == null || name == null) {
			return null;
		}
		for (Form form : forms) {
			if (form == null || form.get_inputs() == null) {
				continue;
			}
			for (FormInput input : form.get_inputs()) {
				if (input == null) {
					continue;
				}
				boolean match = property ? name.equals(input.getProperty()) : name.equalsIgnoreCase(input.getAttribute());
				if (match) {
					Object value = input.getValue();
					if (value instanceof List<?>) {
						List<?> values = (List<?>) value;
						value = values.isEmpty() ? null : values.get(0);
					}
					return value == null ? null : value.toString();
				}
			}
		}
		return null;
	}
}
