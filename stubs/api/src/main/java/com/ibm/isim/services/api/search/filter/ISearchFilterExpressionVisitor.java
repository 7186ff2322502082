// Stand-in for the host server's API: only the members that 002_rest implements.
package com.ibm.isim.services.api.search.filter;

import java.util.List;

/**
 * Visits the nodes of a filter tree. 002_rest implements it (LdapFilterPreprocessingVisitor) and
 * calls visit itself.
 */
public interface ISearchFilterExpressionVisitor {

	/** True if this visitor handles the expression. */
	boolean canVisit(ISearchFilterExpression filterExpression);

	/** The order in which the expression's children are visited; may reorder the given list. */
	List<ISearchFilterExpression> getOrderedChildren(ISearchFilterExpression filterExpression,
			List<ISearchFilterExpression> children);

	/** True if children are visited before their parent. */
	boolean isChildrenFirst();

	/** Visits the expression; returns the (possibly replaced) expression or a result. */
	Object visit(ISearchFilterExpression filterExpression);
}
