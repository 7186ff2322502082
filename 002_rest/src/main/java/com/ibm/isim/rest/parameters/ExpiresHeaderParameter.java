package com.ibm.isim.rest.parameters;

import java.util.Date;

/**
 * The Expires response header, written as an HTTP date.
 */
public class ExpiresHeaderParameter extends ResponseHeaderParameter
{
	// The name of the header.
	public static final String NAME = "Expires";

	private final Date expires;

	/**
	 * Constructor
	 * 
	 * @param expires the date after which the response is stale
	 */
	public ExpiresHeaderParameter(Date expires)
	{
		super(NAME);
		this.expires = expires;
	}

	@Override
	protected Object getValue()
	{
		return expires;
	}
}
