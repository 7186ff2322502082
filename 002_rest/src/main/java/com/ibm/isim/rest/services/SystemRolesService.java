package com.ibm.isim.rest.services;

import com.ibm.isim.aspects.tracing.MethodTrace;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.SystemRoleBeanFactory;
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
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.ISystemRole;
import com.ibm.isim.services.api.search.ISearchService;
import com.ibm.isim.services.api.search.filter.IComparisonExpression;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;
import com.ibm.isim.services.api.search.filterparser.ISearchFilterParser;
import com.ibm.isim.services.api.search.filterparser.ISearchFilterParserFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Example;
import io.swagger.annotations.ExampleProperty;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

@Api()
@Path("systemroles")
public class SystemRolesService {

	/*
	 * Constants
	 */
	private static final String CLASSNAME = SystemRolesService.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

	/*
	 * Instance variables
	 */
	private UriFactory uriFactory;
	private ISearchService<ISystemRole> systemRoleSearch;
	private IIdentifierTransformation transformation;

	/**
	 * The dependencies are resolved once per instance. filterParserFactory must be loaded before
	 * ldapParser is created from it, although both fields are declared below this constructor.
	 */
	public SystemRolesService() {
		uriFactory = new UriFactory();
		systemRoleSearch = ServiceLoader.loadSearch(ISystemRole.class);
		transformation = IdentifierTransformationFactory.getTransformation();
		filterParserFactory = ServiceLoader.load(ISearchFilterParserFactory.class);
		ldapParser = filterParserFactory.createParser(ISearchFilterExpression.FilterType.LDAP);
	}

	/**
	 * Added to the attribute list of every search in getSystemRoles, whether or not the client
	 * asked for it.
	 */
	private static final String SYSTEM_ROLE_NAME_ATTRIBUTE = "errolename";

	/*
	 * Filter Parsers and Factories
	 */
	private ISearchFilterParserFactory filterParserFactory;
	private ISearchFilterParser ldapParser;

	/**
	 * <blockquote>
	 * 
	 * <pre>
	 * 	{@code
	 * SUMMARY: 
	 *      Search service that returns information about one or many ITIM System Roles based on search-criteria.
	 * 
	 * RETURNS:
	 *      A collection of system roles matching the search-criteria specifief by the query parameters. 
	 * 
	 * HTTP RESPONSES:
	 *      200 - OK.  The request was successful.	
	 *      	Entity: system role - collection of all items being returned, with paging link items if applicable
	 * 		400 - Bad Request.  An error occurred for reasons within the control of the client.  
	 *          403 - Forbidden.  An identity server error occurred for reasons that are typically not within the control of the client.
	 *          500 - Internal Server Error.  An internal application error occurred within the RESTful service.  Conditions where
	 *                this can occur include errors parsing and generating JSON and IDs.
	 * 
	 * REQUEST:
	 *      Endpoint: GET /systemroles/?limit={limit}
	 * 
	 * REQUEST QUERY PARAMETERS (optional):
	 *      limit {limit} - Maximum number of search results to return. E.g. ?limit=10
	 * }
	 * </pre>
	 * 
	 * </blockquote>
	 */
	@GET
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(
		value = "System Role (ITIM Group) Search",
		tags = "Search",
		notes = "Returns information about any system roles that match the specified search criteria. \r\n" +
		"The \"name\" of the system role is returned in the _links.self.title property. \r\n" +
		"By default, no attributes are returned. The client must specify the \"attributes\" query parameter to request the attributes to return in the \"_attributes\" property of each system role. \r\n" +
		"A requested attribute is not returned if the client does not have permission to retrieve the attribute or if the value of the attribute is null. \r\n" +
		"If an attribute has multiple values, the value of the corresponding property is an array of the attribute's values.\r\n"
	)
	@ApiResponses(
		@ApiResponse( 
			code = 200, 
			message = "OK. The request was successful", 
			examples = @Example(
				@ExampleProperty(
					mediaType = "application/vnd.ibm.isim-v1+json",
					value = "[\r\n" + 
						"   {\r\n" +
						"      \"_links\": {\r\n" + 
						"         \"self\": {\r\n" +
						"            \"href\": \"/itim/rest/systemroles/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAzNCxvdT1zeXNSb2xlcyxlcmdsb2JhbGlkPTAwMDAwMDAwMDAwMDAwMDAwMDAwLG91PW9yZyxkYz1jb20\",\r\n" +
						"            \"title\": \"Help Desk Assistant\"\r\n" +
						"         }\r\n" +
						"      },\r\n" +
						"      \"_attributes\": {\r\n" + 
						"         \"errolename\": \"Help Desk Assistant\"\r\n" +
						"      }\r\n" +
						"   },\r\n" +
						"   {\r\n" +
						"      \"_links\": {\r\n" +
						"         \"self\": {\r\n" +
						"            \"href\": \"/itim/rest/systemroles/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDA0OCxvdT1zeXNSb2xlcyxlcmdsb2JhbGlkPTAwMDAwMDAwMDAwMDAwMDAwMDAwLG91PW9yZyxkYz1jb20\",\r\n" +
						"            \"title\": \"Manager\"\r\n" +
						"         }\r\n" +
						"      },\r\n" +
						"      \"_attributes\": {\r\n" +
						"         \"errolename\": \"Manager\"\r\n" +
						"      }\r\n" +
						"   },\r\n" +
						"   {\r\n" + 
						"      \"_links\": {\r\n" +
						"         \"self\": {\r\n" +
						"            \"href\": \"/itim/rest/systemroles/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMyxvdT1zeXNSb2xlcyxlcmdsb2JhbGlkPTAwMDAwMDAwMDAwMDAwMDAwMDAwLG91PW9yZyxkYz1jb20\",\r\n" +
						"            \"title\": \"System Administrator\"\r\n" +
						"         }\r\n" +
						"      },\r\n" +
						"      \"_attributes\": {\r\n" +
						"         \"errolename\": \"System Administrator\"\r\n" +
						"      }\r\n" +
						"   }\r\n" +
						"]"
				)
			)
		)
	)
	
	public Response getSystemRoles(
		@Context HttpServletRequest httpRequest,
		@HeaderParam("Cache-Control") 
		@ApiParam(
			value="Specifies caching options. By default, search results are cached for each client so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The \"no-cache\" option performs the search without referencing cache. The \"delete-cache\" option deletes the cache. In this case, empty search results are returned. Example - Cache-Control = no-cache "
		)
		String cacheControlHeader,
		@Context UriInfo uriInfo,
		@HeaderParam("Range") 
		@ApiParam(
			value="Specifies the range of items to return. Note: The range uses a zero-based index. Example - items=0-99"
		)
		String rangeHeader,
		@QueryParam("attributes") 
		@ApiParam(
			value="Specifies the comma-separated attributes to return for each system role. The specified attributes are returned in the \"_attributes\" property of each system role. Specifying a value of \"*\" returns all attributes. Example - ?attributes=errolename"
		)
		String attributesQuery,
		@QueryParam("limit") 
		@ApiParam(
			value="Specifies the maximum number of items that should be returned by the search. Example - ?limit=1000"
		)
		String limitQuery,
		@QueryParam("sort") 
		@ApiParam(
			value="Specifies the attribute and order (\"+\" for ascending, \"-\" for descending) for sorting the returned system roles. Note: The client is responsible for performing URL encoding if necessary. Example - ?sort=%2Berrolename (%2B is UTF-8 encoding for + sign)"
		)
		String sortQuery) {
		// Each branch of the try assigns the response exactly once. The catch blocks return
		// directly instead.
		final Response response;

		try {
			// Handle ordinary filter on systemRoleSearch
			String filter = SearchConfig.getInstance().provideFilter(httpRequest, uriInfo, systemRoleSearch);

			CacheControlRequestParameter cacheControlParameter = new CacheControlRequestParameter(cacheControlHeader);
			RangeParameter rangeParameter = new RangeParameter(rangeHeader);
			AttributesParameter attributesParameter = new AttributesParameter(attributesQuery, true);
			SearchLimitParameter limitParameter = new SearchLimitParameter(limitQuery);
			SortParameter sortParameter = new SortParameter(sortQuery);
			URI baseUri = uriFactory.getServletBaseUri(httpRequest);
			// The bean factory gets the client's attribute list as given. The search below gets
			// the updated list, which always includes errolename.
			SystemRoleBeanFactory systemRoleBeanFactory = new SystemRoleBeanFactory(baseUri, attributesParameter, null); // No
																															// subResources
																															// in
																															// search
			SearchAdapter systemRoleSearchAdapter = new SearchAdapter<>(
					systemRoleSearch, systemRoleBeanFactory);

			// Add in the name attribute if it isn't queried
			AttributesParameter updatedAttributesParameter = AttributesParameter.addAttributeToParameter(
					attributesParameter, SYSTEM_ROLE_NAME_ATTRIBUTE);

			SearchFilterParameter updatedFilterParameter = null;
			// A non-null filter is parsed before any branching. A parse failure falls to the
			// generic catch rather than producing a RestException.
			if (filter != null) {
				// Must parse the filter to be able to handle multiple possible
				// parameters
				final ISearchFilterExpression searchExpression = ldapParser.parse(filter);
				// This is a substring test on the raw filter text, so any filter that mentions
				// distinguishedName;x-property goes to the DN lookup path. That path ignores the
				// cache-control, limit, sort and profile handling below, and it uses the client's
				// attribute list without errolename added.
				if (filter.contains("distinguishedName;x-property") == true) {
					// Looking up by DN
					response = searchBasedOnDN(baseUri, searchExpression, attributesParameter, rangeParameter, ldapParser);
				} else {
					// The profile x-property is handled here and must not
					// reach the search itself
					Set<String> profileParam = LdapFilterHelper.searchFilterForParameter(searchExpression,
							"profile;x-property");

					// This is the default when the filter has no profile;x-property term.
					updatedFilterParameter = new SearchFilterParameter(filter);
					// Zero profile terms leaves the filter as built just above. Exactly one is cut
					// out of the filter before searching. More than one is rejected with 400.
					if (profileParam.size() == 1) {
						// Need to pull this one parameter back out the filter
						String temp = profileParam.iterator().next();
						// The set holds filter text, so the term is parsed again into a comparison
						// expression that removeExpressionFromFilter can match inside the parsed
						// tree.
						IComparisonExpression expression = (IComparisonExpression) ldapParser.parse(temp);
						String modified = LdapFilterHelper.removeExpressionFromFilter(searchExpression, expression);
						updatedFilterParameter = new SearchFilterParameter(modified);
					} else if (profileParam.size() > 1) {
						// The full original filter is passed as the message argument of the error.
						throw new RestException(Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM",
								filter);
					}

					response = systemRoleSearchAdapter.performSearch(null, // No
																			// identifier
																			// -
																			// Search
																			// on
																			// the
																			// specific
																			// sub-collection
						httpRequest, cacheControlParameter, rangeParameter, limitParameter, updatedFilterParameter,
						sortParameter, updatedAttributesParameter);
				}
			} else {
				// Only reached when filter is null, so the filter parameter here wraps null.
				response = systemRoleSearchAdapter.performSearch(null, // No
																		// identifier
																		// -
																		// Search
																		// on
																		// the
																		// specific
																		// sub-collection
					httpRequest, cacheControlParameter, rangeParameter, limitParameter, new SearchFilterParameter(filter),
					sortParameter, updatedAttributesParameter);
			}
		} catch (RestException re) {
			// A RestException carries its own status. Any other exception is wrapped by
			// logAppException. Both kinds of error response are localized with the request's
			// locale.
			re.logException(LOGGER, CLASSNAME, "getSystemRoles()");
			return re.getResponse(httpRequest.getLocale());

		} catch (Exception e) {
			return RestException.logAppException(LOGGER, CLASSNAME, "getSystemRoles()", e).getResponse(
					httpRequest.getLocale());
		}
		return response;

	}

	/**
	 * <blockquote>
	 * 
	 * <pre>
	 * {@code
	 * SUMMARY: 
	 *      Service that looks up a system role given the specified identifier.
	 * 
	 * RETURNS:
	 *      A system role item containing the properties of the system role.  
	 * 
	 * HTTP RESPONSES:
	 *      200 - OK.  The request was successful.	
	 *      	Entity: system role - the requested item
	 * 		400 - Bad Request.  An error occurred for reasons within the control of the client.  
	 *          403 - Forbidden.  An identity server error occurred for reasons that are typically not within the control of the client.
	 *          500 - Internal Server Error.  An internal application error occurred within the RESTful service.  Conditions where
	 *                this can occur include errors parsing and generating JSON and IDs.
	 * 
	 * REQUEST:
	 *      Endpoint: GET /systemroles/{systemRoleId}
	 * 
	 * PATH PARAMETERS:
	 *      @PathParam("systemRoleId") - Identifier of the system role.  
	 * 
	 * QUERY PARAMETERS:
	 * 		@QueryParam("attributes") - Comma-separated list of attributes to return within the "_attributes" section 
	 * 									of the response.  Will return all attributes if not specified.
	 * }
	 * </pre>
	 * 
	 * </blockquote>
	 */
	@GET
	@Path("{systemRoleId}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(
		value = "System Role (ITIM Group) Lookup",
		tags = "Search",
		notes = "Returns information about the specified system role (ITIM Group)."
	)
	@ApiResponses(
		@ApiResponse( 
			code = 200, 
			message = "OK. The request was successful", 
			examples = @Example(
				@ExampleProperty(
					mediaType = "application/vnd.ibm.isim-v1+json",
					value = "{\r\n" +
						"   \"_links\": {\r\n" +
						"      \"self\": {\r\n" +
						"         \"href\": \"/itim/rest/systemroles/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDA2MixvdT1zeXNSb2xlcyxlcmdsb2JhbGlkPTAwMDAwMDAwMDAwMDAwMDAwMDAwLG91PW9yZyxkYz1jb20\",\r\n" +
						"         \"title\": \"Auditor\"\r\n" +
						"      }\r\n" +
						"   },\r\n" +
						"   \"_embedded\": {\r\n" +
						"      \"erparent\": {\r\n" +
						"         \"_links\": {\r\n" +
						"            \"self\": {\r\n" +
						"               \"href\": \"/itim/rest/organizationcontainers/organizations/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\",\r\n" +
						"               \"title\": \"JKEnterprise\"\r\n" +
						"            }\r\n" +
						"         },\r\n" +
						"         \"_attributes\": {\r\n" +
						"            \"erorgstatus\": \"0\",\r\n" +
						"            \"description\": \"J K Enterprise\",\r\n" +
						"            \"o\": \"JKEnterprise\"\r\n" +
						"         }\r\n" +
						"      }\r\n" +
						"   },\r\n" +
						"   \"_attributes\": {\r\n" +
						"      \"errolename\": \"Auditor\"\r\n" +
						"   }\r\n" +
						"}"
				)
			)
		)
	)
	public Response getSystemRole(
		@Context HttpServletRequest httpRequest, 
		@PathParam("systemRoleId")
		@ApiParam(
			value="Unique Identifier for system role (ITIM Group)."
		)
		String systemRoleId,
		@QueryParam("attributes")
		@ApiParam(
			value="Specifies comma- separated attributes to return for the system role. The specified attributes are returned in the \"_attributes\" section of the response. Specifying a value of \"*\" returns all attributes. By default all the attributes are returned. Example - ?attributes=errolename,description"
		)
		String attributesSpec,
		@QueryParam("embedded") 
		@ApiParam(
			value="Specifies the comma-separated attributes to return for the reference attributes of system role (eg. erparent). The specified attributes are returned in the \"_embedded\" section of the response. Specifying a value of '*' after reference attribute returns all the properties of the reference attribute. Example - ?embedded=erparent.*"
		)
		String embeddedSpec) {
		final Response response;

		try {
			AttributesParameter attributesParameter = new AttributesParameter(attributesSpec);
			// The embedded parameter is used only by this single lookup. The search paths pass
			// null, so they never produce an _embedded section.
			EmbeddedParameter embeddedParameter    = new EmbeddedParameter(   embeddedSpec);
			URI baseUri = this.uriFactory.getServletBaseUri(httpRequest);

			// Generate the DN based on the encoded identifier
			IObjectIdentifier dn = transformation.generateDistinguishedName(systemRoleId);
			// Make sure this is still actually a valid name by trying to
			// stringify it
			if (dn.toString().isEmpty()) {
				// An identifier that stringifies to empty is rejected with 400 before any lookup
				// is attempted.
				throw new RestException(Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}

			// The DN is built from the client's encoded identifier, and the lookup result goes
			// straight to the bean factory below.
			ISystemRole systemRole = systemRoleSearch.lookup(dn);

			SystemRoleBeanFactory systemRoleFactory = new SystemRoleBeanFactory(baseUri, attributesParameter,
					embeddedParameter);

			EntityBean systemRoleBean = systemRoleFactory.create(systemRole);
			response = Response.ok().entity(systemRoleBean).build();
		} catch (RestException re) {
			re.logException(LOGGER, CLASSNAME, "getSystemRole()");
			return re.getResponse(httpRequest.getLocale());
		} catch (Exception e) {
			return RestException.logAppException(LOGGER, CLASSNAME, "getSystemRole()", e).getResponse(
					httpRequest.getLocale());
		}

		return response;
	}

	/**
	 * Look up the system roles named by the distinguishedName parameters of the filter.
	 *
	 * @param baseUri -- The baseUri to use in building the response
	 * @param searchExpression -- The original search expression
	 * @param attributesParam -- The parsed parameter set of attributes to return
	 * @param rangeParam -- The parsed range parameter
	 * @param parser -- The parser for the search expression
	 * @return -- The Response ive created or error condition
	 * @throws RestException
	 * @throws SearchFailureException
	 * @throws ConnectionException
	 */
	private Response searchBasedOnDN(
		final URI baseUri, 
		ISearchFilterExpression searchExpression,
		AttributesParameter attributesParam, 
		RangeParameter rangeParam, 
		ISearchFilterParser parser)
			throws RestException, SearchFailureException, ConnectionException {
		// Set up return response
		final Response response;
		// Start with the basics
		ResponseBuilder rb = Response.ok();
		// Check for a search expression against distinguishedName
		Set<String> returnedSet = LdapFilterHelper.searchFilterForParameter(searchExpression, "distinguishedName;x-property");
		
		Collection<EntityBean> objectBeans = new ArrayList<EntityBean>();
		// At least one distinguishedName parameter is required
		if (returnedSet.size() < 1) {
			throw new RestException(Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM");
		}
		// Entries come from a Set, so identical distinguishedName terms collapse to one lookup.
		// Result order follows the set's iteration order, not the order in the filter.
		for (String entry : returnedSet) {
			// Parse the searchFilter and strip the parameter name with appropriate operator
			IComparisonExpression dnExpression = (IComparisonExpression) parser.parse(entry);
			String dnValue = dnExpression.getParameterValue();
			
			// The DN value is encoded into an identifier and decoded back, so it passes through
			// the same conversion as the path identifier of the single lookup. An empty result is
			// rejected just below.
			String entryId = transformation.generateIdentifier(dnValue);
			IObjectIdentifier dn = transformation.generateDistinguishedName(entryId);
			// Check the DN
			// Make sure this is still actually a valid name by trying to
			// stringify it
			if (dn.toString().isEmpty()) {
				throw new RestException(Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}
			ISystemRole systemRole = systemRoleSearch.lookup(dn);
			// Build the bean
			SystemRoleBeanFactory systemRoleFactory = new SystemRoleBeanFactory(baseUri, attributesParam, null);
			EntityBean systemRoleBean = systemRoleFactory.create(systemRole);

		// Build the results
			objectBeans.add(systemRoleBean);
		}
		// The response is built before the range check, so the Content-Range header is added to an
		// already built response.
		response = rb.entity(objectBeans).build();

		// The total results are reported as the number of beans collected
		if (rangeParam.isSpecified()) {
			// When a Range header is present, the content range covers every bean collected above.
			ContentRangeParameter contentRangeParameter = new ContentRangeParameter(0, objectBeans.size() - 1,
					objectBeans.size());
			return contentRangeParameter.setResponse(response);
		}
		return response;
	}

}
