// Stand-in: the host's account (a person's account on a service), made from its store entry, and the account searches.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IAccount;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.model.IService;
import com.ibm.isim.services.api.search.IAccountSearchService;
import com.ibm.isim.services.api.search.ISearchRequest;
import com.ibm.isim.services.api.search.ISearchResults;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.Collection;
import java.util.Collections;

/**
 * An account: entry of class erAccountItem (and of its profile's class, e.g. erLdapUserAccount)
 * with its user id (eruid), owner, service (erservice), status (eraccountstatus, 0 active, 1
 * inactive), compliance (eraccountcompliance, 0 unknown, 1 compliant, 2 disallowed) and category
 * (eraccountownershiptype).
 */
public class Account extends StoreObject<IAccount> implements IAccount {

	/** The object class of every account. */
	public static final String CLASS = "erAccountItem";

	/** The attribute holding the owner's DN. */
	public static final String OWNER = "owner";

	/** The attribute holding the service's DN. */
	public static final String SERVICE = "erservice";

	/** The attribute holding the password. */
	public static final String PASSWORD = "erpassword";

	public Account(Entry entry, Collection<String> attributes) {
		super(entry, attributes, "eruid");
	}

	@Override
	public String getOwnerAttributeName() {
		return OWNER;
	}

	@Override
	public String getServiceAttributeName() {
		return SERVICE;
	}

	@Override
	public Collection<String> getSystemAttributeNames() {
		return Collections.singletonList(PASSWORD);
	}

	@Override
	public IObjectIdentifier<IPerson> getOwner() {
		String owner = entry.getAttributeValue(OWNER);
		return owner == null ? null : new Identifier<>(owner);
	}

	@Override
	public IObjectIdentifier<IService> getServiceId() {
		return new Identifier<>(entry.getAttributeValue(SERVICE));
	}

	/**
	 * Narrows a search to the profile its request names (custom parameter "profile"): to the
	 * entries of the object class of that profile (an erObjectProfile of the category given).
	 */
	static <T> ISearchRequest<T> byProfile(ISearchRequest<T> request, String category) throws SearchFailureException {
		SearchRequest<T> asked = (SearchRequest<T>) request;
		String profile = asked.getCustomParameter("profile");
		if (profile != null) {
			try {
				String objectClass = Person.profiles(category).getOrDefault(profile, profile);
				String filter = asked.parsedFilter != null ? asked.parsedFilter.toString() : asked.filter == null ? "" : asked.filter;
				asked.parsedFilter = null;
				asked.filter = "(&" + Filter.createEqualityFilter("objectClass", objectClass) + filter + ")";
			} catch (LDAPException e) {
				throw new SearchFailureException(e);
			}
		}
		return request;
	}

	/**
	 * The search of accounts; as IAccountSearchService, the accounts whose password may be
	 * changed: the active ones.
	 */
	public static class Search extends StoreSearch<IAccount> implements IAccountSearchService<IAccount> {

		/**
		 * @param activeOnly true for the active accounts only
		 */
		public Search(boolean activeOnly) {
			super(Store.BASE, activeOnly ? Filter.createANDFilter(Filter.createEqualityFilter("objectClass", CLASS),
					Filter.createEqualityFilter("eraccountstatus", "0")) : Filter.createEqualityFilter("objectClass", CLASS),
					Account::new);
		}

		@Override
		public ISearchResults<IAccount> search(ISearchRequest<IAccount> request, IAPIConnectionInfo connectionInfo)
				throws SearchFailureException {
			return super.search(byProfile(request, "Account"), connectionInfo);
		}
	}
}
