package com.ibm.isim.rest.utils.config;

import com.ibm.isim.config.api.ConfigurationCategory;
import com.ibm.isim.config.api.IConfigurationProperties;
import com.ibm.isim.config.api.IConfigurationService;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * The settings of one search filter, read from the REST configuration under
 * "search.filter.&lt;filter id&gt;.":
 * <ul>
 * <li>template: the LDAP filter template, whose "${name}" placeholders take the values of the
 * request parameter "name" and whose "${filterExpression}" takes the comparisons built from the
 * other request parameters; none by default
 * <li>baseFilter: an LDAP filter added to every search; none by default
 * <li>comparisonOperator: how a request parameter is compared with its attribute, one of
 * {@link COMPARISION_OPERATOR}; EQ by default
 * <li>joinOperator: how the comparisons of different parameters are joined, AND (default) or OR
 * <li>multivalueJoinOperator: how the comparisons of the values of one parameter are joined, AND
 * or OR (default)
 * <li>allowWildcard: whether a "*" in a value is a wildcard (true, the default) or a literal
 * </ul>
 * A configuration without a filter id (a request whose resource has no search filter) is not
 * valid.
 */
public class SearchFilterConfiguration
{
	// The prefix of the settings.
	private static final String SETTING_PREFIX = "search.filter."; //$NON-NLS-1$

	/**
	 * How a value is compared with its attribute.
	 */
	public enum COMPARISION_OPERATOR
	{
		EQ("=", false, false, false), //$NON-NLS-1$
		NOT_EQ("=", false, false, true), //$NON-NLS-1$
		GT("<=", false, false, true), //$NON-NLS-1$
		GT_EQ(">=", false, false, false), //$NON-NLS-1$
		LT(">=", false, false, true), //$NON-NLS-1$
		LT_EQ("<=", false, false, false), //$NON-NLS-1$
		CONTAINS("=", true, true, false), //$NON-NLS-1$
		STARTS_WITH("=", true, false, false); //$NON-NLS-1$

		// The LDAP operator; strict comparisons are written as the negated opposite.
		private final String operator;
		private final boolean wildcards;
		private final boolean prefixWildcard;
		private final boolean negate;

		private COMPARISION_OPERATOR(String operator, boolean wildcards, boolean prefixWildcard, boolean negate)
		{
			this.operator = operator;
			this.wildcards = wildcards;
			this.prefixWildcard = prefixWildcard;
			this.negate = negate;
		}

		/**
		 * @param argument the attribute
		 * @param value the value as given by the request
		 * @return the comparison of the attribute with the value
		 */
		public FilterBuilder.Expression apply(FilterBuilder.ValueExpression argument, String value)
		{
			return FilterBuilder.comparison(argument, operator, value, wildcards, prefixWildcard, negate);
		}
	}

	/**
	 * How expressions are joined.
	 */
	public enum LOGICAL_OPERATOR
	{
		AND('&'),
		OR('|');

		private final char operator;

		private LOGICAL_OPERATOR(char operator)
		{
			this.operator = operator;
		}

		/**
		 * @param left the first operand
		 * @param right the second operand
		 * @return both operands joined
		 */
		public FilterBuilder.Expression apply(FilterBuilder.Expression left, FilterBuilder.Expression right)
		{
			return FilterBuilder.join(operator, left, right);
		}

		/**
		 * Joins the comparisons of the values of one parameter.
		 * 
		 * @param last the comparison of the last value
		 * @param filters the text of all the comparisons, as from
		 *            {@link FilterBuilder.Expression#getValue()}
		 * @return the comparisons joined
		 */
		public FilterBuilder.Expression apply(FilterBuilder.Expression last, String filters)
		{
			return FilterBuilder.join(operator, last, filters);
		}
	}

	private final boolean valid;
	private final String filterTemplate;
	private final String baseFilter;
	private final COMPARISION_OPERATOR comparisonOperator;
	private final LOGICAL_OPERATOR joinOperator;
	private final LOGICAL_OPERATOR multivalueJoinOperator;
	private final boolean allowWildcard;

	/**
	 * Reads the settings of a search filter.
	 * 
	 * @param request the request the filter is built for
	 * @param filterId the id of the search filter, null when the resource has none
	 * @throws ConfigException if an operator setting names no operator
	 */
	public SearchFilterConfiguration(HttpServletRequest request, String filterId) throws ConfigException
	{
		this.valid = filterId != null;
		IConfigurationProperties settings = ServiceLoader.load(IConfigurationService.class).getConfig(ConfigurationCategory.REST);
		String prefix = SETTING_PREFIX + filterId + "."; //$NON-NLS-1$
		this.filterTemplate = valid ? settings.getStringValue(prefix + "template") : null; //$NON-NLS-1$
		this.baseFilter = valid ? settings.getStringValue(prefix + "baseFilter") : null; //$NON-NLS-1$
		this.comparisonOperator = setting(settings, prefix + "comparisonOperator", COMPARISION_OPERATOR.class, COMPARISION_OPERATOR.EQ); //$NON-NLS-1$
		this.joinOperator = setting(settings, prefix + "joinOperator", LOGICAL_OPERATOR.class, LOGICAL_OPERATOR.AND); //$NON-NLS-1$
		this.multivalueJoinOperator = setting(settings, prefix + "multivalueJoinOperator", LOGICAL_OPERATOR.class, LOGICAL_OPERATOR.OR); //$NON-NLS-1$
		this.allowWildcard = !valid || settings.getValue(prefix + "allowWildcard", true); //$NON-NLS-1$
	}

	/*
	 * Reads an operator setting, named in any case; the default when absent.
	 */
	private <E extends Enum<E>> E setting(IConfigurationProperties settings, String key, Class<E> type, E defaultValue) throws ConfigException
	{
		String value = valid ? settings.getStringValue(key) : null;
		if (value == null || value.trim().isEmpty())
		{
			return defaultValue;
		}
		try
		{
			return Enum.valueOf(type, value.trim().toUpperCase(Locale.ENGLISH));
		}
		catch (IllegalArgumentException e)
		{
			throw new ConfigException("Invalid search filter setting " + key + "=" + value, key); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @return true if the request's resource has a search filter
	 */
	public boolean isValid()
	{
		return valid;
	}

	/**
	 * @return the filter template, or null
	 */
	public String getFilterTemplate()
	{
		return filterTemplate;
	}

	/**
	 * @return the base filter, or null
	 */
	public String getBaseFilter()
	{
		return baseFilter;
	}

	/**
	 * @return how a request parameter is compared with its attribute
	 */
	public COMPARISION_OPERATOR getComparisonOperator()
	{
		return comparisonOperator;
	}

	/**
	 * @return how the comparisons of different parameters are joined
	 */
	public LOGICAL_OPERATOR getJoinOperator()
	{
		return joinOperator;
	}

	/**
	 * @return how the comparisons of the values of one parameter are joined
	 */
	public LOGICAL_OPERATOR getMultivalueJoinOperator()
	{
		return multivalueJoinOperator;
	}

	/**
	 * @return true if a "*" in a value is a wildcard
	 */
	public boolean allowWildcard()
	{
		return allowWildcard;
	}
}
