// Stand-in: the host's object identifier: a DN, a number or a plain text.
package com.ibm.isim.host;

import com.ibm.isim.services.api.model.IObjectIdentifier;

/**
 * An identifier, equal to another when their texts are equal.
 *
 * @param <T> the kind of object identified
 */
public final class Identifier<T> implements IObjectIdentifier<T> {

	private final String text;

	/**
	 * @param text the DN, number or text; null gives ""
	 */
	public Identifier(String text) {
		this.text = text == null ? "" : text;
	}

	@Override
	public String toString() {
		return text;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Identifier && ((Identifier<?>) other).text.equals(text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}
}
