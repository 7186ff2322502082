package com.ibm.isim.rest.parameters;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public class SearchFilterToken {
	private static final String FILTER = "filter";
	private static final String BASE = "base";
	private static final String ATTRIBUTE = "attribute";
	private static final String SECONDARY_ATTRIBUTE = "secondaryAttribute";
	public static final String ATTRIBUTE_RESPONSE_NAME = "com.ibm.isim.rest.accesstoken";
	public static final String SOURCE_ATTRIBUTE = "sourceAttribute";

	private Map<String, String> token;

	public SearchFilterToken(String jsonToken) throws IOException {
		super();

		ObjectMapper objectMapper = new ObjectMapper();
		// Malformed JSON or a non-object value fails here with IOException; a non-string field
		// value fails later, with ClassCastException in its getter.
		token = objectMapper.readValue(jsonToken, Map.class);
	}

	public String getFilter() {
		return token.get(FILTER);
	}

	public String getBase() {
		// The token must contain "base"; a missing key throws NullPointerException here.
		String result = token.get(BASE);
		// A base of "true" stands for the organization
		if (result.equalsIgnoreCase("true")) {
			result = "org";
		}
		return result;
	}

	public String getAttribute() {
		// Unlike the secondary attribute, a missing "attribute" key throws NullPointerException.
		String result = token.get(ATTRIBUTE);
		// An attribute of "true" means no specific attribute
		if (result.equalsIgnoreCase("true")) {
			result = null;
		}
		return result;
	}

	public String getSecondaryAttribute() {
		String result = token.get(SECONDARY_ATTRIBUTE);
		// A missing value or "true" means no specific attribute
		if (result == null || result != null && result.equalsIgnoreCase("true")) {
			result = null;
		}
		return result;
	}

	public String getSourceAttribute() {
		String result = token.get(SOURCE_ATTRIBUTE);
		// A missing value or "true" means no specific attribute
		if (result == null || result != null && result.equalsIgnoreCase("true")) {
			result = null;
		}
		return result;
	}
}
