package com.ibm.isim.rest.parameters;

/**
 * The Cache-Control response header.
 */
public class CacheControlResponseParameter extends ResponseHeaderParameter
{
	// The name of the header.
	public static final String NAME = "Cache-Control";

	// The directives, e.g. "no-cache,no-store,max-age=0".
	private final String value;

	/**
	 * Constructor
	 * 
	 * @param value the directives of the header
	 */
	public CacheControlResponseParameter(String value)
	{
		super(NAME);
		this.value = value;
	}

	@Override
	protected Object getValue()
	{
		return value;
	}
}
