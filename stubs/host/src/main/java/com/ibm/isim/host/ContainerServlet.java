// Stand-in: the container's own pages: the sign-in page of the FORM login and ibm_security_logout.
package com.ibm.isim.host;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Answers the container's paths: the logout ends the sign-in, its single-sign-on token and the
 * session; the sign-in page (shown when a call needs a sign-in, or a sign-in failed) answers 401.
 */
public class ContainerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (request.getServletPath().endsWith(Host.LOGOUT_PATH)) {
			request.logout();
			FormLogin.forget(request);
			HttpSession session = request.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			response.setStatus(HttpServletResponse.SC_NO_CONTENT);
		} else {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			response.setContentType("text/plain");
			response.getWriter().write("Sign in: POST j_username and j_password to j_security_check");
		}
	}
}
