package com.ibm.isim.rest.beans;

/**
 * A task the user may see: its identifier under "_id", its custom label under "_label", and its
 * category, custom flag and parameters as attributes.
 */
public class TaskBean extends EntityBean {
	private static final String CATEGORY = "category";
	private static final String PARAMETERS = "parameters";
	private static final String IS_CUSTOM = "isCustom";

	private String _id;
	private String _label;

	public String get_id() {
		return _id;
	}

	public void set_id(final String id) {
		this._id = id;
	}

	public String get_label() {
		return _label;
	}

	public void set_label(final String label) {
		this._label = label;
	}

	public void addAttributeValueForCategory(final String category) {
		addAttribute(CATEGORY, category);
	}

	public void addAttributeValueForParameters(final Object parameters) {
		addAttribute(PARAMETERS, parameters);
	}

	/**
	 * Sets the "isCustom" attribute.
	 */
	public void setCustomTask(final boolean custom) {
		addAttribute(IS_CUSTOM, custom);
	}
}
