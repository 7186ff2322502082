// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.search.filterparser;

import com.ibm.isim.services.api.exceptions.FilterParsingException;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;

/**
 * Parses filter text of one language into an expression tree.
 */
public interface ISearchFilterParser {

	/**
	 * Parses the text, e.g. "(&(cn=a*)(container;x-link=/itim/rest/...))": a simple comparison
	 * gives an IComparisonExpression, "&", "|" and "!" give ILogicalExpressions. Attribute options
	 * (";x-link") and placeholder values ("${name}") are kept as written.
	 *
	 * @throws FilterParsingException if the text is not a valid filter (also for null)
	 */
	ISearchFilterExpression parse(String filter) throws FilterParsingException;
}
