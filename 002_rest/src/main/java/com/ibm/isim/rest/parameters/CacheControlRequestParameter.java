package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;

import java.util.StringTokenizer;

/**
 * The Cache-Control request header of a search. Its comma separated directives control the
 * search cache: "no-cache" searches without reading or filling the cache, "delete-cache"
 * deletes the cached results and returns an empty result, "refresh-cache" searches again and
 * replaces the cached results. Other directives are ignored.
 */
public class CacheControlRequestParameter extends RequestHeaderParameter
{
	// The name of the header.
	public static final String NAME = "Cache-Control";

	// The directive that turns caching off.
	public static final String NO_CACHE = "no-cache";

	// The directive that deletes the cached results.
	public static final String DELETE_CACHE = "delete-cache";

	// The directive that replaces the cached results.
	public static final String REFRESH_CACHE = "refresh-cache";

	// The separator of the directives.
	private static final String DELIMITER = ",";

	// No initializers: these are set while the super constructor parses the value.
	private boolean noCache;
	private boolean deleteCache;
	private boolean refreshCache;

	/**
	 * Creates an absent header: results are cached.
	 */
	public CacheControlRequestParameter()
	{
		super(NAME);
	}

	/**
	 * Constructor
	 * 
	 * @param value the value of the header, or null
	 */
	public CacheControlRequestParameter(String value) throws RestException
	{
		super(NAME, value);
	}

	/**
	 * @return false if "no-cache" was given, true otherwise
	 */
	public boolean isCachingRequested()
	{
		return !noCache;
	}

	/**
	 * @return true if "delete-cache" was given
	 */
	public boolean isDeleteCache()
	{
		return deleteCache;
	}

	/**
	 * @return true if "refresh-cache" was given
	 */
	public boolean isRefreshCache()
	{
		return refreshCache;
	}

	@Override
	protected void parseParameter(String value) throws RestException
	{
		StringTokenizer st = new StringTokenizer(value, DELIMITER);
		while (st.hasMoreTokens())
		{
			String directive = st.nextToken().trim();
			if (NO_CACHE.equalsIgnoreCase(directive))
			{
				noCache = true;
			}
			else if (DELETE_CACHE.equalsIgnoreCase(directive))
			{
				deleteCache = true;
			}
			else if (REFRESH_CACHE.equalsIgnoreCase(directive))
			{
				refreshCache = true;
			}
		}
	}
}
