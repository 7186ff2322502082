// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.search.filter;

import java.util.List;

/**
 * A node of a parsed search filter: a comparison ({@link IComparisonExpression}) or a logical
 * combination of nodes ({@link ILogicalExpression}).
 */
public interface ISearchFilterExpression {

	/** The filter languages a filter can be parsed from. */
	enum FilterType {
		/** LDAP filter text (RFC 4515), e.g. "(&(cn=a*)(sn=b))". */
		LDAP
	}

	/** The language this expression was parsed from; toString() renders it in that language. */
	FilterType getFilterType();

	/** True if {@link #getChildren()} is not empty. */
	boolean hasChildren();

	/**
	 * The direct sub-expressions, in order: the operands of a logical expression; an empty list
	 * (never null) for a comparison.
	 */
	List<ISearchFilterExpression> getChildren();

	/** Sets the expression this one is an operand of. */
	void setParent(ISearchFilterExpression parent);

	/**
	 * The expression as filter text of its type, e.g. "(cn=a*)" or "(&(cn=a)(sn=b))"; parsing the
	 * text again gives an equal expression.
	 */
	@Override
	String toString();
}
