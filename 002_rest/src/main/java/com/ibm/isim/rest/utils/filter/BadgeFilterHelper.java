package com.ibm.isim.rest.utils.filter;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

public class BadgeFilterHelper {

	/** Returns the keys of the custom labels bundle whose values match
	 * the search filter provided.
	 */
	public static Set<String> search(String searchFilter, Locale locale) {
		
		Map<String, String> bundle = getBundleMap("CustomLabels", locale);
		
		return searchForKeys(bundle, searchFilter);
	}
	
	public static final String BADGE_PROPERTIES_FILE = "CustomLabels";
	public static final String BADGE_PROPERTIES_NAME = "CustomLabels.properties";
	
	/** Builds and returns a hashmap of all resource bundle key/value pairs
	 * for a particular bundle/locale combination. Returns null if bundle
	 * cannot be found.
	 */
	public static Map<String, String> getBundleMap(String bundleName, Locale locale) {
		
		// Load the properties file as a hash map of strings to strings
		Map<String, String> bundleMap = new HashMap<String, String>();
		
		ResourceBundle bundle = null;

		try {
			bundle = ResourceBundle.getBundle(bundleName, locale);
		} catch (MissingResourceException e) {
			return null;
		}
		
		Enumeration<String> keys = bundle.getKeys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			String val = bundle.getString(key);
			
			bundleMap.put(key, val);
		}
		
		return bundleMap;
	}
	
	/** Searches a string to string map for any entries that match the search
	 * filter provided. Returns a set of matching entries.
	 */
	private static Set<String> searchForKeys(Map<String, String> bundleMap, String searchFilter) {
	
		Set<String> result = new HashSet<String>();
		final String WILDCARD = "*";
		final String ESCAPED_WILDCARD = "\\2a";
		
		// Split takes a regex, so the asterisk is escaped. Trailing empty segments are dropped, so
		// "ab*cd" gives [ab, cd], "*ab" gives ["", ab] and "ab*" gives [ab]; an empty filter
		// leaves one empty segment that matches every value.
		String[] filterSegments = searchFilter.split("\\" + WILDCARD);
		int numSegs = filterSegments.length;
		
		// A missing bundle gives null here and yields an empty result.
		if (bundleMap != null) {
			
			// Special case when the '*' character is passed on it's own,
			// just return the entire set of keys in the properties file
			if (searchFilter.equals(WILDCARD)) {
				result = bundleMap.keySet();
			} else {
				// Iterate over each key in map, looking for the search filter pattern in 
				// key's corresponding value record
				Set<String> keys = bundleMap.keySet();
				for (String key : keys) {
					
					// Indicates whether a matching segment was found in the value
					// of a key/value pair
					boolean match = true;
					
					int startIndex = -1;
					String val = bundleMap.get(key);
					
					for (int i = 0; i < numSegs; i++) {
						
						// Correct the segment if the '*' character is encoded
						if (filterSegments[i].contains(ESCAPED_WILDCARD)) {
							// Decoded only after splitting, so an encoded asterisk is matched
							// literally rather than acting as a wildcard.
							filterSegments[i] = filterSegments[i].replace(ESCAPED_WILDCARD, WILDCARD);
						}
						
						// Try to find a match for the current segment
						int newStartIndex = val.toLowerCase().indexOf(filterSegments[i].toLowerCase(), startIndex + 1);
						
						if (newStartIndex == -1) {
							// indicates that there was no match found
							match = false;
							break;
						} else {
							// Last index consumed by the current segment
							startIndex = newStartIndex + filterSegments[i].length() - 1;
						}
					}
					
					// Add the key if a match was found for all search filter
					// segments provided
					if (match) {
						result.add(key);
					}
				}
			}
		}
		
		return result;
	}
}
