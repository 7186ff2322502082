// Stand-in: the host's generic directory object (any entry below the organization tree) and its search.
package com.ibm.isim.host;

import com.ibm.isim.services.api.model.IAttributeValues;
import com.ibm.isim.services.api.model.IDirectoryObject;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;

import java.util.Collection;

/**
 * An entry of any object class, as the entities resource searches them.
 */
public class FormsEntity implements IDirectoryObject {

	private final Entry entry;

	private final AttributeValues attributes;

	public FormsEntity(Entry entry, Collection<String> attributes) {
		this.entry = entry;
		this.attributes = new AttributeValues(entry, attributes);
	}

	@Override
	public IObjectIdentifier<IDirectoryObject> getId() {
		return new Identifier<>(entry.getDN());
	}

	@Override
	public IAttributeValues getAttributes() {
		return attributes;
	}

	/**
	 * The search of the entries below the root organization (or below the containers asked for).
	 */
	public static class Search extends StoreSearch<IDirectoryObject> {

		public Search() {
			super(Store.ORG, Filter.createPresenceFilter("objectClass"));
		}

		@Override
		protected IDirectoryObject make(Entry entry, Collection<String> attributes) {
			return new FormsEntity(entry, attributes);
		}
	}
}
