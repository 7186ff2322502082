/*
 * Parses LDAP-style filter text into a tree of Logical and Comparison nodes by recursive descent.
 * Both parse methods share one cursor, held in a one-element int array. The public entry point
 * demands that the whole text be consumed. It also turns any runtime failure, such as reading past
 * the end, into a FilterParsingException. Each node's toString writes its operands back in the
 * same syntax.
 */
package com.ibm.isim.rest.utils.osgi;

import com.ibm.isim.services.api.exceptions.FilterParsingException;
import com.ibm.isim.services.api.search.filter.IComparisonExpression;
import com.ibm.isim.services.api.search.filter.ILogicalExpression;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's LDAP filter parser as the tests need it: "&amp;", "|", "!" and comparisons with "=",
 * "&gt;=", "&lt;=" or "~=". Values are kept as written, so toString gives back the parsed text.
 */
final class TestFilters {
	/**
	 * The index of each character is used as the LogicalOperator ordinal in both directions, so
	 * this order must match that enum.
	 */
	private static final String LOGICAL = "&|!";

	private TestFilters() {
	}

	static ISearchFilterExpression parse(String filter) throws FilterParsingException {
		try {
			// A one-element array, so recursive calls can advance a cursor the caller sees.
			int[] position = { 0 };
			ISearchFilterExpression expression = parse(filter, position);
			// Trailing text fails: for "(a=1)x" the cursor stops at 5 of 6, and the throw below is
			// reached.
			if (position[0] == filter.length()) {
				return expression;
			}
		} catch (RuntimeException e) {
			// For "(a=1", indexOf finds no ')' and substring(1, -1) throws, which is wrapped here.
			throw new FilterParsingException(filter, e);
		}
		throw new FilterParsingException(filter, null);
	}

	private static ISearchFilterExpression parse(String text, int[] position) {
		ISearchFilterExpression expression;
		// Every expression must open with '(' and the cursor steps past it.
		if (text.charAt(position[0]++) != '(') {
			throw new IllegalArgumentException(text);
		}
		int operator = LOGICAL.indexOf(text.charAt(position[0]));
		if (operator >= 0) {
			position[0]++;
			Logical logical = new Logical(ILogicalExpression.LogicalOperator.values()[operator]);
			// Operands are read while the next character is '(', so "(&)" yields an operator with
			// no operands.
			while (text.charAt(position[0]) == '(') {
				logical.addOperand(parse(text, position));
			}
			expression = logical;
		} else {
			// The value runs up to the first ')', so it cannot contain one.
			int end = text.indexOf(')', position[0]);
			String comparison = text.substring(position[0], end);
			int equals = comparison.indexOf('=');
			// For "cn>=x", '=' is at 3 and the '>' before it moves the split to 2, giving "cn",
			// ">=" and "x". For "a=1", equals is 1 and the split stays there.
			int start = equals > 1 && "<>~".indexOf(comparison.charAt(equals - 1)) >= 0 ? equals - 1 : equals;
			// Fails on no '=' (-1) or an empty name (0).
			if (start < 1) {
				throw new IllegalArgumentException(text);
			}
			expression = new Comparison(comparison.substring(0, start), comparison.substring(start, equals + 1), comparison.substring(equals + 1));
			// Left on the ')' so the shared check below consumes it for both branches.
			position[0] = end;
		}
		if (text.charAt(position[0]++) != ')') {
			throw new IllegalArgumentException(text);
		}
		return expression;
	}

	/**
	 * A comparison; the operator as written.
	 */
	record Comparison(String getParameterName, String operator, String getParameterValue) implements IComparisonExpression {
		public ComparisonOperator getOperator() {
			// Anything other than "=", ">=" or "<=" maps to APPROX; the parser's only other
			// operator is "~=".
			return operator.equals("=") ? ComparisonOperator.EQ : operator.equals(">=") ? ComparisonOperator.GE : operator.equals("<=") ? ComparisonOperator.LE : ComparisonOperator.APPROX;
		}

		public FilterType getFilterType() {
			return FilterType.LDAP;
		}

		public boolean hasChildren() {
			return false;
		}

		public List<ISearchFilterExpression> getChildren() {
			return List.of();
		}

		public void setParent(ISearchFilterExpression parent) {
		}

		@Override
		public String toString() {
			return "(" + getParameterName + operator + getParameterValue + ")";
		}
	}

	/**
	 * A logical expression.
	 */
	static final class Logical implements ILogicalExpression {
		private final LogicalOperator operator;
		/**
		 * The list is live: getOperands and getChildren hand out this same list.
		 */
		private final List<ISearchFilterExpression> operands = new ArrayList<ISearchFilterExpression>();

		Logical(LogicalOperator operator) {
			this.operator = operator;
		}

		public LogicalOperator getOperator() {
			return operator;
		}

		public List<ISearchFilterExpression> getOperands() {
			return operands;
		}

		public void addOperand(ISearchFilterExpression operand) {
			operands.add(operand);
		}

		public FilterType getFilterType() {
			return FilterType.LDAP;
		}

		public boolean hasChildren() {
			return !operands.isEmpty();
		}

		public List<ISearchFilterExpression> getChildren() {
			return operands;
		}

		public void setParent(ISearchFilterExpression parent) {
		}

		@Override
		public String toString() {
			StringBuilder text = new StringBuilder("(").append(LOGICAL.charAt(operator.ordinal()));
			// Each operand appends its own toString recursively, rebuilding text such as
			// "(&(a=1)(b>=2))".
			operands.forEach(text::append);
			return text.append(')').toString();
		}
	}
}
