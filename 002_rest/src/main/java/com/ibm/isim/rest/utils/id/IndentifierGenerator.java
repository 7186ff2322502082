package com.ibm.isim.rest.utils.id;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

import org.apache.commons.codec.binary.Base64;

/**
 * Utility to generate user friendly identifies suitable for REST. 
 *
 */
public class IndentifierGenerator {
	//marker for delimiting tokens
	public static final String DELIM = "$";


	/**
	 * Generate a user friendly identifier to be suitable for consumption in REST.
	 * @param tokens name value pairs indicating the constructed identifier
	 * @return identifier in base-64 fully encoded
	 */
	public static String generate (String... tokens) {
		//build string from tokens
		String id = "";
		// With no tokens the result is the empty string, returned unencoded rather than as Base64.
		if (tokens.length == 0) {
			return id;
		}
		for (String t : tokens) {
			// Each token is prefixed with DELIM, so tokens "a" and "b" become "$a$b" before
			// encoding.
			id += IndentifierGenerator.DELIM + t;
		}

		//encode with Base64
		try {
			// UTF-8 support is required of every Java runtime, so the catch and the null return
			// are not reached in practice.
			return new String(Base64.encodeBase64(id.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Given a fully encoded token, decode and return the original name value pairs. Return null if
	 * unable to decode the token.
	 * @param token fully encoded token
	 * @return name value pairs
	 */
	public static String[] tokenize (String token) {
		String[] array = null;
		
		try {
			String id =  new String(Base64.decodeBase64(token.getBytes("UTF-8")), "UTF-8");
			
			//break into pieces
			StringTokenizer st = new StringTokenizer(id, IndentifierGenerator.DELIM);
			// StringTokenizer skips empty pieces, so the leading DELIM yields no empty first
			// element and "$a$b" gives exactly two.
			array = new String[st.countTokens()];
			int x = 0;
			while (st.hasMoreTokens()) {
				array[x] = st.nextToken();
				x++;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return array;
	}
	

}
