package com.ibm.isim.rest.utils.config;

import com.ibm.isim.rest.common.RestException;

import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

/**
 * Builds LDAP filter expressions (RFC 4515) from attribute names and user supplied values. The
 * expressions keep the values as given; they are escaped when the filter text is rendered with
 * {@link Expression#getValue(boolean, boolean)}, so that a value can never change the structure
 * of the filter. {@link Expression#getValue()} renders the strictest form: every value escaped,
 * "*" included.
 * <p>
 * The argument named "filterExpression" is special: its values are whole LDAP filters written by
 * the client, which are taken as they are once checked to be a single parenthesized filter.
 */
public final class FilterBuilder
{
	/**
	 * The name of the argument whose values are whole filters.
	 */
	public static final String FILTER_EXPRESSION = "filterExpression"; //$NON-NLS-1$

	// An attribute description: a name or OID with options, e.g. "cn" or "container;x-link".
	private static final Pattern ATTRIBUTE_DESCRIPTION = Pattern.compile("[A-Za-z0-9][A-Za-z0-9.\\-]*(;[A-Za-z0-9\\-]+)*"); //$NON-NLS-1$

	// The option that marks the pseudo attributes of the REST interface, e.g. ";x-link".
	private static final String PSEUDO_ATTRIBUTE_OPTION = ";x-"; //$NON-NLS-1$

	// The escaped form of "*".
	private static final String ESCAPED_WILDCARD = "\\2a"; //$NON-NLS-1$

	private FilterBuilder()
	{
	}

	/**
	 * Creates the argument (the attribute side) of a comparison.
	 * 
	 * @param name the attribute description, e.g. "cn", or "filterExpression"
	 * @return the argument
	 * @throws RestException (BAD_REQUEST) if the name is not an attribute description
	 */
	public static ValueExpression Argument(String name)
	{
		if (!isAttributeDescription(name))
		{
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_QUERY_PARAM", name); //$NON-NLS-1$
		}
		return new ValueExpression(name);
	}

	/**
	 * @param name a name
	 * @return true if the name can stand as an attribute in an LDAP filter
	 */
	static boolean isAttributeDescription(String name)
	{
		return name != null && ATTRIBUTE_DESCRIPTION.matcher(name).matches();
	}

	/**
	 * Creates a comparison. For the "filterExpression" argument the value is the whole filter and
	 * the operator is not used. Pseudo attributes (";x-" options) are always compared for
	 * equality, as the values they carry (links, properties) are matched whole.
	 * 
	 * @param argument the attribute
	 * @param operator the LDAP operator, "=", ">=", "<=" or "~="
	 * @param value the value as given
	 * @param wildcards true to put a "*" before and after the value (a substring match)
	 * @param prefixWildcard true to put a "*" before the value, when wildcards is set
	 * @param negate true to negate the comparison
	 * @return the comparison
	 */
	static Expression comparison(ValueExpression argument, String operator, String value, boolean wildcards, boolean prefixWildcard, boolean negate)
	{
		if (argument.isFilterExpression())
		{
			return new FilterText(checkFilter(value), false);
		}
		boolean substring = wildcards && !argument.name.contains(PSEUDO_ATTRIBUTE_OPTION);
		return new Comparison(argument, operator, value == null ? "" : value, substring && prefixWildcard, substring, negate); //$NON-NLS-1$
	}

	/**
	 * Joins two expressions: "(&amp;left right)".
	 * 
	 * @param operator the LDAP operator, '&amp;' or '|'
	 * @param left the first operand
	 * @param right the second operand
	 * @return the joined expression
	 */
	static Expression join(char operator, Expression left, Expression right)
	{
		return new Join(operator, left, right);
	}

	/**
	 * Joins filter text rendered by {@link Expression#getValue()}: "(|filters)".
	 * 
	 * @param operator the LDAP operator, '&amp;' or '|'
	 * @param last the last of the expressions whose text is joined
	 * @param filters the concatenated filter text
	 * @return the joined expression
	 */
	static Expression join(char operator, Expression last, String filters)
	{
		// The text of comparisons was rendered with every "*" escaped; whole client filters were
		// taken as they are.
		boolean strict = !(last instanceof FilterText) || ((FilterText) last).strict;
		return new FilterText("(" + operator + filters + ")", strict); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/*
	 * Checks that a client filter is one parenthesized filter, so that it cannot close the
	 * expression it is placed in. A filter given without its parentheses gets them.
	 */
	private static String checkFilter(String filter)
	{
		String text = filter == null ? "" : filter.trim(); //$NON-NLS-1$
		if (!text.startsWith("(")) //$NON-NLS-1$
		{
			text = "(" + text + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		int depth = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '(')
			{
				depth++;
			}
			else if (c == ')')
			{
				depth--;
			}
			if (depth <= 0 && (i < text.length() - 1 || depth < 0))
			{
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM", filter); //$NON-NLS-1$
			}
		}
		if (depth != 0 || text.length() < 3)
		{
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM", filter); //$NON-NLS-1$
		}
		return text;
	}

	/**
	 * A part of an LDAP filter.
	 */
	public abstract static class Expression
	{
		/**
		 * @return the filter text with every value escaped, "*" included
		 */
		public String getValue()
		{
			return getValue(true, false);
		}

		/**
		 * @param sanitize true to escape the values (RFC 4515), false to write them as given
		 * @param allowWildcard when sanitizing, true to keep "*" in the values as a wildcard
		 * @return the filter text
		 */
		public abstract String getValue(boolean sanitize, boolean allowWildcard);

		@Override
		public String toString()
		{
			return getValue();
		}
	}

	/**
	 * A name standing in an expression: the attribute of a comparison.
	 */
	public static class ValueExpression extends Expression
	{
		private final String name;

		private ValueExpression(String name)
		{
			this.name = name;
		}

		/**
		 * @return the name
		 */
		@Override
		public String getValue(boolean sanitize, boolean allowWildcard)
		{
			return name;
		}

		// True for the argument whose values are whole filters.
		private boolean isFilterExpression()
		{
			return FILTER_EXPRESSION.equals(name);
		}
	}

	/*
	 * A comparison of an attribute with a value, e.g. "(cn=a\28b\29)".
	 */
	private static class Comparison extends Expression
	{
		private final ValueExpression argument;
		private final String operator;
		private final String value;
		private final boolean leadingWildcard;
		private final boolean trailingWildcard;
		private final boolean negate;

		private Comparison(ValueExpression argument, String operator, String value, boolean leadingWildcard, boolean trailingWildcard, boolean negate)
		{
			this.argument = argument;
			this.operator = operator;
			this.value = value;
			this.leadingWildcard = leadingWildcard;
			this.trailingWildcard = trailingWildcard;
			this.negate = negate;
		}

		@Override
		public String getValue(boolean sanitize, boolean allowWildcard)
		{
			String assertion = (leadingWildcard ? "*" : "") + (sanitize ? FilterDataSanitizer.sanitizeValue(value, allowWildcard) : value) + (trailingWildcard ? "*" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			String filter = "(" + argument.name + operator + collapseWildcards(assertion) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			return negate ? "(!" + filter + ")" : filter; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/*
	 * Two expressions joined by a logical operator.
	 */
	private static class Join extends Expression
	{
		private final char operator;
		private final Expression left;
		private final Expression right;

		private Join(char operator, Expression left, Expression right)
		{
			this.operator = operator;
			this.left = left;
			this.right = right;
		}

		@Override
		public String getValue(boolean sanitize, boolean allowWildcard)
		{
			return "(" + operator + left.getValue(sanitize, allowWildcard) + right.getValue(sanitize, allowWildcard) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/*
	 * Filter text already written: a client filter, or comparisons rendered in their strictest
	 * form. For the latter, the escaped "*" of the values turn back into wildcards when these are
	 * allowed: since every backslash of such text starts an escape, "\2a" can only stand for "*".
	 */
	private static class FilterText extends Expression
	{
		private final String text;
		private final boolean strict;

		private FilterText(String text, boolean strict)
		{
			this.text = text;
			this.strict = strict;
		}

		@Override
		public String getValue(boolean sanitize, boolean allowWildcard)
		{
			if (!strict || !allowWildcard)
			{
				return text;
			}
			StringBuilder filter = new StringBuilder(text.length());
			for (int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				if (c == '\\' && i + 3 <= text.length())
				{
					String escape = text.substring(i, i + 3);
					filter.append(ESCAPED_WILDCARD.equalsIgnoreCase(escape) ? "*" : escape); //$NON-NLS-1$
					i += 2;
				}
				else
				{
					filter.append(c);
				}
			}
			return collapseWildcards(filter.toString());
		}
	}

	/*
	 * Writes each run of wildcards as one: a substring filter has no empty parts between them.
	 */
	private static String collapseWildcards(String filter)
	{
		return filter.replaceAll("\\*{2,}", "*"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
