// Stand-in: the container's FORM login, which takes the user id and password only from a POST to j_security_check.
package com.ibm.isim.host;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.security.ServerAuthException;
import org.eclipse.jetty.security.authentication.FormAuthenticator;
import org.eclipse.jetty.server.Authentication;

/**
 * The FORM login of web.xml (pages from its login-config); any other method than POST on
 * j_security_check answers 405.
 */
public class FormLogin extends FormAuthenticator {

	@Override
	public Authentication validateRequest(ServletRequest req, ServletResponse res, boolean mandatory) throws ServerAuthException {
		HttpServletRequest request = (HttpServletRequest) req;
		if (isJSecurityCheck(request.getRequestURI()) && !"POST".equals(request.getMethod())) {
			((HttpServletResponse) res).setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return Authentication.SEND_FAILURE;
		}
		return super.validateRequest(req, res, mandatory);
	}
}
