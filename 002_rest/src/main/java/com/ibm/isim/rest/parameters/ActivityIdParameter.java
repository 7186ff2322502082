package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;

import javax.ws.rs.core.Response;

/**
 * The activityID query parameter of a request lookup: the numeric id of one of the request's
 * activities.
 */
public class ActivityIdParameter extends RequestParameter
{
	// The name of the query parameter.
	public static final String NAME = "activityID";

	// The parsed activity id. No initializer: it is set during the super constructor.
	private long activityId;

	/**
	 * Constructor
	 * 
	 * @param value the value of the query parameter
	 * @throws RestException if the value is not a non-negative number
	 */
	public ActivityIdParameter(String value) throws RestException
	{
		super(NAME, value);
	}

	/**
	 * @return the activity id
	 */
	public long getActivityID()
	{
		return activityId;
	}

	@Override
	protected void parseParameter(String value) throws RestException
	{
		try
		{
			long id = Long.parseLong(value.trim());
			if (id < 0)
			{
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_QUERY_PARAM", NAME + "=" + value);
			}
			this.activityId = id;
		}
		catch (NumberFormatException e)
		{
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_QUERY_PARAM", NAME + "=" + value);
		}
	}
}
