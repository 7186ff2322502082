// Stand-in: the host's attributes of an object, made from a store entry.
package com.ibm.isim.host;

import com.ibm.isim.services.api.model.IAttributeValue;
import com.ibm.isim.services.api.model.IAttributeValues;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of an object by lower case name.
 */
public class AttributeValues implements IAttributeValues {

	private final Map<String, IAttributeValue> values = new LinkedHashMap<>();

	/**
	 * @param entry the store entry
	 * @param wanted the attribute names to keep (any case), or null or empty (or "*" among them) for all
	 */
	public AttributeValues(Entry entry, Collection<String> wanted) {
		for (Attribute attribute : entry.getAttributes()) {
			String name = attribute.getBaseName().toLowerCase();
			if (wanted == null || wanted.isEmpty() || wanted.contains("*") || wanted.stream().anyMatch(name::equalsIgnoreCase)) {
				AttributeValue value = values.containsKey(name) ? (AttributeValue) values.get(name) : AttributeValue.of(name);
				for (String text : attribute.getValues()) {
					value.addValue(text);
				}
				values.put(name, value);
			}
		}
	}

	/**
	 * Adds or replaces an attribute.
	 */
	public void put(IAttributeValue value) {
		values.put(value.getName(), value);
	}

	@Override
	public Map<String, IAttributeValue> getValuesMap() {
		return values;
	}

	@Override
	public Iterator<IAttributeValue> iterator() {
		return values.values().iterator();
	}
}
