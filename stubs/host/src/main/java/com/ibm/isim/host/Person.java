// Stand-in: the host's person (profiles Person and BPPerson), made from its store entry, and the search of people.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.model.IRequest;
import com.ibm.isim.services.api.search.ISearchRequest;
import com.ibm.isim.services.api.search.ISearchResults;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A person: an entry whose object classes include the class (ercustomclass) of a person profile
 * (an erObjectProfile entry of category Person or BPPerson). Its manager is its ersupervisor.
 */
public class Person extends StoreObject<IPerson> implements IPerson {

	/** The attribute holding the status: 0 active, 1 suspended. */
	public static final String STATUS = "erpersonstatus";

	/** The attribute holding the person's manager. */
	public static final String SUPERVISOR = "ersupervisor";

	/** The attribute holding the person's container. */
	public static final String PARENT = "erparent";

	/** Where the person profiles are. */
	static final String PROFILES = "ou=itim,ou=org,dc=com";

	private Collection<IRequest> pendingActions = new ArrayList<>();

	public Person(Entry entry, Collection<String> attributes) {
		super(entry, attributes, "cn");
		String[] supervisors = entry.getAttributeValues(SUPERVISOR);
		if (supervisors != null && (attributes == null || attributes.isEmpty() || attributes.contains("*") || attributes.stream().anyMatch("manager"::equalsIgnoreCase))) {
			this.attributes.put(AttributeValue.of("manager", supervisors));
		}
	}

	/**
	 * @return the person profiles: name (erobjectprofilename) to object class (ercustomclass),
	 *         of the given category (Person or BPPerson), or of both when null
	 */
	static Map<String, String> profiles(String category) throws LDAPException {
		Filter filter = Filter.createANDFilter(Filter.createEqualityFilter("objectClass", "erObjectProfile"),
				category == null ? Filter.createORFilter(Filter.createEqualityFilter("ercategory", "Person"),
						Filter.createEqualityFilter("ercategory", "BPPerson")) : Filter.createEqualityFilter("ercategory", category));
		Map<String, String> profiles = new LinkedHashMap<>();
		for (SearchResultEntry profile : Store.get().search(PROFILES, SearchScope.SUB, filter).getSearchEntries()) {
			profiles.putIfAbsent(profile.getAttributeValue("erobjectprofilename"), profile.getAttributeValue("ercustomclass"));
		}
		return profiles;
	}

	/**
	 * @return the name of the profile of the given category (Person and BPPerson when null) whose
	 *         class the entry has, or null
	 */
	static String profileName(Entry entry, String category) throws LDAPException {
		for (Map.Entry<String, String> profile : profiles(category).entrySet()) {
			if (entry.hasObjectClass(profile.getValue())) {
				return profile.getKey();
			}
		}
		return null;
	}

	/**
	 * @return the filter matching the entries of the given profiles' classes
	 */
	private static Filter classes(Collection<String> classes) {
		List<Filter> any = new ArrayList<>();
		for (String objectClass : classes) {
			any.add(Filter.createEqualityFilter("objectClass", objectClass));
		}
		return Filter.createORFilter(any);
	}

	@Override
	public String getProfileName() {
		try {
			return profileName(entry, null);
		} catch (LDAPException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public IObjectIdentifier<IOrgContainer> getParent() {
		return new Identifier<>(entry.getAttributeValue(PARENT));
	}

	@Override
	public Collection<String> getReferenceAttributeNames() {
		return Arrays.asList("manager");
	}

	@Override
	public Collection<String> getOrgContainerReferenceAttributeNames() {
		return Arrays.asList(PARENT);
	}

	@Override
	public Collection<String> getSystemAttributeNames() {
		return Arrays.asList("objectclass", "erglobalid");
	}

	@Override
	public String getStatusAttributeName() {
		return STATUS;
	}

	@Override
	public boolean isActive() {
		return !"1".equals(entry.getAttributeValue(STATUS));
	}

	@Override
	public void setPendingActions(Collection<IRequest> pendingActions) {
		this.pendingActions = pendingActions;
	}

	/**
	 * The search of people, below the root organization. It understands the custom parameters
	 * "category" (Person or BPPerson) and "profile" (a profile name), the filter terms
	 * (profile;x-property=NAME), (manager=DN) and (ersupervisor;x-property=self), the latter
	 * meaning the signed-in user's person.
	 */
	public static class Search extends StoreSearch<IPerson> {

		public Search() {
			super(Store.ORG, Filter.createPresenceFilter("objectClass"), Person::new);
		}

		@Override
		public ISearchResults<IPerson> search(ISearchRequest<IPerson> request, IAPIConnectionInfo connectionInfo) throws SearchFailureException {
			SearchRequest<IPerson> asked = (SearchRequest<IPerson>) request;
			try {
				Filter filter = asked.storeFilter();
				List<Filter> all = new ArrayList<>();
				all.add(classes(profiles(asked.getCustomParameter("category")).values()));
				String profile = asked.getCustomParameter("profile");
				if (profile != null) {
					all.add(profileFilter(profile));
				}
				if (filter != null) {
					all.add(resolve(filter, connectionInfo));
				}
				asked.parsedFilter = null;
				asked.filter = Filter.createANDFilter(all).toString();
			} catch (LDAPException e) {
				throw new SearchFailureException(e);
			} catch (Exception e) {
				throw new SearchFailureException(e.getMessage(), e);
			}
			return super.search(asked, connectionInfo);
		}

		@Override
		public IPerson lookup(IObjectIdentifier<IPerson> id) throws SearchFailureException {
			IPerson person = super.lookup(id);
			if (person.getProfileName() == null) {
				throw new SearchFailureException(new LDAPException(ResultCode.NO_SUCH_OBJECT, "Not a person: " + id));
			}
			return person;
		}

		/**
		 * @return the names of the attributes that people have in the store, and manager
		 */
		@Override
		public Set<String> getSupportedAttributes(String dictionaryName, String filterName) {
			Set<String> names = new HashSet<>(Arrays.asList("manager"));
			try {
				for (Entry person : Store.get().search(Store.ORG, SearchScope.SUB, classes(profiles(null).values())).getSearchEntries()) {
					for (Attribute attribute : person.getAttributes()) {
						names.add(attribute.getBaseName());
					}
				}
			} catch (LDAPException e) {
				throw new IllegalStateException(e);
			}
			return names;
		}

		private static Filter profileFilter(String name) throws LDAPException {
			String objectClass = profiles(null).get(name);
			return objectClass == null ? Filter.createNOTFilter(Filter.createPresenceFilter("objectClass"))
					: Filter.createEqualityFilter("objectClass", objectClass);
		}

		/*
		 * Replaces the x-property terms by what they mean in the store.
		 */
		private static Filter resolve(Filter filter, IAPIConnectionInfo connectionInfo) throws Exception {
			return LdapFilters.changeTerms(filter, term -> {
				if (term.getFilterType() != Filter.FILTER_TYPE_EQUALITY) {
					return term;
				}
				if (term.getAttributeName().equalsIgnoreCase("profile;x-property")) {
					return profileFilter(term.getAssertionValue());
				}
				if (term.getAttributeName().equalsIgnoreCase("manager")) {
					return Filter.createEqualityFilter(SUPERVISOR, term.getAssertionValue());
				}
				if (term.getAttributeName().equalsIgnoreCase(SUPERVISOR + ";x-property") && term.getAssertionValue().equals("self")) {
					return Filter.createEqualityFilter(SUPERVISOR, SecurityService.systemUser(connectionInfo).getAttributeValue("owner"));
				}
				return term;
			});
		}
	}
}
