// Stand-in: the host's model object made from a store entry (its DN, name and attributes), shared by the model classes.
package com.ibm.isim.host;

import com.ibm.isim.services.api.model.IAttributeValues;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.unboundid.ldap.sdk.Entry;

import java.util.Collection;

/**
 * An object made from a store entry: its id is the entry's DN, its name the value of one
 * attribute, its attributes those asked for.
 *
 * @param <T> the model type
 */
public abstract class StoreObject<T> {

	/** The store entry. */
	protected final Entry entry;

	/** The attributes asked for. */
	protected final AttributeValues attributes;

	private final String nameAttribute;

	/**
	 * @param entry the store entry
	 * @param attributes the attribute names asked for, null for all
	 * @param nameAttribute the attribute holding the name, null where the type has none (or finds it otherwise)
	 */
	protected StoreObject(Entry entry, Collection<String> attributes, String nameAttribute) {
		this.entry = entry;
		this.attributes = new AttributeValues(entry, attributes);
		this.nameAttribute = nameAttribute;
	}

	/**
	 * @return the entry's DN
	 */
	public IObjectIdentifier<T> getId() {
		return new Identifier<>(entry.getDN());
	}

	/**
	 * @return the value of the name attribute, or null
	 */
	public String getName() {
		return nameAttribute == null ? null : entry.getAttributeValue(nameAttribute);
	}

	/**
	 * @return the attributes asked for
	 */
	public IAttributeValues getAttributes() {
		return attributes;
	}
}
