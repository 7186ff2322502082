package com.ibm.isim.rest.parameters;

/**
 * The Content-Range response header of a paged search, in the form "items 0-9/66". An unknown
 * range or total is written as "*", e.g. "items 0-9/*" or "items *&#47;66".
 */
public class ContentRangeParameter extends ResponseHeaderParameter
{
	// The name of the header.
	public static final String NAME = "Content-Range";

	// The unit of the range.
	private static final String ITEMS = "items ";

	// Stands for an unknown range or total.
	private static final String UNKNOWN = "*";

	// The first and last index returned, both inclusive; a last index below the first means no
	// range.
	private final long firstIndex;
	private final long lastIndex;

	// The total number of items, negative when unknown.
	private final long total;

	/**
	 * Creates the header with neither range nor total: "items *&#47;*".
	 */
	public ContentRangeParameter()
	{
		this(0, -1, -1);
	}

	/**
	 * Creates the header with a total and no range: "items *&#47;total".
	 * 
	 * @param total the total number of items
	 */
	public ContentRangeParameter(long total)
	{
		this(0, -1, total);
	}

	/**
	 * Creates the header with a range and an unknown total: "items first-last/*".
	 * 
	 * @param firstIndex the first index returned
	 * @param lastIndex the last index returned
	 */
	public ContentRangeParameter(long firstIndex, long lastIndex)
	{
		this(firstIndex, lastIndex, -1);
	}

	/**
	 * Creates the header with a range and a total: "items first-last/total".
	 * 
	 * @param firstIndex the first index returned
	 * @param lastIndex the last index returned
	 * @param total the total number of items
	 */
	public ContentRangeParameter(long firstIndex, long lastIndex, long total)
	{
		super(NAME);
		this.firstIndex = firstIndex;
		this.lastIndex = lastIndex;
		this.total = total;
	}

	@Override
	protected Object getValue()
	{
		StringBuilder value = new StringBuilder(ITEMS);
		// An empty page (last below first) has no range to show.
		if (lastIndex >= firstIndex)
		{
			value.append(firstIndex).append('-').append(lastIndex);
		}
		else
		{
			value.append(UNKNOWN);
		}
		value.append('/').append(total < 0 ? UNKNOWN : Long.toString(total));
		return value.toString();
	}
}
