// Stand-in: the host's search filter parser and expression factory: LDAP filter text (read with UnboundID) to expression trees and back.
package com.ibm.isim.host;

import com.ibm.isim.services.api.exceptions.FilterParsingException;
import com.ibm.isim.services.api.search.filter.IComparisonExpression;
import com.ibm.isim.services.api.search.filter.ILogicalExpression;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpressionFactory;
import com.ibm.isim.services.api.search.filterparser.ISearchFilterParser;
import com.ibm.isim.services.api.search.filterparser.ISearchFilterParserFactory;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Parses LDAP filters into {@link Comparison} and {@link Logical} trees, whose toString() is LDAP
 * filter text again.
 */
public class LdapFilters implements ISearchFilterParserFactory, ISearchFilterParser, ISearchFilterExpressionFactory {

	@Override
	public ISearchFilterParser createParser(ISearchFilterExpression.FilterType type) {
		return this;
	}

	@Override
	public ISearchFilterExpression parse(String filter) throws FilterParsingException {
		try {
			return expression(Filter.create(filter));
		} catch (LDAPException | RuntimeException e) {
			throw new FilterParsingException(filter, e);
		}
	}

	@Override
	public ILogicalExpression createLogicalExpression(ISearchFilterExpression.FilterType type, ILogicalExpression.LogicalOperator operator) {
		return new Logical(operator);
	}

	/**
	 * @return the store's filter for an expression tree
	 */
	public static Filter toFilter(ISearchFilterExpression expression) throws LDAPException {
		return Filter.create(expression.toString());
	}

	/**
	 * @return the filter with each of its terms (its parts but AND, OR and NOT) changed as asked
	 */
	static <E extends Exception> Filter changeTerms(Filter filter, TermChange<E> change) throws E {
		switch (filter.getFilterType()) {
		case Filter.FILTER_TYPE_AND:
		case Filter.FILTER_TYPE_OR:
			List<Filter> components = new ArrayList<>();
			for (Filter component : filter.getComponents()) {
				components.add(changeTerms(component, change));
			}
			return filter.getFilterType() == Filter.FILTER_TYPE_AND ? Filter.createANDFilter(components) : Filter.createORFilter(components);
		case Filter.FILTER_TYPE_NOT:
			return Filter.createNOTFilter(changeTerms(filter.getNOTComponent(), change));
		default:
			return change.change(filter);
		}
	}

	private static ISearchFilterExpression expression(Filter filter) {
		switch (filter.getFilterType()) {
		case Filter.FILTER_TYPE_AND:
			return logical(ILogicalExpression.LogicalOperator.AND, filter.getComponents());
		case Filter.FILTER_TYPE_OR:
			return logical(ILogicalExpression.LogicalOperator.OR, filter.getComponents());
		case Filter.FILTER_TYPE_NOT:
			return logical(ILogicalExpression.LogicalOperator.NOT, filter.getNOTComponent());
		case Filter.FILTER_TYPE_EQUALITY:
			return new Comparison(filter.getAttributeName(), filter.getAssertionValue(), IComparisonExpression.ComparisonOperator.EQ);
		case Filter.FILTER_TYPE_PRESENCE:
			return new Comparison(filter.getAttributeName(), "*", IComparisonExpression.ComparisonOperator.EQ);
		case Filter.FILTER_TYPE_SUBSTRING:
			String value = (filter.getSubInitialString() == null ? "" : filter.getSubInitialString()) + "*";
			for (String any : filter.getSubAnyStrings()) {
				value += any + "*";
			}
			value += filter.getSubFinalString() == null ? "" : filter.getSubFinalString();
			return new Comparison(filter.getAttributeName(), value, IComparisonExpression.ComparisonOperator.EQ);
		case Filter.FILTER_TYPE_GREATER_OR_EQUAL:
			return new Comparison(filter.getAttributeName(), filter.getAssertionValue(), IComparisonExpression.ComparisonOperator.GE);
		case Filter.FILTER_TYPE_LESS_OR_EQUAL:
			return new Comparison(filter.getAttributeName(), filter.getAssertionValue(), IComparisonExpression.ComparisonOperator.LE);
		case Filter.FILTER_TYPE_APPROXIMATE_MATCH:
			return new Comparison(filter.getAttributeName(), filter.getAssertionValue(), IComparisonExpression.ComparisonOperator.APPROX);
		default:
			throw new IllegalArgumentException("Unsupported filter: " + filter);
		}
	}

	private static Logical logical(ILogicalExpression.LogicalOperator operator, Filter... components) {
		Logical logical = new Logical(operator);
		for (Filter component : components) {
			ISearchFilterExpression operand = expression(component);
			operand.setParent(logical);
			logical.addOperand(operand);
		}
		return logical;
	}

	/**
	 * A change of a filter's terms, for {@link #changeTerms}.
	 *
	 * @param <E> what it may throw
	 */
	interface TermChange<E extends Exception> {

		/**
		 * @param term a part of a filter that is not AND, OR or NOT
		 * @return the filter to put in its place (the term itself to keep it)
		 */
		Filter change(Filter term) throws E;
	}

	/**
	 * A comparison of an attribute with a value.
	 */
	public static final class Comparison implements IComparisonExpression {

		private final String name;
		private final String value;
		private final ComparisonOperator operator;

		public Comparison(String name, String value, ComparisonOperator operator) {
			this.name = name;
			this.value = value;
			this.operator = operator;
		}

		@Override
		public String getParameterName() {
			return name;
		}

		@Override
		public String getParameterValue() {
			return value;
		}

		@Override
		public ComparisonOperator getOperator() {
			return operator;
		}

		@Override
		public FilterType getFilterType() {
			return FilterType.LDAP;
		}

		@Override
		public boolean hasChildren() {
			return false;
		}

		@Override
		public List<ISearchFilterExpression> getChildren() {
			return Collections.emptyList();
		}

		@Override
		public void setParent(ISearchFilterExpression parent) {
		}

		@Override
		public String toString() {
			Filter equal = equality();
			switch (operator) {
			case NE:
				return Filter.createNOTFilter(equal).toString();
			case GE:
				return Filter.createGreaterOrEqualFilter(name, value).toString();
			case LE:
				return Filter.createLessOrEqualFilter(name, value).toString();
			case GT:
				return Filter.createANDFilter(Filter.createGreaterOrEqualFilter(name, value), Filter.createNOTFilter(equal)).toString();
			case LT:
				return Filter.createANDFilter(Filter.createLessOrEqualFilter(name, value), Filter.createNOTFilter(equal)).toString();
			case APPROX:
				return Filter.createApproximateMatchFilter(name, value).toString();
			default:
				return equal.toString();
			}
		}

		/*
		 * "=" with "*" in the value is a presence or substring match.
		 */
		private Filter equality() {
			if (value.equals("*")) {
				return Filter.createPresenceFilter(name);
			}
			if (!value.contains("*")) {
				return Filter.createEqualityFilter(name, value);
			}
			String[] parts = value.split("\\*", -1);
			List<String> any = new ArrayList<>();
			for (String part : Arrays.asList(parts).subList(1, parts.length - 1)) {
				if (!part.isEmpty()) {
					any.add(part);
				}
			}
			String last = parts[parts.length - 1];
			return Filter.createSubstringFilter(name, parts[0].isEmpty() ? null : parts[0], any.toArray(new String[0]),
					last.isEmpty() ? null : last);
		}
	}

	/**
	 * A logical combination of expressions.
	 */
	public static final class Logical implements ILogicalExpression {

		private final LogicalOperator operator;
		private final List<ISearchFilterExpression> operands = new ArrayList<>();

		public Logical(LogicalOperator operator) {
			this.operator = operator;
		}

		@Override
		public LogicalOperator getOperator() {
			return operator;
		}

		@Override
		public List<ISearchFilterExpression> getOperands() {
			return operands;
		}

		@Override
		public void addOperand(ISearchFilterExpression operand) {
			operands.add(operand);
		}

		@Override
		public FilterType getFilterType() {
			return FilterType.LDAP;
		}

		@Override
		public boolean hasChildren() {
			return !operands.isEmpty();
		}

		@Override
		public List<ISearchFilterExpression> getChildren() {
			return operands;
		}

		@Override
		public void setParent(ISearchFilterExpression parent) {
		}

		@Override
		public String toString() {
			StringBuilder text = new StringBuilder("(").append(operator == LogicalOperator.AND ? '&' : operator == LogicalOperator.OR ? '|' : '!');
			for (ISearchFilterExpression operand : operands) {
				text.append(operand);
			}
			return text.append(')').toString();
		}
	}
}
