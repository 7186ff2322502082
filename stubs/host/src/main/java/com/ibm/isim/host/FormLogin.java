// Stand-in: the container's FORM login, which takes the user id and password only from a POST to j_security_check.
package com.ibm.isim.host;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.security.ServerAuthException;
import org.eclipse.jetty.security.UserAuthentication;
import org.eclipse.jetty.security.authentication.FormAuthenticator;
import org.eclipse.jetty.security.authentication.SessionAuthentication;
import org.eclipse.jetty.server.Authentication;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.UserIdentity;

/**
 * The FORM login of web.xml (pages from its login-config); any other method than POST on
 * j_security_check answers 405. A sign-in also sets the single-sign-on cookie
 * {@link #SSO_COOKIE}, an unguessable token of the signed-in user: a request without a signed-in
 * session but with a known token is signed in as its user, until ibm_security_logout forgets it.
 */
public class FormLogin extends FormAuthenticator {

	/** The single-sign-on cookie, the one that WSSecurityHelper.revokeSSOCookies clears. */
	static final String SSO_COOKIE = "LtpaToken2";

	/** The user of each token handed out. */
	private static final Map<String, UserIdentity> TOKENS = new ConcurrentHashMap<>();

	@Override
	public Authentication validateRequest(ServletRequest req, ServletResponse res, boolean mandatory) throws ServerAuthException {
		HttpServletRequest request = (HttpServletRequest) req;
		if (isJSecurityCheck(request.getRequestURI())) {
			if (!"POST".equals(request.getMethod())) {
				((HttpServletResponse) res).setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
				return Authentication.SEND_FAILURE;
			}
		} else {
			HttpSession session = request.getSession(false);
			UserIdentity user = TOKENS.get(token(request));
			if ((session == null || session.getAttribute(SessionAuthentication.__J_AUTHENTICATED) == null) && user != null
					&& getLoginService().validate(user)) {
				return new UserAuthentication(getAuthMethod(), user);
			}
		}
		return super.validateRequest(req, res, mandatory);
	}

	@Override
	public UserIdentity login(String username, Object password, ServletRequest request) {
		UserIdentity user = super.login(username, password, request);
		if (user != null) {
			String token = UUID.randomUUID().toString();
			TOKENS.put(token, user);
			Cookie cookie = new Cookie(SSO_COOKIE, token);
			cookie.setPath("/");
			cookie.setHttpOnly(true);
			Request.getBaseRequest(request).getResponse().addCookie(cookie);
		}
		return user;
	}

	/**
	 * Forgets the request's single-sign-on token, if any.
	 */
	static void forget(HttpServletRequest request) {
		TOKENS.remove(token(request));
	}

	/**
	 * @return the value of the request's single-sign-on cookie, or "" for none
	 */
	private static String token(HttpServletRequest request) {
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				if (SSO_COOKIE.equals(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		return "";
	}
}
