package com.ibm.isim.rest.parameters;

/**
 * Where the search of a form widget filter runs: in the organization of the container named by
 * the request (the default), in that container alone (for a service container), or everywhere.
 */
public enum SearchBase
{
	ORGANIZATION("org"),
	CONTEXTUAL("contextual"),
	GLOBAL("global");

	// The name used in the access token.
	private final String name;

	private SearchBase(String name)
	{
		this.name = name;
	}

	/**
	 * @param name the base named in the access token, case ignored
	 * @return the matching search base, {@link #ORGANIZATION} when none matches
	 */
	public static SearchBase getSearchBase(String name)
	{
		for (SearchBase base : values())
		{
			if (base.name.equalsIgnoreCase(name))
			{
				return base;
			}
		}
		return ORGANIZATION;
	}
}
