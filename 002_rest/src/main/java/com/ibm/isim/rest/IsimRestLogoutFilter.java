package com.ibm.isim.rest;

import com.ibm.websphere.security.WSSecurityHelper;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This Filter is used to invalidate WebSphere cookies when REST logout endpoint is hit.
 */
public class IsimRestLogoutFilter implements Filter {

	private final static String CLASSNAME = IsimRestLogoutFilter.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);


	public IsimRestLogoutFilter() {
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {		
		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		HttpServletResponse httpServeletResponse = (HttpServletResponse) response;

		// GET method is not allowed for j_security_check
		if ("GET".equals(httpServletRequest.getMethod()) && httpServletRequest.getRequestURI().contains("j_security_check")) {
			// Only the status is set and the chain is not called, so the login handler never
			// receives a GET.
			httpServeletResponse.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return;
		}
		
		// Invalidate a session that does not match the requested session id
		String requestedSessionId = httpServletRequest.getRequestedSessionId();
		// Passing false keeps this check from creating a session when none exists.
		HttpSession session = httpServletRequest.getSession(false);
		if (session != null && !requestedSessionId.equals(session.getId())) {
			try {
				session.invalidate();
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "Exception while invalidating HttpSession.", e);
			}
		}
		
		if (isLogoutRequest(httpServletRequest)) {
			LOGGER.log(Level.INFO, "Before logout from REST.");
			// Logout runs before the chain, so later filters and the endpoint see an invalidated
			// session and a logged-out request.
			logoutREST(httpServletRequest,httpServeletResponse);
			chain.doFilter(httpServletRequest,httpServeletResponse);
			LOGGER.log(Level.INFO, "After logout from REST.");
		}
		else {
			chain.doFilter(httpServletRequest,httpServeletResponse);
		}
	}

	/**
	 * @return whether the request is for .../ibm_security_logout, path parameters aside; both
	 * filters treat such a request as the sign-out
	 */
	static boolean isLogoutRequest(HttpServletRequest request) {
		return request.getRequestURI().replaceAll(";[^/]*", "").endsWith("/ibm_security_logout");
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	/**
	 * @param httpServletRequest
	 * @param httpServeletResponse
	 * @throws ServletException
	 */
	private boolean logoutREST(HttpServletRequest httpServletRequest, HttpServletResponse httpServeletResponse) throws ServletException {
		LOGGER.log(Level.INFO, "inside logoutREST()");

		// The session is only invalidated here when the id the client sent is still valid. A
		// failure to invalidate is logged and logout continues.
		if (httpServletRequest.isRequestedSessionIdValid()) {
			HttpSession session = httpServletRequest.getSession(false);
			if (session != null) {
				try {
					session.invalidate();
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "Exception while invalidating HttpSession.", e);
				}
			}
		}
		httpServletRequest.logout();
		// The WebSphere single sign-on cookies are revoked on the response after the container
		// logout, so the browser drops them as well.
		WSSecurityHelper.revokeSSOCookies(httpServletRequest,httpServeletResponse);	

		// Always true; the caller ignores the result.
		return true;
	}
}
