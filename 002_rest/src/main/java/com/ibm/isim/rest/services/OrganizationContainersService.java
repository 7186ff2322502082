/*
 * Serves organizational containers over REST under the path "organizationcontainers": three GET
 * handlers search or look up containers, and one PUT handler moves a container under a new parent.
 * The constructor resolves the search service, identifier transformation, LDAP filter parser and
 * manager service once, and all handlers share them. The GET handlers wrap raw header and query
 * strings in parameter objects and build an OrgContainerBeanFactory that turns found containers
 * into response beans. Searches then go through a SearchAdapter, while single lookups decode the
 * path identifier into a distinguished name and fetch the entry directly. Each handler turns a
 * RestException into that exception's own response and any other exception into a logged
 * application error, both localized to the request locale.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.OrgContainerBeanFactory;
import com.ibm.isim.rest.factory.UriFactory;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.CacheControlRequestParameter;
import com.ibm.isim.rest.parameters.ContentRangeParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.rest.parameters.RangeParameter;
import com.ibm.isim.rest.parameters.SearchFilterParameter;
import com.ibm.isim.rest.parameters.SearchLimitParameter;
import com.ibm.isim.rest.parameters.SortParameter;
import com.ibm.isim.rest.search.SearchAdapter;
import com.ibm.isim.rest.utils.config.SearchConfig;
import com.ibm.isim.rest.utils.filter.LdapFilterHelper;
import com.ibm.isim.rest.utils.id.IIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IOrgContainerManagerService;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.model.IRequest;
import com.ibm.isim.services.api.model.OrgContainerCategory;
import com.ibm.isim.services.api.search.ISearchService;
import com.ibm.isim.services.api.search.filter.IComparisonExpression;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;
import com.ibm.isim.services.api.search.filterparser.ISearchFilterParser;
import com.ibm.isim.services.api.search.filterparser.ISearchFilterParserFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Example;
import io.swagger.annotations.ExampleProperty;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * The JAX-RS root path; the search handlers append an optional category segment and an identifier,
 * while the move handler appends only an identifier.
 */
@Path("organizationcontainers")
@Api
public class OrganizationContainersService {
	
	/**
	 * Class name passed with the method name to every logging call in the catch blocks.
	 */
	private static final String CLASSNAME = OrganizationContainersService.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
    /**
     * Derives the servlet base URI from each request, so the links in the returned beans are built
     * relative to the deployed context.
     */
    private UriFactory uriFactory;
    /**
     * Shared by both search handlers through SearchAdapter and used directly for the single-entry
     * lookups by distinguished name.
     */
    private ISearchService<IOrgContainer> orgContainerSearch;
    /**
     * Converts both ways between the opaque identifiers used in URLs and distinguished names, and
     * is used by the lookup, move and distinguished-name search paths.
     */
    private IIdentifierTransformation transformation;
    private ISearchFilterParserFactory filterParserFactory;
	/**
	 * LDAP-syntax parser shared by all requests; it parses the whole request filter and also the
	 * single fragments pulled out of it.
	 */
	private ISearchFilterParser ldapParser;
	/**
	 * Performs the actual move in move(); the GET handlers never use it.
	 */
	private IOrgContainerManagerService orgContainerMgrService;

    /**
     * Services are resolved once per instance rather than per request, so every handler relies on
     * these fields being set here.
     */
    public OrganizationContainersService()
    {
        uriFactory = new UriFactory();
        orgContainerSearch = ServiceLoader.loadSearch(IOrgContainer.class); 
        transformation = IdentifierTransformationFactory.getTransformation();
    	filterParserFactory = ServiceLoader.load(ISearchFilterParserFactory.class);
        // The parser comes from the factory loaded on the line above, so the two loads must stay
        // in this order.
        ldapParser = filterParserFactory.createParser(ISearchFilterExpression.FilterType.LDAP);
        orgContainerMgrService = ServiceLoader.load(IOrgContainerManagerService.class);
    }
	    
	// Get All organization containers - /organizationcontainers
	@GET
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Search All Organization Containers", 
	notes = "Returns list of all the organization containers.", 
	tags = { "Search" } )
	@ApiResponses(
			@ApiResponse(code = 200, message = "OK. The request was successful",
				examples = @Example ( 
					@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "[\r\n" + 
							"  {\r\n" + 
							"      \"_links\":\r\n" + 
							"      {\r\n" + 
							"          \"erparent\":\r\n" + 
							"          {\r\n" + 
							"              \"href\": \"/itim/rest/organizationcontainers/organizations/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\"\r\n" + 
							"          },\r\n" + 
							"          \"self\":\r\n" + 
							"          {\r\n" + 
							"              \"href\": \"/itim/rest/organizationcontainers/locations/ZXJnbG9iYWxpZD02MjE5NjY4NDkyODAyNzA0OTU2LG91PW9yZ0NoYXJ0LGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\r\n" + 
							"              \"title\": \"Raleigh\"\r\n" + 
							"          }\r\n" + 
							"      },\r\n" + 
							"      \"_attributes\":\r\n" + 
							"      {\r\n" + 
							"          \"erparent\": \"erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
							"\t\t  \"l\": \"Raleigh\"\r\n" + 
							"      }\r\n" + 
							"  }\r\n" + 
							"]\r\n" + 
							""
						) 
					)
				)
			)
	public Response getAllOrgContainers(
			@Context HttpServletRequest httpRequest, 
			@Context UriInfo uriInfo, 
			@ApiParam("Specifies caching options. By default, search results are cached for each client"
					+ " so that subsequent requests by the client that specify the same search criteria"
					+ " are satisfied via the cache. The 'no-cache' option performs the search without"
					+ " referencing any cache. The 'delete-cache' option deletes the cache. In this case,"
					+ " empty search results are returned. Example - Cache-Control = no-cache ")
				@HeaderParam(value = "Cache-Control") String cacheControl, 
			@ApiParam(hidden = true) 
			@HeaderParam(value = "Range") String range, 
			@ApiParam("Specifies the comma-separated attributes to return for each organizational container."
					+ " By default, no attributes are returned. The client must specify the \"attributes\" query"
					+ " parameter to request the attributes to be returned in the \"_attributes\" property"
					+ " of each organizational container. A requested attribute is returned if the client does"
					+ " not have permission to retrieve the attribute or if the value of the attribute is null."
					+ " Specifying a value of \"*\" will return all of the attributes. Example. ?attributes=l") 
			@QueryParam("attributes") String attributes, 
			@ApiParam(hidden = true) 
			@QueryParam("limit") String limit, 
			@ApiParam(hidden = true) 
			@QueryParam("sort") String sort )
	{
        // The response stays null until one of the branches below sets it; each path, including
        // both catch blocks, assigns it before the return.
        Response response = null;
        try
        {
            CacheControlRequestParameter cacheControlRequestParameter = new CacheControlRequestParameter(cacheControl);
            RangeParameter rangeParameter = new RangeParameter(range);
            // Client attributes are wrapped once and used both for building the beans and for the
            // search, so the returned _attributes follow the same list the search fetched.
            AttributesParameter attributesParameter = new AttributesParameter(attributes, true);
            SearchLimitParameter limitParameter = new SearchLimitParameter(limit);
            SortParameter sortParameter = new SortParameter(sort);
            URI baseUri = uriFactory.getServletBaseUri(httpRequest);
            // The generic container profile name serves as the bean category here, because this
            // search spans every kind of container rather than one category.
            OrgContainerBeanFactory entityBeanFactory = 
        		new OrgContainerBeanFactory(baseUri, attributesParameter, null, OrgContainerCategory.CONTAINER.getOrgContainerCategoryProfileName());
			SearchAdapter<IOrgContainer> searchAdapter = new SearchAdapter<>(orgContainerSearch, entityBeanFactory);
			// The filter is fixed: it matches any entry with an ou, l or o attribute, so
			// locations, units and organizations are all found, and no client filter is applied.
			SearchFilterParameter sfp = new SearchFilterParameter("(|(ou=*)(l=*)(o=*))");
			// The same container profile name is passed as the search category, and the trailing
			// null means no profile restriction.
			response = searchAdapter.performSearch(null, httpRequest, cacheControlRequestParameter, rangeParameter, limitParameter,
					sfp, sortParameter, attributesParameter, OrgContainerCategory.CONTAINER.getOrgContainerCategoryProfileName(), null);
        }
        catch (RestException e)
        {
            e.logException(LOGGER, CLASSNAME, "getAllOrgContainers()");
            response = e.getResponse(httpRequest.getLocale());
        }
        catch (Exception e)
        {
            // Any other failure is wrapped as an application error so the client still receives a
            // localized response rather than an unhandled exception.
            response = RestException.logAppException(LOGGER, CLASSNAME, "getAllOrgContainers()", e).getResponse(httpRequest.getLocale());
        }
        return response;
	}

	// Get organization containers based on the provided category - /organizationcontainers/organizations	
	@GET
    @Path("{category}")
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value = "Organization Container Search", 
    	notes = "Returns information about the organization container that matches the"
    		+ " specified search criteria if any.", 
    	tags = { "Search" } )
    @ApiResponses(
    	@ApiResponse(code = 200, 
    	message = "OK. The request was successful",
    	examples = @Example ( 
    			@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "[\r\n" + 
						"  {\r\n" + 
						"      \"_links\":\r\n" + 
						"      {\r\n" + 
						"          \"erparent\":\r\n" + 
						"          {\r\n" + 
						"              \"href\": \"/itim/rest/organizationcontainers/organizations/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\"\r\n" + 
						"          },\r\n" + 
						"          \"self\":\r\n" + 
						"          {\r\n" + 
						"              \"href\": \"/itim/rest/organizationcontainers/locations/ZXJnbG9iYWxpZD02MjE5NjY4NDkyODAyNzA0OTU2LG91PW9yZ0NoYXJ0LGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\r\n" + 
						"              \"title\": \"Raleigh\"\r\n" + 
						"          }\r\n" + 
						"      },\r\n" + 
						"      \"_attributes\":\r\n" + 
						"      {\r\n" + 
						"          \"erparent\": \"erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
						"          \"l\": \"Raleigh\"\r\n" + 
						"      }\r\n" + 
						"  }\r\n" + 
						"]\r\n" + 
						""
					) 
				)
			)
	)
	public Response getOrgContainers(
			@Context HttpServletRequest httpRequest, 
			@Context UriInfo uriInfo,
			@ApiParam("Specifies caching options. By default, search results are cached for each client"
				+ " so that subsequent requests by the client that specify the same search criteria"
				+ " are satisfied via the cache. The 'no-cache' option performs the search without"
				+ " referencing any cache. The 'delete-cache' option deletes the cache. In this case,"
				+ " empty search results are returned. Example - Cache-Control = no-cache ") 
				@HeaderParam(value = "Cache-Control") String cacheControl,
			@ApiParam("Specifies the range of items to return. Note: The range uses a zero-based index."
				+ " Example - items=0-99") 
				@HeaderParam(value = "Range") String range, 
			@ApiParam("Specifies the comma-separated attributes to return for each organizational container."
				+ " By default, no attributes are returned. The client must specify the \"attributes\" query"
				+ " parameter to request the attributes to be returned in the \"_attributes\" property"
				+ " of each person. A requested attribute is returned if the client does not have permission"
				+ " to retrieve the attribute or if the value of the attribute is null. Specifying a value"
				+ " of \"*\" will return all of the attributes. Example. ?attributes=l")
				@QueryParam("attributes") String attributes, 
			@ApiParam("Specifies the maximum number of items that search returns."
				+ " Example. ?limit=1000") 
				@QueryParam("limit") String limit,
			@ApiParam("Specifies the attribute and order (\"+\" for ascending, \"-\" for descending)"
				+ " for sorting the returned location. Note: The client is responsible for performing URL"
				+ " encoding if necessary. Example. ?sort=%2Bl (%2B is UTF-8 encoding for + sign)") 
				@QueryParam("sort") String sort,
			@ApiParam(value = "Specifies the type of organization container to look up. Valid values are -"
				+ " \"admindomains\", \"bporganizations\", \"organizationunits\", \"locations\", and"
				+ " \"organizations\". The values are case-insensitive.",
				allowableValues = "admindomains,bporganizations,organizationunits,locations,organizations")
				@PathParam("category") String category )
	{
        // Every path below either sets this or returns early from the distinguished-name branch.
        Response response = null;
        try
        {
        	// Obtains the client's filter text for this request from SearchConfig; it may be null,
        	// in which case the search below runs with a null filter and no profile.
        	String filterString = SearchConfig.getInstance().provideFilter(httpRequest, uriInfo, orgContainerSearch);
            CacheControlRequestParameter cacheControlRequestParameter = new CacheControlRequestParameter(cacheControl);
            RangeParameter rangeParameter = new RangeParameter(range);
            AttributesParameter attributesParameter = new AttributesParameter(attributes, true);
            SearchLimitParameter limitParameter = new SearchLimitParameter(limit);
            SortParameter sortParameter = new SortParameter(sort);
			OrgContainerCategory orgContainerCat;
			// The path segment is matched against the category titles; an unknown segment yields
			// null and is rejected with 404 before any search runs.
			orgContainerCat = OrgContainerCategory.getOrgContainerCategoryForTitle(category);
            if(orgContainerCat == null){
	            throw new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.rest.request.INVALID_CATEGORY_PARAM", category);
	        }
            URI baseUri = uriFactory.getServletBaseUri(httpRequest);
	        OrgContainerBeanFactory entityBeanFactory = 
            		new OrgContainerBeanFactory(baseUri, attributesParameter, null, orgContainerCat.getOrgContainerCategoryTitle());
			SearchAdapter<IOrgContainer> searchAdapter = new SearchAdapter<>(orgContainerSearch, entityBeanFactory);
	        // The category's name attribute is added so the search always fetches it, even if the
	        // client did not ask for it. Only the search gets this extended list; the bean factory
	        // keeps the client's original one.
	        AttributesParameter attributesParameterList = AttributesParameter.addAttributeToParameter(attributesParameter, orgContainerCat.getOrgContainerNameAttribute());
			ISearchFilterExpression searchFilterExpression;
			// Defaults to the raw filter, and is replaced only when a single profile term is
			// stripped out below.
			String filter = filterString;
			String profile = null;
			if (filterString != null) {
				// Parsing happens before the distinguished-name check so that the parsed
				// expression can be handed on to searchBasedOnDN.
				searchFilterExpression =ldapParser.parse(filterString);
				// a distinguished name filter is answered by a direct lookup
				if(filterString.contains("distinguishedName;x-property")){
					response = searchBasedOnDN(baseUri, searchFilterExpression, attributesParameter, rangeParameter, ldapParser);
					return response;
				}
				// Collects every fragment of the filter that tests the "profile;x-property"
				// parameter; its size decides which branch below runs.
				Set<String> profile_filter = LdapFilterHelper.searchFilterForParameter(searchFilterExpression, "profile;x-property");
				// With exactly one profile term, its value is kept only for the location and
				// organization-unit categories and dropped for the others. The term is removed
				// from the filter either way, so the directory never sees it. For example, with
				// category "locations" and the filter "(&(l=R*)(profile;x-property=P))", profile
				// becomes "P" and the filter loses that term.
				if (profile_filter.size() == 1) {
					// The fragment is parsed on its own so that it yields a comparison expression
					// whose value can be read and which can be matched for removal.
					IComparisonExpression profileFilter = (IComparisonExpression) ldapParser.parse(profile_filter.iterator().next().toString());
					if (orgContainerCat.equals(OrgContainerCategory.LOCATION) || orgContainerCat.equals(OrgContainerCategory.ORG_UNIT)) {
						profile = profileFilter.getParameterValue();
					}
					filter = LdapFilterHelper.removeExpressionFromFilter(searchFilterExpression, profileFilter);
				} else if (profile_filter.size() > 1) {
					throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM", filterString);
				}
			}
	        System.out.println("category"+category);
			System.out.println("profile"+profile);
	        SearchFilterParameter sfp = new SearchFilterParameter(filter);
			System.out.println("filter is ************* " +filter);

			// The search uses the extended attribute list and the category's search name; profile
			// is null unless the single-profile branch set it.
			response = searchAdapter.performSearch(null, httpRequest, cacheControlRequestParameter, rangeParameter, limitParameter,
					sfp, sortParameter, attributesParameterList, orgContainerCat.getOrgContainerSearchCategoryName(), profile);
        }
        catch (RestException e)
        {
            e.logException(LOGGER, CLASSNAME, "getOrgContainers()");
            response = e.getResponse(httpRequest.getLocale());
        }
        catch (Exception e)
        {
            response = RestException.logAppException(LOGGER, CLASSNAME, "getOrgContainers()", e).getResponse(httpRequest.getLocale());
        }
        return response;
	}

	// Get organization containers based on the provided category and ID - /organizationcontainers/organizations/{orgContainerID}	
	@GET
    @Path("{category}/{orgContainerId}")
    @Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Organization Container Lookup", 
    	notes = "Returns information about the specified organizational container.", 
    	tags = { "Search" } )
    @ApiResponses(
		@ApiResponse(code = 200, 
		message = "OK. The request was successful",
		examples = @Example ( 
				@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\r\n" + 
					"     \"_links\": {\r\n" + 
					"       \"self\": {\r\n" + 
					"         \"href\": \"/itim/rest/organizationcontainers/locations/ZXJnbG9iYWxpZD02OTczMDEyMjg3MDkyNTUzMTIwLG91PW9yZ0NoYXJ0LGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\r\n" + 
					"         \"title\": \"Raleigh\"\r\n" + 
					"       }\r\n" + 
					"     },\r\n" + 
					"     \"_embedded\": {\r\n" + 
					"       \"ersupervisor\": {\r\n" + 
					"         \"_links\": {\r\n" + 
					"           \"self\": {\r\n" + 
					"             \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD02ODkyNzY4MDY5NTM2ODU0NTQ2LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\r\n" + 
					"             \"title\": \"Alan Smith\"\r\n" + 
					"           },\r\n" + 
					"           \"formTemplate\": {\r\n" + 
					"             \"href\": \"/itim/rest/forms?requestee=/itim/rest/people/ZXJnbG9iYWxpZD02ODkyNzY4MDY5NTM2ODU0NTQ2lLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ&filterId=formSearch\"\r\n" + 
					"           }\r\n" + 
					"         },\r\n" + 
					"       \"_attributes\": {\r\n" + 
					"          \"cn\": \"Alan Smith\"\r\n" + 
					"         }\r\n" + 
					"       }\r\n" + 
					"     },\r\n" + 
					"     \"_attributes\": {\r\n" + 
					"       \"l\": \"Raleigh\"\r\n" + 
					"     }\r\n" + 
					"   }\r\n" + 
					""
				) 
			)
		)
	)
	public Response getOrgContainer(
			@Context HttpServletRequest httpRequest,
			@ApiParam(value = "Specifies the type of organizational container to look up. Valid values are -"
				+ " \"admindomains\", \"bporganizations\", \"organizationunits\", \"locations\", and"
				+ " \"organizations\". The values are case=insensitive.",
				allowableValues = "admindomains,bporganizations,organizationunits,locations,organizations")
				@PathParam("category") String category, 
			@ApiParam("Unique Identifier for an organizational container.") 
				@PathParam("orgContainerId") String orgContainerId, 
			@ApiParam("Specifies comma-separated attributes to return for the organizational container."
				+ " The specified attributes are returned in the \"_attributes\" section of the response."
				+ " Specifying a value of \"*\" returns all of the attributes. By default all the attributes"
				+ " are returned. Example - ?attributes=l")
				@QueryParam("attributes") String attributes,
			@ApiParam("Specifies the comma-separated attributes to return for a reference attribute of an"
				+ " organizational container (eg. ersupervisor). The specified attributes are returned in the"
				+ " \"_embedded\" section of the response. Specifying a value of '*' after reference attribute"
				+ " returns all the properties of the reference attribute. "
				+ "Example - ?embedded=ersupervisor.cn.")
				@QueryParam("embedded") String embedded )
	{
		// Set by the lookup at the end of the try block or by a catch block.
		Response response = null;		
		try
        {
			OrgContainerCategory orgContainerCat;
			// The category is checked before the identifier is decoded, so an unknown category
			// gets 404 even if the identifier is also bad.
			orgContainerCat = OrgContainerCategory.getOrgContainerCategoryForTitle(category);	
			if(orgContainerCat == null){
	            throw new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.rest.request.INVALID_CATEGORY_PARAM", category);
	        }	
            // Unlike the search handlers, this uses the one-argument constructor.
            AttributesParameter attributesParameter = new AttributesParameter(attributes);
            EmbeddedParameter embeddedParameter = new EmbeddedParameter(embedded);
            URI baseUri = uriFactory.getServletBaseUri(httpRequest);
            // Decodes the opaque path identifier into a distinguished name; an empty result means
            // the identifier did not decode to anything usable.
            IObjectIdentifier identifier = transformation.generateDistinguishedName(orgContainerId); // get the identifier
            if(identifier.toString().isEmpty()) {
            	throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
            }
            // The lookup uses the identifier alone; the category from the path only sets the title
            // given to the bean factory and is not checked against the entry found.
            IOrgContainer orgContainer = orgContainerSearch.lookup(identifier); // get the organization container
            // The embedded parameter is passed only on this path, so reference attributes such as
            // ersupervisor can be expanded into _embedded; the search paths pass null.
            OrgContainerBeanFactory entityBeanFactory = new OrgContainerBeanFactory(baseUri, attributesParameter,
            		embeddedParameter, orgContainerCat.getOrgContainerCategoryTitle());
            EntityBean result = entityBeanFactory.create(orgContainer);
            // A single bean is returned, not a list, which differs from the search handlers.
            response = Response.ok().entity(result).build();            
        }
        catch (RestException e)
        {
            e.logException(LOGGER, CLASSNAME, "getOrgContainer()");
            response = e.getResponse(httpRequest.getLocale());
        } 
        catch (Exception e) 
        {
        	response = RestException.logAppException(LOGGER, CLASSNAME, "getOrgContainer()", e).getResponse(httpRequest.getLocale());
        }
		return response;
	}
	
	/**
	 * Mounted directly under the root with only an identifier, so it does not clash with the
	 * two-segment GET lookup path.
	 */
	@PUT
	@Path("{orgContainerId}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Transfer Organization unit", 
		notes = "Moves the organization unit from the current parent container to a new parent", 
		tags = { "Organizational Management API" } )
	@ApiImplicitParams(
			value = {
	            @ApiImplicitParam( 
	                    name = "CSRFToken",
	                    value = "To prevent cross-site request forgery (CSRF) attacks, a user must"
	                    		+ " pass the valid CSRF token in the request header. When a new PUT,"
	                    		+ " POST, or DELETE request is created, the request header must contain"
	                    		+ " CSRF token that is received to the authorized user. Authorized"
	                    		+ " users must get the valid CSRF token in the response header by running"
	                    		+ " the \"Current System User Lookup\" REST API.",
	                    required = true,
	                    dataType = "string",
	                    paramType = "header")
	        }
	)
    @ApiResponses(
		@ApiResponse(code = 202, 
		message = "The requested was accepted.",
		examples = @Example ( 
				@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\r\n" + 
						"\t\"requestId\": \"2531483138088579374\",\r\n" + 
						"\t\"status\": 0,\r\n" + 
						"\t\"changeComplete\": false\r\n" + 
						"}"
					) 
				)
			)
	)
	public Response move(
			@Context HttpServletRequest httpRequest,
			@ApiParam("Unique identifier for an organization, organization unit, location, admin domain,"
					+ " busines partner unit.")  
					@PathParam("orgContainerId") String orgContainerId, 
				@ApiParam("Unique identifier of the new parent container")
					@QueryParam("parentOrg") String parentOrg, 
				@ApiParam("The scheduled time should be specified in following format: MM/dd/yyyy HH")
					@QueryParam("schedule") String schedule  ) {
		
        // Set by the status branch at the end of the try block or by a catch block.
        Response response = null;
        try
        {
        	// Both the container to move and its new parent are decoded from opaque identifiers;
        	// the parent comes from the parentOrg query parameter.
        	IObjectIdentifier identifier = transformation.generateDistinguishedName(orgContainerId); // get the identifier
        	IObjectIdentifier identifierParent = transformation.generateDistinguishedName(parentOrg);
            // Either identifier decoding to an empty name rejects the request with 400 before any
            // date parsing or move is attempted.
            if(identifier.toString().isEmpty() || identifierParent.toString().isEmpty()) {
            	throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
            }
            // A new formatter is created on every call because SimpleDateFormat is not safe to
            // share between threads. The pattern needs minutes, for example "01/31/2020 14:30". The
            // parse is strict, so out-of-range fields fail instead of rolling over into the next
            // unit, and any trailing text after a match is ignored.
            SimpleDateFormat sfd = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            sfd.setLenient(false);
			// A missing schedule leaves the date null, and the move is submitted with no scheduled
			// time.
			Date date = null; 
			if(schedule != null) {
	            try {
	                date = sfd.parse(schedule);
	            } catch (ParseException e) {
	                // The parse failure is reported under the name scheduledTime rather than the
	                // query parameter name schedule.
	                throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "scheduledTime");
	            }
			}
			// The returned request object drives the response code below and is also the response
			// body.
			IRequest request = orgContainerMgrService.moveOrganization(identifier, identifierParent, date);
			// Status 2 gives 200 with the request as the body. Otherwise a request already marked
			// complete is treated as a server error with 500, and anything else gives 202. For
			// example, the documented result with status 0 and changeComplete false returns 202
			// Accepted.
			if( request.getStatus() == 2){
				response = Response.ok().entity(request).build();
            } else {
				if(request.isChangeComplete()){
					throw new RestException(Response.Status.INTERNAL_SERVER_ERROR, "com.ibm.isim.rest.server.INTERNAL_ERROR");
				}
				response = Response.status(Response.Status.ACCEPTED).entity(request).build();
            } 
        }
        catch (RestException e)
        {
            e.logException(LOGGER, CLASSNAME, "move()");
            response = e.getResponse(httpRequest.getLocale());
        } 
        catch (Exception e) 
        {
        	response = RestException.logAppException(LOGGER, CLASSNAME, "move()", e).getResponse(httpRequest.getLocale());
        } 
        return response;
	}
   
	/**
	 * Answers a filter that names one entry by distinguished name with a direct lookup, but
	 * returns a list so the response has the same shape as a search. The entry's own profile
	 * decides its category, not the category segment of the request path.
	 */
	private Response searchBasedOnDN( 
			final URI baseUri, ISearchFilterExpression searchFilterExpression, AttributesParameter attributes, 
			RangeParameter range, ISearchFilterParser parser) throws RestException, SearchFailureException, ConnectionException {
	
		
		Response response = null;
		// Finds every filter fragment testing "distinguishedName;x-property"; zero or several
		// fragments are rejected with 400, since only a single name can be looked up.
		Set<String> dn_filter = LdapFilterHelper.searchFilterForParameter(searchFilterExpression, "distinguishedName;x-property");
		if (dn_filter.size() != 1) {
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM");
		}
		IComparisonExpression dnIdFilter = (IComparisonExpression) parser.parse(dn_filter.iterator().next().toString());
		// The name is turned into an opaque identifier and straight back into a distinguished
		// name, so it passes through the same decoding as a path identifier, including the
		// empty-result check below.
		String id = transformation.generateIdentifier(dnIdFilter.getParameterValue());
		IObjectIdentifier identifier = transformation.generateDistinguishedName(id);
        if(identifier.toString().isEmpty()) {
        	throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
        }
        IOrgContainer orgContainerSearchResult = orgContainerSearch.lookup(identifier);
	
		// The category is taken from the found entry's profile name; a profile that matches no
		// category falls back to the generic container category.
		OrgContainerCategory foundCategory = OrgContainerCategory.getOrgContainerCategoryForProfileName(orgContainerSearchResult.getProfileName());
		String category = (foundCategory == null ? OrgContainerCategory.CONTAINER : foundCategory).toString();
		// The lowercased enum name serves as the category for the bean factory, and no embedded
		// parameter is passed.
		EntityBean result = new OrgContainerBeanFactory(baseUri, attributes, null, category.toLowerCase()).create(orgContainerSearchResult);
		// The single bean is wrapped in a collection so clients get the same array shape as from a
		// normal search.
		Collection<EntityBean> listOfEntities = new ArrayList<EntityBean>();
		listOfEntities.add(result);
		
		response = Response.ok().entity(listOfEntities).build();
		// A Content-Range header is added only when the client sent a Range header, giving a fixed
		// range for the one-item result whatever range was requested.
		if (range.isSpecified()) {
			ContentRangeParameter crp = new ContentRangeParameter(0L, 0L, 1L);
			response = crp.setResponse(response);
		}
		return response;
	}
}
