// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An access request to validate, as made by
 * <code>IAccessCatalogService.getIAccessPostRequest</code> from what it was given.
 */
public interface IAccessPostRequest {

	/**
	 * @return the request data: "_links" maps the requestee's identifier to the list of access
	 *         identifiers; "_forms" (optional) holds one list per form of single-entry maps
	 *         (attribute to value); "_attributes" (optional) holds extra values such as the
	 *         "service" DN
	 */
	Map<String, Object> getRequestData();

	/**
	 * @return the request type, e.g. "validate" or "validate-full"
	 */
	String getRequestType();

	/**
	 * @return the caller's locales, most preferred first
	 */
	List<Locale> getLocales();
}
