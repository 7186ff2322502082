package com.ibm.isim.util.complexattribute;

import com.ibm.isim.common.BasicAttributeValue;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * This is the internal representation of a ComplexAttribute. In particular,
 * this is the representation of the attribute values.
 * 
 */
public class ComplexAttributeValue implements Serializable {
	/**
	 * Changing this breaks deserialization of instances serialized earlier.
	 */
	private static final long serialVersionUID = 7837286683523955414L;
	private String id = null;
	private String name = null;
	private List<BasicAttributeValue> subAttributes = null;

	/**
	 * Default constructor
	 */
	public ComplexAttributeValue() {
	}

	/**
	 * Constructor that initializes the instance with the given data. The
	 * sub attributes are copied into a new list.
	 */
	public ComplexAttributeValue(String id, List<BasicAttributeValue> subAttributes) {
		this.id = id;
		if (subAttributes != null) {
			// Copies the caller's list, whereas setSubAttributes keeps the caller's list itself,
			// so later changes to that list show through.
			this.subAttributes = new Vector<BasicAttributeValue>();
			for (BasicAttributeValue av : subAttributes) {
				this.subAttributes.add(av);
			}
		}
	}

	/**
	 * Return the unique id of this complex attribute value instance.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Set the unique id for this complex attribute value instance.
	 * 
	 * @param idValue
	 */
	public void setId(String idValue) {
		this.id = idValue;
	}

	/**
	 * Get the name of this complex value.
	 * 
	 * @return Name of single-valued attribute.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of the single-valued attribute.
	 * 
	 * @param attrName
	 *            Name of the single-valued attribute.
	 */
	public void setName(String attrName) {
		name = attrName;
	}

	/**
	 * Get the list of sub-attributes associated with this instance.
	 */
	public List<BasicAttributeValue> getSubAttributes() {
		return subAttributes;
	}

	/**
	 * Replace the current set of subattributes with this new list.
	 * 
	 * @param attrs
	 */
	public void setSubAttributes(List<BasicAttributeValue> attrs) {
		subAttributes = attrs;
	}

	/**
	 * Get the instance of the sub attribute whose name matches the name given
	 * as a parameter.
	 * 
	 * @param attrName
	 *            Name of the sub attribute to look for.
	 * 
	 * @return BasicAttributeValue instance or null if none matches.
	 */
	public BasicAttributeValue getSubAttribute(String attrName) {
		if (subAttributes != null) {
			for (BasicAttributeValue av : subAttributes) {
				// Matching ignores case, so "Mail" finds a sub attribute named "mail".
				if (av.getName().equalsIgnoreCase(attrName)) {
					return av;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Set the sub attribute of this ComplexAttributeValue that matches by name
	 * to the values of the BasicAttributeValue parameter. If no sub attribute
	 * matches, the parameter is appended to the end of the list.
	 * 
	 * @param attr
	 */
	public void setSubAttribute(BasicAttributeValue attr) {
		// Creates the list on first use, since the default constructor or a null list leaves it
		// null.
		if (subAttributes == null) {
			subAttributes = new Vector<BasicAttributeValue>();
		}

		boolean isAttributeModified = false;
		String oldAttributeName;
		
		String newAttributeName = attr.getName();
		for (BasicAttributeValue av : subAttributes) {
			oldAttributeName = av.getName();
			// Matching here is case-sensitive, unlike getSubAttribute, so a name differing only in
			// case is appended as a second entry instead of replacing the first.
			if (newAttributeName.equals(oldAttributeName)) {
				// The stored instance is kept and only its values are replaced; the attr object
				// itself is never added when a name matches.
				av.setValue(attr.getValues());

				isAttributeModified = true;
				break;
			}
		}
		if (!isAttributeModified) {
			subAttributes.add(attr);
		}
	}

}
