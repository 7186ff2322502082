// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * The form of an object type (person, account of a service...), as shown to users.
 */
public interface IFormTemplate {

	/**
	 * @return the form as JSON: a com.ibm.json.java.JSONObject (its "page" holds the tabs and
	 *         their form elements)
	 */
	Object getForm();
}
