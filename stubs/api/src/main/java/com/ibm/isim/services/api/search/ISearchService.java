// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.search;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IObjectIdentifier;

import java.util.Set;

/**
 * Searches and looks up the directory objects of one model type. The host registers one per
 * type, as an OSGi service with the property target = the model interface's full name.
 *
 * @param <T> the model type found, e.g. IPerson
 */
public interface ISearchService<T> {

	/**
	 * Returns a new, empty search request for this service; the caller fills it and passes it to
	 * {@link #search}.
	 */
	ISearchRequest<T> createSearchRequest();

	/**
	 * Runs the search the request describes (filter, scope, sort, size limit, page size,
	 * attributes, logical context, custom parameters) and returns every match, in the requested
	 * order.
	 *
	 * @param connectionInfo the caller's connection, or null to use one of the current user
	 */
	ISearchResults<T> search(ISearchRequest<T> request, IAPIConnectionInfo connectionInfo)
			throws ConnectionException, SearchFailureException;

	/**
	 * Returns the object with the given identifier. A directory entry (identified by its DN)
	 * that does not exist raises SearchFailureException (002_rest answers 404, or 400 for a
	 * filter's bad reference); an object identified by number (request, access catalog item)
	 * that does not exist gives null.
	 *
	 * @throws SearchFailureException if there is no such entry or the lookup fails
	 */
	T lookup(IObjectIdentifier<T> id) throws ConnectionException, SearchFailureException;

	/**
	 * As {@link #lookup(IObjectIdentifier)}, through the given connection.
	 */
	T lookup(IObjectIdentifier<T> id, IAPIConnectionInfo connectionInfo)
			throws ConnectionException, SearchFailureException;

	/**
	 * Opens a connection for the current user; the caller hands it back with
	 * {@link #removeItimApiConnectionInfo}.
	 */
	IAPIConnectionInfo getNewAPIConnectionInfo() throws ConnectionException;

	/**
	 * Releases a connection from {@link #getNewAPIConnectionInfo}; null is ignored.
	 */
	void removeItimApiConnectionInfo(IAPIConnectionInfo connectionInfo);

	/**
	 * Returns the attribute names a search filter may use for this type, or null if the service
	 * names none (then every attribute is allowed).
	 *
	 * @param dictionaryName the object type (dictionary) searched, may be null for the default
	 * @param filterName the filter type, may be null for the default
	 */
	Set<String> getSupportedAttributes(String dictionaryName, String filterName)
			throws ConnectionException, ApplicationFailureException;
}
