/*
 * Serves two read-only role endpoints under "roles": a search over organizational roles and a
 * lookup of one role by its external identifier. The constructor resolves the role search service,
 * a filter parser factory and an LDAP filter parser, and both endpoints share them. The search
 * builds an LDAP filter that excludes dynamic roles and ANDs in the caller's scope. A filter that
 * mentions distinguishedName;x-property is answered by looking up each named role in
 * searchBasedOnDN; any other filter loses at most one profile;x-property term and then goes to a
 * SearchAdapter. Both endpoints turn failures into RestException responses localized to the
 * request's locale.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.RoleBeanFactory;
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
import com.ibm.isim.services.api.model.IRole;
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
import javax.ws.rs.core.UriInfo;

/**
 * Relative paths of the methods below ("orgroles", "{roleId}") resolve under this "roles" segment.
 */
@Path("roles")
@Api
public class RolesService {

	/**
	 * Class name for logging.
	 */
	private static final String CLASSNAME = RolesService.class.getName();

	/**
	 * Logger for logging.
	 */
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

	/**
	 * Supplies the servlet base URI that the bean factories use to build links such as "self".
	 */
	private UriFactory uriFactory;
	
	/**
	 * Converts between the external identifiers seen by clients and internal distinguished names;
	 * used by getRole for the path id and by searchBasedOnDN for each DN taken from a filter.
	 */
	private IIdentifierTransformation transformation;
	
	/**
	 * Role search service.
	 */
	private ISearchService<IRole> roleSearch;
	
	/**
	 * Name for the role name attribute.
	 */
	private static final String ROLE_NAME_ATTRIBUTE = "errolename";

	/**
	 * Factory for parsing different types of filters.
	 */
	private ISearchFilterParserFactory filterParserFactory;

	/**
	 * Parser for LDAP filters.
	 */
	private ISearchFilterParser ldapParser;

	/**
	 * The LDAP error message id.
	 */
	private static final String LDAP_ERROR_MESSAGE_ID = "CTGIMF007E";

	/**
	 * Each collaborator is resolved once, here, and reused by every request this instance serves.
	 */
	public RolesService() {
		
		uriFactory = new UriFactory();

		transformation = IdentifierTransformationFactory.getTransformation();

		// Get the Role search service.
		roleSearch = ServiceLoader.loadSearch(IRole.class);

		// Must be loaded before the next statement, because the LDAP parser is created from this
		// factory.
		filterParserFactory = ServiceLoader
				.load(ISearchFilterParserFactory.class);

		// The one LDAP parser used both to parse the whole search filter and to parse single DN or
		// profile terms.
		ldapParser = filterParserFactory
				.createParser(ISearchFilterExpression.FilterType.LDAP);

	}

	/**
	 * 
	 * @param request
	 *            is the http servlet request
	 * @param uriInfo
	 *            information about the request URI
	 * @param cacheControl
	 *            - the caching options
	 * @param range
	 *            - the range of items to return
	 * @param attributes
	 *            - the attributes to return for each role
	 * @param limit
	 *            - the maximum number of items to return
	 * @param sort
	 *            - the sort attribute and order
	 * @return An HTTP response
	 */
	@Path("orgroles")
	@GET
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Organizational Role Search", 
	tags = { "Search" }, 
	notes = "Returns information about the organizational role that matches the specified search criteria. "
	+ "\n"
	+ "By default, no attributes are returned. The client must specify the "
	+ "\"attributes\" query parameter to request the attributes to be returned in the "
	+ "\"_attributes\" property of each static role. "
	+ "\n"
	+ "A requested attribute is not returned if the client does not have permission to retrieve the attribute "
	+ "or if the value of the attribute is null. "
	+ "\n"
	+ "If an attribute has multiple values, the value of the corresponding property is an array of the "
	+ "attribute's values. "
	+ "\n")
	@ApiResponses( @ApiResponse(code = 200, message = "OK. The request was successful", examples = @io.swagger.annotations.Example(value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "[\n" + "   {\n"
			+ "      \"_links\": {\n" + "         \"self\": {\n"
			+ "            \"href\": \"/itim/rest/roles/ZXJnbG9iYWxpZD0yNjg3ODk5MTYzNDkxMzAzODMsb3U9cm9sZXMsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\",\n"
			+ "            \"title\": \"terminator Role\"\n" + "         }\n"
			+ "      },\n" + "      \"_attributes\": {\n"
			+ "         \"errolename\": \"terminator Role\"\n"
			+ "      }\n" + "   },\n" + "   {\n" + "      \"_links\": {\n"
			+ "         \"self\": {\n"
			+ "            \"href\": \"/itim/rest/roles/ZXJnbG9iYWxpZD0yNjg3ODk3ODQzMTUyNTI5NzUsb3U9cm9sZXMsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\",\n"
			+ "            \"title\": \"supervisor Role\"\n" + "         }\n"
			+ "      },\n" + "      \"_attributes\": {\n"
			+ "         \"errolename\": \"supervisor Role\"\n"
			+ "      }\n" + "   }\n" + "]"))))
	public Response getOrganizationalRoles(
			@Context HttpServletRequest request,
			@Context UriInfo uriInfo,
			@ApiParam(value = "Specifies the caching options. By default, search results are cached for each client "
                    + "so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The 'no-cache' option "
                    + "performs the search without referencing any cache. The 'delete-cache' option deletes the cache. "
                    + "In this case, empty search results are returned. "
					+ "Example- Cache-Control=no-cache") @HeaderParam("Cache-Control") String cacheControl,
			@ApiParam(value = "Specifies the range of items to return. Note: The range uses a zero-based index. "
					+ "Example- items=0-99") @HeaderParam("Range") String range,
			@ApiParam(value = "Specifies the comma-separated attributes to return for each static role. "
                    + "The specified attributes are returned in the "
                    + "\"_attributes\" property of each static role. Specifying a value of \"*\" returns "
                    + "all attributes. "
					+ "Example- ?attributes=errolename") @QueryParam("attributes") String attributes,
			@ApiParam(value = "Specifies the maximum number of items that the search returns. "
					+ "Example. ?limit=1000") @QueryParam("limit") String limit,
			@ApiParam(value = "Specifies the attribute and order (\"+\" for ascending, \"-\" for descending) "
	                        + "for sorting the returned static role. Note: The client is responsible for performing "
	                        + "URL encoding if necessary. "
					+ "Example- ?sort=%2Berrolename "
					+ "(%2B is UTF-8 encoding for + sign)") @QueryParam("sort") String sort) {

		// Every path through the try or catch blocks assigns this, so the method never returns
		// null.
		Response response = null;

		// When provideFilter returns null, only the dynamic-role exclusion is used as the filter;
		// for a scope of "(ou=x)" the filter becomes "(&(ou=x)(!(objectclass=erDynamicRole)))".
		try {

			// Grab the scope
			String scope = SearchConfig.getInstance().provideFilter(request,
					uriInfo, roleSearch);

			// Create search parameters
			// CacheControlRequstParameter
			CacheControlRequestParameter cacheControlParameter = new CacheControlRequestParameter(
					cacheControl);

			// RangeParameter
			RangeParameter rangeParameter = new RangeParameter(range);

			// AttributesParameter
			AttributesParameter attributesParameter = new AttributesParameter(
					attributes, true);

			// the filter parameter, do not return dynamic roles
			String filterString = "(!(objectclass=erDynamicRole))";

			// concatenate filter string with scope
			if (scope != null) {
				// The scope comes first and the dynamic-role exclusion follows it, both in one AND.
				filterString = "(&" + scope + filterString + ")";
			}

			// the limit parameter
			SearchLimitParameter limitParameter = new SearchLimitParameter(
					limit);

			// the sort parameter
			SortParameter sortParameter = new SortParameter(sort);

			// Computed before either branch, because the DN branch and the SearchAdapter branch
			// both need it for links.
			URI baseUri = uriFactory.getServletBaseUri(request);

			// Passes null for the embedded parameter, so search results are built without the
			// embedded options that getRole supports.
			RoleBeanFactory factory = new RoleBeanFactory(baseUri,
					attributesParameter, null);
			// Couples the role search service with the bean factory so each search result is
			// turned into an EntityBean by the adapter.
			SearchAdapter searchAdapter = new SearchAdapter(
					roleSearch, factory);

			// always search the role name attribute as well
			AttributesParameter searchAttributesParameter = AttributesParameter
					.addAttributeToParameter(attributesParameter,
							ROLE_NAME_ATTRIBUTE);
			
			// Defaults to the full filter; it is replaced only when exactly one profile term is
			// found below.
			String parsedFilterString = filterString;
			if (filterString != null){
			     // The filter is parsed once, and the same expression tree is reused for the DN
			     // branch and the profile term scan.
			     ISearchFilterExpression filterExpression = ldapParser
							.parse(filterString);
				// A plain text check on the filter string; when it matches, the method returns the
				// DN lookup result directly, so cache control, limit, sort and the extra role name
				// attribute are not applied.
				if (filterString.contains("distinguishedName;x-property")){
					return searchBasedOnDN(baseUri, filterExpression, attributesParameter, rangeParameter, ldapParser);
				}
				// Collects the text of each profile;x-property term in the parsed filter; with
				// none found the filter goes to the search unchanged.
				Set<String> profileAttributes = LdapFilterHelper.searchFilterForParameter(filterExpression, "profile;x-property");
				if  (profileAttributes.size() == 1){
				    // With exactly one profile term, that term's text is parsed on its own as a
				    // comparison and removed from the full expression, and the remaining filter
				    // text becomes the search filter.
				    parsedFilterString = profileAttributes.iterator().next();
				    // The cast requires the term to parse as a comparison expression; anything
				    // else fails with ClassCastException and reaches the generic Exception
				    // handler.
				    IComparisonExpression profileExpression = (IComparisonExpression) ldapParser.parse(parsedFilterString);
				    parsedFilterString = LdapFilterHelper.removeExpressionFromFilter(filterExpression, profileExpression);
				}else if (profileAttributes.size() > 1){
	                // More than one profile term is rejected with 400, and the full filter string
	                // is passed along with the message key.
	                throw new RestException(Response.Status.BAD_REQUEST,
	                        "com.ibm.isim.rest.search.INVALID_FILTER_PARAM", filterString);
				}
			}
			// Create filter to exclude dynamic roles (static roles only) and
			// scope
			SearchFilterParameter filterParameter = new SearchFilterParameter(
					parsedFilterString);

			// perform the search
			// pass in null for IdentifierTransformation, using search
			// parameters directly
			response = searchAdapter.performSearch(null, request,
					cacheControlParameter, rangeParameter, limitParameter,
					filterParameter, sortParameter, searchAttributesParameter);
		} catch (RestException re) {

			// Errors raised deliberately in the try block are logged under this method's name and
			// returned as their own response.
			re.logException(LOGGER, CLASSNAME, "getOrganizationalRoles()");
			response = re.getResponse(request.getLocale());

		} catch (Exception e) {
			// Any other exception whose message contains the LDAP error id becomes a 400 invalid
			// URI reference; this branch does not call logAppException.
			RestException re = null;
			if (e.getMessage() != null
					&& e.getMessage().indexOf(LDAP_ERROR_MESSAGE_ID) != -1) {

				re = new RestException(Response.Status.BAD_REQUEST,
						"com.ibm.isim.rest.request.INVALID_URI_REFERENCE");

			} else {

				// All remaining failures are logged as application exceptions and wrapped in a
				// RestException.
				re = RestException.logAppException(LOGGER, CLASSNAME,
						"getOrganizationalRoles()", e);
			}
			// The error response is localized using the locale of the incoming request.
			response = re.getResponse(request.getLocale());
		}

		return response;
	}

	/**
	 * Looks up each role named by a distinguished name term of the filter.
	 * The call returns an array of roles, which may contain a single element.
	 * 
	 * @param baseUri
	 *            - the servlet base URI
	 * @param expression
	 *            - the parsed search filter
	 * @param attributes
	 *            - the attributes to return
	 * @param range
	 *            - the requested range
	 * @param parser
	 *            - the filter parser
	 * @return HTTP response containing the found roles
	 * @throws RestException
	 * @throws SearchFailureException
	 * @throws ConnectionException
	 */
	private Response searchBasedOnDN(URI baseUri, ISearchFilterExpression expression, AttributesParameter attributes,
		RangeParameter range, ISearchFilterParser parser) throws RestException, SearchFailureException,
		ConnectionException {
		// Each element is the text of one distinguishedName;x-property term; an empty set means
		// the filter has no usable DN term, so the request fails with 400.
		Set<String> dns = LdapFilterHelper.searchFilterForParameter(expression, "distinguishedName;x-property");
		// Collects one bean for each DN term; a failure on any term discards the beans already
		// built.
		Collection<EntityBean> roleBeanList = new ArrayList<EntityBean>();
		if (dns.size()<1){
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM");
		}
		
		// Each DN term is parsed as a comparison, and its value goes through generateIdentifier
		// and then generateDistinguishedName, the same conversion getRole applies to a path id.
		for (String dnFilter : dns){
			IComparisonExpression addressExpression = (IComparisonExpression) parser.parse(dnFilter);
			String dnAddress = addressExpression.getParameterValue();
			String externalIdentifier = transformation.generateIdentifier(dnAddress);
			IObjectIdentifier objectIdentifier = transformation.generateDistinguishedName(externalIdentifier);
			// An empty identifier aborts the whole request with 400, even when earlier DNs
			// resolved.
			if (objectIdentifier.toString().isEmpty()) {
				throw new RestException(Response.Status.BAD_REQUEST,
						"com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}

			// Direct lookup by identifier, without the filter, scope or caching that the
			// SearchAdapter path applies.
			IRole role = roleSearch.lookup(objectIdentifier);
			// A new factory is built on every iteration with the same arguments and no embedded
			// parameter.
			RoleBeanFactory factory = new RoleBeanFactory(baseUri,
					attributes, null);
			EntityBean bean = factory.create(role);
			roleBeanList.add(bean);
		}
			// The list follows the iteration order of the DN set. Because an empty set is rejected
			// above, the list always has at least one bean; with three DN terms, a specified range
			// yields Content-Range 0-2 of 3.
			Response response = Response.ok().entity(roleBeanList).build();
			if (range.isSpecified()){
				// The Content-Range covers every role in the list. This header is added only when
				// the client sent a Range header; the range is not otherwise applied to the lookup
				// results.
				response = new ContentRangeParameter(0, roleBeanList.size() - 1, roleBeanList.size()).setResponse(response);
			}
			return response;
	}
	
	/**
	 * Get the role indicated by the roleId parameter.
	 * 
	 * @param request
	 *            - HTTP servlet request
	 * @param roleId
	 *            - System OID
	 * @param attributes
	 *            - The attributes to return, by default all attributes are
	 *            returned.
	 * @param embedded
	 *            - The embedded parameters.
	 * @return HTTP response containing the role bean.
	 */
	@GET
	@Path("{roleId}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Role Lookup", tags = { "Search" }, notes = "Returns information about the specified role.")
	@ApiResponses(@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\n"
			+ "     \"_links\": {\n"
			+ "       \"owner\": {\n"
			+ "         \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD02ODkyNzY4MDY5NTM2ODU0NTQ2LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\n"
			+ "       },\n"
			+ "       \"erparent\": {\n"
			+ "         \"href\": \"/itim/rest/organizationcontainers/organizations/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\"\n"
			+ "       },\n"
			+ "       \"self\": {\n"
			+ "         \"href\": \"/itim/rest/roles/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMSxvdT1yb2xlcyxlcmdsb2JhbGlkPTAwMDAwMDAwMDAwMDAwMDAwMDAwLG91PW9yZyxkYz1jb20\",\n"
			+ "         \"title\": \"ITIM Administrators\"\n"
			+ "       }\n"
			+ "     },\n"
			+ "     \"_attributes\": {\n"
			+ "       \"owner\": \"erglobalid=6892768069536854,ou=0,ou=people,erglobalid=00000000000000000000,ou=org,dc=com\",\n"
			+ "       \"erparent\": \"erglobalid=00000000000000000000,ou=org,dc=com\",\n"
			+ "       \"eraccessname\": \"ITIM Administrators\",\n"
			+ "       \"description\": \"Predefined system administrator role\",\n"
			+ "       \"errolename\": \"ITIM Administrators\"\n"
			+ "     }\n" 
			+ "   }"))))
	public Response getRole(
			@Context HttpServletRequest request,
			@ApiParam(value = "Unique Identifier for a role.") @PathParam("roleId") String roleId,
			@ApiParam(value = "Specifies comma-separated attributes to return for the role. The specified attributes are returned "
                    + "in the \"_attributes\" section of the response. Specifying a value of \"*\" returns all attributes. "
                    + "By default all attributes are returned. "
					+ "Example - ?attributes=owner,errolename,description") @QueryParam("attributes") String attributes,
			@ApiParam(value = "Specifies the comma-separated attributes to return for a reference attribute of role (eg. owner). "
                    + "The specified attributes are returned in the \"_embedded\" section of the response. Specifying a value "
                    + "of '*' after reference attribute returns all the properties of the reference attribute. "
                    + "Example - ?embedded=owner.cn.") @QueryParam("embedded") String embedded) {

		// Assigned on every path through the try or catch blocks below.
		Response response = null;

		// The role lookup uses the single-argument AttributesParameter constructor, unlike the
		// search, which passes a second argument.
		try {

			// Grab the Attributes parameter
			AttributesParameter attributesParameter = new AttributesParameter(
					attributes);

			// Grab the embedded parameter
			EmbeddedParameter embeddedParameter = new EmbeddedParameter(
					embedded);

			// Base URI for the links built into the returned bean.
			URI baseUri = uriFactory.getServletBaseUri(request);

			// grab the internal identifier
			IObjectIdentifier distinguishedName = transformation
					.generateDistinguishedName(roleId);

			// An identifier that converts to an empty distinguished name is rejected with 400
			// before any lookup happens.
			if (distinguishedName.toString().isEmpty()) {
				throw new RestException(Response.Status.BAD_REQUEST,
						"com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}

			// Looks up the role directly by its distinguished name; the dynamic-role exclusion and
			// scope filter of the search endpoint are not applied here.
			IRole role = roleSearch.lookup(distinguishedName);
			// Unlike the search path, this factory receives the client's embedded parameter, so
			// referenced entries such as owner can be embedded in the bean.
			RoleBeanFactory factory = new RoleBeanFactory(baseUri,
					attributesParameter, embeddedParameter);
			EntityBean bean = factory.create(role);

			// set the response
			response = Response.ok().entity(bean).build();
		} catch (RestException re) {

			re.logException(LOGGER, CLASSNAME, "getRole()");
			response = re.getResponse(request.getLocale());

		} catch (Exception e) {

			// Any unexpected failure, including a failed lookup, is logged and returned as an
			// application error response; the LDAP error id mapping used by the search endpoint is
			// not applied here.
			RestException re = RestException.logAppException(LOGGER, CLASSNAME,
					"getRole()", e);
			response = re.getResponse(request.getLocale());
		}

		return response;
	}

}
