// Stand-in: the host's service (a managed system), made from its store entry, and the search of services.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.model.IService;
import com.ibm.isim.services.api.search.ISearchRequest;
import com.ibm.isim.services.api.search.ISearchResults;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.Collection;
import java.util.Collections;

/**
 * A service: entry of class erServiceItem (and of its profile, e.g. LdapProfile) under
 * {@link #BASE}, with its name (erservicename), container (erparent), owner and status
 * (erservicestatus).
 */
public class Service extends StoreObject<IService> implements IService {

	/** The object class of every service. */
	public static final String CLASS = "erServiceItem";

	/** Where the services are kept. */
	public static final String BASE = "ou=services," + Store.ORG;

	public Service(Entry entry, Collection<String> attributes) {
		super(entry, attributes, "erservicename");
	}

	@Override
	public IObjectIdentifier<IOrgContainer> getParent() {
		return new Identifier<>(entry.getAttributeValue("erparent"));
	}

	@Override
	public Collection<String> getPersonReferenceAttributeNames() {
		return Collections.singletonList("owner");
	}

	@Override
	public Collection<String> getOrgContainerReferenceAttributeNames() {
		return Collections.singletonList("erparent");
	}

	@Override
	public Collection<String> getSystemAttributeNames() {
		return Collections.singletonList(Account.PASSWORD);
	}

	/**
	 * @return the name of the service's profile (of category Service), or null
	 */
	static String profileName(Entry entry) throws LDAPException {
		return Person.profileName(entry, "Service");
	}

	/**
	 * The search of services.
	 */
	public static class Search extends StoreSearch<IService> {

		public Search() {
			super(BASE, Filter.createEqualityFilter("objectClass", CLASS), Service::new);
		}

		@Override
		public ISearchResults<IService> search(ISearchRequest<IService> request, IAPIConnectionInfo connectionInfo)
				throws SearchFailureException {
			return super.search(Account.byProfile(request, "Service"), connectionInfo);
		}
	}
}
