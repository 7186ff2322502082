package com.ibm.isim.rest.beans;

/**
 * A localized text with its key and the raw value it stands for, e.g. {"key":
 * "RequestAuditData.Status.PENDING", "text": "Pending", "value": "PENDING"}.
 */
public class LabelAndValueBean extends LabelBean {
	private final String value;

	public LabelAndValueBean(final String key, final String text, final String value) {
		super(key, text);
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
