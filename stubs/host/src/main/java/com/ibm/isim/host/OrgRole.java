// Stand-in: the host's organizational role (static or dynamic), made from its store entry, and the search of roles.
package com.ibm.isim.host;

import com.ibm.isim.services.api.model.IRole;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;

import java.util.Collection;
import java.util.Collections;

/**
 * A role: entry of class erRole (a dynamic one also erDynamicRole) under {@link #ROLES}. Its
 * owners (owner) are person or role DNs, its parent roles (erparentrole) role DNs, its container
 * (erparent) a container DN.
 */
public class OrgRole extends StoreObject<IRole> implements IRole {

	/** Where the roles are kept. */
	public static final String ROLES = "ou=roles," + Store.ORG;

	public OrgRole(Entry entry, Collection<String> attributes) {
		super(entry, attributes, "errolename");
	}

	@Override
	public String getOwnerAttributeName() {
		return "owner";
	}

	@Override
	public Collection<String> getReferenceAttributeNames() {
		return Collections.singletonList(OrgContainer.PARENT);
	}

	@Override
	public Collection<String> getSystemAttributeNames() {
		return Collections.emptyList();
	}

	/**
	 * The search of roles.
	 */
	public static class Search extends StoreSearch<IRole> {

		public Search() {
			super(ROLES, Filter.createEqualityFilter("objectClass", "erRole"), OrgRole::new);
		}
	}
}
