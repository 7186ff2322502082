package com.ibm.isim.rest.search;

import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.factory.IBeanFactory;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.CacheControlRequestParameter;
import com.ibm.isim.rest.parameters.DateHeaderParameter;
import com.ibm.isim.rest.parameters.PermissionsParameter;
import com.ibm.isim.rest.parameters.RangeParameter;
import com.ibm.isim.rest.parameters.SearchFilterParameter;
import com.ibm.isim.rest.parameters.SearchLimitParameter;
import com.ibm.isim.rest.parameters.SortParameter;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IAccessCatalogItem;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.search.IAccessCatalogSearchService;
import com.ibm.isim.services.api.search.ISearchRequest;
import com.ibm.isim.services.api.search.ISearchResults;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * Search adapter for access catalog items: access owners and access assignments.
 * @param <T> Bean value of an item in the search result
 */
public class AccessCatalogSearchAdapter<T> extends SearchAdapter<T> {

	
	public AccessCatalogSearchAdapter(
			IAccessCatalogSearchService<IAccessCatalogItem> search,
			IBeanFactory<EntityBean, T> beanFactory) {
		super(search, beanFactory);
	}

	/**
	 * Searches the owners of a specific access catalog item. 
	 * 
	 * @param request HttpServletRequest The servlet request
	 * @param identifier IObjectIdentifier of the object
	 * @param cacheControl CacheControlRequestParameter Handles caching attributes for the specific REST request
	 * @param rangeParam RangeParameter range value
	 * @param searchLimitParameter SearchLimitParameter determines the number of results to return for the search.
	 * @param searchFilterParameter SearchFilterParameter the search filter
	 * @param sortParam SortParameter attribute name to perform the sort on
	 * @param attrParam AttributesParameter list of attributes to be included in the response. 
	 * @return Response the search results, or an error response 
	 * @throws ConnectionException
	 * @throws SearchFailureException Throws if search failed.
	 */
public Response performSearchForAccessOwners(HttpServletRequest request, IObjectIdentifier<IAccessCatalogItem> identifier, CacheControlRequestParameter cacheControl, RangeParameter rangeParam, SearchLimitParameter searchLimitParameter, 
		SearchFilterParameter searchFilterParameter, 
		SortParameter sortParam, 
		AttributesParameter attrParam)throws ConnectionException, SearchFailureException 
{
	Response resp;
	// Each call builds its own SearchCache from the servlet request, and every cache lookup and
	// store below goes through it.
	SearchCache<T> searchCache = new SearchCache<T> (request);
	// if cacheControl is to delete, then remove the results and don't perform a new result. 
	if (cacheControl != null && cacheControl.isDeleteCache()){
			// A delete request only removes the matching entry and returns that response; no
			// search runs and no results are returned.
			resp = this.removeResultsFromCache(searchCache, searchLimitParameter, searchFilterParameter, sortParam, attrParam);
	}else{
		Collection<T> collection = null;
		Date creationDate = null;
		// This stays false for results fetched from the server and becomes true only when the
		// results are served from the cache.
		boolean fromCache = false;
		/*
		 * First try the cache; if the results are not cached, query the server and cache the results. 
		 */
		SearchCacheEntry<T> searchCacheEntry = this.getCachedResults(searchCache, cacheControl, searchLimitParameter, searchFilterParameter, sortParam, attrParam);
		if (searchCacheEntry == null){
			// don't have in cache
			@SuppressWarnings("unchecked")
			IAccessCatalogSearchService<T> svc = (IAccessCatalogSearchService<T>) search; 
			// The unchecked cast relies on the service returning items already as T. The owner
			// search receives only the identifier and the included attributes. The filter and sort
			// only take part in the cache lookup and store.
			collection = svc.searchOwners(identifier, attrParam.getIncludedAttributes());
			// A null result is answered with NO CONTENT and nothing is cached, so the next
			// identical request queries the server again.
			if (collection == null){
				// no results: respond with NO CONTENT
				resp = Response.status(Status.NO_CONTENT).build();
				return (resp);
			}
			// The date is taken after the server returns and is stored with the entry. Cache hits
			// reuse it, so the Date header reflects when the results were fetched, not when they
			// were served.
			creationDate = new Date(); 
			this.addResultsToCache(searchCache, cacheControl, collection, creationDate, searchLimitParameter, searchFilterParameter, sortParam, attrParam, null);
		}else{
			// else, its in cache
			collection = searchCacheEntry.getResults();
			// A cached entry whose results are null also yields NO CONTENT rather than an empty
			// result.
			if (collection == null){
				resp = Response.status(Status.NO_CONTENT).build();
				return (resp);
			}else{
				creationDate = searchCacheEntry.getCreationDate();
				fromCache = true;
			}
		}
		DateHeaderParameter dhp = new DateHeaderParameter(creationDate);
		// No connection info is passed, so processSearchResults opens one for the beans when it
		// needs it and removes it afterwards.
		resp = this.processSearchResults(null, request, rangeParam, searchLimitParameter, collection, dhp, fromCache);
	}
	return resp;
}
	
	
/**
 * Get the accesses assigned to a person. 
 * @param info IAPIConnectionInfo the connection info (derived from the HttpServletRequest) which provides the userid
 * @param cacheControl CacheControlRequestParameter Handles caching attributes for the specific REST request
 * @param filterParam SearchFilterParameter The generic search filter based on LDAP query syntax
 * @param key String the caller-generated key which uniquely identifies the results within the cache.
 * @return Collection either generic results or null. 
 * @throws SearchFailureException The exception that was thrown.
 * @throws ConnectionException
 * @see getCachedResults
 */
@SuppressWarnings("deprecation")
public Collection<T> getAccessAssignmentSearchResults(
		IAPIConnectionInfo info,
		HttpServletRequest sreq, CacheControlRequestParameter cacheControl,
		SearchLimitParameter searchLimitParameter,			
		SearchFilterParameter filterParam, String key, PermissionsParameter permissions)
		throws SearchFailureException, ConnectionException {
	Collection<T> collection = null;
	SearchCache<T> searchCache = new SearchCache<T> (sreq);

	/*
	 * Get the cached entry to see if we can find results within that cache entry. Specifically, 'key' should be used here and not anything else. 
	 */	
	SearchCacheEntry<T> searchCacheEntry = this.getCachedResults(searchCache, null, null, filterParam, null, null, key);
	// The lookup uses only the filter and the caller's key; limit, sort and attributes are null,
	// so entries differing only in those share a result.
	if (searchCacheEntry == null){
		// don't have in cache
		collection = this.getAssignmentSearchResultsFromServer(info, sreq, cacheControl, searchLimitParameter, filterParam, permissions);
		// put in cache 
		Date date = new Date();
		// cacheControl, limit, sort and attributes are passed as null, so only the filter
		// distinguishes this entry.
		this.addResultsToCache(searchCache, null, collection, date, null, filterParam, null, null, null);
	}else{
		// else, its in cache
		collection = searchCacheEntry.getResults();
	}
	return (collection);
}


/**
 * This calls the server for the actual search results 
 * @param info IAPIConnectionInfo the connection info (derived from the HttpServletRequest) which provides the userid
 * @param cacheControl CacheControlRequestParameter Handles caching attributes for the specific REST request
 * @param filterParam SearchFilterParameter The generic search filter based on LDAP query syntax
 * @return Collection The actual search results, or null
 * @throws SearchFailureException
 * @throws ConnectionException
 */
private Collection<T> getAssignmentSearchResultsFromServer(
		IAPIConnectionInfo info,
		HttpServletRequest sreq,
		CacheControlRequestParameter cacheControl,
		SearchLimitParameter searchLimitParameter, SearchFilterParameter filterParam, PermissionsParameter permissions)
		throws SearchFailureException, ConnectionException 
{
	Collection<T> collection = null;
	new SearchCache<T> (sreq);
	// Range, sort and attributes are null here, so only the limit, the filter and the permissions
	// shape the server request.
	ISearchRequest searchRequest = this.getSearchRequest(sreq, null, searchLimitParameter, filterParam, null, null, permissions); 
	@SuppressWarnings({ "rawtypes", "unchecked" })
	ISearchResults searchResults = ((IAccessCatalogSearchService) this.search).getAccessesForPerson(searchRequest, info); 
	new Date();
	collection = searchResults.getResults();
	return (collection);
}


/**
 * Get the accesses assigned to a person as a response. 
 * @param info IAPIConnectionInfo the connection info (derived from the HttpServletRequest) which provides the userid
 * @param cacheControl CacheControlRequestParameter Handles caching attributes for the specific REST request
 * @param filterParam SearchFilterParameter The generic search filter based on LDAP query syntax
 * @return Response the search results, or an error response
 * @throws SearchFailureException The exception that was thrown.
 * @throws ConnectionException
 * @see getCachedResults
 */
@SuppressWarnings("deprecation")
public Response getAccessAssignments(
		IAPIConnectionInfo info,
		HttpServletRequest sreq,
		CacheControlRequestParameter cacheControl,
		RangeParameter rangeParam,
		SearchLimitParameter searchLimitParameter,	
		SearchFilterParameter filterParam, 
		SortParameter sortParam, 
		AttributesParameter attrParam, PermissionsParameter permissions)
		throws SearchFailureException, ConnectionException {
	Response resp = null;
	SearchCache<T> searchCache = new SearchCache<T> (sreq);

	/*
	 * Before anything else, just check if we need to remove the search results from cache. If the 
	 * caller specifies cacheControl and it does require us to remove a search result, then we'll do that
	 * and exit early. 
	 */
	if (cacheControl != null && cacheControl.isDeleteCache()){
		/*
		 * Removes the cache entry. 
		 */
		resp = this.removeResultsFromCache(searchCache, searchLimitParameter, filterParam, sortParam, attrParam);
	}else{
		Collection<T> collection = null;
		Date creationDate = null;
		boolean fromCache = false;
		/*
		 * Look for a cached search entry first.
		 */
		SearchCacheEntry<T> searchCacheEntry = this.getCachedResults(searchCache, cacheControl, searchLimitParameter, filterParam, sortParam, attrParam);
		if (searchCacheEntry == null){
			// The search request is built only on a cache miss, where the range, sort and
			// attributes do reach the server.
			ISearchRequest searchRequest = this.getSearchRequest(sreq, rangeParam, searchLimitParameter, filterParam, sortParam, attrParam, permissions); 
			// don't have in cache
			@SuppressWarnings("unchecked")
			IAccessCatalogSearchService<T> svc = (IAccessCatalogSearchService<T>) this.search;
			ISearchResults<T> searchResults = svc.getAccessesForPerson(searchRequest, info); 
			// Only a null results object is treated as no content here. A non-null object is
			// cached with whatever collection it holds.
			if (searchResults == null){
				// no results: respond with NO CONTENT
				resp = Response.status(Status.NO_CONTENT).build();
				return (resp);
			}
			// The creation date is recorded when the server results arrive and is kept with the
			// cached entry for later Date headers.
			creationDate = new Date(); 
			 collection = searchResults.getResults();
			 /*
			  * Add the results to the cache
			  */
			this.addResultsToCache(searchCache, cacheControl, collection, creationDate, searchLimitParameter, filterParam, sortParam, attrParam, null);
		}else{
			// else, its in cache
			collection = searchCacheEntry.getResults();
			if (collection == null){
				resp = Response.status(Status.NO_CONTENT).build();
				return (resp);
			}else{
				creationDate = searchCacheEntry.getCreationDate();
				// Marks the response as served from the cache, with the original creation date
				// rather than the current time.
				fromCache = true;
			}
		}
	String query = null; // no query string is stored for these results
	DateHeaderParameter dhp = new DateHeaderParameter(creationDate);
	resp = this.processSearchResults(info, sreq, rangeParam, searchLimitParameter, collection, dhp, fromCache);
	}
	return(resp);
}
	
}
