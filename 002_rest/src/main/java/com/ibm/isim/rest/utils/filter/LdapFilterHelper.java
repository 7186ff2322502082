/*
 * Helpers that search and rebuild search filter expression trees. searchFilterForParameter
 * collects the string form of comparison leaves whose parameter name matches, merging results from
 * each child. removeExpressionFromFilter rebuilds a tree without the comparison whose string form
 * equals the given one, collapsing logical nodes left with one or no operands. appendFilter joins
 * two expressions under a new logical node. Comparisons are matched by toString equality, not
 * identity, and new logical nodes come from the factory shared by the rebuilding methods.
 */
package com.ibm.isim.rest.utils.filter;

import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.search.filter.IComparisonExpression;
import com.ibm.isim.services.api.search.filter.ILogicalExpression;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpressionFactory;

import java.util.HashSet;
import java.util.Set;

public class LdapFilterHelper {
	/**
	 * Loaded once when the class initializes; removeExpression and appendFilter both create their
	 * logical nodes through it.
	 */
	private static ISearchFilterExpressionFactory searchFilterExpressionFactory = ServiceLoader.load(ISearchFilterExpressionFactory.class);

	public LdapFilterHelper() {
	}
	
	/**
	 * A node with children is searched child by child and the returned sets are merged, so equal
	 * comparison strings from different branches appear once.
	 */
	public static Set<String> searchFilterForParameter(ISearchFilterExpression filter, String parameterName) {
		Set<String> matchingFilters = new HashSet<>();
		if(filter.hasChildren()) {
			for(ISearchFilterExpression child : filter.getChildren()) {
				Set<String> result = new HashSet<>();
				result = searchFilterForParameter(child, parameterName);
				if(!result.isEmpty() && result.size() != 0) matchingFilters.addAll(result);
			}
		} else {
			if(filter instanceof IComparisonExpression) {
				IComparisonExpression comparison = (IComparisonExpression) filter;
				if(comparison.getParameterName().equals(parameterName)) {
					matchingFilters.add(comparison.toString());
				}
			} else if(filter instanceof ILogicalExpression) {
				ILogicalExpression logical = (ILogicalExpression)filter;
				for(ISearchFilterExpression child : logical.getOperands()) {
					searchFilterForParameter(child, parameterName);
				}
			}
		}
		
		return matchingFilters;
	}
	
	/**
	 * Returns the pruned tree as a string, or null when nothing is left, for example when the
	 * filter is itself the comparison being removed.
	 */
	public static String removeExpressionFromFilter(ISearchFilterExpression filter, IComparisonExpression comparison) {
		
		ISearchFilterExpression result = removeExpression(filter, comparison);
		if (result != null) {
			return result.toString();
		}
		return null;
	}
	
	/**
	 * A null comparison returns the filter unchanged, and a null filter yields null.
	 */
	private static ISearchFilterExpression removeExpression(ISearchFilterExpression filter, IComparisonExpression comparison) {
		ISearchFilterExpression result = null;
		if (comparison == null) {
			// do not modify the parent
			result = filter;
		} else if (filter == null) {
			// no need to process, or modify parent
		} else if (filter instanceof IComparisonExpression) {
			if (filter.toString().equals(comparison.toString())) {
				result = null;
			} else {
				result = filter;
			}
		} else if (filter instanceof ILogicalExpression) {
			// Builds a fresh node with the same filter type and operator; each surviving child is
			// rebuilt recursively and reparented onto it.
			ILogicalExpression modifiedLogical = searchFilterExpressionFactory.createLogicalExpression(
					filter.getFilterType(), 
					((ILogicalExpression)filter).getOperator());
			if (filter.hasChildren()) {
				for (ISearchFilterExpression child : filter.getChildren()) {
					// skip the comparison to remove
					if (!(child instanceof IComparisonExpression)
							|| !child.toString().equals(comparison.toString())) {
						ISearchFilterExpression modifiedChild = removeExpression(child, comparison);
						
						if (modifiedChild != null) {
							// attach the remaining child to the rebuilt expression
							modifiedChild.setParent(modifiedLogical);
							modifiedLogical.addOperand(modifiedChild);
						}
					}
				}
			}
			// const_1 & (variable_1 & variable_2)  
			// ->
			// const_1 & variable_1      or
			// variable_1 & variable_2
			int childrenCount = modifiedLogical.getChildren().size();
			// For example, removing b from (a & b) leaves one operand, so a is returned directly
			// instead of a one-operand node; no operands means the whole branch is dropped.
			if (childrenCount == 1) {
				result = modifiedLogical.getChildren().get(0);
			} else if (childrenCount == 0) {
				result = null;
			} else {
				result = modifiedLogical;
			}
		}
		return result;
	}
	
	/**
	 * Both expressions become operands of a new node typed after existing, and each has its parent
	 * set to that node.
	 */
	public static ISearchFilterExpression appendFilter(ISearchFilterExpression existing, ISearchFilterExpression toAppend, ILogicalExpression.LogicalOperator operator) {
		ILogicalExpression combinedLogical = searchFilterExpressionFactory.createLogicalExpression(existing.getFilterType(), operator);
		combinedLogical.addOperand(existing);
		combinedLogical.addOperand(toAppend);
		if (existing != null) {
			existing.setParent(combinedLogical);
		}
		if (toAppend != null) {
			toAppend.setParent(combinedLogical);
		}
		return combinedLogical;
	}
}
