// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.search;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IAccessCatalogItem;
import com.ibm.isim.services.api.model.IObjectIdentifier;

import java.util.Collection;

/**
 * Searches the access catalog (IAccessCatalogItem); registered as an OSGi service of its own.
 * It extends the raw {@link ISearchService}, whose search and lookup give IAccessCatalogItem,
 * because 002_rest hands it to search adapters of other result types (owners, assignments).
 *
 * @param <T> only names, for 002_rest's casts, the element type it reads from a result
 */
@SuppressWarnings("rawtypes")
public interface IAccessCatalogSearchService<T> extends ISearchService {

	/**
	 * Returns the owners (IPerson) of an access; null when it has none.
	 *
	 * @param attributes the person attributes to carry; empty means all
	 */
	Collection searchOwners(IObjectIdentifier<IAccessCatalogItem> accessId, Collection<String> attributes)
			throws ConnectionException, SearchFailureException;

	/**
	 * Searches the accesses assigned to a person (the requestee the request's filter names),
	 * returning IAccessAssignment results, with the permissions the request asks about.
	 */
	ISearchResults getAccessesForPerson(ISearchRequest<?> request, IAPIConnectionInfo connectionInfo)
			throws ConnectionException, SearchFailureException;
}
