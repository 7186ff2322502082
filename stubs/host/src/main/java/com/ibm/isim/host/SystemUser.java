// Stand-in: the host's system user (login account), made from its store entry, and the search of system users.
package com.ibm.isim.host;

import com.ibm.isim.services.api.model.ISystemUser;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;

import java.util.Collection;
import java.util.Collections;

/**
 * A system user: entry of class erSystemUser under {@link Store#SYSTEM_USERS}.
 */
public class SystemUser extends StoreObject<ISystemUser> implements ISystemUser {

	/** The attribute holding the password. */
	public static final String PASSWORD = "erpassword";

	/** The attribute holding an action pending since a forgotten-password sign-in. */
	public static final String FORGOT_PASSWORD_ACTION = "erforgotpasswordaction";

	public SystemUser(Entry entry, Collection<String> attributes) {
		super(entry, attributes, "eruid");
	}

	@Override
	public Collection<String> getReferenceAttributeNames() {
		return Collections.singletonList("owner");
	}

	@Override
	public Collection<String> getSystemAttributeNames() {
		return Collections.singletonList(PASSWORD);
	}

	@Override
	public String getPasswordAttributeName() {
		return PASSWORD;
	}

	/**
	 * The search of system users.
	 */
	public static class Search extends StoreSearch<ISystemUser> {

		public Search() {
			super(Store.SYSTEM_USERS, Filter.createEqualityFilter("objectClass", "erSystemUser"), SystemUser::new);
		}
	}
}
