/*
 * Serves the JAX-RS "services" resource: searching, looking up, checking status, creating,
 * deleting, modifying and enforcing policy on services. Each endpoint that takes a serviceId turns
 * it into a distinguished name through the shared identifier transformation and answers 400 when
 * that name comes back empty. It then calls the back-end services loaded once in the constructor
 * and builds a JSON entity or a bare status. Search requests pass through the configured filter
 * and the LDAP parser, and either take a direct lookup path for a single distinguished name or go
 * to SearchAdapter with an optional profile split out of the filter. Create and modify check
 * manual work order participants through isParticipantValid, which looks the id up as a role, a
 * person or a system role according to its type.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.rest.beans.EnforcePolicyRequestBean;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.beans.ProvisioningPolicyRequestBean;
import com.ibm.isim.rest.beans.ServiceRequestBean;
import com.ibm.isim.rest.beans.ServiceStatusDetailBean;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.ServiceBeanFactory;
import com.ibm.isim.rest.factory.StatusDetailBeanFactory;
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
import com.ibm.isim.services.api.IServiceService;
import com.ibm.isim.services.api.IServiceStatusService;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.model.IRequest;
import com.ibm.isim.services.api.model.IRole;
import com.ibm.isim.services.api.model.IService;
import com.ibm.isim.services.api.model.IServiceStatusDetail;
import com.ibm.isim.services.api.model.ISystemRole;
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
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Swagger groups these operations under "Service Management", and JAX-RS mounts every method below
 * under the "services" path.
 */
@Api(value = "Service Management")
@Path("services")
public class ServicesService {
	/**
	 * Passed with each method name to the exception logging in every catch block, so log entries
	 * say which class and endpoint failed.
	 */
	private final static String CLASSNAME = ServicesService.class.getName();
	private final static Logger LOGGER = Logger.getLogger(CLASSNAME);

	/**
	 * Builds the servlet base URI that bean factories use to form the href links in responses.
	 */
	private UriFactory uriFactory;
	/**
	 * Converts in both directions between the identifiers used in REST paths and distinguished
	 * names; path ids go through generateDistinguishedName, and searchBasedOnDN also uses
	 * generateIdentifier.
	 */
	private IIdentifierTransformation transformation;
	/**
	 * Used for both the filtered search in getServices and the single lookups by distinguished
	 * name in the get, status and DN-search paths.
	 */
	private ISearchService<IService> serviceSearch;
	/**
	 * Only read in the constructor to build ldapParser; no request method touches it.
	 */
	private ISearchFilterParserFactory filterParserFactory;
	/**
	 * Only getServiceStatus uses it, to fetch status details for a looked-up service.
	 */
	private IServiceStatusService statusService;
	/**
	 * Carries out every change (create, remove, modify, enforce policy) and also decides whether a
	 * create request describes a manual service.
	 */
	private IServiceService serviceService;

	/**
	 * Public so it can be read from outside; here it is passed as the category argument of
	 * performSearch.
	 */
	public final static String SERVICE_CATEGORY = "Service";
	/**
	 * Added to the requested attributes of every search in getServices, even when the client asked
	 * for none.
	 */
	private final static String SERVICE_NAME_ATTRIBUTE = "erservicename";
	/**
	 * HashSet.contains compares case-sensitively, so validateDefaultProvisioningPolicyRequest
	 * accepts only these exact upper-case spellings.
	 */
	private final static Set<String> provisioningOptions = new HashSet<String>(
			Arrays.asList(new String[] { "MANUAL", "AUTOMATIC" }));
	/*
	 * LDAP filter parser
	 */
	private ISearchFilterParser ldapParser;

	/*
	 * Participant types
	 */
	private final static String USER = "USER";
	/**
	 * Together with USER, these are the participant types that need an id: isParticipantValid maps
	 * ORGANIZATIONAL_ROLE to a role lookup, USER to a person lookup and GROUP to a system-role
	 * lookup, and the comparison is an exact, case-sensitive equals.
	 */
	private final static String ORGANIZATIONAL_ROLE = "ORGANIZATIONAL_ROLE";
	private final static String GROUP = "GROUP";
	/**
	 * A GROUP participant's distinguished name must contain this text, compared in lower case,
	 * before any lookup is tried.
	 */
	private final static String SYSTEM_ROLE_FOLDER = "ou=sysRoles";
	/**
	 * This and the next two search services are used only to check that a participant id names an
	 * existing entry.
	 */
	private ISearchService<IRole> roleSearch;
	private ISearchService<IPerson> personSearch;
	private ISearchService<ISystemRole> systemRoleSearch;

	/**
	 * Loads every dependency once per resource instance, so requests share these fields and keep
	 * no per-request state in them.
	 */
	public ServicesService() {
		uriFactory = new UriFactory();
		transformation = IdentifierTransformationFactory.getTransformation();
		serviceSearch = ServiceLoader
				.loadSearch(IService.class);
		// The parser factory must be loaded before ldapParser is created below, since the parser
		// comes from it; reordering these assignments would dereference a null factory.
		filterParserFactory = ServiceLoader
				.load(ISearchFilterParserFactory.class);
		statusService = ServiceLoader
				.load(IServiceStatusService.class);
		serviceService = ServiceLoader
				.load(IServiceService.class);

		// Get the LDAP search filter parser
		ldapParser = filterParserFactory
				.createParser(ISearchFilterExpression.FilterType.LDAP);

		// Search services for Organizational Role, Person and System Role
		roleSearch = ServiceLoader
				.loadSearch(IRole.class);
		personSearch = ServiceLoader
				.loadSearch(IPerson.class);
		systemRoleSearch = ServiceLoader
				.loadSearch(ISystemRole.class);
	}

	/**
	 * Returns a list of services. The filter comes from SearchConfig rather than straight from the
	 * query, so configured filters can apply. A filter naming a distinguishedName parameter takes
	 * a direct lookup, and a single profile term is lifted out of the filter and passed to the
	 * search separately.
	 */
	@GET
	@Produces({ "application/vnd.ibm.isim-v1+json" })
	@ApiOperation(value = "Search Service", notes = "Returns information about services matching the specified search criteria (if any). "
			+ "\r\nNotes: \r\n"
			+ "The \"name\" of the service is returned in the _links.self.title property. \r\n"
			+ "The \"statusDetails\" of the service is returned as the _links.statusDetails.href link. \r\n"
			+ "By default, no attributes are returned. The client must specify the \"attributes\" query parameter to request the attributes to be returned in the \"_attributes\" property of each service. \r\n"
			+ "If a wild-card is used, the list of attributes returned is different for different service profiles. \r\n"
			+ "To search a particular type, the client must know the exact value to pass to search that profile(Ex.PosixLinuxProfile). \r\n")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(value = {
			@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "[\r\n"
			+ "   {\r\n"
			+ "      \"_links\": {\r\n"
			+ "         \"statusDetails\": {\r\n"
			+ "            \"href\": \"/itim/rest/services/ZXJnbG9iYWxpZD00NjkzMTEwNjAxNzQ0Mzk1ODUxLG91PXNlcnZpY2VzLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ/statusdetails\",\r\n"
			+ "            \"title\": \"statusDetails\"\r\n"
			+ "         },\r\n"
			+ "         \"self\": {\r\n"
			+ "            \"href\": \"/itim/rest/services/ZXJnbG9iYWxpZD00NjkzMTEwNjAxNzQ0Mzk1ODUxLG91PXNlcnZpY2VzLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\r\n"
			+ "            \"title\": \"GSA\"\r\n"
			+ "         }\r\n"
			+ "      },\r\n"
			+ "      \"_attributes\": {\r\n"
			+ "         \"erservicename\": \"GSA\",\r\n"
			+ "         \"description\": \"GSA hosted on Linux server.\"\r\n"
			+ "      }\r\n"
			+ "   },\r\n"
			+ "   {\r\n"
			+ "      \"_links\": {\r\n"
			+ "         \"statusDetails\": {\r\n"
			+ "            \"href\": \"/itim/rest/services/ZXJnbG9iYWxpZD00NjkzMTExODQwMDg2ODI2MjI0LG91PXNlcnZpY2VzLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ/statusdetails\",\r\n"
			+ "            \"title\": \"statusDetails\"\r\n"
			+ "         },\r\n"
			+ "         \"self\": {\r\n"
			+ "            \"href\": \"/itim/rest/services/ZXJnbG9iYWxpZD00NjkzMTExODQwMDg2ODI2MjI0LG91PXNlcnZpY2VzLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\r\n"
			+ "            \"title\": \"Fileshare on solaris\"\r\n"
			+ "         }\r\n"
			+ "      },\r\n"
			+ "      \"_attributes\": {\r\n"
			+ "         \"erservicename\": \"Fileshare on solaris\",\r\n"
			+ "         \"description\": \"Fileshare on solaris.\"\r\n"
			+ "      }\r\n"
			+ "   }\r\n"
			+ "]") }) ) })
	public Response getServices(
			@Context HttpServletRequest httpRequest,
			@ApiParam(value = "Specifies caching options. By default, search results are cached for each client so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The 'no-cache' option specifies performs the search without refererencing any cache. The 'delete-cache' option deletes the cache. In this case, empty search results are returned. Example - Cache-Control = no-cache ") @HeaderParam("Cache-Control") String cacheControl,
			@Context UriInfo uriInfo,
			@ApiParam(value = "Specifies the range of items to return. Note: The range uses a zero-based index. Example - items=0-99") @HeaderParam("Range") String range,
			@ApiParam(value = "Specifies the comma-separated attributes to return for each service. The specified attributes are returned in the \"_attributes\" property of each service. "
					+ "Specifying a value of \"*\" returns all attributes. Example - ?attributes=erservicename,owner,erparent") @QueryParam("attributes") String attributes,
			@ApiParam(value = "Specifies the maximum number of items that the search returns. Example - ?limit=1000") @QueryParam("limit") String limit,
			@ApiParam(value = "Specifies the attribute and order (\"+\" for ascending, \"-\" for descending) for sorting the returned service. Note: The client is responsible for performing URL encoding if necessary. Example - ?sort=%2Berservicename (%2B is UTF-8 encoding for + sign)") @QueryParam("sort") String sort) {
		// Set on every path through the try and its catches, so the single return always has a
		// value.
		Response response;

		// A RestException builds its own response; any other exception is wrapped by
		// logAppException. Both are rendered in the locale of the HTTP request.
		try {

			/*
			 * Pull the search filter from the configuration so that custom
			 * filters such as org chart filters can be applied
			 */
			String filter = SearchConfig.getInstance().provideFilter(
					httpRequest, uriInfo, serviceSearch);

			/*
			 * Parse query parameters.
			 */

			CacheControlRequestParameter cacheControlParameter = new CacheControlRequestParameter(
					cacheControl);
			// The range, limit and sort values come straight from the raw header and query
			// strings; they are forwarded to performSearch but not to searchBasedOnDN.
			RangeParameter rangeParam = new RangeParameter(range);
			// Built with the extra true flag, unlike the one-argument form getService uses for a
			// single lookup.
			AttributesParameter attributesParam = new AttributesParameter(
					attributes, true);
			SearchLimitParameter searchLimitParam = new SearchLimitParameter(limit);
			// Taken from the incoming request, so generated links match the host and context path
			// the client used.
			URI baseUri = uriFactory.getServletBaseUri(httpRequest);
			SortParameter sortParam = new SortParameter(sort);
			
			// Held in a local so it can be passed together with profile to performSearch.
			String category = SERVICE_CATEGORY;
			
			// Stays null unless the filter holds exactly one profile term; a null profile is
			// passed on as-is.
			String profile = null;
			// With no filter at all, no parsing happens and the search runs with a null filter
			// parameter.
			if (filter != null) {
				// Parsed once and reused both by the distinguished-name shortcut and by the
				// profile term search.
				ISearchFilterExpression searchFilterExpression = ldapParser
						.parse(filter);

				/*
				 * If the search is for individual distinguished names, break
				 * out and submit that search
				 */
				if (filter.contains("distinguishedName;x-property")) {
					// The check above is a plain substring test on the filter text. Any filter
					// mentioning that parameter returns here, and only its distinguishedName term
					// is used, so the cache, limit and sort parameters do not apply on this path.
					return searchBasedOnDN(baseUri, searchFilterExpression,
							attributesParam, rangeParam, ldapParser);
				}
				/*
				 * Check to see if the search contains a filter profile
				 * parameter
				 */
				Set<String> profileExpressions = LdapFilterHelper
						.searchFilterForParameter(searchFilterExpression,
								"profile;x-property");
				// Zero profile terms leave the filter untouched; exactly one is extracted; two or
				// more fall to the 400 below.
				if (profileExpressions.size() == 1) {
					// Each entry of the set is filter text, so it is parsed again and cast to a
					// comparison to read its value.
					IComparisonExpression profileExpression = (IComparisonExpression) ldapParser
							.parse(profileExpressions.iterator().next());
					// For a filter combining (profile;x-property=PosixLinuxProfile) with an
					// erservicename comparison, profile becomes PosixLinuxProfile and the rebuilt
					// filter keeps only the erservicename comparison.
					profile = profileExpression.getParameterValue();

					/*
					 * Remove the profile portion from the filter since it should
					 * not be included in the underlying search
					 */
					filter = LdapFilterHelper.removeExpressionFromFilter(
							searchFilterExpression, profileExpression);
				} else if (profileExpressions.size() > 1) {
					// The original filter text is passed as the message argument so the error
					// shows which filter was rejected.
					throw new RestException(Response.Status.BAD_REQUEST,
							"com.ibm.isim.rest.search.INVALID_FILTER_PARAM",
							filter);
				}
			}

			// Wraps the filter after any profile term has been removed, or null when no filter was
			// supplied.
			SearchFilterParameter searchFilterParam = new SearchFilterParameter(
					filter);

			// The null embedded parameter means search results never carry an _embedded section.
			ServiceBeanFactory beanFactory = new ServiceBeanFactory(
					baseUri, attributesParam, null);

			/*
			 * Search the services, always requesting the service name
			 * attribute
			 */
			SearchAdapter<IService> adapter = new SearchAdapter<IService>(
					serviceSearch, beanFactory);
			// The factory keeps the client's own attribute list while the search receives a copy
			// widened with erservicename; category and profile limit the search to services and,
			// when given, to one profile.
			response = adapter.performSearch(null, httpRequest,
					cacheControlParameter, rangeParam, searchLimitParam,
					searchFilterParam, sortParam,
					AttributesParameter.addAttributeToParameter(attributesParam,
							SERVICE_NAME_ATTRIBUTE), category, profile);
		} catch (RestException ex) {
			// Logs with the endpoint name before the exception is turned into its HTTP response.
			ex.logException(LOGGER, CLASSNAME, "getServices()");
			response = ex.getResponse(httpRequest.getLocale());
		} catch (Exception ex) {
			// Any non-REST failure, including lookup and connection errors, becomes an application
			// error response through logAppException.
			response = RestException.logAppException(LOGGER, CLASSNAME,
					"getServices()", ex).getResponse(httpRequest.getLocale());
		}
		return response;
	}

	/**
	 * Looks up one service by its path identifier and returns it as a single entity, with any
	 * embedded reference attributes the client asked for.
	 */
	@GET
	@Path("{serviceId}")
	@Produces({ "application/vnd.ibm.isim-v1+json" })
	@ApiOperation(value = "Lookup Service", notes = "Returns information about the specified service.")
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(value = {
					@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\r\n"
					+ "   \"_links\": {\r\n"
					+ "      \"statusDetails\": {\r\n"
					+ "         \"href\": \"/itim/rest/services/ZXJnbG9iYWxpZD02ODkyNzU3OTU5MDMzNjk0MjkyLG91PXNlcnZpY2VzLG/statusdetails\",\r\n"
					+ "         \"title\": \"statusDetails\"\r\n"
					+ "      },\r\n"
					+ "      \"self\": {\r\n"
					+ "         \"href\": \"/itim/rest/services/ZXJnbG9iYWxpZD02ODkyNzU3OTU5MDMzNjk0MjkyLG91PXNlcnZpY2VzLG\",\r\n"
					+ "         \"title\": \"GSA\"\r\n"
					+ "      }\r\n"
					+ "   },\r\n"
					+ "   \"_embedded\": {\r\n"
					+ "      \"owner\": {\r\n"
					+ "         \"_links\": {\r\n"
					+ "            \"self\": {\r\n"
					+ "               \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD02ODkyNzY4MDY5NTM2ODU0NTQ2LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\r\n"
					+ "               \"title\": \"Pat Example\"\r\n"
					+ "            },\r\n"
					+ "            \"formTemplate\": {\r\n"
					+ "               \"href\": \"/itim/rest/forms?requestee=/itim/rest/people/ZXJnbG9iYWxpZD02ODkyNzY4MDY5NTM2ODU0NTQ2LG91PTAU9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwwMDAwMDAsb3U9b3JnLGRjPWNvbQ&filterId=formSearch\"\r\n"
					+ "            }\r\n"
					+ "         },\r\n"
					+ "         \"_attributes\": {\r\n"
					+ "            \"cn\": \"Pat Example\"\r\n"
					+ "         }\r\n"
					+ "      }\r\n"
					+ "   },\r\n"
					+ "   \"_attributes\": {\r\n"
					+ "      \"erservicename\": \"GSA\"\r\n"
					+ "   }\r\n"
					+ "}") }) ) })
	public Response getService(
			@Context HttpServletRequest httpRequest,
			@ApiParam(value = "Unique Identifier for a service.") @PathParam("serviceId") String serviceId,
			@ApiParam(value = "Specifies the comma-separated attributes to return for the service. The specified attributes are returned in the \"_attributes\" section of the response. Specifying a value of \"*\" will return all of the attributes. By default all the attributes are returned. Example - ?attributes=erservicename,description") @QueryParam("attributes") String attributes,
			@ApiParam(value = "Specifies the comma separated attributes that should be returned for a reference attribute of service (eg. owner). The specified attributes are returned in the \"_embedded\" section of the response. Specifying a value of '*' after reference attribute returns all the properties of the reference attribute. Example - ?embedded=owner.cn") @QueryParam("embedded") String embedded) {
		// Set on every path and returned once at the end.
		Response response;

		try {
			// Parse attributes parameter
			AttributesParameter attributesParam = new AttributesParameter(
					attributes);
			// Names reference attributes and their sub-attributes to expand, for example owner.cn,
			// which the bean factory places under _embedded.
			EmbeddedParameter embeddedParam = new EmbeddedParameter(embedded);
			// Base URI for the self and related links built by the factory.
			URI baseUri = uriFactory.getServletBaseUri(httpRequest);

			// Build service DN
			IObjectIdentifier serviceOID = transformation
					.generateDistinguishedName(serviceId); 
			// An identifier that decodes to an empty distinguished name is rejected with 400
			// before any directory lookup.
			if (serviceOID.toString().isEmpty()) {
				throw new RestException(Response.Status.BAD_REQUEST,
						"com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}

			// Errors from the lookup are not caught as RestException here, so they reach the
			// generic catch.
			IService serviceItem = serviceSearch.lookup(serviceOID);

			// Unlike the search path, this factory gets the embedded parameter, so reference
			// attributes can be expanded.
			ServiceBeanFactory factory = new ServiceBeanFactory(baseUri,
					attributesParam, embeddedParam);
			// Shapes the looked-up service into the response bean with its links and selected
			// attributes.
			EntityBean entity = factory.create(serviceItem);

			// Returns 200 with a single object, not the one-element list that searchBasedOnDN
			// produces.
			response = Response.ok().entity(entity).build();
		} catch (RestException ex) {
			ex.logException(LOGGER, CLASSNAME, "getService()");
			response = ex.getResponse(httpRequest.getLocale());
		} catch (Exception ex) {
			response = RestException.logAppException(LOGGER, CLASSNAME,
					"getService()", ex).getResponse(httpRequest.getLocale());
		}
		return response;
	}

	/**
	 * Reports the status detail of one service: the id is decoded, the service looked up, its
	 * status details fetched from statusService and shaped by StatusDetailBeanFactory.
	 */
	@GET
	@Path("{serviceId}/statusdetails")
	@Produces({ "application/vnd.ibm.isim-v1+json" })
	@ApiOperation(value = "Lookup Service Status", notes = "Returns information about the status of the service. Service status can be : \r\n"
			+ "ALIVE - Last attempt to contact the service was successful. \r\n"
			+ "FAILED - Last attemp to contact the service failed. \r\n"
			+ "LOCKED_RECON_IN_PROGRESS - System is currently reconciling the service. \r\n"
			+ "ATTEMPTING_RECOVERY - System is trying to recover the service. \r\n"
			+ "UNKNOWN - Status is unknown. \r\n")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(value = { 
			@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "  {\r\n"
			+ "      \"_attributes\":\r\n"
			+ "      {\r\n"
			+ "          \"status\": \"ALIVE\"\r\n"
			+ "      }\r\n" + "  }\r\n" + "  ") }) ) })
	public Response getServiceStatus(
			@Context HttpServletRequest httpRequest,
			@ApiParam(value = "Unique Identifier for a service.") @PathParam("serviceId") String serviceId) {
		// Set on every path and returned once at the end.
		Response response;

		try {

			// Computed but not passed to the status bean factory, which is built with no
			// arguments.
			URI baseUri = uriFactory.getServletBaseUri(httpRequest);

			// Build service DN
			IObjectIdentifier serviceOID = transformation
					.generateDistinguishedName(serviceId);
			// Same empty-DN guard as the other path-id endpoints; nothing is looked up for an id
			// that decodes to nothing.
			if (serviceOID.toString().isEmpty()) {
				throw new RestException(Response.Status.BAD_REQUEST,
						"com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}

			// The service object itself, not its distinguished name, is what getStatusDetails
			// takes, so the lookup must come first.
			IService service = serviceSearch.lookup(serviceOID);
			IServiceStatusDetail serviceStatusDetail = statusService
					.getStatusDetails(service);

			StatusDetailBeanFactory factory = new StatusDetailBeanFactory();
			// The bean carries the status value shown in the example response, such as ALIVE.
			ServiceStatusDetailBean entity = factory.create(serviceStatusDetail);

			response = Response.ok().entity(entity).build();
		} catch (RestException ex) {
			ex.logException(LOGGER, CLASSNAME, "getServiceStatus()");
			response = ex.getResponse(httpRequest.getLocale());
		} catch (Exception ex) {
			response = RestException.logAppException(LOGGER, CLASSNAME,
					"getServiceStatus()", ex).getResponse(
					httpRequest.getLocale());
		}
		// Returns the status bean on success, or the localized error response built in a catch.
		return response;
	}

	/**
	 * Answers a filter naming one service by its distinguished name with a direct lookup. The result is
	 * shaped like a search result, a list of one, so clients handle both the same way.
	 */
	private Response searchBasedOnDN(URI baseUri,
			ISearchFilterExpression searchFilterExpression,
			AttributesParameter attributesParameter, RangeParameter rangeParam,
			ISearchFilterParser ldapParser) throws RestException,
			SearchFailureException, ConnectionException {

		// Assigned once the lookup succeeds and possibly replaced below when a Content-Range
		// header must be added.
		Response response;

		/*
		 * Fetch the distinguished name that was requested and look up the
		 * individual record
		 */
		Set<String> dnExpressions = LdapFilterHelper.searchFilterForParameter(
				searchFilterExpression, "distinguishedName;x-property");
		// Exactly one distinguishedName term is required; a filter with two of them, or one where
		// the substring matched but no term is found, gets a 400.
		if (dnExpressions.size() != 1) {
			throw new RestException(Response.Status.BAD_REQUEST,
					"com.ibm.isim.rest.search.INVALID_FILTER_PARAM");
		}

		/*
		 * The distinguished name that was included in the parameter is turned
		 * into the identifier form and back, as a path identifier would be.
		 */
		IComparisonExpression dnExpression = (IComparisonExpression) ldapParser
				.parse(dnExpressions.iterator().next());
		// The value of the comparison, the raw distinguished name taken from the filter.
		String dnValue = dnExpression.getParameterValue();
		// The filter value is a distinguished name. It is encoded to the REST identifier form and
		// decoded back, so it passes the same empty-DN check as a path id.
		String id = transformation.generateIdentifier(dnValue);
		// Decoding the freshly encoded id yields the identifier object the lookup takes; an empty
		// result is refused just below.
		IObjectIdentifier serviceOID = transformation
				.generateDistinguishedName(id);
		// Mirrors the path-id check, so a blank distinguished name in the filter is refused with
		// 400 instead of being looked up.
		if (serviceOID.toString().isEmpty()) {
			throw new RestException(Response.Status.BAD_REQUEST,
					"com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
		}

		// Fetch the individual service
		IService serviceItem = serviceSearch.lookup(serviceOID);
		// No embedded parameter, matching the regular search path, so the single result has the
		// same shape as search results.
		ServiceBeanFactory factory = new ServiceBeanFactory(baseUri,
				attributesParameter, null);
		EntityBean entity = factory.create(serviceItem);
		// Since we're returning a set of one, return it in a collection.
		ArrayList<EntityBean> results = new ArrayList<EntityBean>();
		// Exactly one entity goes in; a failed lookup throws before this point, so an empty list
		// is never returned from here.
		results.add(entity);
		// 200 with a JSON array body, so clients read it the same way as a full search result.
		response = Response.ok().entity(results).build();

		// Whatever range the client asked for, the header returned describes the one item, using
		// the fixed values 0, 0 and 1.
		if (rangeParam.isSpecified()) {
			ContentRangeParameter contentRangeParam = new ContentRangeParameter(
					0L, 0L, 1L);
			// setResponse returns a response carrying the Content-Range header, which replaces the
			// plain one built above.
			response = contentRangeParam.setResponse(response);
		}
		return response;
	}

	/**
	 * Creates a service after checking its required fields. It picks one of three back-end paths:
	 * automatic mode, manual mode with a default work order, or manual mode with the work order
	 * given in the body. Each path has one overload with default policy arguments and one without.
	 */
	@POST
	@Consumes({ "application/json" })
	@Produces({ "application/vnd.ibm.isim-v1+json" })
	@ApiOperation(value = "Service Create", notes = "Creates a new service with the given attributes. \r\n"
			+ "profileName: Name of the service profile. This is a required parameter. \r\n"
			+ "orgID: The ID of the Organization container in which this service is to be created. This parameter is required. \r\n"
			+ "_attributes : JSON representation of the service attributes to be set. \r\n"
			+ " \r\n"
			+ "Optional request body parameters:\r\n"
			+ " manualWorkOrderRequest: This is applicable only when service is to be created in manual connection mode.\r\n"
			+ " \r\n"
			+ " If you request service in manual connection mode and do not provide the details for the manualWorkOrderRequest, then the service will\r\n"
			+ " be created with a default data for manual work order.\r\n"
			+ "  \r\n"
			+ " The manualWorkOrderRequest should be specified in following format : \r\n"
			+ "\r\n"
			+ " \"manualWorkOrderRequest\": {\r\n"
			+ "      \"participant\": {\r\n"
			+ "            \t\"type\":\"USER\",\r\n"
			+ "             \t\"id\":\"ZXJnbG9iYWxpZD02MzkwMDg1MDQ2MjczNDI3MjQ1LG91PTAsb3U9cGVvcGxlLGVy\r\n"
			+ "                Z2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\r\n"
			+ "       },\r\n"
			+ "      \"escalationParticipant\": {\r\n"
			+ "            \t\"type\":\"ADMINISTRATOR\"\r\n"
			+ "       },\r\n"
			+ "     \t\"escalationPeriod\":\"10\",\r\n"
			+ "     \t\"defaultNotification\":\"true\"\r\n" + " }\r\n"
			+ " \r\n"
			+ " Supported values for participant and escalationParticipant \"type\":\r\n"
			+ " 1) ADMINISTRATOR, SERVICE_OWNER, MANAGER : id value does not required.\r\n"
			+ " 2) USER, ORGANIZATIONAL_ROLE, GROUP : id value required.\r\n"
			+ " \r\n"
			+ " defaultProvisioningPolicyRequest: Should be specified only when you want a default provisioning policy to be created after\r\n"
			+ " the service is created.\r\n"
			+ " If you request service without providing any details for defaultProvisioningPolicyRequest then request does not create default\r\n"
			+ " provisioning policy for a service.\r\n"
			+ " \r\n"
			+ " This should be specified in the following format :\r\n"
			+ " \"defaultProvisioningPolicyRequest\": {\r\n"
			+ " \t\t\"enabled\":\"true\",\r\n"
			+ " \t\t\"provisioningMode\":\"Automatic\"\r\n"
			+ " }\r\n"
			+ " \r\n"
			+ " \"provisioningMode\" mode, which specifies the provisioning policy mode, should be Automatic or Manual.\r\n"
			+ "\r\n"
			+ "[See more request examples](/itim/swaggerdoc/serviceCreate.html)")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "OK. The request was successful") })
	@ApiImplicitParams({
			@ApiImplicitParam(paramType = "body", dataType = "com.ibm.isim.rest.beans.ServiceRequestBeanSwagger"),
			@ApiImplicitParam(name = "CSRFToken", required = true, paramType = "header", dataType = "string", value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.") })
	public Response createService(
			@Context HttpServletRequest httpRequest,
			@ApiParam(hidden = true) ServiceRequestBean serviceRequest) {
		// Set on every path and returned once at the end.
		Response response;

		try {

			// A missing orgID or one that is only whitespace is rejected; trim makes "   " count
			// as empty.
			if (serviceRequest.getOrgID() == null
					|| serviceRequest.getOrgID().trim().length() <= 0) {
				throw new RestException(Response.Status.BAD_REQUEST,
						"com.ibm.isim.rest.data.MISSING_DATA_FOR", "orgID");
			}

			// The message argument names the field "profilename" in lower case when it is missing.
			if (serviceRequest.getProfileName() == null
					|| serviceRequest.getProfileName().trim().length() <= 0) {
				throw new RestException(Response.Status.BAD_REQUEST,
						"com.ibm.isim.rest.data.MISSING_DATA_FOR",
						"profilename");
			}

			// An attribute map that is absent or empty is rejected before anything is sent to the
			// back end.
			if (serviceRequest.get_attributes() == null
					|| serviceRequest.get_attributes().size() == 0) {
				throw new RestException(Response.Status.BAD_REQUEST,
						"com.ibm.isim.rest.data.MISSING_DATA_FOR", "attributes");
			}

			// These defaults hold when no defaultProvisioningPolicyRequest is sent, and the
			// overloads without policy arguments are then used.
			boolean setDefaultPolicy = false;
			boolean enablePolicy = false;
			String provisioningMode = null;

			// Fetch information of default provisioning policy if provided.
			if (serviceRequest.getDefaultProvisioningPolicyRequest() != null) {
				// The mere presence of the policy object means a default policy is wanted; its
				// fields are validated next, and any missing or unknown value stops the request
				// with 400.
				setDefaultPolicy = true;

				validateDefaultProvisioningPolicyRequest(serviceRequest
						.getDefaultProvisioningPolicyRequest());
				// isEnabled returns a Boolean that the validation has already checked for null, so
				// unboxing here cannot fail on null.
				enablePolicy = serviceRequest
						.getDefaultProvisioningPolicyRequest().isEnabled();
				provisioningMode = serviceRequest
						.getDefaultProvisioningPolicyRequest()
						.getProvisioningMode();
			}

			// Converts the organization id from the body the same way path ids are converted; this
			// is the container the service is created in.
			IObjectIdentifier orgId = transformation
					.generateDistinguishedName(serviceRequest.getOrgID());

			/*
			 * Create the service in AUTOMATIC mode OR create the service in
			 * MANUAL mode without any manualWorkOrder information - Default
			 * information will be added for manual work order.
			 */
			if (!serviceService.isManualService(
					serviceRequest.get_attributes(),
					serviceRequest.getProfileName())) {
				// setDefaultPolicy picks the overload that also creates the default provisioning
				// policy with the validated enabled flag and mode.
				if (setDefaultPolicy) {
					serviceService.createService(
							serviceRequest.get_attributes(), orgId,
							serviceRequest.getProfileName(), setDefaultPolicy,
							enablePolicy, provisioningMode);
				} else {
					serviceService.createService(
							serviceRequest.get_attributes(), orgId,
							serviceRequest.getProfileName());
				}
			} else if (serviceRequest.getManualWorkOrderRequest() == null) {
				// Manual mode with no work order in the body: the back end fills in default work
				// order data, with or without the default policy.
				if (setDefaultPolicy) {
					serviceService.creatManualServiceWithDefaultWO(
							serviceRequest.get_attributes(), orgId,
							serviceRequest.getProfileName(), setDefaultPolicy,
							enablePolicy, provisioningMode);
				} else {
					serviceService.creatManualServiceWithDefaultWO(
							serviceRequest.get_attributes(), orgId,
							serviceRequest.getProfileName());					
				}
			} else { 
				// Create the service in MANUAL mode with manual work order details.
				String participant = serviceRequest.getManualWorkOrderRequest()
						.getParticipant().getId();
				// Type and id are read apart because some types need no id; both travel to the
				// back end as strings.
				String participantType = serviceRequest
						.getManualWorkOrderRequest().getParticipant().getType();

				// The escalation participant is read in the same way as the participant and
				// checked by the same rules.
				String escalationParticipant = serviceRequest
						.getManualWorkOrderRequest()
						.getEscalationParticipant().getId();
				String escalationParticipantType = serviceRequest
						.getManualWorkOrderRequest()
						.getEscalationParticipant().getType();

				// Stays null when the body gives no id, which is how types that need no id pass
				// validation.
				IObjectIdentifier participantId = null;
				if (participant != null) {
					participantId = transformation
							.generateDistinguishedName(participant);
				}

				// Null unless an escalation id was given, then converted to a distinguished name
				// like any other id.
				IObjectIdentifier escalationParticipantId = null;
				if (escalationParticipant != null) {
					escalationParticipantId = transformation
							.generateDistinguishedName(escalationParticipant);
				}

				// A null type fails at once. Otherwise, for example, MANAGER with no id passes,
				// MANAGER with an id fails, and USER passes only when its id resolves to an
				// existing person.
				if (participantType == null
						|| !isParticipantValid(participantType, participantId)) {
					throw new RestException(Response.Status.BAD_REQUEST,
							"com.ibm.isim.rest.data.INVALID_DATA_FOR",
							"participant");
				}

				if (escalationParticipantType == null
						|| !isParticipantValid(escalationParticipantType,
								escalationParticipantId)) {
					// The message argument "escalation participant" tells the client which of the
					// two participants failed.
					throw new RestException(Response.Status.BAD_REQUEST,
							"com.ibm.isim.rest.data.INVALID_DATA_FOR",
							"escalation participant");
				}

				// Escalation period and default notification are required only when a work order
				// is supplied; the default work order path does not ask for them.
				if (serviceRequest.getManualWorkOrderRequest()
						.getEscalationPeriod() == null) {
					throw new RestException(Response.Status.BAD_REQUEST,
							"com.ibm.isim.rest.data.MISSING_DATA_FOR",
							"escalationPeriod");
				}

				if (serviceRequest.getManualWorkOrderRequest()
						.isDefaultNotification() == null) {
					throw new RestException(Response.Status.BAD_REQUEST,
							"com.ibm.isim.rest.data.MISSING_DATA_FOR",
							"defaultNotification");
				}

				// Both values were null-checked just above, so unboxing to primitives here cannot
				// fail on null.
				long escalationPeriod = serviceRequest
						.getManualWorkOrderRequest().getEscalationPeriod();
				boolean isDefaultNotification = serviceRequest
						.getManualWorkOrderRequest().isDefaultNotification();

				if (setDefaultPolicy) {
					// Ids are passed as distinguished-name strings, and null is passed through for
					// types that need none.
					serviceService.creatManualService(
							serviceRequest.get_attributes(), orgId,
							serviceRequest.getProfileName(), participantType,
							participantId != null ? participantId.toString()
									: null, escalationParticipantType,
							escalationParticipantId != null ? escalationParticipantId
									.toString() : null, escalationPeriod,
							isDefaultNotification, setDefaultPolicy,
							enablePolicy, provisioningMode);
				} else {
					serviceService.creatManualService(serviceRequest.get_attributes(),
							orgId, serviceRequest.getProfileName(),
							participantType,
							participantId != null ? participantId.toString()
									: null,
							escalationParticipantType,
							escalationParticipantId != null ? escalationParticipantId
									.toString() : null, escalationPeriod,
							isDefaultNotification);
				}
			}

			// Success returns 200 with no body; the created service is not echoed back.
			response = Response.status(Response.Status.OK).build();
		} catch (RestException ex) {
			ex.logException(LOGGER, CLASSNAME, "createService()");
			response = ex.getResponse(httpRequest.getLocale());
		} catch (Exception ex) {
			response = RestException.logAppException(LOGGER, CLASSNAME,
					"createService()", ex).getResponse(httpRequest.getLocale());
		}

		return response;
	}

	/**
	 * Deletes the service named by the path id once the id has decoded to a non-empty
	 * distinguished name.
	 */
	@DELETE
	@Path("{serviceId}")
	@Produces({ "application/vnd.ibm.isim-v1+json" })
	@ApiOperation(value = "Service Delete", notes = "Deletes the specified service.")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "OK. The request was successful") })
	@ApiImplicitParams({ @ApiImplicitParam(name = "CSRFToken", required = true, paramType = "header", dataType = "string", value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.") })
	public Response removeService(
			@Context HttpServletRequest httpRequest,
			@ApiParam(value = "Unique identifier for a service.") @PathParam("serviceId") String serviceId) {
		// Set on every path and returned once at the end.
		Response response;

		try {
			IObjectIdentifier serviceOID = transformation
					.generateDistinguishedName(serviceId);
			// An identifier decoding to an empty distinguished name gets 400 and nothing is
			// removed.
			if (serviceOID.toString().isEmpty()) {
				throw new RestException(Response.Status.BAD_REQUEST,
						"com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}

			// Any failure from the back end goes to the generic catch and becomes an application
			// error response.
			serviceService.removeService(serviceOID);
			// A successful removal answers 200 with no body.
			response = Response.status(Response.Status.OK).build();
		} catch (RestException ex) {
			// Unlike the other endpoints, the method name is logged without parentheses.
			ex.logException(LOGGER, CLASSNAME, "removeService");
			response = ex.getResponse(httpRequest.getLocale());
		} catch (Exception ex) {
			response = RestException.logAppException(LOGGER, CLASSNAME,
					"removeService", ex).getResponse(httpRequest.getLocale());
		}
		return response;
	}

	/**
	 * Changes a service's attributes and, when a work order object is present, its connection mode
	 * and work order details. All work order values are optional and pass to the back end as null
	 * when absent.
	 */
	@PUT
	@Path("{serviceId}")
	@Consumes({ "application/json" })
	@Produces({ "application/vnd.ibm.isim-v1+json" })
	@ApiOperation(value = "Service Modify", notes = "Modifies information for the specified service.\r\n"
			+ "\r\n"
			+ "By using this rest API you can perform following different operations along with modification\r\n"
			+ "of the service information.\r\n"
			+ "1) Switch the connection mode of the existing service from Automatic to Manual and vice versa.\r\n"
			+ "2) Modify information for the manual work order details.\r\n"
			+ "3) If you trying to switch the existing service from Automatic to Manual and do not provide the\r\n"
			+ "details for the manualWorkOrderRequest then request adds the default data for manual work order.\r\n")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "OK. The request was successful.") })
	@ApiImplicitParams({
			@ApiImplicitParam(paramType = "body", dataType = "com.ibm.isim.rest.beans.ModifyServiceRequestBeanSwagger"),
			@ApiImplicitParam(name = "CSRFToken", required = true, paramType = "header", dataType = "string", value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.") })
	public Response modifyService(
			@Context HttpServletRequest httpRequest,
			@ApiParam(value = "Unique identifier for a service.") @PathParam("serviceId") String serviceId,
			@ApiParam(hidden = true) ServiceRequestBean serviceRequest) {
		// Set on every path and returned once at the end.
		Response response;

		try {
			IObjectIdentifier serviceOID = transformation
					.generateDistinguishedName(serviceId);
			// The same empty-DN guard as the other path-id endpoints, applied before the body is
			// examined.
			if (serviceOID.toString().isEmpty()) {
				throw new RestException(Response.Status.BAD_REQUEST,
						"com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}

			// All of these stay null, and changeConnectionMode stays false, when the body has no
			// manualWorkOrderRequest.
			String participantType = null;
			String participant = null;
			IObjectIdentifier participantId = null;

			String escalationParticipantType = null;
			String escalationParticipant = null;
			IObjectIdentifier escalationParticipantId = null;

			Long escalationPeriod = null;
			Boolean isDefaultNotification = null;
			boolean changeConnectionMode = false;

			// Any work order object, even an empty one, sets changeConnectionMode to true.
			if (serviceRequest.getManualWorkOrderRequest() != null) {
				changeConnectionMode = true;

				// Unlike createService, a missing participant or escalation participant is allowed
				// here and simply leaves its fields null.
				if (serviceRequest.getManualWorkOrderRequest()
						.getParticipant() != null) {
					participant = serviceRequest.getManualWorkOrderRequest()
							.getParticipant().getId();
					participantType = serviceRequest
							.getManualWorkOrderRequest().getParticipant()
							.getType();
				}

				if (serviceRequest.getManualWorkOrderRequest()
						.getEscalationParticipant() != null) {
					escalationParticipant = serviceRequest
							.getManualWorkOrderRequest()
							.getEscalationParticipant().getId();
					escalationParticipantType = serviceRequest
							.getManualWorkOrderRequest()
							.getEscalationParticipant().getType();
				}

				// Validation runs only when a type is given. An id sent without a type is never
				// converted, so it reaches the back end as null.
				if (participantType != null) {
					if (participant != null) {
						participantId = transformation
								.generateDistinguishedName(participant);
					}

					// For example, type GROUP with an id outside the system role folder gives 400,
					// while SERVICE_OWNER with no id passes.
					if (!isParticipantValid(participantType, participantId)) {
						throw new RestException(Response.Status.BAD_REQUEST,
								"com.ibm.isim.rest.data.INVALID_DATA_FOR",
								"participant");
					}
				}

				// The escalation participant follows the same rule: checked only when its type is
				// present.
				if (escalationParticipantType != null) {
					if (escalationParticipant != null) {
						escalationParticipantId = transformation
								.generateDistinguishedName(escalationParticipant);
					}

					if (!isParticipantValid(escalationParticipantType,
							escalationParticipantId)) {
						throw new RestException(Response.Status.BAD_REQUEST,
								"com.ibm.isim.rest.data.INVALID_DATA_FOR",
								"escalation participant");
					}
				}

				// Escalation period and notification stay boxed and may be null; they are passed
				// as they are without the required checks createService makes.
				escalationPeriod = serviceRequest.getManualWorkOrderRequest()
						.getEscalationPeriod();
				isDefaultNotification = serviceRequest
						.getManualWorkOrderRequest().isDefaultNotification();
			}

			// The attribute map is handed over as received, without the non-empty check that
			// createService applies.
			serviceService.modifyService(serviceOID, serviceRequest.get_attributes(),
					changeConnectionMode, participantType,
					participantId != null ? participantId.toString() : null,
					escalationParticipantType,
					escalationParticipantId != null ? escalationParticipantId
							.toString() : null, escalationPeriod,
					isDefaultNotification);

			// Success answers 200 with no body.
			response = Response.status(Response.Status.OK).build();
		} catch (RestException ex) {
			ex.logException(LOGGER, CLASSNAME, "modifyService()");
			response = ex.getResponse(httpRequest.getLocale());
		} catch (Exception ex) {
			response = RestException.logAppException(LOGGER, CLASSNAME,
					"modifyService()", ex).getResponse(httpRequest.getLocale());
		}
		return response;
	}

	/**
	 * Decides whether a participant type and id fit together. The three id-bearing types need an
	 * id that resolves in the matching search service. Any other non-null type is accepted only
	 * when no id is given, and a null type is never valid.
	 */
	private boolean isParticipantValid(String type, IObjectIdentifier id)
			throws ConnectionException {

		// Starts true so that a type outside the three lookup types with a null id falls through
		// as valid.
		boolean isValid = true;

		if (type != null) {
			if (type.equals(ORGANIZATIONAL_ROLE)) {
				isValid = isRoleValid(id);
			} else if (type.equals(USER)) {
				isValid = isPersonValid(id);
			} else if (type.equals(GROUP)) {
				isValid = isSystemRoleValid(id);
			} else if (id != null) {
				isValid = false;
			}
		} else {
			// A null type is always invalid, even without an id.
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Existence is proven only by a lookup that does not throw; the returned role is discarded.
	 */
	private boolean isRoleValid(IObjectIdentifier id)
			throws ConnectionException {

		boolean isValid = true;

		try {
			// A null id cannot name a role, so it is invalid without a lookup.
			if (id == null) {
				isValid = false;
			} else {
				roleSearch.lookup(id);
			}
		} catch (SearchFailureException e) {
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Checks the folder text first and only then the lookup. For example, a name containing
	 * ou=SysRoles passes the lower-case comparison and is looked up, while a name without it fails
	 * without touching the directory.
	 */
	private boolean isSystemRoleValid(IObjectIdentifier id)
			throws ConnectionException {

		boolean isValid = true;

		try {
			if (id == null) {
				isValid = false;
			} else if (id.toString().toLowerCase()
					.indexOf(SYSTEM_ROLE_FOLDER.toLowerCase()) < 0) {
				isValid = false;
			} else {
				systemRoleSearch.lookup(id);
			}
		} catch (SearchFailureException e) {
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Same pattern as isRoleValid but against the person search; only the absence of an exception
	 * marks the id valid.
	 */
	private boolean isPersonValid(IObjectIdentifier id)
			throws ConnectionException {

		boolean isValid = true;

		try {
			if (id == null) {
				isValid = false;
			} else {
				personSearch.lookup(id);
			}
		} catch (SearchFailureException e) {
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Checks run in a fixed order and the first failure wins. For example, a null enabled flag
	 * reports the enabled option missing before the mode is looked at. A mode of MANUAL passes,
	 * but manual in lower case reports an invalid mode.
	 */
	private void validateDefaultProvisioningPolicyRequest(
			ProvisioningPolicyRequestBean defaultProvisioningPolicyRequest)
			throws RestException {

		if (defaultProvisioningPolicyRequest == null) {
			throw new RestException(Response.Status.BAD_REQUEST,
					"com.ibm.isim.rest.data.INVALID_DATA_FOR",
					"defaultProvisioningPolicyRequest");
		} else if (defaultProvisioningPolicyRequest.isEnabled() == null) {
			throw new RestException(Response.Status.BAD_REQUEST,
					"com.ibm.isim.rest.data.MISSING_DATA_FOR",
					"policy enabled option");
		} else if (defaultProvisioningPolicyRequest.getProvisioningMode() == null) {
			throw new RestException(Response.Status.BAD_REQUEST,
					"com.ibm.isim.rest.data.MISSING_DATA_FOR",
					"provisioning mode option");
		} else if (!provisioningOptions.contains(defaultProvisioningPolicyRequest
				.getProvisioningMode())) {
			throw new RestException(Response.Status.BAD_REQUEST,
					"com.ibm.isim.rest.data.INVALID_DATA_FOR",
					"provisioning mode option");
		}
	}

	/**
	 * Enforces policy on one service, optionally at a scheduled time. It returns 200 with the
	 * request object when the back end reports status 2, and otherwise 202, unless the request
	 * already claims a completed change.
	 */
	@POST
	@Path("enforcepolicy/{serviceId}")
	@Consumes({ "application/json" })
	@Produces({ "application/vnd.ibm.isim-v1+json" })
	@ApiOperation(value = "Enforce Policy for Service", notes = "Enforce a policy on the specified service. \r\n"
			+ "\r\n"
			+ "scheduledTime is optional. The scheduled time should be specified in following format : MM/dd/yyyy HH:mm \r\n"
			+ "\r\n"
			+ "If you want to enforce the policy immediately then provide the null or empty contents (i.e. null or {}) in request body.\r\n")
	@ApiResponses(value = { @ApiResponse(code = 202, message = "The requested was accepted.", examples = @Example(value = { 
			@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "\r\n"
			+ "\t\t{\r\n"
			+ "\t\t\t\"requestId\":\"2565810057541954463\",\r\n"
			+ "\t\t\t\"status\":0,\r\n"
			+ "\t\t\t\"changeComplete\":false\r\n" + "\t\t}\r\n") }  )) })
	@ApiImplicitParams({
			@ApiImplicitParam(paramType = "body", dataType = "com.ibm.isim.rest.beans.EnforcePolicyRequestBeanSwagger"),
			@ApiImplicitParam(name = "CSRFToken", required = true, paramType = "header", dataType = "string", value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.") })
	public Response enforcePolicyService(
			@Context HttpServletRequest httpRequest,
			@ApiParam(value = "Unique identifier for a service.") @PathParam("serviceId") String serviceId,
			@ApiParam(hidden = true) EnforcePolicyRequestBean enforcePolicyRequestBean) {
		// Set on every path and returned once at the end.
		Response response;

		try {

			// SimpleDateFormat keeps state while parsing, so a new instance is built per call
			// instead of being shared across requests. It is set to strict parsing, so an
			// out-of-range field such as month 13 fails instead of rolling into the next year.
			// Text after the pattern is ignored.
			SimpleDateFormat dateFormatter = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm");
			dateFormatter.setLenient(false);
			IObjectIdentifier serviceOID = transformation
					.generateDistinguishedName(serviceId);
			// Unlike the other endpoints, a null identifier object is also checked here before
			// calling toString.
			if (serviceOID == null || serviceOID.toString().isEmpty()) {
				throw new RestException(Response.Status.BAD_REQUEST,
						"com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}

			// Stays null when the body is absent, is {} or has no scheduledTime, and null is
			// passed through to enforcePolicyService.
			Date scheduledDate = null;
			if (enforcePolicyRequestBean != null
					&& enforcePolicyRequestBean.getScheduledTime() != null) {
				try {
					scheduledDate = dateFormatter
							.parse(enforcePolicyRequestBean.getScheduledTime());
				} catch (ParseException pe) {
					// Any text that does not match MM/dd/yyyy HH:mm under strict parsing becomes a
					// 400 naming scheduledTime.
					throw new RestException(Response.Status.BAD_REQUEST,
							"com.ibm.isim.rest.data.INVALID_DATA_FOR",
							"scheduledTime");
				}
			}

			// The returned request object is used both to pick the status code and as the response
			// body.
			IRequest policyRequest = serviceService.enforcePolicyService(serviceOID, scheduledDate);

			// If policy request completes synchronously
			if (policyRequest.getStatus() == 2) {
				// A status value of 2 returns 200 with the request object as the body.
				response = Response.ok().entity(policyRequest).build();
			} else {
				// For any other status, a request that already reports changeComplete is turned
				// into an error response; only an incomplete one gets the 202 below.
				if (policyRequest.isChangeComplete()) {
					throw new RestException(
							Response.Status.BAD_REQUEST,
							"com.ibm.isim.rest.server.INTERNAL_ERROR");
				}
				/*
				 * return 202 to indicate successful servicing of requests that
				 * do not complete synchronously
				 */
				response = Response.status(Response.Status.ACCEPTED)
						.entity(policyRequest).build();
			}
		} catch (RestException ex) {
			// Logs with the endpoint name before building the localized error response.
			ex.logException(LOGGER, CLASSNAME, "enforcePolicyService()");
			response = ex.getResponse(httpRequest.getLocale());
		} catch (Exception ex) {
			response = RestException.logAppException(LOGGER, CLASSNAME,
					"enforcePolicyService()", ex).getResponse(
					httpRequest.getLocale());
		}
		// Returns 200 or 202 with the request entity, or the error response built in a catch.
		return response;
	}
}
