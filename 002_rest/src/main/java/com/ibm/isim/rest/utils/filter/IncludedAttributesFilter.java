package com.ibm.isim.rest.utils.filter;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class IncludedAttributesFilter {



	private final static String DELIMITER = ",";

	private final static String WILDCARD = "*";

	private Set<String> includedAttrs;

	private boolean isWildcard;

	public IncludedAttributesFilter() {

		includedAttrs = new HashSet<String>();
		isWildcard = false;

		/* if no included attributes specified, it's a wildcard. */
		isWildcard = true;

	}

	/**
	 * The given set is kept as is, not copied, so later changes to it change this filter. Wildcard
	 * is never set here, so an empty set includes nothing.
	 */
	public IncludedAttributesFilter(Set<String> attrs) {
		includedAttrs = new HashSet<String>();
		isWildcard = false;
		includedAttrs = attrs;
	}

	public IncludedAttributesFilter(String attributes) {

		includedAttrs = new HashSet<String>();
		isWildcard = false;

		// Only null or exactly "*" means include everything; a list such as "a,*" treats "*" as an
		// ordinary attribute name.
		if (attributes == null || attributes.equals(WILDCARD)) {
			/* if no included attributes specified, it's a wildcard. */
			isWildcard = true;
		} else {
			includedAttrs = toAttributeSet(attributes);
		}
	}

	private Set<String> toAttributeSet(String attributes) {
		Set<String> result = null;

		if (attributes != null) {
			result = new HashSet<String>();
			// Empty tokens are dropped and spaces are kept, so "a,,b" gives {a, b} and "a, b"
			// gives "a" and " b". An empty string gives an empty set that includes nothing.
			StringTokenizer tokenizer = new StringTokenizer(attributes, DELIMITER);
			while (tokenizer.hasMoreTokens()) {
				result.add(tokenizer.nextToken());
			}
		}

		return result;
	}

	/**
	 * Calculate if the attribute should be included in the output stream.
	 * 
	 * @param attribute
	 *            The attribute to check against the filter
	 * @return true if the attribute is included
	 */
	public boolean isIncluded(String attribute) {
		return isWildcard || includedAttrs.contains(attribute);
	}

}
