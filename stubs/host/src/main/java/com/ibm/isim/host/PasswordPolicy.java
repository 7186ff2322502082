// Stand-in: the host's password policy, made from its store entry, and the search of password policies.
package com.ibm.isim.host;

import com.ibm.isim.services.api.model.IPasswordPolicy;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;

import java.util.Collection;

/**
 * A password policy: entry of class erPasswordPolicy below the root organization, named by
 * erpolicyitemname. Its erpolicytarget is "0;" + a service DN, "1;" + a service profile name or
 * "2;*" (all services); its rules are plain attributes: erpasswordminlength,
 * erpasswordmaxlength, erpasswordmaxrepeated (the most times a character may follow itself) and
 * erpasswordinvalidchars (characters not allowed).
 */
public class PasswordPolicy extends StoreObject<IPasswordPolicy> implements IPasswordPolicy {

	public PasswordPolicy(Entry entry, Collection<String> attributes) {
		super(entry, attributes, "erpolicyitemname");
	}

	/**
	 * The search of password policies.
	 */
	public static class Search extends StoreSearch<IPasswordPolicy> {

		public Search() {
			super(Store.ORG, Filter.createEqualityFilter("objectClass", "erPasswordPolicy"), PasswordPolicy::new);
		}
	}
}
