// Stand-in: the container's login realm, checking user id and password against the system users in the store.
package com.ibm.isim.host;

import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;

import javax.security.auth.Subject;
import javax.servlet.ServletRequest;

import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.security.DefaultIdentityService;
import org.eclipse.jetty.security.IdentityService;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.server.UserIdentity;

/**
 * Signs in the system users of the store; each gets the role {@link #ROLE} that web.xml requires.
 */
public class StoreLoginService implements LoginService {

	/** The role of every signed-in system user. */
	public static final String ROLE = "user";

	private IdentityService identityService = new DefaultIdentityService();

	@Override
	public String getName() {
		return "isim";
	}

	@Override
	public UserIdentity login(String username, Object credentials, ServletRequest request) {
		try {
			SearchResultEntry user = username == null ? null : Store.findSystemUser(username);
			if (user == null || !Store.checkPassword(user.getDN(), String.valueOf(credentials))) {
				return null;
			}
			AbstractLoginService.UserPrincipal principal = new AbstractLoginService.UserPrincipal(
					user.getAttributeValue("eruid"), null);
			Subject subject = new Subject();
			subject.getPrincipals().add(principal);
			return identityService.newUserIdentity(subject, principal, new String[] {ROLE});
		} catch (LDAPException e) {
			return null;
		}
	}

	@Override
	public boolean validate(UserIdentity user) {
		try {
			return Store.findSystemUser(user.getUserPrincipal().getName()) != null;
		} catch (LDAPException e) {
			return false;
		}
	}

	@Override
	public IdentityService getIdentityService() {
		return identityService;
	}

	@Override
	public void setIdentityService(IdentityService service) {
		identityService = service;
	}

	@Override
	public void logout(UserIdentity user) {
	}
}
