// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.search.filterparser;

import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;

/**
 * Gives parsers of filter text.
 */
public interface ISearchFilterParserFactory {

	/** Returns a parser of the given filter language. */
	ISearchFilterParser createParser(ISearchFilterExpression.FilterType type);
}
