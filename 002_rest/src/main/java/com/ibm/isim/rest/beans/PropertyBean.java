package com.ibm.isim.rest.beans;

/**
 * A named UI setting, written as {"name": ..., "value": true|false}.
 */
public class PropertyBean {
	private final String name;
	private final boolean value;

	public PropertyBean(final String name, final boolean value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public boolean getValue() {
		return value;
	}
}
