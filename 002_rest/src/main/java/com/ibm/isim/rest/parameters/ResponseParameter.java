/*
 * Abstract Parameter subtype for response values; its constructor only forwards the name to
 * Parameter.
 */
package com.ibm.isim.rest.parameters;

public abstract class ResponseParameter extends Parameter {

	protected ResponseParameter(String name)
	{
		super(name);
	}

}
