package com.ibm.isim.rest.beans;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Request body that creates or modifies an entity: {"_attributes": {...}, "justification": "..."}.
 * The attribute map is kept as sent, so an empty map stays empty rather than becoming null.
 */
@Getter @Setter
public class EntityRequestBean {
	/**
	 * Attribute name to value; a value is a JSON scalar or an array of them.
	 */
	private Map<String, Object> _attributes;
	private String justification;

	public EntityRequestBean() {
		super();
	}
}
