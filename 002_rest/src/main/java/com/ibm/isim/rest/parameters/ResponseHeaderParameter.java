package com.ibm.isim.rest.parameters;

import java.util.Date;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

public abstract class ResponseHeaderParameter extends ResponseParameter {

	protected ResponseHeaderParameter(String name)
	{
		super(name);
	}
	

	
	/**
	 * Add the header to an HttpServletResponse object.
	 */
	public void addToResponse(HttpServletResponse httpResponse)
	{
		String name = getName();

		Object value = getValue();

		// Dates go through the date-header call so the container formats them as an HTTP date. Any
		// other value must be non-null, since toString is called on it.
		if (value instanceof Date) {
			httpResponse.addDateHeader(name, ((Date) value).getTime());
		} else {
			httpResponse.addHeader(name, value.toString());
		}
	}



	/**
	 * Add the header to a JAX-RS Response object.
	 */
	public Response addToResponse(Response jaxrsResponse)
	{
		String name = getName();
		Object value = getValue();
		// fromResponse copies into a new builder, so the Response passed in is left unchanged.
		// header adds this value beside any existing ones for the name.
		return (Response.fromResponse(jaxrsResponse).header(name, value).build());
	}



	public void addToResponse(ServletResponse response)
	{
		// Only HTTP responses are accepted; anything else fails the cast with a
		// ClassCastException.
		addToResponse((HttpServletResponse) response);
	}

	

	/**
	 * Get the value to be stored in the header from the internal Parameter state.
	 */
	protected abstract Object getValue();

	

	/**
	 * Return true if this header is specified in a HttpServletResponse.
	 */
	public boolean isSpecified(HttpServletResponse httpResponse)
	{
		return httpResponse.getHeader(getName()) != null;
	}
	

	/**
	 * Return true if this header is specified in a JAX-RS Response.
	 */
	public boolean isSpecified(Response jaxrsResponse)
	{
		MultivaluedMap<String, Object> headers = jaxrsResponse.getMetadata();
		if (headers == null)
			return false;
		return headers.getFirst(getName()) != null;	// Only the first value is checked.
	}

	public boolean isSpecified(ServletResponse response)
	{
		return isSpecified((HttpServletResponse) response);
	}



	/**
	 * Create a new header for the value and store that in the HttpServletResponse object provided.
	 * 
	 * The existing value, if any, will be overwritten.
	 */
	public void setResponse(HttpServletResponse httpResponse)
	{
		String name = getName();
		Object value = getValue();
		
		if (value instanceof Date) {
			httpResponse.setDateHeader(name, ((Date) value).getTime());
		} else {
			httpResponse.setHeader(name, value.toString());
		}
	}


	/**
	 * Add this header to the JAX-RS Response object provided. If a value is
	 * already present for this header it will be replaced.
	 */
	public Response setResponse(Response jaxrsResponse)
	{
		String name = getName();
		Object value = getValue();

		/*
		 * Remove any existing value for the header first, then add the new one.
		 */
		Response stripped = Response.fromResponse(jaxrsResponse).header(name, null).build();
		// The earlier header call with null drops every value for this name, so the result carries
		// only the new value.
		return (Response.fromResponse(stripped).header(name, value).build());
	}

	public void setResponse(ServletResponse response)
	{
		setResponse((HttpServletResponse) response);
	}





}
