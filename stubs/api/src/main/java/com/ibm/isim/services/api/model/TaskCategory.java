// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * The applications tasks belong to. Each one's name in paths and links is its lower case
 * value, e.g. /tasks/me/servicecenter.
 */
public enum TaskCategory {
	CONSOLE("console"),
	SELFSERVICE("selfservice"),
	SERVICECENTER("servicecenter");

	private final String value;

	private TaskCategory(String value) {
		this.value = value;
	}

	/**
	 * @return the category's name, e.g. "servicecenter"
	 */
	@Override
	public String toString() {
		return value;
	}

	/**
	 * @param value a category name, compared ignoring case
	 * @return the category with that name, or null
	 */
	public static TaskCategory getTaskCategory(String value) {
		for (TaskCategory category : values()) {
			if (category.value.equalsIgnoreCase(value)) {
				return category;
			}
		}
		return null;
	}
}
