package com.ibm.isim.rest.parameters;

/**
 * The Pragma response header.
 */
public class PragmaParameter extends ResponseHeaderParameter
{
	// The name of the header.
	public static final String NAME = "Pragma";

	// The value, e.g. "No-cache".
	private final String value;

	/**
	 * Constructor
	 * 
	 * @param value the value of the header
	 */
	public PragmaParameter(String value)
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
