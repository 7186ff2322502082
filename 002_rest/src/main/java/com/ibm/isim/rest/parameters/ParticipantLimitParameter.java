package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;

import javax.ws.rs.core.Response;

/**
 * The participantLimit query parameter of the activity lookups: the largest number of
 * participants to return for an activity. Zero, the default, means no limit.
 */
public class ParticipantLimitParameter extends RequestParameter
{
	// The name of the query parameter.
	public static final String NAME = "participantLimit";

	// The limit that stands for no limit.
	public static final int UNLIMITED = 0;

	// No initializer: it is set while the super constructor parses the value.
	private int participantLimit;

	/**
	 * Creates an absent parameter: no limit.
	 */
	public ParticipantLimitParameter()
	{
		super(NAME);
	}

	/**
	 * Constructor
	 * 
	 * @param value the value of the query parameter, or null for no limit
	 * @throws RestException if the value is not a non-negative number
	 */
	public ParticipantLimitParameter(String value) throws RestException
	{
		super(NAME, value);
	}

	/**
	 * @return the participant limit, 0 for no limit
	 */
	public int getParticipantLimit()
	{
		return participantLimit;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof ParticipantLimitParameter && ((ParticipantLimitParameter) obj).participantLimit == participantLimit;
	}

	@Override
	public int hashCode()
	{
		return participantLimit;
	}

	@Override
	public String toString()
	{
		return Integer.toString(participantLimit);
	}

	@Override
	protected void parseParameter(String value) throws RestException
	{
		try
		{
			int limit = Integer.parseInt(value.trim());
			if (limit < UNLIMITED)
			{
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_QUERY_PARAM", NAME + "=" + value);
			}
			this.participantLimit = limit;
		}
		catch (NumberFormatException e)
		{
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_QUERY_PARAM", NAME + "=" + value);
		}
	}
}
