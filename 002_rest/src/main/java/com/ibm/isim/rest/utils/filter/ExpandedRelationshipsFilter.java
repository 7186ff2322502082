package com.ibm.isim.rest.utils.filter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The ExpandedRelationshipsFilter acts as a container for a set of relationships. Relationship entries
 * are strings that have the form <relationship-name>.<attribute-name>. The class provides methods to
 * determine whether or not a relationship is contained within the set, and to generate IncludedAttributesFilter
 * objects for nested relationships.
 */
public class ExpandedRelationshipsFilter {

	private Map<String, Set<String>> expansionMap;
	private final static String DELIMITER = ",";
	private final static String SEPARATOR = ".";
	
	public ExpandedRelationshipsFilter() {
		expansionMap = new HashMap<String, Set<String>>();
	}
	
	public ExpandedRelationshipsFilter(String expansion) {
		expansionMap = new HashMap<String, Set<String>>();
		
		if (expansion != null) {
			expansionMap = toAttributeMap(expansion);
		}
	}
	
	private Map<String, Set<String>> toAttributeMap(String expansion) {
		
		Map<String, Set<String>> attrMap = new HashMap<String, Set<String>>();
		
		if (expansion != null) {
		
			// Empty entries between commas are skipped by the tokenizer.
			StringTokenizer tokenizer = new StringTokenizer(expansion, DELIMITER);
			while (tokenizer.hasMoreTokens()) {
				String entry = tokenizer.nextToken();
				addEntry(attrMap, entry);
			}
		}
		
		return attrMap;
	}
	
	/**
	 * Only the first two dot-separated tokens count. "manager.cn" adds cn under manager and
	 * "a.b.c" ignores c. An entry without an attribute, such as "owner" or ".cn", is dropped, so
	 * that relationship is not expanded. Tokens are not trimmed.
	 */
	private void addEntry(Map<String, Set<String>> attrMap, String entry) {
		
		StringTokenizer tokenizer = new StringTokenizer(entry, SEPARATOR);
		if (tokenizer.hasMoreTokens()) {
			String relationship = tokenizer.nextToken();
			if (tokenizer.hasMoreTokens()) {
				String attr = tokenizer.nextToken();
				Set<String> attrs = attrMap.get(relationship);
				if (attrs == null) {
					attrs = new HashSet<String>();
					attrMap.put(relationship, attrs);
				}
				attrs.add(attr);
			}
		}
	}
	
	public boolean isExpanded(String relationship) {
		return expansionMap.containsKey(relationship);
	}
	
	/**
	 * An expanded relationship returns the set held in the map itself; any other name gets a new
	 * empty set.
	 */
	private Set<String> getExpansion(String relationshipName) {	
		Set<String> attrs = null;
		if (isExpanded(relationshipName)) {
			attrs = expansionMap.get(relationshipName);
		} else {
			attrs = new HashSet<String>();
		}
		return attrs;
	}
	
	public IncludedAttributesFilter getIncludedAttributes(String relationshipName) {
		return new IncludedAttributesFilter(getExpansion(relationshipName));
	}
}
