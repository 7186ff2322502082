// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.search.filter;

/**
 * Makes filter expressions, for code that builds or rebuilds filter trees.
 */
public interface ISearchFilterExpressionFactory {

	/**
	 * Returns a new logical expression without operands.
	 */
	ILogicalExpression createLogicalExpression(ISearchFilterExpression.FilterType type,
			ILogicalExpression.LogicalOperator operator);
}
