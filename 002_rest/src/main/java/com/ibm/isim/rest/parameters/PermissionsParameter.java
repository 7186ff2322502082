package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;

import javax.ws.rs.core.Response;

/**
 * The permissions query parameter of the access assignment searches: "get-permissions" returns,
 * with each assignment, the actions the caller may perform on it, and "eval-permissions" has
 * them evaluated as well. Absent, no permissions are returned.
 */
public class PermissionsParameter extends RequestParameter
{
	// The name of the query parameter.
	public static final String NAME = "permissions";

	// Returns the permissions.
	public static final String GET_PERMISSIONS = "get-permissions";

	// Evaluates the permissions.
	public static final String EVAL_PERMISSIONS = "eval-permissions";

	// No initializer: it is set while the super constructor parses the value.
	private String permissions;

	/**
	 * Constructor
	 * 
	 * @param value the value of the query parameter, or null
	 * @throws RestException if the value is not one of the known options
	 */
	public PermissionsParameter(String value) throws RestException
	{
		super(NAME, value);
	}

	/**
	 * @return the option given ("get-permissions" or "eval-permissions"), or null when absent
	 */
	public String getPermissions()
	{
		return permissions;
	}

	@Override
	protected void parseParameter(String value) throws RestException
	{
		String option = value.trim().toLowerCase();
		if (!GET_PERMISSIONS.equals(option) && !EVAL_PERMISSIONS.equals(option))
		{
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_QUERY_PARAM", NAME + "=" + value);
		}
		this.permissions = option;
	}
}
