// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.websphere.security;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Security helpers of the web container.
 */
public class WSSecurityHelper {

	/** Name of the container's single-sign-on cookie. */
	private static final String SSO_COOKIE = "LtpaToken2";

	private WSSecurityHelper() {
	}

	/**
	 * Expires the container's single-sign-on cookie in the browser: adds to the response a
	 * "LtpaToken2" cookie with an empty value, max-age 0 and path "/". Callers log out of the
	 * container first.
	 * @param request the request being logged out
	 * @param response the response that carries the expired cookie
	 */
	public static void revokeSSOCookies(HttpServletRequest request, HttpServletResponse response) {
		Cookie cookie = new Cookie(SSO_COOKIE, "");
		cookie.setMaxAge(0);
		cookie.setPath("/");
		response.addCookie(cookie);
	}
}
