// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.json.java;

import java.util.HashMap;

/**
 * A JSON object: member name to value (String, Number, Boolean, null, JSONObject, a List of
 * values). JSON writers write it as an object, as any Map.
 */
public class JSONObject extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
