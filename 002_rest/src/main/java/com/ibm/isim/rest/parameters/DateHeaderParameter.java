package com.ibm.isim.rest.parameters;

import java.util.Date;

/**
 * The Date response header: when the response, or the cached search results it carries, was
 * made. It is written as an HTTP date.
 */
public class DateHeaderParameter extends ResponseHeaderParameter
{
	// The name of the header.
	public static final String NAME = "Date";

	private final Date date;

	/**
	 * Constructor
	 * 
	 * @param date the date of the header
	 */
	public DateHeaderParameter(Date date)
	{
		super(NAME);
		this.date = date;
	}

	@Override
	protected Object getValue()
	{
		return date;
	}
}
