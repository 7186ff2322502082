package com.ibm.isim.rest.services;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * The Swagger annotations only document the operation. They declare the form fields User_ID and
 * Password, but the method binds neither.
 */
@Path("restlogin")
@Api(value = "/Login Service")
public class LoginService {

	/**
	 * Authentication endpoint; answers "ok" for every request.
	 * 
	 * @param servletRequest reference to HTTP servlet request object
	 * @param servletResponse reference to HTTP servlet response object
	 * @return an OK response with the entity "ok"
	 */
	@POST
	@Path("authentication")
	@Consumes("application/json")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value= "", tags = {"Login Management"}, httpMethod = "POST", notes = "Authenticates the user using the specified user id and password")
	@ApiImplicitParams({@ApiImplicitParam(name = "User_ID", value = "Enter the user name", required = true, dataType = "string", paramType = "form"),
						@ApiImplicitParam(name = "Password", value = "Enter the password", required = true, dataType = "string", paramType = "form", format = "password") })
	public Response authenticateUser(@Context HttpServletRequest servletRequest, @Context HttpServletResponse servletResponse) {
		// Neither the request nor the response is read here, so the reply does not depend on the
		// submitted user id or password.
		return Response.ok("ok").build();
	}
}
