package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * The Accept-Language request header, as the locales the container parsed from it, in order of
 * preference.
 */
public class LanguageHeaderParameter extends RequestHeaderParameter
{
	// The name of the header.
	public static final String NAME = "Accept-Language";

	// The locales, most preferred first.
	private List<Locale> locales;

	/**
	 * Constructor
	 * 
	 * @param locales the locales of the request, as from ServletRequest.getLocales()
	 */
	public LanguageHeaderParameter(Enumeration<Locale> locales)
	{
		super(NAME);
		this.locales = locales == null ? new ArrayList<Locale>() : Collections.list(locales);
		this.isSpecified = !this.locales.isEmpty();
	}

	/**
	 * @return the locales, most preferred first
	 */
	public List<Locale> getLocales()
	{
		return locales;
	}

	@Override
	protected void parseParameter(String value) throws RestException
	{
		// Not called: the container parses the header, and the locales are handed in already
		// parsed.
	}
}
