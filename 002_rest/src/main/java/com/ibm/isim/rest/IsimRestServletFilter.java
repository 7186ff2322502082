/*
 * Filters every REST request before it reaches its resource, then forwards it or ends it with an
 * error status and a short message key. Each request is validated first. Unless its path is on the
 * exempt list, it must then pass a CSRF token check, a check of the user named in the requestFor
 * header, and a session validity check. Login cookies drive an authentication audit and a session
 * reset. Passing requests get no-cache and Date headers, a pruned search cache and last-activity
 * cookies, and go down the chain inside a wrapper that keeps a single Date header. The services
 * looked up in the constructor are shared by all requests.
 */
package com.ibm.isim.rest;

import com.ibm.isim.rest.common.CSRFToken;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.parameters.CacheControlResponseParameter;
import com.ibm.isim.rest.parameters.DateHeaderParameter;
import com.ibm.isim.rest.parameters.ExpiresHeaderParameter;
import com.ibm.isim.rest.parameters.PragmaParameter;
import com.ibm.isim.rest.search.SearchCache;
import com.ibm.isim.rest.utils.id.IIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.rest.validation.RequestValidator;
import com.ibm.isim.rest.validation.ValidationException;
import com.ibm.isim.services.api.IEncryptionService;
import com.ibm.isim.services.api.IPasswordService;
import com.ibm.isim.services.api.ISecurityService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.ISystemUser;
import com.ibm.isim.services.api.search.ISearchService;
import com.ibm.websphere.security.WSSecurityHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.Response;

/**
 * One instance serves all requests; the service fields are assigned only in the constructor and
 * only read afterwards.
 */
public class IsimRestServletFilter implements Filter {

	private IIdentifierTransformation transformation;
	private ISecurityService securityService;
	private ISearchService<ISystemUser> systemUserSearch;
	private IEncryptionService encryptionService;
	private IPasswordService passwordService;

	/**
	 * Resolves the identifier transformation and four services once, when the container creates
	 * the filter; doFilter and the helper methods reuse them.
	 */
	public IsimRestServletFilter() {
		transformation = IdentifierTransformationFactory.getTransformation();
		securityService = ServiceLoader.load(ISecurityService.class);
		systemUserSearch = ServiceLoader.loadSearch(ISystemUser.class);
		encryptionService = ServiceLoader.load(IEncryptionService.class);
		passwordService = ServiceLoader.load(IPasswordService.class);
	}

	private static final String CLASSNAME = IsimRestServletFilter.class
			.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

	private static String DICTIONARY_PATH = "/dictionary";

	private static String SWAGGERDOC_PATH = "/swagger.json";

	private static String SYSTEMUSERS_ME_PATH = "/systemusers/me";

	private static String CHALLENGERESPONSE_CONFIGURATION = "/password/configuration";

	private static String PASSWORD_RULES = "/accounts/password/rules";

	private static String RETRIEVE_PASSWORD = "/password/retrieve";

	private static String CHALLENGE_RESPONSE = "/password/challengeresponse";

	private static String CHALLENGE_RESPONSE_USER = "/password/challengeresponse/user";

	private static String SELF_REGISTER = "/people/selfregister";

	/**
	 * Request header whose last path segment names the user the client claims to act for; doFilter
	 * checks it against the logged-in system user.
	 */
	private static String HTTP_HEADER_REQUEST_FOR = "com.ibm.isim.rest.requestFor";

	private static String HTTP_METHOD_PUT = "PUT";

	private static final String LAST_ACTIVITY_COOKIE_NAME = "com.ibm.isim.lastActivity";
	private static final String MAX_INACTIVE_COOKIE_NAME = "com.ibm.isim.maxInactive";
	/**
	 * Separates the principal name from the millisecond timestamp in the last-activity cookie
	 * value, e.g. "user1:::1000".
	 */
	private static final String LAST_ACTIVITY_COOKIE_DELIM = ":::";
	/**
	 * Principal written into the last-activity value when the request has no user principal.
	 */
	private static final String NO_USER_PRINCIPAL = "<no-principal>";

	/**
	 * Operation names passed to the audit service, one call each, after a successful login.
	 */
	private static final String AUTHENTICATE = "Authenticate";
	private static final String GET_AUTHENTICATION_OBJECT = "GetAuthenticationObject";

	/**
	 * @see Filter#destroy()
	 */
	public void destroy() {

	}

	/**
	 * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		// The casts assume HTTP; a non-HTTP request fails here with ClassCastException.
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		// Logout requests pass straight through
		if (IsimRestLogoutFilter.isLogoutRequest(httpRequest)) {
			chain.doFilter(request, response);
			return;
		}

		String method = httpRequest.getMethod();
		// Lower-casing makes the exempt-path comparisons and the /systemusers/me check
		// case-insensitive.
		String path = httpRequest.getPathInfo().toLowerCase();
		boolean skipAuthentication = false;
		ResponseWrapper responseWrapper;

		// If request is dictionary, Swagger generated documentation or related
		// to get user's password, it does not require authentication. Any other
		// request, it attempts to authenticate the user.

		try {
			// Validation runs before the exemption check, so even exempt paths get a 400 when
			// invalid.
			RequestValidator.validate((HttpServletRequest) request);
		} catch (ValidationException e1) {
			LOGGER.log(Level.WARNING, e1.getMessage(), e1);
			httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}

		// Exempt paths skip the CSRF, requestFor and session-expiry checks, but still go through
		// cookie handling, audit logging, the lookup check and the response headers.
		skipAuthentication = skipAuthentication(httpRequest);
		String username = null;

		if (!skipAuthentication) {
			// CSRF protection
			if (method.equalsIgnoreCase("POST")
					|| method.equalsIgnoreCase("PUT")
					|| method.equalsIgnoreCase("DELETE")) {
				String headerName = CSRFToken.HTTP_HEADER_NAME;
				String sessionAttrName = CSRFToken.HTTP_SESSION_ATTR_NAME;

				HttpSession session = httpRequest.getSession(false);
				String sessionValue = null;
				if (session != null) {
					sessionValue = (String) session
							.getAttribute(sessionAttrName);
				}

				String headerValue = httpRequest.getHeader(headerName);
				// The header token must equal the token stored in the session; a missing session,
				// a missing header or any mismatch rejects the state-changing request.
				if (null == headerValue || null == sessionValue
						|| !headerValue.equals(sessionValue)) {
					LOGGER.log(
							Level.WARNING,
							headerName
									+ " header is missing or not valid on HTTP "
									+ method + " request for '"
									+ httpRequest.getPathInfo()
									+ "'; possible cross-site"
									+ " request forgery attack in progress");

					// Generate a new token.
					String newToken = CSRFToken.generate();

					// With a session, the fresh token replaces the stored one, and the client can
					// retry using the header value. Without a session the token cannot be stored,
					// so the reply reports an expired session.
					if (session != null) {
						// Save the new token in the session.
						session.setAttribute(sessionAttrName, newToken);

						httpResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						httpResponse.getWriter().write(
								"com.ibm.isim.ui.HTTP_ERROR");

					} else {

						httpResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						httpResponse.getWriter().write(
								"com.ibm.isim.ui.SESSION_EXPIRED");
					}

					// Return the new token to the client.
					httpResponse.setHeader(headerName, newToken);

					// Flushing and closing commits the 400 response, and the return keeps the
					// chain from running.
					httpResponse.getWriter().flush();
					httpResponse.getWriter().close();

					return;
				}
			}

			LOGGER.log(Level.FINEST,
					"httpRequest.getRequestURI=" + httpRequest.getRequestURI());

			String uri = httpRequest.getHeader(HTTP_HEADER_REQUEST_FOR);
			boolean valid = true;

			if (uri != null) {
				LOGGER.log(Level.FINEST, "HTTP Header " + HTTP_HEADER_REQUEST_FOR
						+ "= " + uri);

				// Get user from uri
				String usernameuri[] = uri.split("/");
				// For example, a header value "/systemusers/abc" yields "abc", which must resolve
				// to the logged-in system user's distinguished name.
				String user = usernameuri[usernameuri.length - 1];
				try {
					// A RestException, including the one raised for an id that converts to an
					// empty identifier, counts as not authorized.
					valid = isAuthorizedUser(user);

				} catch (RestException e) {
					valid = false;
				}

			}

			// A mismatch logs the user out and revokes SSO cookies. With a session the reply is
			// 401 saying the users differ; without one it is 400 session expired.
			if (!valid) {

				HttpSession session = httpRequest.getSession(false);
				if (session != null) {
					try {
						session.invalidate();
					} catch (Exception e) {
						LOGGER.log(Level.INFO,
								"Exception while invalidating HttpSession.", e);
					}

					httpRequest.logout();
					WSSecurityHelper.revokeSSOCookies(httpRequest, httpResponse);

					httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
					httpResponse.getWriter().write(
							"com.ibm.isim.ui.separate_users");
					httpResponse.getWriter().flush();
					httpResponse.getWriter().close();

					return;
				} else {

					httpRequest.logout();
					WSSecurityHelper.revokeSSOCookies(httpRequest, httpResponse);

					httpResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					httpResponse.getWriter()
							.write("com.ibm.isim.ui.SESSION_EXPIRED");
					httpResponse.getWriter().flush();
					httpResponse.getWriter().close();

					return;
				}

			}
		}

		boolean newLogin = false;
		boolean isIsc = false;

		// If it's a new login, invalidate the old session first.
		Cookie cookies[] = httpRequest.getCookies();
		// newISIMLogin=true marks the first request after a login, j_username carries the name to
		// audit, and fromISC flags the lookup check below. The first two are sent back empty with
		// max age 0 and path /itim, which makes the browser delete them.
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals("newISIMLogin")
						&& "true".equalsIgnoreCase(cookie.getValue())) {
					newLogin = true;
					// Remove the cookie
					cookie.setMaxAge(0);
					cookie.setValue("");
					cookie.setPath("/itim");
					cookie.setHttpOnly(true);
					if (httpRequest.isSecure()) {
						cookie.setSecure(true);
					}

					httpResponse.addCookie(cookie);

				}
				if (cookie.getName().equals("j_username")) {
					// a null username skips authentication event logging
					username = URLDecoder.decode(cookie.getValue(), "UTF-8");
					cookie.setMaxAge(0);
					cookie.setValue("");
					cookie.setPath("/itim");
					cookie.setHttpOnly(true);
					if (httpRequest.isSecure()) {
						cookie.setSecure(true);
					}
					httpResponse.addCookie(cookie);
				}
				if (cookie.getName().equals("fromISC")) {
					// request comes from ISC
					isIsc = true;

				}
			}
		}

		// Log authentication event
		if (username != null) {
			// This call sits outside the try below, so a RestException from it leaves doFilter
			// instead of being logged.
			boolean authSuccess = isUserAuthenticated();

			try {
				String eventType = "";
				if (!authSuccess) {
					eventType = "com.ibm.itim.security.PASSWORD_AUTHENTICATION_FAILED";
				} else {
					eventType = "com.ibm.itim.security.USER_PASSWORD_AUTHENTICATION_SUCCESSFUL";
				}

				String forwardedIP = getForwardedForValues(httpRequest
						.getHeader("Forwarded"));
				String sourceIPAddr = (forwardedIP != null) ? forwardedIP
						: httpRequest.getRemoteAddr();
				String port = Integer.toString(request.getServerPort());

				// authenticate event
				if (authSuccess) {
					auditAuthenticateEvent(username, false, authSuccess, null,
							AUTHENTICATE);
					auditAuthenticateEvent(username, false, authSuccess, null,
							GET_AUTHENTICATION_OBJECT);

				}
				// login event
				logAuthenticationEvent(username, authSuccess, eventType,
						sourceIPAddr, port);

			} catch (RestException e) {
				// Failing to record the event is logged at INFO and does not stop the request.
				LOGGER.log(Level.INFO,
						"Failed to log " + (authSuccess ? "successful" : "failed")
								+ " authentication event for " + username, e);
			}
		}

		if (!skipAuthentication) {
			if (newLogin) {
				LOGGER.log(Level.INFO, "New login");

				// getSession() creates a session when none exists. Only a session that already
				// existed is cleared and replaced, so state from an earlier login does not carry
				// over.
				HttpSession oldSesn = httpRequest.getSession();
				if (oldSesn.isNew() == false) {
					LOGGER.log(Level.INFO, "Some old session found.");
					Enumeration<String> attrNames = oldSesn.getAttributeNames();
					// Attributes are removed one by one first, so they are gone even if the
					// invalidate below throws.
					while (attrNames.hasMoreElements()) {
						String attrName = attrNames.nextElement();
						oldSesn.removeAttribute(attrName);
					}
					try {
						oldSesn.invalidate();
						LOGGER.log(Level.INFO, "Invalidated old session.");
					} catch (Exception e) {
						LOGGER.log(Level.INFO,
								"Exception while invalidating HttpSession.", e);
					}
					// start a new session
					oldSesn = httpRequest.getSession(true);
				}
			} else {

				// A session id sent in a cookie that the container no longer accepts means the
				// session expired or was ended. The request is answered with 400 after logout and
				// SSO cookie revocation.
				if (httpRequest.isRequestedSessionIdFromCookie()
						&& !httpRequest.isRequestedSessionIdValid()) {
					// Session is invalid - expired or logged out.
					LOGGER.log(Level.INFO,
							"REST user session is invalid.");
					HttpSession session = httpRequest.getSession(false);
					if (session != null) {
						try {
							session.invalidate();
						} catch (Exception e) {
							LOGGER.log(
									Level.INFO,
									"Exception while invalidating HttpSession.",
									e);
						}
					}

					httpRequest.logout();

					WSSecurityHelper.revokeSSOCookies(httpRequest, httpResponse);
					httpResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					httpResponse.getWriter()
							.write("com.ibm.isim.ui.SESSION_EXPIRED");
					httpResponse.getWriter().flush();
					httpResponse.getWriter().close();

					return;
				}

			}
		}

		// Only for /systemusers/me from a fromISC client, the current system user must still be
		// found. Connection or search failures end the session with 401 SYSTEM_FAILURE; other
		// exceptions are only logged, and the request goes on.
		if (path.equals(SYSTEMUSERS_ME_PATH) && isIsc == true) {

			// check that the logged in ISC user can still be looked up

			ISystemUser systemUser = null;
			IObjectIdentifier identifier;
			try {
				identifier = securityService.getCurrentSystemUserIdentifier();
				systemUser = systemUserSearch.lookup(identifier);
			} catch (Exception e) {
				RestException.logAppException(LOGGER, CLASSNAME, method, e);
				if (e instanceof ConnectionException
						|| e instanceof SearchFailureException) {
					HttpSession session = httpRequest.getSession(false);
					if (session != null) {
						try {
							session.invalidate();
						} catch (Exception e2) {
							LOGGER.log(
									Level.INFO,
									"Exception while invalidating HttpSession.",
									e2);
						}
					}

					httpRequest.logout();
					WSSecurityHelper.revokeSSOCookies(httpRequest, httpResponse);

					httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
					httpResponse.getWriter().write(
							"SYSTEM_FAILURE");
					httpResponse.getWriter().flush();
					httpResponse.getWriter().close();

					return;
				}

			}

		}

		// These headers go on the underlying response. A later addHeader("Date", …) through the
		// wrapper replaces this Date instead of adding a second one.
		disableBrowserCaching(response);
		setDateHeaderParameter(response);

		// Runs once for each request that reaches the chain, before the resource handles it.
		pruneSearchCache(request);

		responseWrapper = new ResponseWrapper(httpResponse);
		// The cookies are added before the chain runs, while headers can still be set.
		setLastActivityCookie(httpRequest, httpResponse);
		chain.doFilter(request, responseWrapper);

	}

	/**
	 * Compares the lower-cased path with the exempt list. Only the challenge-response path with a
	 * further segment depends on the method: PUT /password/challengeresponse/ab is exempt, GET on
	 * it is not, and /password/challengeresponse/user is exempt for any method.
	 */
	private boolean skipAuthentication(HttpServletRequest httpRequest) {

		final String path = httpRequest.getPathInfo().toLowerCase();

		boolean skipAuth = path.equals(DICTIONARY_PATH)
				|| path.equals(SWAGGERDOC_PATH)
				|| ((path.matches(CHALLENGE_RESPONSE + "/[^\\s].+")) && (HTTP_METHOD_PUT
						.equals(httpRequest.getMethod())))
				|| (path.equals(RETRIEVE_PASSWORD))
				|| (path.startsWith(RETRIEVE_PASSWORD + "/"))
				|| (path.equals(CHALLENGERESPONSE_CONFIGURATION))
				|| (path.equals(PASSWORD_RULES))
				|| (path.equals(CHALLENGE_RESPONSE_USER))
				|| (path.equals(SELF_REGISTER));

		return (skipAuth);
	}

	/**
	 * Writes "principal:::millis", encrypted and then URL-encoded, as the last-activity cookie.
	 * When a session exists, a second cookie carries its max inactive interval.
	 */
	private void setLastActivityCookie(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse) {

		String user = NO_USER_PRINCIPAL;
		if (httpRequest.getUserPrincipal() != null) {
			user = httpRequest.getUserPrincipal().getName();
		}

		String now = "" + System.currentTimeMillis();
		// With no principal, for example, the plain value is "<no-principal>:::" followed by the
		// current milliseconds.
		String value = user + LAST_ACTIVITY_COOKIE_DELIM + now;

		try {
			value = encryptionService.encryptString(value);
		} catch (Throwable e) {
			// fall back to the plain value
		}

		try {
			// URL encoding is applied last, so a reader must decode before decrypting, as
			// getLastActivityCookie does.
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		Cookie cookie = new Cookie(LAST_ACTIVITY_COOKIE_NAME, value);
		cookie.setPath("/itim");
		cookie.setMaxAge(-1); // expire when the client closes the browser
		cookie.setHttpOnly(true); // HttpOnly
		if (httpRequest.isSecure()) {
			cookie.setSecure(true); // Secure if HTTPS
		}
		httpResponse.addCookie(cookie);

		HttpSession session = httpRequest.getSession(false);
		if (session != null) {
			// The interval is in seconds; a negative value from the container is copied unchanged.
			String timeout = "" + session.getMaxInactiveInterval();
			Cookie mcookie = new Cookie(MAX_INACTIVE_COOKIE_NAME, timeout);
			mcookie.setPath("/itim");
			mcookie.setMaxAge(-1); // expire when the client closes the browser
			if (httpRequest.isSecure()) {
				mcookie.setSecure(true); // Secure if HTTPS
			}
			httpResponse.addCookie(mcookie);
		}
	}

	private boolean checkLastActivity(HttpServletRequest httpRequest) {

		boolean active = false;

		String lastActivity = getLastActivityCookie(httpRequest);
		HttpSession session = httpRequest.getSession();

		// Check last activity if required
		if (lastActivity != null) {
			String prev = getLastActivityPrincipal(lastActivity);

			String user = NO_USER_PRINCIPAL;
			if (httpRequest.getUserPrincipal() != null) {
				user = httpRequest.getUserPrincipal().getName();
			}

			long prevTime = getLastActivityTime(lastActivity);
			long now = System.currentTimeMillis();
			// Elapsed milliseconds become whole seconds to match the session timeout; e.g.
			// 1,799,999 ms is 1799 s, inside an 1800 s timeout.
			long elapsed = (now - prevTime) / 1000L;

			if (prevTime != 0
					&& elapsed <= session.getMaxInactiveInterval()
					&& prev.equals(user)) {
				// Last activity is in range and matches current user
				active = true;
			}
		}

		return (active);
	}

	private String getLastActivityCookie(HttpServletRequest httpRequest) {
		String value = null;

		Cookie cookies[] = httpRequest.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(LAST_ACTIVITY_COOKIE_NAME)) {
					value = cookie.getValue();

					try {
						value = URLDecoder.decode(value, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}

					try {
						value = encryptionService.decryptString(value);
					} catch (Throwable e) {
						// keep an unencrypted value only if it is well formed
						if (value.indexOf(LAST_ACTIVITY_COOKIE_DELIM) <= 0) {
							value = null;
						}
					}

					break;
				}
			}
		}

		return (value);
	}

	/**
	 * Returns the text before the first delimiter, or "" when the delimiter is missing or at index
	 * 0; e.g. "user1:::1000" gives "user1".
	 */
	private String getLastActivityPrincipal(String value) {

		String principal = "";

		int i = value.indexOf(LAST_ACTIVITY_COOKIE_DELIM);
		if (i > 0) {
			principal = value.substring(0, i);
		}

		return (principal);
	}

	/**
	 * Returns the number after the first delimiter, or 0 when there is no delimiter, the delimiter
	 * is at index 0, or the rest is not a number; e.g. "user1:::1000" gives 1000 and "user1:::x"
	 * gives 0.
	 */
	private long getLastActivityTime(String value) {

		long time = 0;
		int i = value.indexOf(LAST_ACTIVITY_COOKIE_DELIM);
		String timeStr = "0";
		if (i > 0) {
			timeStr = value.substring(i + LAST_ACTIVITY_COOKIE_DELIM.length());
		}

		try {
			time = Long.parseLong(timeStr);
		} catch (NumberFormatException ex) {
		}

		return time;
	}

	/**
	 * Wraps the response handed to the chain. Only addHeader is intercepted; every other call goes
	 * straight to the wrapped response.
	 */
	private class ResponseWrapper extends HttpServletResponseWrapper {

		/**
		 * Replaces the Date header instead of adding a second one; all other
		 * headers are added as usual.
		 * 
		 * @see HttpServletResponseWrapper#addHeader(String, String)
		 */
		@Override
		public void addHeader(String name, String value) {
			if (name.equals("Date")) {
				this.setHeader(name, value);
			} else {
				super.addHeader(name, value);
			}
		}

		private ResponseWrapper(HttpServletResponse response)
				throws IOException {
			super(response);
		}
	}

	/**
	 * @see Filter#init(FilterConfig)
	 */
	public void init(FilterConfig fConfig) throws ServletException {

	}

	/**
	 * Disable caching for all REST responses.
	 * @param response
	 */
	private void disableBrowserCaching(ServletResponse response) {
		PragmaParameter prama = new PragmaParameter("No-cache");
		prama.addToResponse(response);

		CacheControlResponseParameter cacheControl = new CacheControlResponseParameter(
				"no-cache,no-store,max-age=0");
		cacheControl.addToResponse(response);

		// Set expires to 1 ms after Jan 1, 1970.
		Date expires = new Date(1);
		ExpiresHeaderParameter expiresHeader = new ExpiresHeaderParameter(
				expires);
		expiresHeader.addToResponse(response);
	}
	
	/**
	 * Prunes the search cache of the request.
	 * @param request
	 */
	private void pruneSearchCache(ServletRequest request) {
		// A SearchCache is built from the request each time, and prune is its only use here.
		SearchCache<?> cache = new SearchCache<Object>(request);
		cache.prune();
	}
	
	/**
	 * Sets the date header parameter for all REST responses.
	 *  
	 * @param response
	 */
	private void setDateHeaderParameter(ServletResponse response) {
		// The date is taken when the filter runs, before the resource handles the request.
		Date now = new Date();
		DateHeaderParameter dateHeader = new DateHeaderParameter(
				now);
		dateHeader.setResponse(response);
	}

	/**
	 * Checks whether the given user is the currently logged on system user.
	 * 
	 * @param requestedUserId
	 * @return true if the user matches the current system user
	 */
	private boolean isAuthorizedUser(String requestedUserId) {

		boolean validUser = false;
		String currentUserDn = null;

		// Get logged on user from ISIM server
		IObjectIdentifier identifier = transformation
				.generateDistinguishedName(requestedUserId);
		LOGGER.log(Level.FINE, "System user id=" + identifier);

		// An id that converts to an empty identifier is reported as a malformed reference (400)
		// rather than as a plain mismatch.
		if (identifier.toString().isEmpty()) {
			throw new RestException(Response.Status.BAD_REQUEST,
					"com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
		}
		// look of current logged in user
		try {
			IObjectIdentifier currentUserId = securityService
					.getCurrentSystemUserIdentifier();
			currentUserDn = currentUserId.toString().toLowerCase();

			String requestedUserDn = identifier.toString().toLowerCase();

			if (requestedUserDn.equals(currentUserDn)) {
				validUser = true;
			}

		} catch (com.ibm.isim.services.api.exceptions.SecurityException e) {
			LOGGER.log(Level.SEVERE,
					"Security exception occured while looking up current system user",
					e);
			// Lookup failures become RestException, which doFilter treats as not authorized.
			throw new RestException(e);
		} catch (ConnectionException e) {
			LOGGER.log(Level.SEVERE,
					"Connection failure while looking up current system user", e);
			throw new RestException(e);
		}
		return validUser;
	}

	private void auditAuthenticateEvent(String username, boolean isFailure,
			boolean isSuccess, String jsonJobDetails, String authenticate) {
		// Wraps the service's checked exceptions in the unchecked RestException, so doFilter
		// handles every logging failure in one catch.
		try {
			passwordService.auditAuthenticateEvent(username, isFailure,
					isSuccess, jsonJobDetails, authenticate);
		} catch (ApplicationFailureException e) {
			throw new RestException(e);
		} catch (ConnectionException e) {
			throw new RestException(e);
		}
	}

	private void logAuthenticationEvent(String username,
			boolean authSuccess, String eventType, String sourceIPAddr,
			String port) {
		// Same wrapping as the audit call, for the login event record.
		try {
			passwordService.logAuthenticationEvent(username, authSuccess,
					eventType, sourceIPAddr, port);
		} catch (ApplicationFailureException e) {
			throw new RestException(e);
		} catch (ConnectionException e) {
			throw new RestException(e);
		}
	}

	private boolean isUserAuthenticated() {
		try {
			// Only ApplicationFailureException is wrapped here.
			return passwordService.isUserAuthenticated();
		} catch (ApplicationFailureException e) {
			throw new RestException(e);
		}

	}

	/**
	 * Retrieves the IP address located in the "for" value from a Forwarded
	 * header according to RFC 7239. If the "for" value contains a port number,
	 * that value is not included. If the Forwarded header does not exist or if
	 * no "for" value exists, this returns null.
	 * 
	 * @param forwardedHeader
	 *            The value of the Forwarded HTTP request header.
	 * @return The IP address of the client, in IPv4 or IPv6 format (without
	 *         brackets and without the port number if it is provided).
	 */
	private static String getForwardedForValues(String forwardedHeader) {
		String clientAddress = null;

		if (forwardedHeader != null) {
			// Take the first "for" pair; of a comma separated list of
			// addresses, the first one is the client's.
			String[] pairs = forwardedHeader.split(";");
			for (String pair : pairs) {
				pair = pair.trim();
				if (pair.toLowerCase().startsWith("for=")) {
					String[] addresses = pair.split(",");
					String address = addresses[0].substring(4).trim();
					int index;
					if (address.contains("]"))
						index = address.indexOf("]:");
					else
						index = address.indexOf(":");
					// Without a port, index is -1 and the whole address is kept before quotes and
					// brackets are stripped.
					if (index != -1) {
						address = address.substring(0, index);
					}
					clientAddress = address.replace(
							"\"", "").replace(
							"[", "").replace("]", "");
					break;
				}
			}
		}

		return clientAddress;
	}

}
