package com.ibm.isim.rest.parameters;

/**
 * Base of every REST parameter, request or response: it holds the name under which the
 * parameter travels (query parameter or HTTP header).
 */
public abstract class Parameter
{
	// The name of the parameter.
	private final String name;

	// Basic constructor
	protected Parameter(String name)
	{
		this.name = name;
	}

	/**
	 * @return the name of the parameter
	 */
	public String getName()
	{
		return name;
	}
}
