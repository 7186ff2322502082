/*
 * Generates a CSRF token: 16 SecureRandom bytes written as 32 uppercase hex characters, under the
 * shared header and session name CSRFToken.
 */
package com.ibm.isim.rest.common;

import java.security.SecureRandom;

public class CSRFToken {
	private static char[] HEXCHARS = "0123456789ABCDEF".toCharArray();

	private static int CSRF_TOKEN_SIZE = 16;

	public static String HTTP_HEADER_NAME = "CSRFToken";

	public static String HTTP_SESSION_ATTR_NAME = "CSRFToken";

	public static String generate() {
		SecureRandom random = new SecureRandom();
		byte[] token = new byte[CSRF_TOKEN_SIZE];
		random.nextBytes(token);

		String ret = "";
		for (int i = 0; i < token.length; i++) {
			// Maps the signed byte into 0..255, so -1 becomes 255 and is written as FF.
			int r = (token[i] < 0 ? 256 + token[i] : token[i]);
			ret += "" + HEXCHARS[r / 16] + HEXCHARS[r % 16];
		}

		return ret;
	}
}
