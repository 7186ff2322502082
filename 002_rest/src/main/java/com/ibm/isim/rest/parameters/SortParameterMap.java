package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.ws.rs.core.Response;

/**
 * A small data structure to hold a map of entries (with SortParameterSpecification values)
 * parsed from a string whose first character is an ordering indicator, followed by
 * comma-separated entries of the form "name:value".
 */
public class SortParameterMap extends SortParameter {

	private static final String DELIMITER = ",";
	
	public static final String SEPARATOR = ":";

	private  Map<String, SortParameterSpecification> sortParameterMapSpecifications;

	public SortParameterMap() {
		super("sort");
		sortParameterMapSpecifications = new HashMap<String, SortParameterSpecification>(0);
	}

	/**
	 * Create a new SortParameterMap, populating it by parsing <code>sortString</code>.
	 * 
	 * @param sortString
	 *            The sort string to parse.
	 * @throws RestException
	 *             if the <code>sortString</code> is in an invalid format.
	 */
	public SortParameterMap(String sortString) throws RestException {		
		super(sortString);

		// A null string leaves an empty map, so toString and the getter never meet a null map.
		if (sortString == null) {
			sortParameterMapSpecifications = new HashMap<String, SortParameterSpecification>(0);
		}
	}

	@Override
	public boolean isSortProfileSpecific() {
		return true;
	}

	
	/**
	 * Return a string representation of the map in the format
	 * "name:value,name:value".
	 * 
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		boolean first = true;
		// Entries come out in HashMap order, not input order.
		for (String key : sortParameterMapSpecifications.keySet()) {
			if (first) {
				first = false;
			} else {
				buff.append(DELIMITER);
			}
			buff.append(key);
			buff.append(SEPARATOR);			
			buff.append(sortParameterMapSpecifications.get(key));	
		}
		return buff.toString();
	}
	
	
	/**
	 * @return A map of the sort specifications.
	 */
	public Map<String, SortParameterSpecification> getSortParameterMapSpecifications() {
		// The live map is returned, not a copy.
		return sortParameterMapSpecifications;
	}
	
	
	@Override
	protected void parseParameter(String sortString) throws RestException {
		// Each parse starts a fresh map, dropping any entries from an earlier parse.
		sortParameterMapSpecifications = new HashMap<String, SortParameterSpecification>();
		
		if (sortString != null) {
			// Trim the string of white space
			sortString = sortString.trim();
			if (sortString.length() == 0) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_SORT_PARAM", sortString);
			}

			// The first character of the string is an ordering indicator, prefixed to each sort value
			String order = sortString.substring(0, 1);
						
			// Create a new string that's the original without the first character
			sortString = sortString.substring(1);
						
		    // StringTokenizer skips empty tokens, so "+a:x,,b:y" yields two entries.
		    StringTokenizer st = new StringTokenizer(sortString, DELIMITER);
		    while (st.hasMoreTokens()) {
		        String sortVal = st.nextToken();
		        addEntry(sortParameterMapSpecifications, sortVal, order);
		    }
		}
		
	}



	private void addEntry(Map<String, SortParameterSpecification> profileMapSpecifications, String entry, String order) throws RestException {
		// An entry without ":" is rejected as a bad request.
		if (entry.indexOf(SEPARATOR) == -1) {
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_SORT_PARAM", entry);
		}
		
		// Tokens split on every ":" and empty parts vanish, so ":x" is silently dropped and
		// "a:x:y" keeps only "x".
		StringTokenizer st = new StringTokenizer(entry, SEPARATOR);

		if (st.hasMoreTokens()) {
			String profileName = st.nextToken();
			// There has to be two parts!
			if (st.hasMoreTokens()) {
				String sortAttribute = st.nextToken();
				
				// The shared order character is prefixed to each value: "+cn:x,sn:y" maps cn to
				// "+x" and sn to "+y". A repeated name keeps the last value.
				SortParameterSpecification spec = new SortParameterSpecification(order.concat(sortAttribute));
				profileMapSpecifications.put(profileName, spec);
			}
		}
		
	}

}
