package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;

/**
 * The Form request header of an account lookup: when present with any value other than
 * "false", the account's form template is returned with the account.
 */
public class FormRequestParameter extends RequestHeaderParameter
{
	// The name of the header.
	public static final String NAME = "Form";

	// No initializer: it is set while the super constructor parses the value.
	private boolean formDisplayed;

	/**
	 * Constructor
	 * 
	 * @param value the value of the header, or null
	 */
	public FormRequestParameter(String value) throws RestException
	{
		super(NAME, value);
	}

	/**
	 * @return true if the form template is to be returned
	 */
	public boolean isFormDisplayed()
	{
		return formDisplayed;
	}

	@Override
	protected void parseParameter(String value) throws RestException
	{
		this.formDisplayed = !Boolean.FALSE.toString().equalsIgnoreCase(value.trim());
	}
}
