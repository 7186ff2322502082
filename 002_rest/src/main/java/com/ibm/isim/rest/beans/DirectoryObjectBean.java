package com.ibm.isim.rest.beans;

/**
 * A directory entry found by the generic search: its encoded identifier under "_id" and the
 * attributes asked for.
 */
public class DirectoryObjectBean extends EntityBean {
	private String _id;

	public String get_id() {
		return _id;
	}

	public void set_id(final String id) {
		this._id = id;
	}
}
