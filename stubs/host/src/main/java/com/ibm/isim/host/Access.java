// Stand-in: the host's access catalog item (a role, service or group entry with access attributes), and the catalog's rules read from the store.
package com.ibm.isim.host;

import com.ibm.isim.services.api.model.IAccessCatalogItem;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchScope;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An access: an entry of class erAccessItem below the organization (eraccessoption 3: common). Its id is
 * its erglobalid as a number. A person holds a role access through its erroles values, a service
 * or group access through its eraccess values. Two accesses conflict when one erSeparationOfDutyRule
 * names both in erexclusiveaccess.
 */
public class Access implements IAccessCatalogItem {

	private static final Filter ACCESSES = Filter.createEqualityFilter("objectClass", "erAccessItem");

	private final Entry entry;

	public Access(Entry entry) {
		this.entry = entry;
	}

	/**
	 * @return the store entry of the access
	 */
	public Entry entry() {
		return entry;
	}

	@Override
	public IObjectIdentifier<IAccessCatalogItem> getId() {
		return new Identifier<>(String.valueOf(Long.parseLong(entry.getAttributeValue("erglobalid"))));
	}

	@Override
	public String getName() {
		return entry.getAttributeValue("eraccessname");
	}

	@Override
	public String getEntityProfile() {
		return entry.getAttributeValue("erobjectprofilename");
	}

	@Override
	public int getEntityType() {
		EntityType type = entry.hasObjectClass("erRole") ? EntityType.ROLE
				: entry.hasObjectClass("erGroupItem") ? EntityType.GROUP
				: entry.hasObjectClass("erServiceItem") ? EntityType.SERVICE : EntityType.OTHER;
		return type.ordinal();
	}

	@Override
	public String getCategory() {
		return entry.getAttributeValue("eraccesscategory");
	}

	@Override
	public String getDescription() {
		return entry.getAttributeValue("eraccessdescription");
	}

	@Override
	public boolean isCommon() {
		return "3".equals(entry.getAttributeValue("eraccessoption"));
	}

	@Override
	public String getTags() {
		String[] tags = entry.getAttributeValues("eraccesstag");
		return tags == null ? null : String.join("|", tags);
	}

	@Override
	public Collection<Map<String, String>> getBadges() {
		return Collections.emptyList();
	}

	@Override
	public String getAdditionalInformation() {
		return entry.getAttributeValue("eraccessinfo");
	}

	@Override
	public String getIconURL() {
		return entry.getAttributeValue("eraccessiconurl");
	}

	/**
	 * The access's values under the names a search filter uses (accessName, accessCategory, ...).
	 */
	Entry searchable() {
		Entry values = new Entry(entry.getDN());
		values.addAttribute("accessName", getName());
		values.addAttribute("entityType", String.valueOf(getEntityType()));
		values.addAttribute("isCommon", entry.getAttributeValue("eraccessoption"));
		values.addAttribute("access", getId().toString());
		String[][] optional = {{"accessCategory", getCategory()}, {"description", getDescription()}, {"entityProfile", getEntityProfile()},
				{"additionalInformation", getAdditionalInformation()}};
		for (String[] value : optional) {
			if (value[1] != null) {
				values.addAttribute(value[0], value[1]);
			}
		}
		if (entry.hasAttribute("eraccesstag")) {
			values.addAttribute("tags", entry.getAttributeValues("eraccesstag"));
		}
		return values;
	}

	/**
	 * @return the person attribute that holds this access
	 */
	String holder() {
		return getEntityType() == EntityType.ROLE.ordinal() ? "erroles" : "eraccess";
	}

	/**
	 * @param id an access id
	 * @return the access, or null when there is none with that id
	 */
	static Access find(String id) throws LDAPException {
		long number;
		try {
			number = Long.parseLong(id);
		} catch (NumberFormatException e) {
			return null;
		}
		Entry entry = Store.get().searchForEntry(Store.ORG, SearchScope.SUB,
				Filter.createANDFilter(ACCESSES, Filter.createEqualityFilter("erglobalid", String.format("%020d", number))));
		return entry == null ? null : new Access(entry);
	}

	/**
	 * @return every access of the catalog
	 */
	static List<Access> all() throws LDAPException {
		List<Access> accesses = new ArrayList<>();
		for (Entry entry : Store.get().search(Store.ORG, SearchScope.SUB, ACCESSES).getSearchEntries()) {
			accesses.add(new Access(entry));
		}
		return accesses;
	}

	/**
	 * @param personDn a person
	 * @return the accesses the person holds
	 */
	static List<Access> held(String personDn) throws LDAPException {
		List<Access> accesses = new ArrayList<>();
		Entry person = Store.get().getEntry(personDn);
		if (person != null) {
			for (String holder : new String[] {"erroles", "eraccess"}) {
				for (String dn : values(person, holder)) {
					Entry entry = Store.get().getEntry(dn);
					if (entry != null && ACCESSES.matchesEntry(entry)) {
						accesses.add(new Access(entry));
					}
				}
			}
		}
		return accesses;
	}

	/**
	 * @return whether a separation of duty rule forbids holding both accesses
	 */
	static boolean conflict(Access one, Access other) throws LDAPException {
		Filter rule = Filter.createANDFilter(Filter.createEqualityFilter("objectClass", "erSeparationOfDutyRule"),
				Filter.createEqualityFilter("erexclusiveaccess", one.entry.getDN()),
				Filter.createEqualityFilter("erexclusiveaccess", other.entry.getDN()));
		return !one.entry.getDN().equals(other.entry.getDN())
				&& Store.get().searchForEntry(Store.ORG, SearchScope.SUB, rule) != null;
	}

	/**
	 * @return the system user who approves requests for the access: the first one owned by an
	 *         owner of the access, or null
	 */
	String approver() throws LDAPException {
		for (String owner : values(entry, "owner")) {
			Entry user = Store.get().searchForEntry(Store.SYSTEM_USERS, SearchScope.ONE, Filter.createANDFilter(
					Filter.createEqualityFilter("objectClass", "erSystemUser"), Filter.createEqualityFilter("owner", owner)));
			if (user != null) {
				return user.getDN();
			}
		}
		return null;
	}

	/**
	 * @return the values of an attribute, none when it is absent
	 */
	static List<String> values(Entry entry, String attribute) {
		String[] values = entry.getAttributeValues(attribute);
		return values == null ? Collections.emptyList() : Arrays.asList(values);
	}

	/**
	 * @param person a person's DN, or its href (the last segment is the DN in URL-safe Base64)
	 * @return the person's DN
	 */
	static String personDn(String person) {
		int slash = person.lastIndexOf('/');
		return slash < 0 ? person : new String(Base64.getUrlDecoder().decode(person.substring(slash + 1)), StandardCharsets.UTF_8);
	}
}
