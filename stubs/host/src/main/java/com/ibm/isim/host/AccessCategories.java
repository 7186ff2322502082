// Stand-in: the host's tree of access categories, entries of class erAccessType below ou=accessType.
package com.ibm.isim.host;

import com.ibm.isim.resources.api.ResourceBundleEnum;
import com.ibm.isim.services.api.IAccessCategoryTypeService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.model.IAccessCategoryType;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * A category's children are the entries right below it; its name is the custom label of its
 * erobjectprofilename (or that value), its key the path of names from the top, joined with ':'.
 */
public class AccessCategories implements IAccessCategoryTypeService {

	/** Where the top-level categories are. */
	static final String BASE = "ou=accessType,ou=itim,ou=org,dc=com";

	@Override
	public List<IAccessCategoryType> getAccessCategories(Locale locale) throws ApplicationFailureException {
		return getAccessCategories(BASE, locale);
	}

	@Override
	public List<IAccessCategoryType> getAccessCategories(String parentCategoryDn, Locale locale) throws ApplicationFailureException {
		try {
			if (Store.get().getEntry(parentCategoryDn) == null) {
				throw new ApplicationFailureException(null, 404, "com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
			}
			List<IAccessCategoryType> categories = new ArrayList<>();
			for (Entry entry : Store.get().search(parentCategoryDn, SearchScope.ONE,
					Filter.createEqualityFilter("objectClass", "erAccessType")).getSearchEntries()) {
				categories.add(new Category(entry.getParsedDN(), locale));
			}
			return categories;
		} catch (LDAPException e) {
			throw new ApplicationFailureException(null, 404, "com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
		}
	}

	/**
	 * A category.
	 */
	private static final class Category implements IAccessCategoryType {

		private final DN dn;
		private final String name;
		private final String key;

		Category(DN dn, Locale locale) throws LDAPException {
			this.dn = dn;
			String own = dn.getRDN().getAttributeValues()[0];
			String label;
			try {
				label = new TextService().getLabel(ResourceBundleEnum.CUSTOM_LABEL, own).getText(locale);
			} catch (MissingResourceException e) {
				label = own;
			}
			this.name = label;
			List<String> path = new ArrayList<>();
			for (RDN rdn : dn.getRDNs()) {
				if (rdn.hasAttribute("erobjectprofilename")) {
					path.add(0, rdn.getAttributeValues()[0]);
				}
			}
			this.key = String.join(":", path);
		}

		@Override
		public IObjectIdentifier<IAccessCategoryType> getId() {
			return new Identifier<>(dn.toString());
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getAccessKey() {
			return key;
		}
	}
}
