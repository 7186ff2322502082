package com.ibm.isim.rest.beans;

import java.util.Comparator;

/**
 * A badge shown on an access: its text and display style, e.g. {"designation": "Critical",
 * "style": "red"}. Badges sort by text, then by style; a null text or style sorts first.
 */
public class BadgeBean implements Comparable<BadgeBean> {
	private static final Comparator<BadgeBean> ORDER = Comparator
			.comparing(BadgeBean::getDesignation, Comparator.nullsFirst(Comparator.<String>naturalOrder()))
			.thenComparing(BadgeBean::getStyle, Comparator.nullsFirst(Comparator.<String>naturalOrder()));

	private final String designation;
	private final String style;

	/**
	 * @param designation
	 *            the (localized) text of the badge
	 * @param style
	 *            the display style, e.g. a colour name
	 */
	public BadgeBean(final String designation, final String style) {
		this.designation = designation;
		this.style = style;
	}

	public String getDesignation() {
		return designation;
	}

	public String getStyle() {
		return style;
	}

	@Override
	public int compareTo(final BadgeBean other) {
		return ORDER.compare(this, other);
	}
}
