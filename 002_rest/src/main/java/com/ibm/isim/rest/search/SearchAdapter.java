package com.ibm.isim.rest.search;

import com.ibm.isim.config.api.ConfigurationCategory;
import com.ibm.isim.config.api.IConfigurationService;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.IBeanFactory;
import com.ibm.isim.rest.factory.ISortBeanFactory;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.CacheControlRequestParameter;
import com.ibm.isim.rest.parameters.ContentRangeParameter;
import com.ibm.isim.rest.parameters.DateHeaderParameter;
import com.ibm.isim.rest.parameters.ParticipantLimitParameter;
import com.ibm.isim.rest.parameters.PermissionsParameter;
import com.ibm.isim.rest.parameters.RangeParameter;
import com.ibm.isim.rest.parameters.SearchFilterParameter;
import com.ibm.isim.rest.parameters.SearchLimitParameter;
import com.ibm.isim.rest.parameters.SearchLimitResponseHeaderParameter;
import com.ibm.isim.rest.parameters.SortParameter;
import com.ibm.isim.rest.parameters.SortParameterMap;
import com.ibm.isim.rest.parameters.SortParameterSpecification;
import com.ibm.isim.rest.parameters.TotalParameter;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.FilterParsingException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.search.ISearchRequest;
import com.ibm.isim.services.api.search.ISearchResults;
import com.ibm.isim.services.api.search.ISearchService;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;
import com.ibm.isim.services.api.search.filterparser.ISearchFilterParserFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

/**
 * An adapter which performs all of the operations involved in performing a REST search operation.  This includes creating and executing
 * a SearchRequest, paging the results, sorting the results, setting the custom parameters and managing result caching.
 * 
 *
 * @param <T>    The type of beans for each search result.
 */
public class SearchAdapter<T>
{
	/**
	 * This is a configuration key in the REST category; its value sets the page size of every
	 * search request.
	 */
	private static final String SEARCH_PAGE_SIZE_KEY = "search.pagesize";
	private static final int SEARCH_PAGE_SIZE_DEFAULT = 100;
	private static final int SEARCH_PAGE_SIZE_NO_PAGING = 0;
	
	private static final int STATUS_CODE_PARTIAL_CONTENT = 206;
	private static final int STATUS_CODE_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
	
	private static final String SEARCH_URI = "searchURI";
	private static final String PROFILE = "profile";
	
	private IConfigurationService config;
	private ISearchFilterParserFactory filterParserFactory;
	
	protected ISearchService<T> search;
	private IBeanFactory<EntityBean, T> factory;
	
	//Set of standard request parameters that will be excluded from custom parameters for a search
	private static Set<String> s_standardParameterNames;
	
	static
	{
		// These names are excluded from the custom parameters; any other request parameter is
		// passed through to the search service.
		s_standardParameterNames = new HashSet<String>();
		s_standardParameterNames.add("attributes");
		s_standardParameterNames.add("embedded");
		s_standardParameterNames.add("filter");
		s_standardParameterNames.add("limit");
		s_standardParameterNames.add("sort");
	}
	
	/**
	 * Construct the search adapter.
	 * 
	 * @param search    The service that will execute the search.
	 * @param factory   A factory that can create an instance of the bean for each search result returned by the search service.
	 */
	public SearchAdapter(final ISearchService<T> search, final IBeanFactory<EntityBean, T> factory)
	{
		this.config = ServiceLoader.load(IConfigurationService.class);
		this.filterParserFactory = ServiceLoader.load(ISearchFilterParserFactory.class);
		
		this.search = null;
		this.factory = null;
		
		this.search = search;
		this.factory = factory;
	}
	
	/**
	 * The constructor which accepts sort profile name as an argument.
	 * @param search    The service that will execute the search.
	 * @param factory   A factory that can create an instance of the bean for each search result returned by the search service.
	 * @param profile   profile name
	 */
	public SearchAdapter(final ISearchService<T> search, final IBeanFactory<EntityBean, T> factory, final String profile)
	{
		this.config = ServiceLoader.load(IConfigurationService.class);
		this.filterParserFactory = ServiceLoader.load(ISearchFilterParserFactory.class);
		
		this.search = null;
		this.factory = null;
		
		this.search = search;
		this.factory = factory;
	}

	/**
     * Executes a REST Utility search on the ISIM server and produces results for this REST operation.  The search
     * will be performed using only the filter parameter for searching.
     * No paging or sorting will be done.  These parameters can be obtained via the HttpServletRequest.
     * 
     * @param connectionInfo        The connection information used to determine which ISIM server to connect to when performing the search.
     * @param httpRequest           The HTTP servlet request that is triggering the REST search operation.
     * 
     * @return                      A response containing either the search results (the list of search result beans) or an error.
     * 
     * @throws ConnectionException  Appears in the case of a failure to connect to the ISIM server.
     * @throws SearchFailureException  Appears if there is an error while searching.
     */		
	public Response performSearch(final IAPIConnectionInfo connectionInfo, final HttpServletRequest httpRequest) throws ConnectionException, SearchFailureException
	{
		return performSearch(connectionInfo, httpRequest, null);
	}
	
	/**
     * Executes a REST Utility search on the ISIM server and produces results for this REST operation.  The search
     * will be performed using only the filter parameter for searching.
     * No paging or sorting will be done.  These parameters can be obtained via the HttpServletRequest.
     * 
     * @param connectionInfo        The connection information used to determine which ISIM server to connect to when performing the search.
     * @param httpRequest           The HTTP servlet request that is triggering the REST search operation.
     * @param cacheControl          The cache control parameter for this REST operation.
     * 
     * @return                      A response containing either the search results (the list of search result beans) or an error.
     * 
     * @throws ConnectionException  Appears in the case of a failure to connect to the ISIM server.
     * @throws SearchFailureException  Appears if there is an error while searching.
     */	
	public Response performSearch(final IAPIConnectionInfo connectionInfo, final HttpServletRequest httpRequest, final CacheControlRequestParameter cacheControl) throws ConnectionException, SearchFailureException
	{
		return performSearch(connectionInfo, httpRequest, cacheControl, null);
	}

	/**
     * Executes a REST Utility search on the ISIM server and produces results for this REST operation.  The search
     * will be performed using only the filter and range parameters for searching.
     * No sorting will be done.  These parameters can be obtained via the HttpServletRequest.
     * 
     * @param connectionInfo        The connection information used to determine which ISIM server to connect to when performing the search.
     * @param httpRequest           The HTTP servlet request that is triggering the REST search operation.
     * @param cacheControl          The cache control parameter for this REST operation.
     * @param range                 The range parameter detailing what subset of search results should be returned.
     * 
     * @return                      A response containing either the search results (the list of search result beans) or an error.
     * 
     * @throws ConnectionException  Appears in the case of a failure to connect to the ISIM server.
     * @throws SearchFailureException  Appears if there is an error while searching.
     */	
	public Response performSearch(final IAPIConnectionInfo connectionInfo, final HttpServletRequest httpRequest, final CacheControlRequestParameter cacheControl, final RangeParameter range) throws ConnectionException, SearchFailureException
	{
		return performSearch(connectionInfo, httpRequest, cacheControl, range, null);
	}
	
	/**
     * Executes a REST Utility search on the ISIM server and produces results for this REST operation.  The search
     * will be performed using only the filter and range parameters for searching.
     * No sorting will be done.  These parameters can be obtained via the HttpServletRequest.
     * 
     * @param connectionInfo        The connection information used to determine which ISIM server to connect to when performing the search.
     * @param httpRequest           The HTTP servlet request that is triggering the REST search operation.
     * @param cacheControl          The cache control parameter for this REST operation.
     * @param range                 The range parameter detailing what subset of search results should be returned.
     * @param searchLimit           The search limit parameter detailing the maximum number of search results that should be returned.
     * 
     * @return                      A response containing either the search results (the list of search result beans) or an error.
     * 
     * @throws ConnectionException  Appears in the case of a failure to connect to the ISIM server.
     * @throws SearchFailureException  Appears if there is an error while searching.
     */	
	public Response performSearch(final IAPIConnectionInfo connectionInfo, final HttpServletRequest httpRequest, final CacheControlRequestParameter cacheControl, final RangeParameter range, final SearchLimitParameter searchLimit) throws ConnectionException, SearchFailureException
	{
		return performSearch(connectionInfo, httpRequest, cacheControl, range, searchLimit, null);
	}
	
	/**
     * Executes a REST Utility search on the ISIM server and produces results for this REST operation.  The search
     * will be performed using only the filter and range parameters for searching.
     * No sorting will be done.  These parameters can be obtained via the HttpServletRequest.
     * 
     * @param connectionInfo        The connection information used to determine which ISIM server to connect to when performing the search.
     * @param httpRequest           The HTTP servlet request that is triggering the REST search operation.
     * @param cacheControl          The cache control parameter for this REST operation.
     * @param range                 The range parameter detailing what subset of search results should be returned.
     * @param searchLimit           The search limit parameter detailing the maximum number of search results that should be returned.
     * @param searchFilter			The search filter parameter contained on the URI
     * 
     * @return                      A response containing either the search results (the list of search result beans) or an error.
     * 
     * @throws ConnectionException  Appears in the case of a failure to connect to the ISIM server.
     * @throws SearchFailureException  Appears if there is an error while searching.
     */	
	public Response performSearch(final IAPIConnectionInfo connectionInfo, final HttpServletRequest httpRequest, final CacheControlRequestParameter cacheControl, final RangeParameter range, final SearchLimitParameter searchLimit, final SearchFilterParameter searchFilter) throws ConnectionException, SearchFailureException
	{
		return performSearch(connectionInfo, httpRequest, cacheControl, range, searchLimit,searchFilter, null);
	}
	
	/**
     * Executes a REST Utility search on the ISIM server and produces results for this REST operation.  The search
     * will be performed using only the filter, range, and sort parameters for searching.
     * These parameters can be obtained via the HttpServletRequest.
     * 
     * @param connectionInfo        The connection information used to determine which ISIM server to connect to when performing the search.
     * @param httpRequest           The HTTP servlet request that is triggering the REST search operation.
     * @param cacheControl          The cache control parameter for this REST operation.
     * @param range                 The range parameter detailing what subset of search results should be returned.
     * @param searchFilter			The search filter parameter contained on the URI
     * @param sort                  The sort parameter detailing how the results should be sorted.
     * 
     * @return                      A response containing either the search results (the list of search result beans) or an error.
     * 
     * @throws ConnectionException  Appears in the case of a failure to connect to the ISIM server.
     * @throws SearchFailureException  Appears if there is an error while searching.
     */	
	public Response performSearch(final IAPIConnectionInfo connectionInfo, final HttpServletRequest httpRequest, final CacheControlRequestParameter cacheControl, final RangeParameter range, final SearchLimitParameter searchLimit, final SearchFilterParameter searchFilter, final SortParameter sort) throws ConnectionException, SearchFailureException
	{
		return performSearch(connectionInfo, httpRequest, cacheControl, range, searchLimit, searchFilter, sort, null);
	}
	
	/**
     * Executes a REST Utility search on the ISIM server and produces results for this REST operation.
     * These parameters can be obtained via the HttpServletRequest.
     * 
     * @param connectionInfo        The connection information used to determine which ISIM server to connect to when performing the search.
     * @param httpRequest           The HTTP servlet request that is triggering the REST search operation.
     * @param cacheControl          The cache control parameter for this REST operation.
     * @param range                 The range parameter detailing what subset of search results should be returned.
     * @param searchFilter			The search filter parameter contained on the URI
     * @param sort                  The sort parameter detailing how the results should be sorted.
     * @param attributes            The attributes parameter detailing what attributes the search results should include.
     * 
     * @return                      A response containing either the search results (the list of search result beans) or an error.
     * 
     * @throws ConnectionException  Appears in the case of a failure to connect to the ISIM server.
     * @throws SearchFailureException  Appears if there is an error while searching.
     */	
	public Response performSearch(final IAPIConnectionInfo connectionInfo, final HttpServletRequest httpRequest, final CacheControlRequestParameter cacheControl, final RangeParameter range, final SearchLimitParameter searchLimit, final SearchFilterParameter searchFilter, final SortParameter sort, final AttributesParameter attributes) throws ConnectionException, SearchFailureException
	{
	    return performSearch(connectionInfo, httpRequest, cacheControl, range, searchLimit, searchFilter, sort, attributes, null);
	}
	
	/**
     * Executes a REST Utility search on the ISIM server and produces results for this REST operation.
     * These parameters can be obtained via the HttpServletRequest.
     * 
     * @param connectionInfo        The connection information used to determine which ISIM server to connect to when performing the search.
     * @param httpRequest           The HTTP servlet request that is triggering the REST search operation.
     * @param cacheControl          The cache control parameter for this REST operation.
     * @param range                 The range parameter detailing what subset of search results should be returned.
     * @param searchFilter			The search filter parameter contained on the URI
     * @param sort                  The sort parameter detailing how the results should be sorted.
     * @param attributes            The attributes parameter detailing what attributes the search results should include.
     * @param category              The category used to perform the search.
     * 
     * @return                      A response containing either the search results (the list of search result beans) or an error.
     * 
     * @throws ConnectionException  Appears in the case of a failure to connect to the ISIM server.
     * @throws SearchFailureException  Appears if there is an error while searching.
     */
	public Response performSearch(final IAPIConnectionInfo connectionInfo, final HttpServletRequest httpRequest, final CacheControlRequestParameter cacheControl, final RangeParameter range, final SearchLimitParameter searchLimit, final SearchFilterParameter searchFilter, final SortParameter sort, final AttributesParameter attributes, final String category) throws ConnectionException, SearchFailureException
    {
        return performSearch(connectionInfo, httpRequest, cacheControl, range, searchLimit, searchFilter, sort, attributes, category, null);
    }
	
	/**
     * Executes a REST Utility search on the ISIM server and produces results for this REST operation.
     * These parameters can be obtained via the HttpServletRequest.
     * 
     * @param connectionInfo        The connection information used to determine which ISIM server to connect to when performing the search.
     * @param httpRequest           The HTTP servlet request that is triggering the REST search operation.
     * @param cacheControl          The cache control parameter for this REST operation.
     * @param range                 The range parameter detailing what subset of search results should be returned.
     * @param searchFilter			The search filter parameter contained on the URI
     * @param sort                  The sort parameter detailing how the results should be sorted.
     * @param attributes            The attributes parameter detailing what attributes the search results should include.
     * @param category              The category used to perform the search.
     * @param profile               The sort profile name.
     * 
     * @return                      A response containing either the search results (the list of search result beans) or an error.
     * 
     * @throws ConnectionException  Appears in the case of a failure to connect to the ISIM server.
     * @throws SearchFailureException  Appears if there is an error while searching.
     */
	public Response performSearch(final IAPIConnectionInfo connectionInfo, final HttpServletRequest httpRequest, final CacheControlRequestParameter cacheControl, final RangeParameter range, final SearchLimitParameter searchLimit, final SearchFilterParameter searchFilter, final SortParameter sort, final AttributesParameter attributes, final String category, final String profile) throws ConnectionException, SearchFailureException
    {
        return performSearch(connectionInfo, httpRequest, cacheControl, range, searchLimit, searchFilter, sort, attributes, category, profile, searchFilter != null ? searchFilter.getLogicalContext() : null);
    }
	
	/**
     * Executes a REST Utility search on the ISIM server and produces results for this REST operation.
     * These parameters can be obtained via the HttpServletRequest.
     * 
     * @param connectionInfo        The connection information used to determine which ISIM server to connect to when performing the search.
     * @param httpRequest           The HTTP servlet request that is triggering the REST search operation.
     * @param cacheControl          The cache control parameter for this REST operation.
     * @param range                 The range parameter detailing what subset of search results should be returned.
     * @param searchFilter			The search filter parameter contained on the URI
     * @param sort                  The sort parameter detailing how the results should be sorted.
     * @param attributes            The attributes parameter detailing what attributes the search results should include.
     * @param category              The category used to perform the search.
     * @param profile               The sort profile name.
     * @param logicalContext        List of logical contexts whose resources need to be included in the search
     * 
     * @return                      A response containing either the search results (the list of search result beans) or an error.
     * 
     * @throws ConnectionException  Appears in the case of a failure to connect to the ISIM server.
     * @throws SearchFailureException  Appears if there is an error while searching.
     */
    public Response performSearch(final IAPIConnectionInfo connectionInfo, final HttpServletRequest httpRequest, final CacheControlRequestParameter cacheControl, final RangeParameter range, final SearchLimitParameter searchLimit, final SearchFilterParameter searchFilter, final SortParameter sort, final AttributesParameter attributes, final String category, final String profile, final List<IObjectIdentifier<IOrgContainer>> logicalContext) throws ConnectionException, SearchFailureException
    {
        //The logical context of the filter takes precedence, except for account searches.
        if (searchFilter != null && searchFilter.getLogicalContext() != null && !isAccountCategory(category)) {
            // The filter's own logical context replaces the argument, except for the Account
            // category, which keeps the given logical context.
            return performSearch(connectionInfo, httpRequest, cacheControl, range, searchLimit, searchFilter, sort, attributes, category, profile, searchFilter.getLogicalContext(), null);
        }
        return performSearch(connectionInfo, httpRequest, cacheControl, range, searchLimit, searchFilter, sort, attributes, category, profile, logicalContext, null);
    }

	/**
     * Executes a REST Utility search on the ISIM server and produces results for this REST operation.
     * These parameters can be obtained via the HttpServletRequest.
     * 
     * @param connectionInfo        The connection information used to determine which ISIM server to connect to when performing the search.
     * @param httpRequest           The HTTP servlet request that is triggering the REST search operation.
     * @param cacheControl          The cache control parameter for this REST operation.
     * @param range                 The range parameter detailing what subset of search results should be returned.
     * @param searchFilter			The search filter parameter contained on the URI
     * @param sort                  The sort parameter detailing how the results should be sorted.
     * @param attributes            The attributes parameter detailing what attributes the search results should include.
     * @param category              The category used to perform the search.
     * @param profile               The sort profile name.
     * @param logicalContext        List of logical contexts whose resources need to be included in the search
     * @param participantLimit      The participant limit parameter detailing what participant limit should be applied to the search.
     * 
     * @return                      A response containing either the search results (the list of search result beans) or an error.
     * 
     * @throws ConnectionException  Appears in the case of a failure to connect to the ISIM server.
     * @throws SearchFailureException  Appears if there is an error while searching.
     */
    public Response performSearch(final IAPIConnectionInfo connectionInfo, final HttpServletRequest httpRequest, final CacheControlRequestParameter cacheControl, final RangeParameter range, final SearchLimitParameter searchLimit, final SearchFilterParameter searchFilter, final SortParameter sort, final AttributesParameter attributes, final String category, final String profile, final List<IObjectIdentifier<IOrgContainer>> logicalContext, final ParticipantLimitParameter participantLimit) throws ConnectionException, SearchFailureException
    {
    	Collection<T> searchResults = null;
    	Date date = null;
    	
    	SearchCache<T> searchCache = new SearchCache<T>(httpRequest);
    	// The key is built once and is shared by the delete, the lookup and the store, so all
    	// three address the same entry. The range, category and logical context are not part of
    	// the key. As a result, every page of a search is served from one cached entry.
    	Map<String,Object> cacheParameter = buildSearchCacheParameter(httpRequest, searchLimit, searchFilter, sort, attributes, profile, null, participantLimit);
    	//Check if the user asks to delete search results from cache
    	if (cacheControl!=null && cacheControl.isDeleteCache()){
    		// A delete request runs no search. It removes the entry stored under the same key that
    		// a lookup would use and answers 200 with an empty list.
    		return removeResultsFromCache(searchCache, cacheParameter);
    	}
    	
    	//Check the cache first.
        SearchCacheEntry<T> cached = getCachedResults(searchCache, cacheControl, cacheParameter);

        //Passed on as the fromCache flag when building the beans.
        boolean fromCache = false;
        if (cached == null){
            //Specify the request
            ISearchRequest<T> request = getSearchRequest(httpRequest, range, searchLimit, searchFilter, sort, attributes);
            //Check if category is specified.
            if(category!=null){
                request.addCustomParameter("category", category);
            }   
            //Check if profile is specified
            if(profile!=null){
            	request.addCustomParameter("profile", profile);
            }
            if(logicalContext!=null){
                request.setLogicalContext(logicalContext);
            }
            if(participantLimit!=null){
            	// The participant limit is passed to the search service as a decimal string.
            	request.addCustomParameter("participantLimit", String.valueOf(participantLimit.getParticipantLimit()));
            }
            
            //Execute the search
            ISearchResults<T> results = executeSearch(connectionInfo, request);
            // These raw results feed both the cache and the paging below; beans are built
            // afterwards.
            searchResults = results.getResults();
            
            //Create a new date for this entry.
            date = new Date();
            
            // The raw, unpaged and unsorted results are cached, so later requests for other pages
            // or Java-sorted orders can reuse them.
            addResultsToCache(searchCache, cacheControl, searchResults, date, cacheParameter);
        }else{
        	//Retrieve results and date from cache value
        	searchResults = cached.getResults();
        	date = cached.getCreationDate();
        	// The cached creation date is kept, so the Date header shows when the results were
        	// fetched, not when they were served.
        	fromCache = true;
        }
        DateHeaderParameter dateHeader = new DateHeaderParameter(date);
        Response response = null;
        if(sort != null){
            // A profile-specific sort is done in Java by the bean factory, which is why
            // getSearchRequest does not pass it to the search service.
            if(sort.isSortProfileSpecific()){
                //Perform sorting by Java methods
                response = processSearchResults(connectionInfo, httpRequest, range, searchLimit, searchResults, dateHeader, (SortParameterMap)sort, fromCache);
            }else{
                // Without a sort profile, sorting was already requested from the search service
                // through setSort, so no Java sorting is done here.
                response = processSearchResults(connectionInfo, httpRequest, range, searchLimit, searchResults, dateHeader, fromCache);
            }            
        }else{
            response = processSearchResults(connectionInfo, httpRequest, range, searchLimit, searchResults, dateHeader, fromCache);
        }              
        return response;
    }
    
	
	/**
	 * Build a search request from the information gathered from the REST parameters, without a permissions parameter.
	 * 
	 * @param httpRequest         The HTTP servlet request being processed.
	 * @param range               The range parameter specifying the range of results being sought.
	 * @param searchLimit 		  The search limit parameter detailing the maximum number of search results that should be returned.
	 * @param searchFilter 		  The search filter parameter detailing what filter to be used on the search
	 * @param sort                The sort parameter specifying how the results should be sorted.
	 * @param attributes          The attributes parameter specifying which attributes should be returned in the search results.
	 * 
	 * @return                    An ISearchRequest configured using each of the non-null parameters.
	 * 
	 * @throws SearchFailureException 
	 */
	protected ISearchRequest<T> getSearchRequest(final HttpServletRequest httpRequest, final RangeParameter range, final SearchLimitParameter searchLimit, final SearchFilterParameter searchFilter, final SortParameter sort, final AttributesParameter attributes) throws SearchFailureException
	{
	    return getSearchRequest(httpRequest, range, searchLimit, searchFilter, sort, attributes, null);
	}
	
	/**
	 * Build a search request from the information gathered from the REST parameters, including the permissions parameter.
	 * 
     * @param httpRequest         The HTTP servlet request being processed.
     * @param range               The range parameter specifying the range of results being sought.
     * @param searchLimit         The search limit parameter detailing the maximum number of search results that should be returned.
     * @param searchFilter        The search filter parameter detailing what filter to be used on the search
     * @param sort                The sort parameter specifying how the results should be sorted.
     * @param attributes          The attributes parameter specifying which attributes should be returned in the search results.
     * @param permissions         The permissions parameter detailing the permissions to be achieved during the search.
     * 
     * @return                    An ISearchRequest configured using each of the non-null parameters.
     * 
     * @throws SearchFailureException 
	 */
	protected ISearchRequest<T> getSearchRequest(final HttpServletRequest httpRequest, final RangeParameter range, final SearchLimitParameter searchLimit, final SearchFilterParameter searchFilter, final SortParameter sort, final AttributesParameter attributes, final PermissionsParameter permissions) throws SearchFailureException
	{
	    ISearchRequest<T> searchRequest = search.createSearchRequest();

	    //Set the locale
	    searchRequest.setLocale(httpRequest.getLocale());

		//Set the scope for subtree search
		searchRequest.setScope(ISearchRequest.SearchScope.SUBTREE);

		long limit = 0;
		if (searchLimit!=null && searchLimit.isLimited()){
		    limit = searchLimit.getLimit();
		    //If a range is also specified, one more result than the limit is requested.
		    if(range!=null && range.isSpecified()){
		        // One more result than the limit is requested so that paging can tell whether the
		        // search was cut off. For example, with a limit of 50 and a range of 0-9, the size
		        // limit becomes 51. If 51 results come back, the running total reaches 51, which
		        // is more than 50, so the Content-Range header is written without a total.
		        limit++;
		    }
		    searchRequest.setSizeLimit(limit);
		}
		    
        //A configured page size of SEARCH_PAGE_SIZE_NO_PAGING leaves the request unpaged.
        int pageSize = config.getConfig(ConfigurationCategory.REST).getValue(SEARCH_PAGE_SIZE_KEY, SEARCH_PAGE_SIZE_DEFAULT);
        // A page size of 0 in the configuration turns paging off. When the key is absent, 100 is
        // used.
        if(pageSize != SEARCH_PAGE_SIZE_NO_PAGING)
        {
        	searchRequest.setPageSize(pageSize);
        }

        try{
            //Set the filter. This is irrelevant if the user does not supply one.
	        if(searchFilter != null && searchFilter.isSpecified() && searchFilter.getFilter() != null)
	        {
	            String rawLdapFilter = searchFilter.getFilter();

	            // The raw filter is parsed as LDAP and then rewritten by the preprocessing
	            // visitor. The request carries both the raw text and the rewritten tree.
	            ISearchFilterExpression filter = filterParserFactory.createParser(ISearchFilterExpression.FilterType.LDAP).parse(rawLdapFilter);
	            filter = (ISearchFilterExpression) (new LdapFilterPreprocessingVisitor()).visit(filter);

	            searchRequest.setFilter(rawLdapFilter);
	            searchRequest.setParsedFilter(filter);
	        } 
        }catch (FilterParsingException fpe){
            // A filter that cannot be parsed becomes a 400 response naming the filter text, not a
            // search failure.
            throw new RestException(fpe, Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM", searchFilter.getFilter());
        }

        //Set the sort.  Equally irrelevant if there is no sort parameter.
        if(sort != null && sort.isSpecified() && !sort.isSortProfileSpecific()){
            // Profile-specific sorts are skipped here; they are applied to the beans after the
            // search.
            setSort(sort, searchRequest);
        }
        
		//Set the attribute list
		if(attributes != null && attributes.isSpecified()) {
		    searchRequest.setAttributes(attributes.getIncludedAttributes());
		}
		
		// Every non-standard request parameter is passed to the search service, in addition to the
		// category, profile and participant limit that performSearch adds afterwards.
		searchRequest.setCustomParameters(getCustomParameterMap(httpRequest));
		
		if (permissions != null)
		{
			searchRequest.setPermissions(permissions.getPermissions());
		}
		
		return searchRequest;
	}

	/*
	 * The custom parameter map is the map of parameter names to values on the HTTP servlet request, excluding the
	 * standard request parameters for REST search operations.
	 * 
	 * @return a map containing the name-to-value key-value pairs describing the custom request parameters.
	 */
	private Map<String, String> getCustomParameterMap(final HttpServletRequest httpRequest)
	{
		// The names in s_standardParameterNames are consumed by the REST layer itself and are not
		// passed on as custom parameters.
		Map<String,String[]> requestParameters = httpRequest.getParameterMap();
		Map<String,String> customParameters = new HashMap<String,String>();
		for(String parameterName : requestParameters.keySet())
		{
			//We only add the custom parameters for these key-value pairs.
			if(s_standardParameterNames.contains(parameterName)) 
				continue;

			//Only the first value of the parameter is used.
			String[] parameterValueList = requestParameters.get(parameterName);
			String parameterValue = null;
			if(parameterValueList != null && parameterValueList.length > 0)
				parameterValue = parameterValueList[0];

			// A parameter that has no values is still added, with a null value.
			customParameters.put(parameterName, parameterValue);
		}
		return customParameters;
	}

	/**
     * Executes the search request using the search service.
     * 
     * @param connectionInfo  The connection information used to determine which ISIM server to connect to when performing the search.
     * @param searchRequest   The request being executed as a search operation.
     * 
     * @return                The results of the search query.
     * 
     * @throws ConnectionException   Appears in the case of a failure to connect to the ISIM server.
     * @throws SearchFailureException        Appears when there is an error while executing the search.
     */
	protected ISearchResults<T> executeSearch(final IAPIConnectionInfo connectionInfo, final ISearchRequest<T> searchRequest) throws ConnectionException, SearchFailureException
	{
		return search.search(searchRequest, connectionInfo);
	}
	
	/**
     * Execute the processing required to satisfy this REST operation given the results collected.
     * This method will construct the requested response page as well as performing the sorting.
     * 
     * @param connectionInfo       The connection information used to determine what ISIM server to connect to.  May be null.
     * @param httpRequest          The HTTP servlet request for this REST operation.
     * @param range				   The range parameter detailing what subset of search results should be returned.
     * @param searchLimit   	   The search limit parameter detailing the maximum number of search results that should be returned.
     * @param results              The list of collected results.
     * @param dateHeader           Serves as the date header.
     * @param sort   			   This contains the container of SortParameterSpecification objects with the absolute java method names
     * 					           set-by-user parameter name and order type asc|desc.
     * @param fromCache            true when the results were served from the search cache
     * 
     * @return                     A response containing either a collection of the requested result beans, with the link information managed based on the page chosen,
     *                             or an error response detailing what went wrong at a higher level.
     * @throws ConnectionException 
     * @throws SearchFailureException 
     */
    protected Response processSearchResults(IAPIConnectionInfo connectionInfo, final HttpServletRequest httpRequest, final RangeParameter range, final SearchLimitParameter searchLimit, final Collection<T> results, DateHeaderParameter dateHeader, SortParameterMap sort, boolean fromCache) throws ConnectionException, SearchFailureException
    {
        //We'll need a new search results collection to organize the beans.
        Collection<Object> searchResults = createSearchResults();

        long limit = 0;
        boolean shouldCheckTotal = false;
        Response response = null;
        Iterator<T> resultItor = null;
        //If we created the connection ourselves, make sure to remove it at the end.
        boolean removeConnectionWhenFinished = false;
        try
        {
            //Inject the sort map into the factory
            if (null != sort)
            {
                ((ISortBeanFactory)factory).setSortMap(sort);
            }
            // get the search limit (if specified)
            if(searchLimit!=null){
                // This is read even when the limit is not active. In that case shouldCheckTotal
                // stays false, and the value is used only for the search limit header.
                limit = searchLimit.getLimit();
            }
            
            if(range != null && range.isSpecified()) {
                long firstIndex = range.getFirstIndex();
                long lastIndex;

                // The total is checked against the limit only when the search limit parameter is
                // active.
                shouldCheckTotal = false;
                if (searchLimit!=null){
                    shouldCheckTotal=searchLimit.isLimited();
                }
                    
                //Generate a bean for every raw result; they are read back in sorted order from the factory below.
                resultItor = results.iterator();
                Collection<EntityBean> fullSearchResults = new ArrayList<EntityBean>();

                //Create a new connection here, rather then at the top of the method, because we only want to create
                //it if we need to.
                if(connectionInfo == null){
                    // The connection is created lazily. It is removed in the finally block only
                    // when it was created here, so a connection passed in by the caller is never
                    // removed.
                    connectionInfo = search.getNewAPIConnectionInfo();
                    removeConnectionWhenFinished = true;
                }
                long startSearchRAP = System.currentTimeMillis(); 

                while (resultItor.hasNext()){
                    T result = resultItor.next();

                    // Turn the raw result into the bean that will be used for the search result.
                    EntityBean newResult = getSearchResult(connectionInfo, result, fromCache);

                    //Save the new result information
                    fullSearchResults.add(newResult); 
                }

                long stopSearchRAP = System.currentTimeMillis();

                //Now we've got all the beans, let's add only the ones that are in the right range.
                long correctWholeTotal = 0;
                // Beans are read back from the factory in its sorted order, not in the order of
                // the raw results. This cast runs in the range branch even when no sort map was
                // injected, so this overload needs a factory that implements ISortBeanFactory.
                Iterator<EntityBean> itor = ((ISortBeanFactory)factory).getSortedResults().iterator();

                //iterate to the starting set
                while(itor.hasNext() && correctWholeTotal < firstIndex)
                {
                    itor.next();
                    correctWholeTotal++;
                }
                    
                //Check the limit.
                if(
                    (shouldCheckTotal && firstIndex>=limit) || (!itor.hasNext() && firstIndex != 0)
                    ) {
                    // A 416 is returned in two cases. The first is when a limit applies and the
                    // range starts at or beyond it. The second is when skipping emptied the
                    // results before a non-zero first index. For example, 5 results with a range
                    // starting at 5 skips all 5 and answers 416 with a Content-Range total of 5. A
                    // first index of 0 on an empty result never lands here; it goes on to the page
                    // branch.
                    Response.ResponseBuilder builder = Response.status(STATUS_CODE_REQUESTED_RANGE_NOT_SATISFIABLE);
                    
                   
                    response = dateHeader.setResponse(builder.build());

                    //Count the remaining results.
                    while (itor.hasNext())
                    {
                        itor.next();
                        correctWholeTotal++;
                    }
                        
                    // When a limit applies and more results exist than it allows, the content
                    // range carries no total, because the true total is unknown. Otherwise the
                    // counted total is reported.
                    ContentRangeParameter contentRangeParam = null;
                        
                    if(shouldCheckTotal && 
                          correctWholeTotal > limit) 
                    {
                        contentRangeParam = new ContentRangeParameter();
                    }
                    else
                    {
                        contentRangeParam = new ContentRangeParameter(correctWholeTotal);
                    }
                    response = contentRangeParam.setResponse(response);				
                } else {
                    //set last index to last result in desired range (even if it exceeds the result set)
                    lastIndex = range.getLastIndex();

                    // The loop stops at the last index, at the end of the sorted beans, or at the
                    // limit. The limit is counted by absolute position, as in the unsorted
                    // variant. Null beans are skipped without counting, but here they still use up
                    // a position in the range.
                    for(long position = firstIndex;position <= lastIndex && (!shouldCheckTotal || correctWholeTotal < limit) && itor.hasNext();position++) {
                        EntityBean result = itor.next();
                        if(result != null){
                            searchResults.add(result);
                            correctWholeTotal++;
                        }
                    }
					
                    //If nothing is left but the stuff we just added, then we can act as if we have all the results
                    if ((!itor.hasNext() && firstIndex == 0)) {
                        // The response is a plain 200 only when the page started at index 0 and
                        // nothing is left. Any other page, including one that happens to end
                        // exactly at the last result, gets a 206.
                        response = dateHeader.setResponse(Response.ok().entity(searchResults).build());
                    } else {
                        Response.ResponseBuilder builder = Response.status(STATUS_CODE_PARTIAL_CONTENT);
                                
                        builder.entity(searchResults);
                                
                        response = dateHeader.setResponse(builder.build());
                    }

                    //Count the remaining results.
                    while (itor.hasNext())
                    {
                        itor.next();
                        correctWholeTotal++;
                    }
                    // The last index is the first index plus the number of beans actually added,
                    // minus one. It is not the requested last index. For example, a range of 10-19
                    // over 15 results yields 10-14. As with the 416 response, the total is left
                    // out once the count passes the limit.
                    ContentRangeParameter contentRangeParam = null;
                    if(shouldCheckTotal 
                          && correctWholeTotal > limit
                    ) {
                        contentRangeParam = new ContentRangeParameter(firstIndex, firstIndex + searchResults.size() - 1);
                    }
                    else
                    {
                        contentRangeParam = new ContentRangeParameter(firstIndex, firstIndex + searchResults.size() - 1, correctWholeTotal);
                    }
                    response = contentRangeParam.setResponse(response);

                    // The total counts every result seen, including the skipped ones and the ones
                    // that would have been dropped by the limit.
                    TotalParameter totalParam = new TotalParameter(correctWholeTotal);
                    response = totalParam.setResponse(response);
                }
            } else {
                //Create a new connection here, rather then at the top of the method, because we only want to create
                //it if we need to.
                if(connectionInfo == null){
                    connectionInfo = search.getNewAPIConnectionInfo();
                    removeConnectionWhenFinished = true;
                }
                //We are considering a full set of search results.
                //Iterate over all the results and generate their beans.

                for(T result : results)
                {
                    // Turn the raw result into the bean that will be used for the search result.
                    EntityBean newResult = getSearchResult(connectionInfo, result, fromCache);
                    
                    if(newResult!=null){
                        //Save the new result information
                        searchResults.add(newResult);
                    }
                }
                //Use the sorted result beans if a sort map is specified.
                if(null != sort ){
                    // With a sort map, the response carries the factory's sorted collection
                    // instead of the one filled above.
                    searchResults = ((ISortBeanFactory)factory).getSortedResults();
                }
                Response.ResponseBuilder builder = Response.ok();
                builder.entity(searchResults);
                response = dateHeader.setResponse(builder.build());
                
                TotalParameter totalParam = new TotalParameter(searchResults.size());
                response = totalParam.setResponse(response);
            }
        }
        finally
        {
           
            //Remove the connection, but only if we created it here.
            if(removeConnectionWhenFinished)
                search.removeItimApiConnectionInfo(connectionInfo);
        }
        
        // This header is set outside the try block, so it is added to every response built above.
        // The value is the raw limit, not the value raised by one in getSearchRequest. It is 0
        // when no search limit parameter was given.
        SearchLimitResponseHeaderParameter searchLimitParam = new SearchLimitResponseHeaderParameter(limit);
        response = searchLimitParam.setResponse(response);
        
        return response;
    }

	
	protected Response processSearchResults(IAPIConnectionInfo connectionInfo, final HttpServletRequest httpRequest, final RangeParameter range, final SearchLimitParameter searchLimit, final Collection<T> results, DateHeaderParameter dateHeader, boolean fromCache) throws ConnectionException, SearchFailureException
    {
        //We'll need a new search results collection to organize the beans.
        Collection<Object> searchResults = createSearchResults();
        
        long limit = 0;
        boolean shouldCheckTotal = false;
        Response response = null;
        Iterator<T> resultItor = null;
        //If we created the connection ourselves, make sure to remove it at the end.
        boolean removeConnectionWhenFinished = false;
        try
        {
            // get the search limit (if specified)
            if(searchLimit!=null){
                limit = searchLimit.getLimit();
            }
            
            if(range != null && range.isSpecified()) {
                long firstIndex = range.getFirstIndex();
                long lastIndex;

                shouldCheckTotal = false;
                if (searchLimit!=null){
                    shouldCheckTotal=searchLimit.isLimited();
                }
                
                resultItor = results.iterator();
                
                //Skip the given number of results.
                long correctWholeTotal = 0;
                // Skipped results are counted toward the running total, so later limit checks
                // compare absolute positions.
                while(resultItor.hasNext() && correctWholeTotal < firstIndex) {
                    resultItor.next();
                    correctWholeTotal++;
                }
                
                //Check the limit.
                if(
                    (shouldCheckTotal && firstIndex>=limit) || (!resultItor.hasNext() && firstIndex != 0)
                    ) {
                    // This is the same 416 rule as the sorted variant. Nothing has been turned
                    // into a bean yet, so no connection is needed for this response.
                    Response.ResponseBuilder builder = Response.status(STATUS_CODE_REQUESTED_RANGE_NOT_SATISFIABLE);
                    
                    response = dateHeader.setResponse(builder.build());

                    //Count the remaining results.
                    while (resultItor.hasNext())
                    {
                        resultItor.next();
                        correctWholeTotal++;
                    }

                    ContentRangeParameter contentRangeParam = null;
                    
                    if(shouldCheckTotal && 
                          correctWholeTotal > limit) 
                    {
                        contentRangeParam = new ContentRangeParameter();
                    }
                    else
                    {
                        contentRangeParam = new ContentRangeParameter(correctWholeTotal);
                    }
                    response = contentRangeParam.setResponse(response);				
                } else {
                    //set last index to last result in desired range (even if it exceeds the result set)
                    lastIndex = range.getLastIndex();

                    //Create a new connection here, rather then at the top of the method, because we only want to create
                    //it if we need to.
                    if(connectionInfo == null){
                        // The connection is created only after the 416 check has passed, because
                        // beans are needed only for the page itself.
                        connectionInfo = search.getNewAPIConnectionInfo();
                        removeConnectionWhenFinished = true;
                    }
                    //Generate beans only for the results in the requested range.
                    long startSearchRAP=System.currentTimeMillis();
                    
                    // The loop stops at the last requested index, at the end of the results, or
                    // once the running total reaches the limit. The total counts the skipped
                    // results as well as the added ones, so the limit caps the absolute position,
                    // not the page size. For example, a limit of 50 and a range of 45-59 yields at
                    // most 5 beans. When the factory returns no bean, position is stepped back, so
                    // a bean-less result does not use up a slot in the range. Such a result is
                    // still read from the iterator.
                    for(long position = firstIndex;position <= lastIndex && (!shouldCheckTotal || correctWholeTotal < limit) && resultItor.hasNext();position++) {
                        T result = resultItor.next();
                        // Turn the raw result into the bean that will be used for the search result.
                        EntityBean newResult = getSearchResult(connectionInfo, result, fromCache);
                        if(newResult!=null){
                            //Save the new result information
                            searchResults.add(newResult);
                            correctWholeTotal++;
                        }
                        else{
                            //A result without a bean does not take a place in the range.
                            position--;
                        }
                    }
                    
                    long stopSearchRAP = System.currentTimeMillis();
                    
                    //If nothing is left but the stuff we just added, then we can act as if we have all the results
                    if ((!resultItor.hasNext() && firstIndex == 0)) {
                        // The same 200 versus 206 rule applies as in the sorted variant.
                        response = dateHeader.setResponse(Response.ok().entity(searchResults).build());
                    } else {
                        Response.ResponseBuilder builder = Response.status(STATUS_CODE_PARTIAL_CONTENT);
                        
                        builder.entity(searchResults);
                        
                        response = dateHeader.setResponse(builder.build());
                    }

                    //Count the remaining results.
                    while (resultItor.hasNext())
                    {
                        resultItor.next();
                        correctWholeTotal++;
                    }
                    ContentRangeParameter contentRangeParam = null;
                    if(shouldCheckTotal 
                          && correctWholeTotal > limit
                    ) {
                        contentRangeParam = new ContentRangeParameter(firstIndex, firstIndex + searchResults.size() - 1);
                    }
                    else
                    {
                        contentRangeParam = new ContentRangeParameter(firstIndex, firstIndex + searchResults.size() - 1, correctWholeTotal);
                    }
                    response = contentRangeParam.setResponse(response);

                    // This includes the results skipped before the range and those after it, so it
                    // can exceed the number of beans in the body.
                    TotalParameter totalParam = new TotalParameter(correctWholeTotal);
                    response = totalParam.setResponse(response);
                }
            } else {
                //Create a new connection here, rather then at the top of the method, because we only want to create
                //it if we need to.
                if(connectionInfo == null){
                    connectionInfo = search.getNewAPIConnectionInfo();
                    removeConnectionWhenFinished = true;
                }
                //We are considering a full set of search results.
                //Iterate over all the results and generate their beans.
            	
            	for(T result : results)
                {
                    // Turn the raw result into the bean that will be used for the search result.
                    EntityBean newResult = getSearchResult(connectionInfo, result, fromCache);
                    
                    if(newResult!=null){
                        //Save the new result information
                        searchResults.add(newResult);
                    }
                }
                
            	Response.ResponseBuilder builder = Response.ok();
                builder.entity(searchResults);
                response = dateHeader.setResponse(builder.build());
                
                TotalParameter totalParam = new TotalParameter(searchResults.size());
                response = totalParam.setResponse(response);
            }
        }
        finally
        {
           
            //Remove the connection, but only if we created it here.
            if(removeConnectionWhenFinished)
                search.removeItimApiConnectionInfo(connectionInfo);
        }
        
        SearchLimitResponseHeaderParameter searchLimitParam = new SearchLimitResponseHeaderParameter(limit);
        response = searchLimitParam.setResponse(response);
        
        return response;
    }

	private EntityBean getSearchResult(final IAPIConnectionInfo connectionInfoIn, final T searchResult, final boolean fromCache) 
			throws ConnectionException, SearchFailureException 
	{
	    // The factory may return null; the callers then leave the result out of the response.
	    return factory.create(searchResult, connectionInfoIn, fromCache);
	}

	/*
	 * This is here so that subclasses can overwrite this method and return the proper type for the returned item.
	 * This is relevant to situations where the beans returned are subclasses of the EntityBean class.
	 *
	 * @return a new Collection instance for search results of the desired type.
	 */
	protected Collection<Object> createSearchResults()
	{
	    // Every response body, including the empty body after a cache delete, comes from this
	    // collection.
	    return new ArrayList<Object>();
	}
    
    /*
     * Puts an entry into the search cache.  This will take all of the parameters for the search operation,
     * generate a mapping of search parameters from it, and then place the provided search results in the search cache.
     * 
     * 
	 * @param searchCache          The cache in which search results are being placed.
	 * @param cacheControl         The cache control parameter dictating if search results should be cached.
     * @param results              The information that will be entered into the cache.
     * @param date                 The creation date for the entry.
     * @param searchLimit          The search limit parameter detailing the maximum number of search results that should be returned.
	 * @param searchFilter         The filter invocation for the search.
	 * @param sort                 The sort invocation for the search.
	 * @param attributes           The attributes invocation for the search.
	 * @param profile              The sort profile name.
     */
	protected void addResultsToCache(SearchCache<T> searchCache, final CacheControlRequestParameter cacheControl, final Collection<T> results, final Date date, final SearchLimitParameter searchLimit, final SearchFilterParameter searchFilter, final SortParameter sort, final AttributesParameter attributes, final String profile)
    {
        //Only if not NO_CACHE
        
        if((cacheControl == null || cacheControl.isCachingRequested()) &&
           searchCache.isEnabled()) {
            // This overload builds its key with a profile but with no participant limit or
            // explicit URI. It matches a lookup only when the other key fields are also equal.
            searchCache.addSearchResults(results, date, buildSearchCacheParameter(searchCache.getRequest(), searchLimit, searchFilter, sort, attributes, profile, null, null));
        }		
    }
	
    /*
     * Places the given results into the search cache using the cache key, if the cache control allows it.
     * 
     * @param searchCache          The cache in which search results are being placed.
	 * @param cacheControl         The cache control parameter dictating if search results should be cached.
     * @param results              The information that will be entered into the cache.
     * @param date                 The creation date for the entry.
     * @param cacheKey             A map representing the search filter used in this search operation.
     */
    private void addResultsToCache(SearchCache<T> searchCache, final CacheControlRequestParameter cacheControl, final Collection<T> results, final Date date, final Map<String, Object> cacheKey)
    {
        //Only if not NO_CACHE
        if((cacheControl == null || cacheControl.isCachingRequested()) &&
                searchCache.isEnabled()) {
            searchCache.addSearchResults(results, date, cacheKey);
        }		
    }

    /*
     * Gets search results from the search cache, building the cache key from the search parameters.
     * 
     * @param searchCache          The cache in which search results are being placed.
	 * @param cacheControl         The cache control parameter dictating if search results should be cached.
	 * @param searchLimit          The search limit parameter detailing the maximum number of search results that should be returned.
	 * @param searchFilter         The filter invocation for the search.
	 * @param attributes           The attributes invocation for the search.
	 * @param sort                 The sort invocation for the search.
	 * @param requestUri           The request URI for the request to the service performing the search.  This can be null.
     */
	protected SearchCacheEntry<T> getCachedResults(SearchCache<T> searchCache, final CacheControlRequestParameter cacheControl, final SearchLimitParameter searchLimit, final SearchFilterParameter searchFilter, final SortParameter sort, final AttributesParameter attributes, final String requestUri)
	{
		SearchCacheEntry<T> ret = null;
		// A refresh request skips the lookup but, as long as caching is requested, still stores
		// the new results. In effect, a refresh replaces the cached entry.
		if((cacheControl == null || (cacheControl.isCachingRequested() && !cacheControl.isRefreshCache())) &&
				searchCache.isEnabled()) {
			// This key always has an empty profile and a default participant limit.
			ret = searchCache.getSearchResults(buildSearchCacheParameter(searchCache.getRequest(), searchLimit, searchFilter, sort, attributes, null, requestUri, null));
		}

		return ret;
	}
	
	/*
	 * Gets search results from the search cache using the given cache key, if the cache control allows it.
	 * 
	 * @param searchCache		   The cache in which search results are being placed.
	 * @param cacheControl		   The cache control parameter dictating if search results should be cached.
	 * @param cacheKey             A map representing the search filter used in this search operation.
	 */
    private SearchCacheEntry<T> getCachedResults(SearchCache<T> searchCache, final CacheControlRequestParameter cacheControl, final Map<String,Object> cacheKey)
	{
		SearchCacheEntry<T> ret = null;
		// This is the same rule: the lookup is skipped when caching is refused, when a refresh is
		// requested, or when the cache is disabled.
		if((cacheControl == null || (cacheControl.isCachingRequested() && !cacheControl.isRefreshCache())) &&
				searchCache.isEnabled()) {
			ret = searchCache.getSearchResults(cacheKey);
		}

		return ret;
	}
	
    /*
     * Gets search results from the search cache, using the URI of the cached request.
     * 
     * @param searchCache          The cache in which search results are being placed.
	 * @param cacheControl         The cache control parameter dictating if search results should be cached.
	 * @param searchLimit          The search limit parameter detailing the maximum number of search results that should be returned.
	 * @param searchFilter         The filter invocation for the search.
	 * @param attributes           The attributes invocation for the search.
	 * @param sort                 The sort invocation for the search.
     */
	protected SearchCacheEntry<T> getCachedResults(SearchCache<T> searchCache, final CacheControlRequestParameter cacheControl, final SearchLimitParameter searchLimit, final SearchFilterParameter searchFilter, final SortParameter sort, final AttributesParameter attributes)
	{
	    return getCachedResults(searchCache, cacheControl, searchLimit, searchFilter, sort, attributes, null);
	}
	
    /*
     * This will process a DELETE request on the search
     * 
     * @param searchCache          The cache in which search results are being placed.   
     * @param cacheKey             A map representing the search filter used in this search operation.
	 */
    private Response removeResultsFromCache(SearchCache<T> searchCache, final Map<String,Object> cacheKey)
	{
		searchCache.removeSearchResults(cacheKey);
		
		Collection<Object> searchResults = createSearchResults();		
		// Whether or not an entry was present, the response is 200 with an empty collection.
		return Response.ok().entity(searchResults).build();
	}
	
	/*
     * This will process a DELETE request on the search
     * 
     * @param searchCache          The cache in which search results are being placed.
	 * @param searchLimit          The search limit parameter detailing the maximum number of search results that should be returned.
	 * @param searchFilter         The filter invocation for the search.
	 * @param attributes           The attributes invocation for the search.
	 * @param sort                 The sort invocation for the search.
	 */
	protected Response removeResultsFromCache(SearchCache<T> searchCache, final SearchLimitParameter searchLimit, final SearchFilterParameter searchFilter, final SortParameter sort, final AttributesParameter attributes)
	{
		// This key has no profile, no explicit URI and no participant limit, so only entries
		// stored under the same defaults are removed.
		searchCache.removeSearchResults(buildSearchCacheParameter(searchCache.getRequest(), searchLimit, searchFilter, sort, attributes, null, null, null));
		
		Collection<Object> searchResults = createSearchResults();		
		return Response.ok().entity(searchResults).build();
	}	

	/*
	 * Once the sort parameter has been obtained for a REST search operation and the search request has been
	 * constructed, this will set the sort for the search request accordingly.  Only the first sort specification is used,
	 * and the sort order is passed as null when it is neither ascending nor descending.
	 * 
	 * @param sort           The sort parameter which specifies an attribute to sort on and the sort order.
	 * @param searchRequest  The search request for the REST search operation.
	 */
	private void setSort(final SortParameter sort, final ISearchRequest<T> searchRequest)
	{
		List<SortParameterSpecification> sortParameterSpecifications = sort.getSortParameterSpecifications();
		if(sortParameterSpecifications != null)
		{
			// Only the first sort specification reaches the search service.
			SortParameterSpecification spec = sortParameterSpecifications.get(0);
			if(spec != null)
			{
				String attribute = spec.getAttribute();
				if(attribute != null)
				{
					// An order that is neither ascending nor descending is passed on as null.
					ISearchRequest.SortOrder order = null;
					SortParameterSpecification.Order parameterOrder = spec.getOrder();
					if(parameterOrder == SortParameterSpecification.Order.ASCENDING)
						order = ISearchRequest.SortOrder.ASCENDING;
					else if(parameterOrder == SortParameterSpecification.Order.DESCENDING)
						order = ISearchRequest.SortOrder.DESCENDING;
					
					searchRequest.setSort(attribute, order);
				}
			}
		}
	}

	/*
	 * Generate the map that will be used for cache searching by putting into the map all of the parameters for this
	 * operation: searchURI, custom parameters, limit, filter, sort, attributes, profile and participantLimit.  Missing parameters
	 * are replaced by empty defaults.
	 * 
	 * @param httpRequest          The HTTP servlet request that caused this operation to occur.
	 * @param searchLimit          The search limit parameter detailing the maximum number of search results that should be returned.
	 * @param searchFilter         The filter invocation for the search.
	 * @param sort                 The sort invocation for the search.
	 * @param attributes           The attributes invocation for the search.
	 * @param profile              The sort profile name.  This can be null.
	 * @param requestUri           The request URI for the request to the service performing the search.  This can be null.
	 * @param participantLimit     The participant limit for the search.  This can be null.
	 * 
	 * @return                     A map representing the search filter used in this search operation.
	 */
	private Map<String, Object> buildSearchCacheParameter(final HttpServletRequest httpRequest, final SearchLimitParameter searchLimit, final SearchFilterParameter searchFilter, final SortParameter sort, final AttributesParameter attributes, final String profile, final String requestUri, final ParticipantLimitParameter participantLimit)
	{
		// The map is used as a cache key, so two searches hit the same entry only when every value
		// is equal under its own equals method. A missing parameter is replaced by a default
		// instance, so absent and default parameters produce the same key.
		Map<String, Object> ret = new HashMap<String, Object>();
		String uri = null;
		if(requestUri != null)
			uri = requestUri;
		else
			uri = httpRequest.getRequestURI();
		
		// An explicit request URI takes the place of the one taken from the HTTP request.
		ret.put(SEARCH_URI, uri);
		ret.put("customParameters", getCustomParameterMap(httpRequest));
		
		if(searchLimit == null)
			ret.put("limit", new SearchLimitParameter());
		else
			ret.put("limit", searchLimit);
		
		if(searchFilter == null)
			ret.put("filter", new SearchFilterParameter());
		else
			ret.put("filter", searchFilter);
		
		if(sort == null)
			ret.put("sort", new SortParameter());
		else
			ret.put("sort", sort);
		
		if(attributes == null)
			ret.put("attributes", new AttributesParameter((Set<String>) null));
		else
			ret.put("attributes", attributes);
		
		// A missing profile is stored as an empty string, so a search without a profile and one
		// with an empty profile share an entry.
		if(profile == null)
			ret.put(PROFILE, "");
		else
			ret.put(PROFILE, profile);
		
		if(participantLimit == null){
		    ret.put("participantLimit", new ParticipantLimitParameter());
		}
		else{
		    ret.put("participantLimit", participantLimit);
		}
		
		return ret;
	}
	
    /**
     * Check to see if the category is "Account" or not.
     * 
     * @param category        The category used to perform the search.
     * 
     * @return boolean        Returns true if the category is Account else false.
     */
    private boolean isAccountCategory(final String category){
        boolean isAccountCategory = false;
        if(category!=null){
            // The match ignores case, so "account" and "ACCOUNT" are treated the same as
            // "Account".
            if(category.equalsIgnoreCase("Account")){
                isAccountCategory = true;
            }
        }
        return isAccountCategory;
    }
    
}
