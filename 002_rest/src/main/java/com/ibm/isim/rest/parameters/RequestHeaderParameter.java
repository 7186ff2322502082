/*
 * Groups parameters read from request headers; both constructors delegate to RequestParameter,
 * which parses only non-null values.
 */
package com.ibm.isim.rest.parameters;

public abstract class RequestHeaderParameter extends RequestParameter
{
	// Basic constructor
	protected RequestHeaderParameter(String name)
	{
		super(name);
	}

	// Basic constructor
	protected RequestHeaderParameter(String name, String value)
	{
		super(name, value);
	}
}
