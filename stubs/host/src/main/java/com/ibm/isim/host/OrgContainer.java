// Stand-in: the host's organization container (organization, unit, location, admin domain, BP organization) and its search.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.model.OrgContainerCategory;
import com.ibm.isim.services.api.search.ISearchRequest;
import com.ibm.isim.services.api.search.ISearchResults;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A container: an entry of one of the container object classes below ou=org; its category
 * follows its object class, its parent is the DN in erparent.
 */
public class OrgContainer extends StoreObject<IOrgContainer> implements IOrgContainer {

	/** The attribute holding the parent container's DN. */
	public static final String PARENT = "erparent";

	private final OrgContainerCategory category;

	public OrgContainer(Entry entry, Collection<String> attributes) {
		super(entry, attributes, null);
		this.category = categoryOf(entry);
	}

	/**
	 * @return the object class of a category's entries (CONTAINER: none)
	 */
	public static String objectClass(OrgContainerCategory category) {
		switch (category) {
		case ORGANIZATION:
			return "erOrganizationItem";
		case ORG_UNIT:
			return "erOrgUnitItem";
		case LOCATION:
			return "erLocationItem";
		case ADMIN_DOMAIN:
			return "erSecurityDomainItem";
		case BP_ORGANIZATION:
			return "erBPOrgItem";
		default:
			return null;
		}
	}

	/**
	 * @return the category of a container entry, or null when it is none
	 */
	public static OrgContainerCategory categoryOf(Entry entry) {
		for (OrgContainerCategory category : OrgContainerCategory.values()) {
			if (category != OrgContainerCategory.CONTAINER && entry.hasObjectClass(objectClass(category))) {
				return category;
			}
		}
		return null;
	}

	/**
	 * @return the filter matching the entries of the given categories
	 */
	static Filter filter(OrgContainerCategory... categories) {
		List<Filter> classes = new ArrayList<>();
		for (OrgContainerCategory category : categories) {
			if (category != OrgContainerCategory.CONTAINER) {
				classes.add(Filter.createEqualityFilter("objectClass", objectClass(category)));
			}
		}
		return Filter.createORFilter(classes);
	}

	@Override
	public String getName() {
		return entry.getAttributeValue(category.getOrgContainerNameAttribute());
	}

	@Override
	public String getProfileName() {
		return category.getOrgContainerCategoryProfileName();
	}

	@Override
	public Collection<String> getPersonReferenceAttributeNames() {
		return Collections.singletonList("ersupervisor");
	}

	@Override
	public Collection<String> getOrgContainerReferenceAttributeNames() {
		return Collections.singletonList(PARENT);
	}

	@Override
	public Collection<String> getSystemAttributeNames() {
		return Collections.emptyList();
	}

	/**
	 * The search of containers: all kinds, or those of the search's "category" parameter (a
	 * category's search name), narrowed to the "profile" parameter's kind when given.
	 */
	public static class Search extends StoreSearch<IOrgContainer> {

		private static final String BASE = "ou=org," + Store.BASE;

		public Search() {
			super(BASE, filter(OrgContainerCategory.values()), OrgContainer::new);
		}

		@Override
		public ISearchResults<IOrgContainer> search(ISearchRequest<IOrgContainer> request, IAPIConnectionInfo connectionInfo)
				throws SearchFailureException {
			SearchRequest<IOrgContainer> asked = (SearchRequest<IOrgContainer>) request;
			String category = asked.getCustomParameter("category");
			String profile = asked.getCustomParameter("profile");
			List<Filter> narrowed = new ArrayList<>();
			for (OrgContainerCategory kind : OrgContainerCategory.values()) {
				if (kind != OrgContainerCategory.CONTAINER && kind.getOrgContainerSearchCategoryName().equalsIgnoreCase(category)) {
					narrowed.add(filter(kind));
				}
			}
			if (profile != null) {
				OrgContainerCategory kind = OrgContainerCategory.getOrgContainerCategoryForProfileName(profile);
				narrowed.add(Filter.createEqualityFilter("objectClass", kind == null ? profile : objectClass(kind)));
			}
			if (narrowed.isEmpty()) {
				return super.search(request, connectionInfo);
			}
			narrowed.add(filter(OrgContainerCategory.values()));
			return new StoreSearch<IOrgContainer>(BASE, Filter.createANDFilter(narrowed), OrgContainer::new).search(request, connectionInfo);
		}
	}
}
