// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.exceptions;

/**
 * A search filter could not be parsed (answered with 400 naming the filter). It is a search
 * failure: callers that only know searches catch it as one.
 */
public class FilterParsingException extends SearchFailureException {

	private static final long serialVersionUID = 1L;

	private final String filter;

	/**
	 * @param filter the filter text that failed to parse
	 * @param cause the parser's failure, may be null
	 */
	public FilterParsingException(String filter, Throwable cause) {
		super("Invalid search filter: " + filter, cause);
		this.filter = filter;
	}

	/** @return the filter text that failed to parse */
	public String getFilter() {
		return filter;
	}
}
