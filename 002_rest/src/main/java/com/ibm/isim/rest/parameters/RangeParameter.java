package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;

import javax.ws.rs.core.Response;

public class RangeParameter extends RequestHeaderParameter
{
	// The name of the search header parameter.
	public static final String NAME = "Range";

	// The equals string 
	private static final String EQUALS = "=";

	// The items string 
	private static final String ITEMS = "items";

	// The index separator
	private static final String INDEX_SEPARATOR = "-";
	
	// The first index for the range.
	private long firstIndex;

	// The last index for the range.
	private long lastIndex;

	/**
	 * Basic, default constructor
	 */
	public RangeParameter()
	{
		super(NAME);
		this.firstIndex = 0;
		this.lastIndex = 0;
	}

	/**
	 * Constructor
	 * 
	 * @param value the value for the range parameter
	 */
	public RangeParameter(String value) throws RestException
	{
		// The value is parsed inside the superclass constructor. The index fields therefore must
		// not get initializers, or those would overwrite the parsed values once super returns.
		super(NAME, value);
	}

	/**
	 * @return the first index for the range query
	 */
	public long getFirstIndex()
	{
		return firstIndex;
	}

	/**
	 * @return the last index for the range query
	 */
	public long getLastIndex()
	{
		return lastIndex;
	}

	/**
	 * @param index the index which needs to be checked against the range 
	 * @return true of the index is in range, false otherwise.
	 */
	public boolean isInRange(long index)
	{
		boolean inRange = false;
		if (isSpecified())
		{
			// Both bounds are inclusive, so "items=0-9" covers ten indexes.
			if (index >= firstIndex && index <= lastIndex)
			{
				inRange = true;
			}
		}
		else
		{
			// With no Range header, every index counts as in range.
			inRange = true;
		}
		return inRange;
	}

	/**
	 * Parse and validate the parameter.
	 * 
	 * @param value the value for the range parameter
	 */
	@Override
	protected void parseParameter(String value) throws RestException
	{
		// "items=0-9" splits into "items" and "0-9". A missing value or a second "=" gives a count
		// other than two.
		String[] parts = value.split(EQUALS);
		if (parts == null || parts.length != 2)
		{
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_RANGE_PARAM", value);
		}
		if (!parts[0].equalsIgnoreCase(ITEMS))
		{
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_RANGE_PARAM", value);
		}

		// The separator is also the minus sign, so "items=-5" gives an empty first part and
		// "items=-1-5" gives three parts.
		String[] strRanges = parts[1].split(INDEX_SEPARATOR);
		if (strRanges == null || strRanges.length != 2)
		{
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_RANGE_PARAM", value);
		}
		try
		{
			long firstIndex = Long.parseLong(strRanges[0]);
			long lastIndex = Long.parseLong(strRanges[1]);
			if (firstIndex < 0)
			{
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_RANGE_PARAM", value);
			}
			// Equal bounds are allowed and select a single item.
			if (firstIndex > lastIndex)
			{
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_RANGE_PARAM", value);
			}
			// The fields are set only once every check passes.
			this.firstIndex = firstIndex;
			this.lastIndex = lastIndex;
		}
		catch (NumberFormatException e)
		{
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_RANGE_PARAM", value);
		}
	}
}
