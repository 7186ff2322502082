// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * The kinds of organization container. Each has the title used as its path segment under
 * /organizationcontainers, the profile name of its entries, the attribute holding an
 * entry's name and the category name given to the search. CONTAINER stands for all kinds
 * at once; the lookups by title and by profile name never return it.
 */
public enum OrgContainerCategory {
	ORGANIZATION("organizations", "Organization", "o", "Organization"),
	ORG_UNIT("organizationunits", "OrganizationalUnit", "ou", "OrganizationalUnit"),
	LOCATION("locations", "Location", "l", "Location"),
	ADMIN_DOMAIN("admindomains", "SecurityDomain", "ou", "SecurityDomain"),
	BP_ORGANIZATION("bporganizations", "BPOrganization", "ou", "BPOrganization"),
	/** All containers; its profile name equals its title ignoring case. */
	CONTAINER("organizationcontainers", "OrganizationContainers", "ou", "OrganizationContainers");

	private final String title;
	private final String profileName;
	private final String nameAttribute;
	private final String searchCategoryName;

	private OrgContainerCategory(String title, String profileName, String nameAttribute, String searchCategoryName) {
		this.title = title;
		this.profileName = profileName;
		this.nameAttribute = nameAttribute;
		this.searchCategoryName = searchCategoryName;
	}

	/**
	 * @return the path segment, e.g. "organizations"
	 */
	public String getOrgContainerCategoryTitle() {
		return title;
	}

	/**
	 * @return the profile name of the entries, e.g. "Organization"
	 */
	public String getOrgContainerCategoryProfileName() {
		return profileName;
	}

	/**
	 * @return the attribute holding an entry's name, e.g. "o"
	 */
	public String getOrgContainerNameAttribute() {
		return nameAttribute;
	}

	/**
	 * @return the value of the search's "category" parameter for this kind
	 */
	public String getOrgContainerSearchCategoryName() {
		return searchCategoryName;
	}

	/**
	 * @return the title, so that the name can stand for the category in paths
	 */
	@Override
	public String toString() {
		return title;
	}

	/**
	 * @param title a path segment, compared ignoring case
	 * @return the kind with that title, or null (never CONTAINER)
	 */
	public static OrgContainerCategory getOrgContainerCategoryForTitle(String title) {
		for (OrgContainerCategory category : values()) {
			if (category != CONTAINER && category.title.equalsIgnoreCase(title)) {
				return category;
			}
		}
		return null;
	}

	/**
	 * @param profileName a container's profile name, compared ignoring case
	 * @return the kind with that profile name, or null (never CONTAINER)
	 */
	public static OrgContainerCategory getOrgContainerCategoryForProfileName(String profileName) {
		for (OrgContainerCategory category : values()) {
			if (category != CONTAINER && category.profileName.equalsIgnoreCase(profileName)) {
				return category;
			}
		}
		return null;
	}
}
