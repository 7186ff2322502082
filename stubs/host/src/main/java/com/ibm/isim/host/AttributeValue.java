// Stand-in: the host's attribute value: 001_isim's BasicAttributeValue, seen through the API's IAttributeValue.
package com.ibm.isim.host;

import com.ibm.isim.common.BasicAttributeValue;
import com.ibm.isim.services.api.model.IAttributeValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * One attribute and its values.
 */
public class AttributeValue extends BasicAttributeValue implements IAttributeValue {

	private static final long serialVersionUID = 1L;

	public AttributeValue(String name, Collection<Object> values) {
		super(name, values);
	}

	/**
	 * @return an attribute with the given text values
	 */
	public static AttributeValue of(String name, String... values) {
		return new AttributeValue(name, new ArrayList<Object>(Arrays.asList(values)));
	}
}
