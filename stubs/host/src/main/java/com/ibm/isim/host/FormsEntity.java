// Stand-in: the host's generic directory object (any entry below the organization tree) and its search.
package com.ibm.isim.host;

import com.ibm.isim.services.api.model.IDirectoryObject;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;

import java.util.Collection;

/**
 * An entry of any object class, as the entities resource searches them.
 */
public class FormsEntity extends StoreObject<IDirectoryObject> implements IDirectoryObject {

	public FormsEntity(Entry entry, Collection<String> attributes) {
		super(entry, attributes, null);
	}

	/**
	 * The search of the entries below the root organization (or below the containers asked for).
	 */
	public static class Search extends StoreSearch<IDirectoryObject> {

		public Search() {
			super(Store.ORG, Filter.createPresenceFilter("objectClass"), FormsEntity::new);
		}
	}
}
