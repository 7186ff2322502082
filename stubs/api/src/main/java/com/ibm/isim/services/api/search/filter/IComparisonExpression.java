// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.search.filter;

/**
 * A leaf of a filter comparing one attribute with a value, e.g. "(cn>=b)". Its children are
 * always empty.
 */
public interface IComparisonExpression extends ISearchFilterExpression {

	/** How a comparison compares. */
	enum ComparisonOperator {
		/** "=" (a value with "*" is a substring or presence match). */
		EQ,
		/** Not equal, "(!(a=v))" in LDAP. */
		NE,
		/** Greater than. */
		GT,
		/** ">=". */
		GE,
		/** Less than. */
		LT,
		/** "<=". */
		LE,
		/** "~=". */
		APPROX
	}

	/** The attribute name as written, options included, e.g. "container;x-link". */
	String getParameterName();

	/** The value as written, after unescaping, e.g. "a*" or "${uid}". */
	String getParameterValue();

	/** The comparison's operator. */
	ComparisonOperator getOperator();
}
