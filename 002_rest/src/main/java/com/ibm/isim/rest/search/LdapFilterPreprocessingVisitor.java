/*
 * Walks a search filter expression tree in pre-order, recursing into each node's children from
 * visit itself. It returns the node it was given. canVisit accepts every expression, and children
 * keep the order they are given in.
 */
package com.ibm.isim.rest.search;

import com.ibm.isim.services.api.search.filter.IComparisonExpression;
import com.ibm.isim.services.api.search.filter.ILogicalExpression;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpressionVisitor;

import java.util.List;

public class LdapFilterPreprocessingVisitor implements ISearchFilterExpressionVisitor {
	public boolean canVisit(ISearchFilterExpression filterExpression) {
		return true;
	}
	
	public List<ISearchFilterExpression> getOrderedChildren(ISearchFilterExpression filterExpression,
			List<ISearchFilterExpression> children) {
		return children;
	}

	/**
	 * Returning false reports that a parent is handled before its children, matching the order
	 * visit uses.
	 */
	public boolean isChildrenFirst() {
		return false;
	}

	public Object visit(ISearchFilterExpression filterExpression) {

		if (filterExpression instanceof IComparisonExpression) {

			IComparisonExpression comparison = (IComparisonExpression) filterExpression;

			comparison.getParameterName();
			comparison.getParameterValue();

		} else if (filterExpression instanceof ILogicalExpression) {

			ILogicalExpression logicalExpression = (ILogicalExpression) filterExpression;

		}

		List<ISearchFilterExpression> children = filterExpression.getChildren();

		for (ISearchFilterExpression child : children) {
			// Each child's return value is dropped, and the recursion goes as deep as the tree.
			visit(child);
		}

		return filterExpression;
	}
}
