package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;

import javax.ws.rs.core.Response;

/**
 * The status query parameter of the activity count. Only the status PENDING is supported.
 */
public class StatusParameter extends RequestParameter
{
	// The name of the query parameter.
	public static final String NAME = "status";

	// The only supported status.
	public static final String PENDING = "PENDING";

	// No initializer: it is set while the super constructor parses the value.
	private String status;

	/**
	 * Constructor
	 * 
	 * @param value the status, case ignored
	 * @throws RestException if the status is not supported
	 */
	public StatusParameter(String value) throws RestException
	{
		super(NAME, value);
	}

	/**
	 * @return the status, in upper case
	 */
	public String getStatus()
	{
		return status;
	}

	@Override
	protected void parseParameter(String value) throws RestException
	{
		if (!PENDING.equalsIgnoreCase(value.trim()))
		{
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_QUERY_PARAM", NAME + "=" + value);
		}
		this.status = PENDING;
	}
}
