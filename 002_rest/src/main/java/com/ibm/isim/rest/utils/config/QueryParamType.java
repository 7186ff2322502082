package com.ibm.isim.rest.utils.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

/**
 * The query parameters of a search request that the search filter configuration reads: the id of
 * the search filter to use, the restriction to common access, and the search filter parameters
 * themselves.
 */
enum QueryParamType
{
	/**
	 * The id of the search filter to use instead of the one configured for the resource.
	 */
	filterId,

	/**
	 * "true" restricts an access search to common access.
	 */
	searchForCommonAccess,

	/**
	 * The search filter parameters: every query parameter named as an attribute (e.g. "cn" or
	 * "container;x-link"), or "filterExpression", that the resources do not read themselves.
	 */
	SEARCH_FILTER;

	// The query parameters the resources read themselves, which never filter.
	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
			"attributes", "embedded", "filter", "limit", "sort", "forms", "permissions", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"participantLimit", "filterId", "searchForCommonAccess")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Gets the search filter parameters of a request, each with its non-empty values. Parameters
	 * with no such value are left out.
	 * 
	 * @param uriInfo the request URI
	 * @return a new, modifiable map of parameter name to values, in request order
	 */
	Map<String, List<String>> getQueryParameters(UriInfo uriInfo)
	{
		Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();
		MultivaluedMap<String, String> query = uriInfo.getQueryParameters();
		for (Map.Entry<String, List<String>> entry : query.entrySet())
		{
			String name = entry.getKey();
			if (RESERVED.contains(name) || !FilterBuilder.isAttributeDescription(name))
			{
				continue;
			}
			List<String> values = new ArrayList<String>();
			for (String value : entry.getValue())
			{
				if (value != null && !value.isEmpty())
				{
					values.add(value);
				}
			}
			if (!values.isEmpty())
			{
				parameters.put(name, values);
			}
		}
		return parameters;
	}
}
