// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * The kinds of person the people endpoints list; each narrows the person search through its
 * "category" parameter.
 */
public enum PersonCategory {
	/** People (profile "Person"). */
	PERSON("Person"),
	/** Business partner people (profile "BPPerson"). */
	BPPERSON("BPPerson");

	private final String categoryName;

	private PersonCategory(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * @return the value of the search's "category" parameter, e.g. "Person"
	 */
	public String getCategoryName() {
		return categoryName;
	}
}
