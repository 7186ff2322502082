package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;

import javax.ws.rs.core.Response;

/**
 * The object class carried, encrypted, in the access token header of the attribute names
 * lookup.
 */
public class ObjectClassParameter extends RequestHeaderParameter
{
	// The name of the header that carries the object class.
	public static final String NAME = "com.ibm.isim.rest.accesstoken";

	// No initializer: it is set while the super constructor parses the value.
	private String objectClassName;

	/**
	 * Constructor
	 * 
	 * @param value the decrypted object class name
	 * @throws RestException if the name is missing or blank
	 */
	public ObjectClassParameter(String value) throws RestException
	{
		super(NAME, value);
		if (value == null)
		{
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.MISSING_HEADER_PARAM", NAME);
		}
	}

	/**
	 * @return the object class name
	 */
	public String getObjectClassName()
	{
		return objectClassName;
	}

	@Override
	protected void parseParameter(String value) throws RestException
	{
		String name = value.trim();
		if (name.length() == 0)
		{
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_HEADER_PARAM", NAME);
		}
		this.objectClassName = name;
	}
}
