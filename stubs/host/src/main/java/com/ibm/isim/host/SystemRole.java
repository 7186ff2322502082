// Stand-in: the host's system role (group of system users), made from its store entry, and the search of system roles.
package com.ibm.isim.host;

import com.ibm.isim.services.api.model.ISystemRole;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;

import java.util.Collection;
import java.util.Collections;

/**
 * A system role: entry of class erSystemRole below {@link Store#ORG}, named by errolename.
 */
public class SystemRole extends StoreObject<ISystemRole> implements ISystemRole {

	public SystemRole(Entry entry, Collection<String> attributes) {
		super(entry, attributes, "errolename");
	}

	@Override
	public Collection<String> getOrgContainerReferenceAttributeNames() {
		return Collections.singletonList("erparent");
	}

	@Override
	public Collection<String> getSystemAttributeNames() {
		return Collections.emptyList();
	}

	/**
	 * The search of system roles.
	 */
	public static class Search extends StoreSearch<ISystemRole> {

		public Search() {
			super(Store.ORG, Filter.createEqualityFilter("objectClass", "erSystemRole"), SystemRole::new);
		}
	}
}
