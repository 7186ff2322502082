/*
 * Entity bean that reads its label from the generic attribute map.
 */
package com.ibm.isim.rest.beans;

public class AttributeSchemaBean extends EntityBean{
	
	public static String NAME = "name";
	public static String LABEL = "label";
	
	public String getAttributeLabel()
	{
		return (String)this.get_attributes().get(LABEL);
	}
}
