package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;

import javax.ws.rs.core.Response;

/**
 * The forms query parameter of the person lookups and searches: "true" returns the form of
 * each person with it, "false" (the default) does not.
 */
public class FormsParameter extends RequestParameter
{
	// The name of the query parameter.
	public static final String NAME = "forms";

	// No initializer: it is set while the super constructor parses the value.
	private boolean forms;

	/**
	 * Constructor
	 * 
	 * @param value the value of the query parameter, or null
	 * @throws RestException if the value is neither "true" nor "false"
	 */
	public FormsParameter(String value) throws RestException
	{
		super(NAME, value);
	}

	/**
	 * @return true if the forms are to be returned
	 */
	public boolean getForms()
	{
		return forms;
	}

	@Override
	protected void parseParameter(String value) throws RestException
	{
		String trimmed = value.trim();
		if (Boolean.TRUE.toString().equalsIgnoreCase(trimmed))
		{
			this.forms = true;
		}
		else if (!Boolean.FALSE.toString().equalsIgnoreCase(trimmed))
		{
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_QUERY_PARAM", NAME + "=" + value);
		}
	}
}
