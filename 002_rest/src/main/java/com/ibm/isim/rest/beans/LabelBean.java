package com.ibm.isim.rest.beans;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A localized text with the key it was looked up by, e.g. {"key": "AA", "text": "Approve"}. The
 * inserts, when given, are the values placed into the text.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LabelBean {
	private String key;
	private String text;
	private Object[] inserts;

	public LabelBean() {
	}

	public LabelBean(final String key, final String text) {
		this(key, text, null);
	}

	public LabelBean(final String key, final String text, final Object[] inserts) {
		this.key = key;
		this.text = text;
		this.inserts = inserts;
	}

	public String getKey() {
		return key;
	}

	public String getText() {
		return text;
	}

	/**
	 * @return the array given to the constructor, or null
	 */
	public Object[] getInserts() {
		return inserts;
	}
}
