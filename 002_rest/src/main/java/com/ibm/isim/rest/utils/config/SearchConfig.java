package com.ibm.isim.rest.utils.config;

import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.parameters.SearchFilterParameter;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.search.ISearchService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.UriInfo;

/**
 * Stateless singleton; every method works only on its arguments, so the shared instance can serve
 * concurrent requests.
 */
public final class SearchConfig
{

    private static final String CLASSNAME = SearchConfig.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

    private static final SearchConfig config = new SearchConfig();

    private SearchConfig()
    {
    }

    public static SearchConfig getInstance()
    {
        return config;
    }


    public String provideFilter(HttpServletRequest httpRequest, UriInfo queryInfo, ISearchService searchService)
    {
        return provideFilter(httpRequest, queryInfo, searchService, null, null);
    }


    /**
     * Returns null when no template applies, or when no filter parameters remain and the request
     * carries no "fromISC" cookie set to "true". Checked failures are rethrown as RestException.
     */
    public String provideFilter(HttpServletRequest httpRequest, UriInfo queryInfo, ISearchService searchService, String objectType,
        String filterType)
    {
        try
        {
            SearchFilterTemplate searchFilterTemplate = SearchFilterTemplate.provideTemplate(httpRequest, queryInfo);

            SearchFilterConfiguration filterConfiguration = null;
            if (searchFilterTemplate != null)
            {
                // search request configuration
                filterConfiguration = searchFilterTemplate.getFilterConfiguration();
            }

            // Lookup the supported attributes for this object class
            Set<String> supportedAttributes = getSupportedAttributes(searchService, objectType, filterType);
                
            // Lookup the excluded attributes for this search request
            Set<String> excludedFilterAttributes = searchFilterTemplate != null
                ? searchFilterTemplate.getExcludedAttributesFromSupportedAttributeCheck()
                : null;
            
            LOGGER.log(Level.FINEST, "Supported attributes: " + supportedAttributes);

            // We always add the excluded attributes to the set of supported attributes
            if (supportedAttributes != null && excludedFilterAttributes != null
                    && excludedFilterAttributes.size() > 0)
            {
                // This mutates the set from getSupportedAttributes, which is always a fresh copy,
                // so the search service's own set is never altered.
                supportedAttributes.addAll(excludedFilterAttributes);
                
                LOGGER.log(Level.FINEST, "Excluded attributes from supported attribute check: " + excludedFilterAttributes);
            }

            // Lookup the filter parameters of this request
            Map<String, List<String>> filterParameters = QueryParamType.SEARCH_FILTER.getQueryParameters(queryInfo);
            // With no known supported attributes the parameters pass through unfiltered, rather
            // than all being dropped.
            if (supportedAttributes != null)
            {
                // Drop the filter parameters that are not supported
                String filterTemplateExpression = null;
                if (filterConfiguration != null)
                {
                    filterTemplateExpression = filterConfiguration.getFilterTemplate();
                }

                this.keepSupported(supportedAttributes, filterParameters, filterTemplateExpression);
            }
            else
            {
                LOGGER.log(
                    Level.INFO,
                    "Unable to determine supported attribute for "
                        + DictionaryUtil.getDictionaryKey(queryInfo));
            }

            LOGGER.log(Level.FINEST, "Filter parameters: " + filterParameters);
            String filterExpression = null;

            // Populate the template when filter parameters remain or no template exists
            if ((filterParameters != null && !filterParameters.isEmpty()) || searchFilterTemplate == null)
            {
                if (searchFilterTemplate != null)
                {
                    // Here the map is always non-null and non-empty, because the outer test failed
                    // on the null-template side.
                    searchFilterTemplate.populate(filterParameters);
                    
                    filterExpression = searchFilterTemplate.provideFilterExpression();
                }
            }
            else
            {
                // No effective filter parameters: requests flagged by the "fromISC" cookie
                // get the default template expression
                Cookie[] cookies = httpRequest.getCookies();
                // The servlet API returns null, not an empty array, when the request has no
                // cookies.
                if (cookies != null)
                {
                    for (Cookie cookie : cookies)
                    {
                        // The cookie name must match exactly, but its value is compared
                        // case-insensitively; the first matching cookie ends the scan.
                        if (cookie.getName().equals("fromISC") && cookie.getValue().equalsIgnoreCase("true"))
                        {
                            searchFilterTemplate.setDefaultTemplateExpression();
                            
                            filterExpression = searchFilterTemplate.provideFilterExpression();
                            
                            break;
                        }
                    }
                }
            }

            LOGGER.log(Level.FINE, "Filter expression: " + filterExpression);

            return filterExpression;
        }
        catch (ConnectionException e)
        {
            throw RestException.logAppException(LOGGER, CLASSNAME, "provideFilter", e);
        }
        catch (ApplicationFailureException e)
        {
            throw RestException.logAppException(LOGGER, CLASSNAME, "provideFilter", e);
        }
        catch (ConfigException e)
        {
            throw RestException.logAppException(LOGGER, CLASSNAME, "provideFilter", e);
        }
        catch (IOException e)
        {
            throw RestException.logAppException(LOGGER, CLASSNAME, "provideFilter", e);
        }
    }


    public final SearchFilterParameter joinFilterForCommonAccess(UriInfo queryInfo, SearchFilterParameter filterParameter)
        throws ConfigException, IOException
    {
        // Only the first value of a repeated parameter is used. Surrounding spaces and letter case
        // are ignored, so " TRUE " enables the restriction.
        String searchForCommonAccess = queryInfo.getQueryParameters().getFirst(QueryParamType.searchForCommonAccess.toString());
        if (searchForCommonAccess != null && searchForCommonAccess.trim().equalsIgnoreCase("true"))
        {
            // Restrict the search to common access
            filterParameter.addToSearchFilter(new SearchFilterParameter("(isCommon=3)").getFilter());
        }

        // The same object is returned after being changed in place, not a copy.
        return filterParameter;
    }


    public String provideBaseFilter(HttpServletRequest httpRequest, UriInfo queryInfo) throws RestException
    {
        try
        {
            // Returns null when no template is configured for this request.
            SearchFilterTemplate filterTemplate = SearchFilterTemplate.provideTemplate(httpRequest, queryInfo);
            if (filterTemplate != null)
            {
                return filterTemplate.provideBaseFilterExpression();
            }
            else
            {
                return null;
            }
        }
        catch (ConfigException e)
        {
            throw RestException.logAppException(LOGGER, CLASSNAME, "provideBaseFilter", e);
        }
        catch (IOException e)
        {
            throw RestException.logAppException(LOGGER, CLASSNAME, "provideBaseFilter", e);
        }
    }


    public String provideSubordinateFilter(HttpServletRequest httpRequest) throws RestException
    {
        try
        {
            // Returns null when no subordinate template is configured for this request.
            SearchFilterTemplate filterTemplate = SearchFilterTemplate.provideSubordinateTemplate(httpRequest);
            if (filterTemplate != null)
            {
                return filterTemplate.provideBaseFilterExpression();
            }
            else
            {
                return null;
            }
        }
        catch (ConfigException e)
        {
            throw RestException.logAppException(LOGGER, CLASSNAME, "provideSubordinateFilter", e);
        }
        catch (IOException e)
        {
            throw RestException.logAppException(LOGGER, CLASSNAME, "provideSubordinateFilter", e);
        }
    }


    /**
     * Gets the supported attributes for the entity used in the query. If the search service provides none, null is
     * returned.
     * 
     * @param searchService
     *            that {@link ISearchService} service to use
     * @param dictionaryName
     *            the dictionary used in this search
     * @param filterName
     *            the filter used in this search
     * @return set of supported search attributes, or null
     * @throws ConnectionException
     * @throws ApplicationFailureException
     */
    private Set<String> getSupportedAttributes(ISearchService searchService, String dictionaryName, String filterName)
        throws ConnectionException, ApplicationFailureException
    {
        Set<String> supportedAttributes = searchService.getSupportedAttributes(dictionaryName, filterName);
        if (supportedAttributes == null)
        {
            // we silently ignore this
            return null;
        }
        else
        {
            // Copy before adding the extra names, so the service's set stays untouched and a fresh
            // mutable set is returned.
            Set<String> filterAttributes = new HashSet<String>(supportedAttributes);
            
            filterAttributes.add("availableAccountUid");
            filterAttributes.add("availablePersonUid");
            
            // Self defined filter attributes that need not exist as dictionary properties
            filterAttributes.add("profile;x-property");
            filterAttributes.add("container;x-link");
            filterAttributes.add("searchEntireOrg;x-property");
            filterAttributes.add("distinguishedName;x-property");
            filterAttributes.add("treeScope;x-property");

            filterAttributes.add("access");
            filterAttributes.add("requestee");
            
            // Embedded attributes of the service entity
            filterAttributes.add("erservice-description;x-embedded");
            filterAttributes.add("erservice-erservicename;x-embedded");
           
            return filterAttributes;
        }
    }


    /**
     * Removes attributes from the passed parameter set, which are not contained in the supported set.
     * 
     * @param supportedAttributes
     *            the supported attributes
     * @param filterParameters
     *            the parameters
     * @param filterTemplate
     *            the configured search filter template, or null
     */
    private void keepSupported(Set<String> supportedAttributes, Map<String, List<String>> filterParameters, String filterTemplate)
    {
        // An empty supported set removes every parameter, including "filterExpression". The null
        // check matches the branch taken for a null set.
        if (supportedAttributes != null && !supportedAttributes.isEmpty())
        {
            // make set of supported attributes lower case for case-insensitive checking
            Set<String> supportAttributesLowerCase = new HashSet<String>(supportedAttributes.size());
            List<String> attributesToBeRemoved = new ArrayList<String>();
            
            for (String supportedAttribute : supportedAttributes)
            {
                // Lower-cases both sides so matching ignores case. For example, supported "cn"
                // keeps the parameter "CN".
                supportAttributesLowerCase.add(supportedAttribute.toLowerCase());
            }

            // Unsupported keys are collected first and removed after the loop, because removing
            // from the map while iterating its key set would throw
            // ConcurrentModificationException.
            for (String parameter : filterParameters.keySet())
            {
                // An unsupported query parameter is filtered out
                if (!supportAttributesLowerCase.contains(parameter.toLowerCase()) && 
                        // UNLESS it is the "filterExpression" parameter
                        !"filterExpression".equalsIgnoreCase(parameter) &&
                        // OR it is defined as placeholder within the configured search filter template
                        (filterTemplate == null || !filterTemplate.contains("${" + parameter + "}")))
                {
                    attributesToBeRemoved.add(parameter);
                }
            }
            
            // Remove all marked attributes
            for (String attribute : attributesToBeRemoved)
            {
                filterParameters.remove(attribute);
            }
        }
        else
        {
            // clear params as the set is empty
            filterParameters.clear();
        }
    }


    public String getFilter(HttpServletRequest httpRequest, UriInfo uriInfo)
    {
        // An explicit filterId query parameter takes precedence over the id derived from the
        // request.
        String filterId = uriInfo.getQueryParameters().getFirst(QueryParamType.filterId.toString());
        if (filterId == null)
        {
            filterId = SearchFilterTemplate.getSearchFilterId(httpRequest, uriInfo);
        }

        return filterId;
    }
}
