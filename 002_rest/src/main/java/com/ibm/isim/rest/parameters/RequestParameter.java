package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;

public abstract class RequestParameter extends Parameter
{
	// Will be set to true when a value was given for this parameter.
	protected boolean isSpecified;

	// Basic constructor
	protected RequestParameter(String name)
	{
		super(name);
	}

	// Basic constructor
	protected RequestParameter(String name, String value) throws RestException
	{
		// A null value leaves isSpecified false and skips parsing.
		this(name);
		if (value != null)
		{
			this.isSpecified = true;
			// This runs during construction, before any subclass field initializers or constructor
			// body.
			parseParameter(value);
		}
	}
	
	// Basic constructor
	protected RequestParameter(String name, String value, boolean requiresParsing) throws RestException
	{
		this(name);
		if (value != null)
		{
			this.isSpecified = true;
			// When no parsing is requested, the parameter still counts as specified.
			if (requiresParsing)
			{
				parseParameter(value);
			}
		}
	}

	/**
	 * @return true if the parameter was speciified in the http request header, false otherwise.
	 */
	public boolean isSpecified()
	{
		return isSpecified;
	}

	/**
	 * Parse and validate the parameter.
	 * 
	 * @param value the value of the parameter.
	 */
	protected abstract void parseParameter(String value) throws RestException;
}
