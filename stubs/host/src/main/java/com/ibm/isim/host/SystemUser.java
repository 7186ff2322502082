// Stand-in: the host's system user (login account), made from its store entry, and the search of system users.
package com.ibm.isim.host;

import com.ibm.isim.services.api.model.IAttributeValues;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.ISystemUser;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;

import java.util.Collection;
import java.util.Collections;

/**
 * A system user: entry of class erSystemUser under {@link Store#SYSTEM_USERS}.
 */
public class SystemUser implements ISystemUser {

	/** The attribute holding the password. */
	public static final String PASSWORD = "erpassword";

	/** The attribute holding an action pending since a forgotten-password sign-in. */
	public static final String FORGOT_PASSWORD_ACTION = "erforgotpasswordaction";

	private final Entry entry;

	private final AttributeValues attributes;

	public SystemUser(Entry entry, Collection<String> attributes) {
		this.entry = entry;
		this.attributes = new AttributeValues(entry, attributes);
	}

	@Override
	public IObjectIdentifier<ISystemUser> getId() {
		return new Identifier<>(entry.getDN());
	}

	@Override
	public String getName() {
		return entry.getAttributeValue("eruid");
	}

	@Override
	public IAttributeValues getAttributes() {
		return attributes;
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
			super(Store.SYSTEM_USERS, Filter.createEqualityFilter("objectClass", "erSystemUser"));
		}

		@Override
		protected ISystemUser make(Entry entry, Collection<String> attributes) {
			return new SystemUser(entry, attributes);
		}
	}
}
