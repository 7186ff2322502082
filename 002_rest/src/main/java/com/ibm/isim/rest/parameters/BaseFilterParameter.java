package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;

/**
 * A base filter taken from the search filter configuration, which a search adds to the filter
 * the client sent. Its name tells which configured base filter it is.
 */
public class BaseFilterParameter extends RequestParameter
{
	/**
	 * The names of the configured base filters.
	 */
	public enum PARAMETER_NAME
	{
		basePersonSearch
	}

	// The base filter, null when none is configured. No initializer: it is set during the super
	// constructor.
	private String baseFilter;

	/**
	 * Constructor
	 * 
	 * @param name the name of the base filter, one of {@link PARAMETER_NAME}
	 * @param baseFilter the LDAP filter, or null when none is configured
	 */
	public BaseFilterParameter(String name, String baseFilter) throws RestException
	{
		super(name, baseFilter);
	}

	/**
	 * @return the base filter, or null when none is configured
	 */
	public String getBaseFilter()
	{
		return baseFilter;
	}

	@Override
	protected void parseParameter(String value) throws RestException
	{
		String filter = value.trim();
		this.baseFilter = filter.length() > 0 ? filter : null;
	}
}
