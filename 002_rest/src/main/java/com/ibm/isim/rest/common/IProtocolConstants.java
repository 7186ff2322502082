/*
 * Holds protocol string constants: JSON attribute keys, several tagged after a semicolon as
 * x-property, x-link or x-embedded, plus a versioned vendor media type.
 */
package com.ibm.isim.rest.common;

public interface IProtocolConstants {
	public final static String PROFILE_ATTRIBUTE = "profile;x-property";
	public final static String CONTAINER_ENTITY = "container;x-link";
	public final static String SEARCH_ORG = "searchEntireOrg;x-property";
	public final static String SEARCH_DN = "distinguishedName;x-property";
	public final static String CATEGORY_TREE_SCOPE = "treeScope;x-property";
	public final static String ACCESS = "access";
	public final static String REQUESTEE = "requestee";

	/**
	 * These keys carry no semicolon tag.
	 */
	public final static String JSON_AVAILABLE_PERSON_UID = "availablePersonUid";
	public final static String JSON_AVAILABLE_ACCOUNT_UID = "availableAccountUid";

	/**
	 * Vendor media type for version 1 of the JSON format, following the application/vnd...+json
	 * pattern.
	 */
	public static final String CUSTOM_MIME_TYPE_VERSION1 = "application/vnd.ibm.isim-v1+json";

	// serialized properties
	public static final String EMBEDDED_SERVICE_DESCRIPTION = "erservice-description;x-embedded";
	public static final String EMBEDDED_SERVICE_NAME = "erservice-erservicename;x-embedded";
}
