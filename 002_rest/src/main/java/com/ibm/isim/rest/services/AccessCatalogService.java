/*
 * Serves the REST resources under "access": it searches access catalog items, assignments, owners
 * and the categories of a user's assignments, looks up single accesses, and validates, submits,
 * checks compliance for and deletes assignments. The constructor loads every collaborator once,
 * and each request method only reads them, so the instance holds no per-request state. Search
 * methods turn headers and query values into parameter objects, may rewrite a badges term in the
 * LDAP filter, read the requestee DN from the parsed filter, and pass it all to a search adapter
 * with a bean factory. Write methods build an assignment request or a request map, call the access
 * catalog service, and shape the result with AccessAssignmentsResponseBeanFactory. Failures become
 * RestException responses localized to the request's locale.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.config.api.ConfigurationCategory;
import com.ibm.isim.config.api.IConfigurationService;
import com.ibm.isim.rest.annotation.CheckCompliance;
import com.ibm.isim.rest.annotation.SubmitInBatch;
import com.ibm.isim.rest.annotation.ValidateErrorCheckOnly;
import com.ibm.isim.rest.annotation.ValidateFull;
import com.ibm.isim.rest.beans.AccessAssignmentSingleRequestBean;
import com.ibm.isim.rest.beans.AccessAssignmentsRequestBean;
import com.ibm.isim.rest.beans.AccessAssignmentsResponseBean;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.beans.ExtendedHALBean;
import com.ibm.isim.rest.beans.HALLink;
import com.ibm.isim.rest.beans.form.Form;
import com.ibm.isim.rest.beans.form.FormInput;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.AccessAssignmentsBeanFactory;
import com.ibm.isim.rest.factory.AccessAssignmentsResponseBeanFactory;
import com.ibm.isim.rest.factory.AccessBeanFactory;
import com.ibm.isim.rest.factory.AccountAttributeBeanFactory;
import com.ibm.isim.rest.factory.AssignmentAccessTypeCategoryBeanFactory;
import com.ibm.isim.rest.factory.PersonBeanFactory;
import com.ibm.isim.rest.factory.UriFactory;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.BaseFilterParameter;
import com.ibm.isim.rest.parameters.CacheControlRequestParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.rest.parameters.LanguageHeaderParameter;
import com.ibm.isim.rest.parameters.PermissionsParameter;
import com.ibm.isim.rest.parameters.RangeParameter;
import com.ibm.isim.rest.parameters.SearchFilterParameter;
import com.ibm.isim.rest.parameters.SearchLimitParameter;
import com.ibm.isim.rest.parameters.SortParameter;
import com.ibm.isim.rest.search.AccessCatalogSearchAdapter;
import com.ibm.isim.rest.search.LdapFilterPreprocessingVisitor;
import com.ibm.isim.rest.search.SearchAdapter;
import com.ibm.isim.rest.utils.config.FilterDataSanitizer;
import com.ibm.isim.rest.utils.config.SearchConfig;
import com.ibm.isim.rest.utils.filter.BadgeFilterHelper;
import com.ibm.isim.rest.utils.filter.LdapFilterHelper;
import com.ibm.isim.rest.utils.id.ICompositeIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IGenericIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IAccessCatalogService;
import com.ibm.isim.services.api.IObjectFactory;
import com.ibm.isim.services.api.IRequestService;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.FilterParsingException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.AccessAssignmentsRequest;
import com.ibm.isim.services.api.model.IAccessAssignment;
import com.ibm.isim.services.api.model.IAccessCatalogItem;
import com.ibm.isim.services.api.model.IAccessPostRequest;
import com.ibm.isim.services.api.model.IAccessPostResult;
import com.ibm.isim.services.api.model.IAccountAttribute;
import com.ibm.isim.services.api.model.IAccountAttributes;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.RequestType;
import com.ibm.isim.services.api.search.IAccessCatalogSearchService;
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
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * This class is the Jersey REST implementation of the AccessCatalog service.
 */
@Path("access")
@Api("Access Management")
public class AccessCatalogService {

	/**
	 * The fully qualified class name is passed as the source class in every log call made through
	 * RestException, so log records from all endpoints point back to this resource.
	 */
	private static final String CLASSNAME = AccessCatalogService.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

	/**
	 * Collaborators below are assigned only in the constructor and are shared, read-only, by all
	 * request methods of an instance.
	 */
	private UriFactory uriFactory;
	/**
	 * Converts plain string ids and hrefs into IObjectIdentifier values: string ids for lookups,
	 * long ids for access hrefs, and DN identifiers for person and service hrefs.
	 */
	private IGenericIdentifierTransformation transformation;
	/**
	 * Decodes a composite assignment id from the delete path into the parts the delete request
	 * bean needs.
	 */
	private ICompositeIdentifierTransformation compositeIdTransformation;
	private ISearchFilterParserFactory filterParserFactory;
	/**
	 * The single LDAP parser reused to parse search filters and single comparison expressions in
	 * the search, category analysis and assignment endpoints.
	 */
	private ISearchFilterParser ldapParser;
	private IRequestService requestService;
	private IAccessCatalogSearchService<IAccessCatalogItem> accessSearch;
	private IAccessCatalogService accessService;
	private IObjectFactory iObjectFactory;

	/**
	 * Fallback handed to the configuration lookup in getMaximumLimit when a search request carries
	 * no limit query value.
	 */
	private static long SEARCH_LIMIT_DEFAULT = 100L;
	/**
	 * Becomes the limit string "0" in the category analysis search; that endpoint sets no other
	 * bound on the assignments it loads.
	 */
	private static long SEARCH_ALL_ACCESS = 0L;

	/**
	 * Key read from the REST configuration category to get the default search limit.
	 */
	private static final String SEARCH_LIMIT_KEY = "search.limit.access";

	/**
	 * Path suffix of the category analysis endpoint; it is cut off the request URI to get the base
	 * URI that the assignment search uses for its links.
	 */
	private static final String SEARCH_ANALYSIS = "/childaccesscategories";
	/**
	 * A treeScope value of "child" makes the analysis return the category segments one level below
	 * the accessCategory given in the filter.
	 */
	private static final String ACCESSTYPE_CHILD = "child";
	/**
	 * Default tree scope: the analysis returns only the first segment of each assignment's
	 * category.
	 */
	private static final String ACCESSTYPE_ROOT = "root";
	/**
	 * Name of the query parameter shown in the Swagger description of the access search; the same
	 * constant binds the method argument.
	 */
	private static final String SEARCH_FOR_COMMON_ACCESS = "searchForCommonAccess";

	/**
	 * Identifier looked for in the text of unexpected exceptions in the access search; its
	 * presence turns the failure into a 400 invalid-filter response.
	 */
	private static final String SQL_ERROR_MESSAGE_ID = "CTGIMO006E";

	/**
	 * Construct a new AccessCatalogService object.
	 */
	public AccessCatalogService() {
		// Loads the collaborators in order; the parser factory must be loaded before the LDAP
		// parser is created from it two steps later.
		this.uriFactory = new UriFactory();
		this.transformation = IdentifierTransformationFactory.getStringTransformation();
		this.compositeIdTransformation = IdentifierTransformationFactory.getListTransformation();
		this.filterParserFactory = ServiceLoader.load(ISearchFilterParserFactory.class);
		// Depends on filterParserFactory, assigned just above; moving this line before that load
		// would dereference a null field.
		this.ldapParser = filterParserFactory.createParser(ISearchFilterExpression.FilterType.LDAP);
		this.requestService = ServiceLoader.load(IRequestService.class);		
		this.accessSearch = ServiceLoader.load(IAccessCatalogSearchService.class);
		this.accessService = ServiceLoader.load(IAccessCatalogService.class);
		this.iObjectFactory = ServiceLoader.load(IObjectFactory.class);
	}

	/**
	 * Get all accesses for the specified person.
	 * 
	 * <p> This method supports the following HTTP request header fields:</p>
	 * 
	 * <ul>
	 * <li> Cache-Control </li>
	 * <li> Range		  </li>
	 * </ul>
	 * 
	 * @param httpRequest The request to process.
	 * 
	 * @returns The response.
	 */
	@SuppressWarnings("unchecked")
	@GET
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Access Search", tags = "Search", notes = "Returns all accesses for the specified user.")

	@ApiResponses(value = {
			@ApiResponse(code = 200,message = "OK. The request was successful", examples=@Example(@ExampleProperty(mediaType="application/vnd.ibm.isim-v1+json", value="[\n"+
					"   {\n"+
					"      \"_links\": {\n"+
					"         \"owners\": {\n"+
					"            \"href\": \"/itim/rest/access/376511431976528341/owners\"\n"+
					"         },\n"+
					"         \"assignments\": {\n"+
					"            \"href\": \"/itim/rest/access/assignments\"\n"+
					"         },\n"+
					"         \"icon\": {\n"+
					"            \"href\": \"custom/ui/images/access/iconApplications~BusinessApplications~FinanceAccess.gif\"\n"+
					"         },\n"+
					"         \"self\": {\n"+
					"            \"href\": \"/itim/rest/access/376511431976528341\",\n"+
					"            \"title\": \"Accounting Plus\"\n"+
					"         }\n"+
					"      },\n"+
					"      \"_attributes\": {\n"+
					"         \"badges\": [],\n"+
					"         \"accessCategory\": \"Applications:BusinessApplications:Finance\",\n"+
					"         \"additionalInformation\": \" \",\n"+
					"         \"isCommon\": false,\n"+
					"         \"entityProfile\": \"LdapGroupProfile\",\n"+
					"         \"tags\": \"Require manager approval |testing 1,2,3\",\n"+
					"         \"description\": \"Accounts payable, receivable and more...\",\n"+
					"         \"entityType\": 2,\n"+
					"         \"accessName\": \"Accounting Plus\"\n"+
					"      }\n"+
					"   },\n"+
					"   {\n"+
					"      \"_links\": {\n"+
					"         \"owners\": {\n"+
					"            \"href\": \"/itim/rest/access/376511317273827596/owners\"\n"+
					"         },\n"+
					"         \"assignments\": {\n"+
					"            \"href\": \"/itim/rest/access/assignments\"\n"+
					"         },\n"+
					"         \"icon\": {\n"+
					"            \"href\": \"custom/ui/images/access/iconApplications~SupportApplicationsAccess.gif\"\n"+
					"         },\n"+
					"         \"self\": {\n"+
					"            \"href\": \"/itim/rest/access/376511317273827596\",\n"+
					"            \"title\": \"Business Partner Connect\"\n"+
					"         }\n"+
					"      },\n"+
					"      \"_attributes\": {\n"+
					"         \"badges\": [],\n"+
					"         \"accessCategory\": \"Applications:SupportApplications\",\n"+
					"         \"additionalInformation\": \" \",\n"+
					"         \"isCommon\": false,\n"+
					"         \"entityProfile\": \"LdapGroupProfile\",\n"+
					"         \"tags\": \"Customer data\",\n"+
					"         \"description\": \"Allows business partners to access project manuals and support documentation.\",\n"+
					"         \"entityType\": 2,\n"+
					"         \"accessName\": \"Business Partner Connect\"\n"+
					"      }\n"+
					"   },\n"+
					"   {\n"+
					"      \"_links\": {\n"+
					"         \"owners\": {\n"+
					"            \"href\": \"/itim/rest/access/3383957381996504114/owners\"\n"+
					"         },\n"+
					"         \"assignments\": {\n"+
					"            \"href\": \"/itim/rest/access/assignments\"\n"+
					"         },\n"+
					"         \"icon\": {\n"+
					"            \"href\": \"custom/ui/images/access/iconApplicationAccess.gif\"\n"+
					"         },\n"+
					"         \"self\": {\n"+
					"            \"href\": \"/itim/rest/access/3383957381996504114\",\n"+
					"            \"title\": \"Manager\"\n"+
					"         }\n"+
					"      },\n"+
					"      \"_attributes\": {\n"+
					"         \"badges\": [],\n"+
					"         \"roleAssignmentAttributes\": [\n"+
					"            {\n"+
					"               \"_attributes\": {\n"+
					"                  \"definedRole\": \"/itim/rest/roles/ZXJnbG9iYWxpZD0zMzgzOTU3MzgxOTk2NTA0MTE0LG91PXJvbGVzLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWlzaW0\",\n"+
					"                  \"assignmentAttributeKey\": \"StartDate\",\n"+
					"                  \"assignmentAttributeLabel\": \"StartDate\",\n"+
					"                  \"definedRoleName\": \"Manager\"\n"+
					"               }\n"+
					"            },\n"+
					"            {\n"+
					"               \"_attributes\": {\n"+
					"                  \"definedRole\": \"/itim/rest/roles/ZXJnbG9iYWxpZD0zMzgzOTU3MzgxOTk2NTA0MTE0LG91PXJvbGVzLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWlzaW0\",\n"+
					"                  \"assignmentAttributeKey\": \"EndDate\",\n"+
					"                  \"assignmentAttributeLabel\": \"EndDate\",\n"+
					"                  \"definedRoleName\": \"Manager\"\n"+
					"               }\n"+
					"            }\n"+
					"         ],\n"+
					"         \"additionalInformation\": \" \",\n"+
					"         \"tags\": \"Customer data\",\n"+
					"         \"description\": \"Allows end user a manager role.\",\n"+
					"         \"entityType\": 3,\n"+
					"         \"isCommon\": false,\n"+
					"         \"entityProfile\": \"Organization role\",\n"+
					"         \"accessName\": \"Manager\",\n"+
					"         \"isEditRoleAssignmnetAttributeAllowedForPerson\": true\n"+
					"      }\n"+
					"   }\n"+
					"]") ))
	})
	public Response getAccessesForUser(@Context HttpServletRequest httpRequest, 
			@ApiParam(value="Specifies caching options. By default, search results are cached for each client so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The 'no-cache' option searches without referencing any cache. The 'delete-cache' option deletes the cache. In this case, empty search results are returned. Example - Cache-Control = no-cache") @HeaderParam("Cache-Control") String cacheControl,
			@Context UriInfo uriInfo,
			@ApiParam(value="Specifies the range of items to return. Note: The range uses a zero-based index. Example - items=0-99 ") @HeaderParam("Range") String range,
			@ApiParam(value="Specifies the comma-separated attributes to return for each access item. The specified attributes are returned in the \"_attributes\" property of each access item. Specifying a value of \"*\" returns all attributes. Example - ?attributes=accessName,accessCategory,isCommon,entityProfile,tags,description,entityType,badges,additionalInformation") @QueryParam("attributes") String attributes,
			@ApiParam(hidden=true) @QueryParam("embedded") String embedded,
			@ApiParam(value="Specifies the maximum number of items that the search returns. Example - ?limit=1000") @QueryParam("limit") String limit,
			@ApiParam(value="Specifies the attribute and its order (\"+\" for ascending, \"-\" for descending) by which the returned list of accesses should be sorted. Sorting is currently supported on the following attributes- accessName, accessCategory, description and additionalInformation. Any other attribute will be ignored and the sorting attribute and order will be chosen by the underlying data store (in the case of access it is RDBMS). Example - ?sort=%2BaccessName, ?sort=%2BaccessCategory, ?sort=%2Ddescription, ?sort=%2DadditionalInformation (%2B and %2D is UTF-8 encoding for + and - sign respectively)") @QueryParam("sort") String sort,
			@ApiParam(value = "Decides whether default search for common access should be executed in request access flow.") @QueryParam(SEARCH_FOR_COMMON_ACCESS) String searchForCommonAccess) {

		// Each branch below, the normal path and every catch, assigns this response, so the method
		// always returns a built Response.
		Response response = null;

		// The base person-search filter is taken from configuration for this request and later
		// merged into the search filter under the basePersonSearch name.
		String baseFilter = SearchConfig.getInstance().provideBaseFilter(httpRequest, uriInfo );

		try {
			// provideFilter returns the filter string for this request and may return null, which
			// every later filter step must allow for.
			String searchFilter = SearchConfig.getInstance().provideFilter( httpRequest, uriInfo, accessSearch );

			CacheControlRequestParameter cacheControlParameter = new CacheControlRequestParameter(cacheControl);
			RangeParameter rangeParameter = new RangeParameter(range);
			AttributesParameter attributesParameter = new AttributesParameter(attributes, true);
			EmbeddedParameter embeddedParameter = new EmbeddedParameter(embedded);
			// Wraps the configured base filter so it can be merged into the caller's filter after
			// any badge rewrite, so the rewrite never sees the base filter's text.
			BaseFilterParameter baseFilterParameter = new BaseFilterParameter(BaseFilterParameter.PARAMETER_NAME.basePersonSearch.name(), baseFilter);
			SearchFilterParameter filterParameter;
			//badges filter keywords should be translated to support search in all languages
			if (searchFilter != null && searchFilter.contains("badges")) {
				searchFilter = updateFilter(searchFilter, parseFilterForBadgesKeys(searchFilter, httpRequest.getLocale()));
				filterParameter = new SearchFilterParameter(searchFilter);
			} else {
				filterParameter = new SearchFilterParameter(searchFilter);
			}
			// The base filter is merged into the parameter after the badge rewrite, so
			// updateFilter only ever sees the caller's own filter text.
			filterParameter.addToSearchFilter(baseFilterParameter.getBaseFilter());
			// An absent limit query value is replaced by the configured maximum, which means
			// "?limit" left out never asks for an unbounded search.
			if( null == limit ) {
				limit = Long.toString(getMaximumLimit());
			}
			// joinFilterForCommonAccess may return a different filter parameter, so the result
			// replaces the variable. Because this runs after the base filter merge and before the
			// requestee DN is read, the DN lookup below sees the fully combined filter.
			filterParameter = SearchConfig.getInstance().joinFilterForCommonAccess(uriInfo, filterParameter);
			SearchLimitParameter limitParameter = new SearchLimitParameter(limit);

			// A '+' sort prefix arrives decoded as a space; restore it.
			if (sort != null && sort.startsWith(" ")) {
				// Example: "?sort=+accessName" arrives as " accessName" and becomes "+accessName";
				// trim also drops trailing spaces, and a value sent as %2B already starts with "+"
				// and is left alone.
				sort = "+" + sort.trim();
			}

			SortParameter sortParameter = new SortParameter(sort);
			URI servletUri = uriFactory.getServletBaseUri(httpRequest);
			String requesteeDN = null;
			String filter;
			// Get the Requestee DN from the search filter, used for access filtering by role
			if( filterParameter != null && filterParameter.isSpecified() &&
					filterParameter.getFilter() != null ) {	
				filter = filterParameter.getFilter();
				ISearchFilterExpression expr = ldapParser.parse( filter );
				LdapFilterPreprocessingVisitor visitor = new LdapFilterPreprocessingVisitor();
				expr = (ISearchFilterExpression)visitor.visit( expr );
				requesteeDN = requestService.getRequesteeDN( expr );
			}
			AccessBeanFactory accessFactory = new AccessBeanFactory( servletUri,
					attributesParameter, embeddedParameter,
					httpRequest.getLocale(), requesteeDN );
			// A raw SearchAdapter is built here, which is why the method suppresses unchecked
			// warnings; the null first argument to performSearch is passed the same way as in the
			// other search endpoints.
			SearchAdapter<IAccessCatalogItem> adapter = new SearchAdapter(
					accessSearch, accessFactory);
			response = adapter.performSearch( null, httpRequest, cacheControlParameter,
					rangeParameter, limitParameter, filterParameter, sortParameter, attributesParameter);
		} catch (RestException re) {
			// A RestException already carries its own status and message key, so it is only logged
			// and rendered in the request's locale.
			re.logException(LOGGER, CLASSNAME,
					"getAccessesForUser()");
			response = re.getResponse(httpRequest.getLocale());
		} catch (ConnectionException cex){
			// Connection failures always map to 500 with the connection-error key, while the
			// original exception is logged separately through logAppException.
			RestException re = new RestException(
					Response.Status.INTERNAL_SERVER_ERROR,
					"com.ibm.isim.rest.server.CONNECTION_ERROR");
			RestException.logAppException(LOGGER, 
					CLASSNAME, "getAccessesForUser()", cex); 

			response = re.getResponse(httpRequest.getLocale());
		} catch(Exception e) {	
			RestException re = null;
			// getMessage can be null, so it is checked before the search. A message containing
			// SQL_ERROR_MESSAGE_ID yields a 400 invalid-filter response without a log call; any
			// other message goes through logAppException, which both logs and builds the response.
			if(e.getMessage() != null && e.getMessage().indexOf(SQL_ERROR_MESSAGE_ID) != -1 ){
				re = new RestException(
						Response.Status.BAD_REQUEST,
						"com.ibm.isim.rest.search.INVALID_FILTER_PARAM");
			}  else {
				re = RestException.logAppException(LOGGER, CLASSNAME,
					"getAccessesForUser()", e);
			}
			response = re.getResponse(httpRequest.getLocale());		
		}

		return response;
	}

	/**
	 * The list will have all possible values of accessCategory attribute. 
	 * For each root access type provides root to child path.
	 * 
	 * @param httpRequest The request to process.
	 * @param cacheControl The cache control header value.
	 * @param permissionString Specifies whether to include permissions information in the response message. Example - Permission-List = get-permissions. Example - Permission-list = eval-permissions
	 * @param uriInfo The URI's query parameters. Example - ?Permission-List = get-permissions
	 * @return list of root access categories present in db.
	 */
	@GET
	@Path("assignments/childaccesscategories")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "", hidden = true)
	public Response getAssignmentsSearchResultsAnalysis(
			@Context HttpServletRequest httpRequest, 
			@HeaderParam("Cache-Control") String cacheControl,
			@QueryParam("permissions") String permissionString,
			@Context UriInfo uriInfo) {

		// Also assigned by every path, including both catch blocks, before it is returned.
		Response response = null;
		// Stays "root" unless the filter carries exactly one treeScope;x-property comparison,
		// whose value then replaces it.
		String accessType = ACCESSTYPE_ROOT;

		/* Handle the Permissions parameter */
		PermissionsParameter permissionsParameter = 
				new PermissionsParameter( permissionString );

		Collection<IAccessAssignment> assignments = null;
		List<Object> beanList = new ArrayList<Object>();
		String searchFilterString = null;
		ISearchFilterExpression filterExpression = null;

		// This runs before the try block; searchFilterString stays null here whenever
		// provideFilter returns null, and the SearchFailureException handler below relies on that
		// to tell a missing filter from a bad one.
		searchFilterString = SearchConfig.getInstance().provideFilter(httpRequest, uriInfo, accessSearch);
		try {

			SearchFilterParameter filterParam = null;
			
			if (searchFilterString != null) {
				// Looks for treeScope;x-property terms. With exactly one, its value becomes
				// accessType and the term is removed from the filter. Example:
				// "(&(requestee=R)(treeScope;x-property=child)(accessCategory=Apps))" gives
				// accessType "child" and the filter "(&(requestee=R)(accessCategory=Apps))". With
				// none, the filter and the "root" scope stay as they are.
				filterExpression = ldapParser.parse(searchFilterString);
				Set<String> treeScopeExpressionStrings = LdapFilterHelper.searchFilterForParameter(filterExpression,
						"treeScope;x-property");
				if (treeScopeExpressionStrings.size() == 1) {
					String expressionString = treeScopeExpressionStrings.iterator().next();
					IComparisonExpression treeScopeExpression = (IComparisonExpression) ldapParser.parse(expressionString);
					accessType = treeScopeExpression.getParameterValue();
					searchFilterString = LdapFilterHelper.removeExpressionFromFilter(filterExpression, treeScopeExpression);
				} else if (treeScopeExpressionStrings.size() > 1)
					throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM",
							searchFilterString);
				// The badge check runs on the filter with the treeScope term already removed, so
				// the rewrite and the search both see the reduced filter.
				if (searchFilterString.contains("badges")) {
					String updatedFilter = updateFilter(searchFilterString,
							parseFilterForBadgesKeys(searchFilterString, httpRequest.getLocale()));
					filterParam = new SearchFilterParameter(updatedFilter);
				} else {
					filterParam = new SearchFilterParameter(searchFilterString);
				}
			}else {
				// A null filter is still wrapped, so the adapter always gets a parameter object,
				// even an unspecified one.
				filterParam = new SearchFilterParameter(searchFilterString);
			}
			
			//1. Get the list of assignments with search filter
			String limit = Long.toString(SEARCH_ALL_ACCESS);
			// Limit "0" from SEARCH_ALL_ACCESS; no range or sort is passed, because the result is
			// folded into a category list rather than paged.
			SearchLimitParameter limitParameter = new SearchLimitParameter(limit);

			CacheControlRequestParameter cacheControlParameter = null;
			// Unlike the other endpoints, the Cache-Control wrapper is built only when the header
			// is present, so the adapter may receive null here.
			if(null != cacheControl)
			{
				cacheControlParameter = 
						new CacheControlRequestParameter(cacheControl);
			}

			// Example: "/ctx/rest/access/assignments/childaccesscategories" yields the base
			// "/ctx/rest/access/assignments". The endpoint's own path ends in the suffix, so
			// indexOf finds it in a routed request.
			String uriInfoString = httpRequest.getRequestURI();
			int uriIndex = uriInfoString.indexOf(SEARCH_ANALYSIS);		
			String baseUri = uriInfoString.substring(0, uriIndex);		
			AccessCatalogSearchAdapter<IAccessAssignment> accessCatalogSearchAdapter = 
					new AccessCatalogSearchAdapter<IAccessAssignment>( accessSearch, null );
			// A null bean factory is enough here because the results come back as a raw collection
			// of assignments, not as rendered beans.
			assignments = accessCatalogSearchAdapter.getAccessAssignmentSearchResults( null, httpRequest, 
					cacheControlParameter, 	limitParameter, filterParam, baseUri , permissionsParameter);

			String accFilter = null;
			ArrayList<String> accCategoryList = null;
			// 2. Split the access categories of the assignments level by level (root to child).

			if(accessType.equals( ACCESSTYPE_CHILD)) {
				accFilter = getAccTypeSearchFilter( searchFilterString );
				accCategoryList = getAccessCategories(FilterDataSanitizer.replaceFilterEscapeSequences(accFilter), assignments);
			}else{
				accCategoryList = getAccessCategories(null, assignments);
			}
			
			// The list comes from a HashSet, so the order of the category beans is not defined.
			Iterator<String> itr = accCategoryList.iterator();		
			AssignmentAccessTypeCategoryBeanFactory beanFactory = 
					new AssignmentAccessTypeCategoryBeanFactory( accFilter, httpRequest.getLocale() );
			
			while (itr.hasNext()) {
				beanList.add(beanFactory.create( itr.next() ));
			}		
			// Every distinct category segment becomes one bean; no assignments, or none matching
			// the prefix, produce an empty JSON array with 200.
			response = Response.ok().entity(beanList).build();
		} catch (ConnectionException e) {
			// A connection failure here is logged and rendered through logAppException instead of
			// getting a fixed 500 key as in the access search.
			RestException re = RestException.logAppException(
					LOGGER, CLASSNAME,
					"getAssignmentsResultsAnalysis", e);
			response = re.getResponse(httpRequest.getLocale());
		} catch (SearchFailureException cex) {
			RestException re  = null;
			// The raw filter query is read again here to tell "provideFilter produced no filter
			// although the request sent one" apart from other search failures.
			String filterQuery = SearchConfig.getInstance().getFilter( httpRequest, uriInfo );
			if ((searchFilterString == null) && (filterQuery != null))
			{
				// In the first case the text of an invalid-filter message is built only to be
				// embedded in a 404 SEARCH_FAILURE response, so the caller sees why the filter was
				// rejected.
				String filterException = new RestException(Response.Status.BAD_REQUEST,
						"com.ibm.isim.rest.search.INVALID_FILTER_PARAM", filterQuery).getMessageDetails().getText();
				re = new RestException(
						Response.Status.NOT_FOUND,
						"com.ibm.isim.rest.server.SEARCH_FAILURE", filterException);
				re.logException(LOGGER, CLASSNAME,
						"getAssignmentsResultsAnalysis");
			}
			else
			{
				// A failure message containing this identifier becomes 404 INVALID_URI_REFERENCE,
				// and any other message becomes 404 GENERAL_SEARCH_FAILURE; both log the original
				// exception.
				if(cex.getMessage().contains("CTGIMF007E"))
				{
					re = new RestException(Response.Status.NOT_FOUND,"com.ibm.isim.rest.request.INVALID_URI_REFERENCE");

					RestException.logAppException(LOGGER,
							CLASSNAME, "getAssignmentsResultsAnalysis", cex);
				}
				else
				{
					re = new RestException(Response.Status.NOT_FOUND,
							"com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");

					RestException.logAppException(LOGGER,
							CLASSNAME, "getAssignmentsResultsAnalysis", cex);
				}
			}

			response = re.getResponse(httpRequest.getLocale());
		}

		return response;
	}


	/**
	 * Get the access filter.
	 * @param filterString
	 * @return
	 * @throws FilterParsingException
	 */
	private String getAccTypeSearchFilter( String filterString ) throws FilterParsingException {

		// Returns the value of the single accessCategory comparison in the filter, with at most
		// one '*' removed from each end, or null when the filter has no such term.
		String accFilter = null;
		String token = "accessCategory";

		//Context have filter with accessCategory, we will use this filter to 
		// search next level of filter.
		ISearchFilterExpression expr = ldapParser.parse(filterString);				
		// Each found term is returned as its own expression string, which is parsed again below to
		// read its value.
		Set<String> parameterValues = LdapFilterHelper.searchFilterForParameter(expr, token);
		if (parameterValues.size() == 1) {					
			String valueString = parameterValues.iterator().next();
			IComparisonExpression comparisonExpression = (IComparisonExpression) ldapParser.parse(valueString);
			// Example: "*Apps:Business*" gives "Apps:Business" after the two trims below.
			accFilter = comparisonExpression.getParameterValue();

			int len = accFilter.length();
			String start = null;
			// The length check keeps a lone "*" unchanged; "**" loses its leading star here and
			// then stays "*", because the trailing check also needs more than one character.
			if ( len > 1 && accFilter.charAt(0) == '*' ) {
				start = accFilter.substring(1); 
			}
			if ( null != start ) {
				accFilter = start;
			}

			// The length is read again because the leading trim may have shortened the value.
			len = accFilter.length();
			String end = null;
			if ( len > 1 && 
					accFilter.charAt(accFilter.length()-1) == '*' ) {
				end = accFilter.substring(0, accFilter.length() - 1 ); 
			}
			if ( null != end ) {
				accFilter = end;
			}
		} else if( parameterValues.size() > 1 ) {					
			// More than one accessCategory term leaves the parent level ambiguous and is rejected
			// with 400.
			throw new RestException(Response.Status.BAD_REQUEST,
					"com.ibm.isim.rest.search.INVALID_FILTER_PARAM", filterString);
		}

		return accFilter;
	}

	/**
	 * Builds a list of the root accessCategory types present in the filtered assignments
	 * @param accessFilter Filter for  
	 * @param assignments The list of assignments
	 * @return The ArrayList to be built
	 */
	private ArrayList<String> getAccessCategories(String accessFilter, Collection<IAccessAssignment> assignments) {

		// Collects distinct category segments of the assignments. With accessFilter "Apps",
		// "Apps:Business:Finance" yields "Business", "Apps:Support" yields "Support", and "Apps"
		// itself is skipped because it lacks the "Apps:" prefix. Without a filter, "Apps:Support"
		// yields "Apps" and "Application" yields itself.
		String accCategoryString;
		Set<String> accessCategoriesSet = new HashSet<String>();
		
		// A null collection yields an empty list instead of failing.
		if(assignments != null){		
			Iterator<IAccessAssignment> itr = assignments.iterator();		
			while (itr.hasNext()) {
				IAccessAssignment assignment = itr.next();
				// Name of the access type is required
				accCategoryString = assignment.getAccess().getCategory();
				if( accessFilter != null ) {
					// The trailing ':' stops a sibling such as "AppsExtra:X" from matching the
					// parent "Apps".
					String filterPrefix = accessFilter + ":" ;
					if ( accCategoryString != null && accCategoryString.startsWith(filterPrefix)) {
						accCategoryString = accCategoryString.substring(
								accessFilter.length() + 1 );
						int i  = accCategoryString.indexOf(":");
						if ( i != -1 ) {
							accCategoryString = accCategoryString.substring(0, i);
						}
						accessCategoriesSet.add(accCategoryString);
					}
				} else {	
					// Null categories are logged as a warning only in root mode; in child mode
					// they fail the prefix test and are skipped without a log entry.
					if (accCategoryString == null ) {
						LOGGER.log(Level.WARNING," Access: " +
								assignment.getAccess().getName()  +"  does not have type associated with it ");
					}
					else {
						int i  = accCategoryString.indexOf(":");
						if ( i == -1 ) {
							accessCategoriesSet.add(accCategoryString);
						} else {
							accCategoryString = accCategoryString.substring(0, i);
							accessCategoriesSet.add(accCategoryString);
						}
					}
				}
			}
		}	
		
		// Copying the HashSet removes duplicates, so "Apps:A" and "Apps:B" add "Apps" once in root
		// mode.
		return new ArrayList<String>(accessCategoriesSet);
	}

	/**
	 * Lookup a specific access.
	 * 
	 * @param httpRequest
	 *            The request to process.
	 * @param accessId
	 *            The identifier of the access to lookup.
	 * @param attributes
	 *            The attributes to return.
	 * @param embedded
	 * 
	 * @return The response.
	 */
	@GET
	@Path("{accessId}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Access Lookup", notes = "Returns information about the specified access.")

	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "OK. The request was successful" , examples = 
					@Example( @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\n"+
							"   \"_links\": {\n"+
							"      \"owners\": {\n"+
							"         \"href\": \"/itim/rest/access/6892757478197795306/owners\"\n"+
							"      },\n"+
							"      \"assignments\": {\n"+
							"         \"href\": \"/itim/rest/access/assignments\"\n"+
							"      },\n"+
							"      \"icon\": {\n"+
							"         \"href\": \"custom/ui/images/access/iconAccessRoleAccess.gif\"\n"+
							"      },\n"+
							"      \"self\": {\n"+
							"         \"href\": \"/itim/rest/access/6892757478197795306\",\n"+
							"         \"title\": \"FTP Server\"\n"+
							"      }\n"+
							"   },\n"+
							"   \"_attributes\": {\n"+
							"      \"badges\": [\n"+
							"         {\n"+
							"            \"designation\": \"Critical\",\n"+
							"            \"style\": \"red\"\n"+
							"         },\n"+
							"         {\n"+
							"            \"designation\": \"Northwind Corp\",\n"+
							"            \"style\": \"green\"\n"+
							"         }\n"+
							"      ],\n"+
							"      \"accessCategory\": \"Application\",\n"+
							"      \"isCommon\": true,\n"+
							"      \"entityProfile\": \"PosixLinuxProfile\",\n"+
							"      \"description\": \"FTP Server\",\n"+
							"      \"entityType\": 1,\n"+
							"      \"accessName\": \"FTP Server\"\n"+
							"   }\n"+
							"}") ))	
	})
	public Response lookupAccess(@Context HttpServletRequest httpRequest,
			@ApiParam(value = "Unique identifier for an access.") @PathParam("accessId") String accessId,
			@ApiParam(value = "Specifies the comma-separated attributes to return for an access item. The specified attributes are returned in the \"_attributes\" section of the response. Specifying a value of \"*\" returns all attributes. Example. ?attributes=accessName,accessCategory,isCommon,entityProfile,tags,description,entityType,badges,additionalInformation") @QueryParam("attributes") String attributes,
			@ApiParam(hidden= true) @QueryParam("embedded") String embedded) {

		Response response = null;

		try {			
			// Passes false as the second argument, whereas the search endpoints pass true for the
			// same parameter type.
			AttributesParameter attributesParameter = 
					new AttributesParameter( attributes, false );                         

			EmbeddedParameter embeddedParameter =
					new EmbeddedParameter( embedded );

			// Get the URI of the server
			URI serverUri = uriFactory.getServletBaseUri(httpRequest);

			// Get the access by using the specified access id.          
			IObjectIdentifier identifier = transformation.generateIdentifier( accessId );            
			IAccessCatalogItem item = (IAccessCatalogItem) accessSearch.lookup( identifier );          
			EntityBean bean = null;
			// A lookup that finds nothing answers 204 No Content rather than 404.
			if ( null == item ) {
				response = Response.status( Response.Status.NO_CONTENT ).build();
			} else {
				// If the lookup was successful, create an access bean using the lookup result.
				AccessBeanFactory accessFactory = new AccessBeanFactory( serverUri, 
						attributesParameter, embeddedParameter,
						httpRequest.getLocale() );           
				bean = accessFactory.create(item);
				// The bean factory gets no requestee DN here, unlike the access search, so no
				// role-based filtering input is supplied.
				response = Response.ok().entity(bean).build();
			}
		} catch (RestException re) {
			// Errors that are already RestExceptions keep their own status; all others are logged
			// and rendered as an application error.
			re.logException(LOGGER, CLASSNAME,"lookupAccess()");
			response = re.getResponse(httpRequest.getLocale());
		} catch (Exception e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "lookupAccess()", e);     
			response = re.getResponse(httpRequest.getLocale());
		}

		return response;
	}

	/**
	 * Get the owners of the specified access.
	 * 
	 * <p>This method supports the following HTTP request header fields:</p>
	 * <ul>
	 * <li>Cache-Control</li>
	 * <li>Range</li>
	 * </ul>
	 * 
	 * @param httpRequest The request to process.
	 * @param cacheControl The cache control header value.
	 * @param accessId The server-defined identifier for the access.
	 * @param attributes The additional user attributes to return.
	 * @param limit The maximum number of owners to return.
	 * 
	 * @return The response.
	 */
	@GET
	@Path("{accessId}/owners")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Access Owners Search", notes = "Returns users who are owners of the specified access.")

	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "The request is successfully processed.", examples=
					@Example(@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "[\n" + 
							"   {\n" + 
							"      \"_links\": {\n" + 
							"         \"self\": {\n" + 
							"            \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD02MTk0OTcyODYzNTI3NjE4MDY3LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\n"
							+ "            \"title\": \"Pat Jordan\"\n" + 
							"         },\n" + 
							"         \"formTemplate\": {\n" + 
							"            \"href\": \"/itim/rest/forms?requestee=/itim/rest/people/ZXJnbG9iYWxpZD02MTk0OTcyODYzNTI3NjE4MDY3LU9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ%26filterId=formSearch\"\n"
							+ "         }\n" + 
							"      }\n" + 
							"   },\n" + 
							"   {\n" + 
							"      \"_links\": {\n" + 
							"         \"self\": {\n" + 
							"            \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD02MTk0OTcyNjE5MTQ0OTg5NDk0LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\n"
							+ "            \"title\": \"Robin Lee\"\n" + 
							"         },\n" + 
							"         \"formTemplate\": {\n" + 
							"            \"href\": \"/itim/rest/forms?requestee=/itim/rest/people/ZXJnbG9iYWxpZD02MTk0OTcyNjE5MTQ0OTg5NDk0LG91PTAcGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ%26filterId=formSearch\"\n"
							+ "         }\n" + 
							"      }\n" + 
							"   }\n" + 
							"]")))
	})
	public Response getAccessOwners(@Context HttpServletRequest httpRequest ,
			@ApiParam(value = "Specifies caching options. By default, search results are cached for each client so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The 'no-cache' option performs the search without referencing any cache. The 'delete-cache' option deletes the cache. In this case, empty search results are returned. Example - Cache-Control = no-cache") @HeaderParam("Cache-Control") String cacheControl,
			@Context UriInfo uriInfo, 
			@ApiParam(value = "Specifies the range of items to return. Note: The range uses a zero-based index. Example - items=0-99") @HeaderParam("Range") String range,
			@ApiParam(value = "Unique identifier for an access.") @PathParam("accessId") String accessId,
			@ApiParam(value = "Specifies the comma-separated attributes to return for each user. Example - ?attributes=cn,sn") @QueryParam("attributes") String attributes,
			@ApiParam(hidden= true) @QueryParam("limit") String limit,
			@ApiParam(value = "Specifies the attribute and its order (\"+\" for ascending, \"-\" for descending) for sorting the returned users. Example - ?sort=+cn") @QueryParam("sort") String sort,
			@ApiParam(value = "Specifies the comma separated attributes to return for a user reference attribute (eg. manager). The specified attributes are returned in the \"_embedded\" section. Example - ?embedded=manager.name,manager.telephoneNumber.") @QueryParam("embedded") String embedded) {

		Response response = null;

		try {
			// The filter, range, sort and cache parameters are passed on unchanged; this endpoint
			// applies neither the configured limit default nor the '+' sort restore used by the
			// other searches.
			String filterString = SearchConfig.getInstance().provideFilter(httpRequest, uriInfo, accessSearch);

			CacheControlRequestParameter cacheControlParameter = new CacheControlRequestParameter(cacheControl);
			RangeParameter rangeParameter = new RangeParameter(range);
			AttributesParameter attributesParameter = new AttributesParameter(attributes, true);
			SearchFilterParameter filterParameter = new SearchFilterParameter(filterString);
			SearchLimitParameter limitParameter = new SearchLimitParameter(limit);
			SortParameter sortParameter = new SortParameter(sort);
			EmbeddedParameter embeddedParameter = new EmbeddedParameter(embedded);		
			URI serverUri = uriFactory.getServletBaseUri(httpRequest);

			// The access id from the path selects whose owners are searched; the filter only
			// narrows the people returned.
			IObjectIdentifier identifier = transformation.generateIdentifier(accessId);
			// Owners are rendered as person beans with the requested attributes and embedded
			// references; the fourth argument is passed as null.
			PersonBeanFactory beanFactory = new PersonBeanFactory(serverUri, attributesParameter, embeddedParameter, null);

			AccessCatalogSearchAdapter adapter = new AccessCatalogSearchAdapter(accessSearch, beanFactory);
			// A raw AccessCatalogSearchAdapter runs the owner search with the access identifier
			// and the usual paging, filter and sort parameters.
			response = adapter.performSearchForAccessOwners(httpRequest, identifier, cacheControlParameter, rangeParameter,
					limitParameter, filterParameter, sortParameter, attributesParameter);
		} catch (RestException re) {
			re.logException(LOGGER, CLASSNAME, "getAccessOwners()");
			response = re.getResponse(httpRequest.getLocale());
		} catch (Exception e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "getAccessOwners()", e);
			response = re.getResponse(httpRequest.getLocale());
		}

		return response;
	}

	/**
	 * Get the access(es) assigned for the specified requestee.
	 * 
	 * <p>This method supports the following HTTP request header fields:</p>
	 * 
	 * <ul>
	 * <li>Cache-Control		 </li>    
	 * <li>Range				 </li>
	 * <li>Permissions (Optional)</li>
	 * </ul>
	 * 
	 * @param httpRequest The request to process.
	 * @param cacheControl The cache control header value.
	 * @param range The range header value.
	 * @param attributes The additional account attributes to return.
	 * @param embedded
	 * @param permissionsString The permissions string
	 * 
	 * @return The response.
	 */
	@GET
	@Path("assignments")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Access Assignment Search", tags = "Search", notes = "Returns all Access Assignments for the specified requestee. \nIf Header parameter Access-Categories-List is specified , the complete list of access categories associated with the user assignments are returned.")

	@ApiResponses(value = {
			@ApiResponse(code = 200,message = "OK. The request was successful", examples = 
					@Example(@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "[\n"+
							"   {\n"+
							"      \"_embedded\": {\n"+
							"         \"account\": {\n"+
							"            \"_links\": {\n"+
							"               \"self\": {\n"+
							"                  \"href\": \"/itim/rest/accounts/ZXJnbG9iYWxpZD00NjkzMTIzMjc1NjA3ODQ3MjU2LG91PTAsb3U9YWNjb3VudHMsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\",\n"+
							"                  \"title\": \"pjordan7\"\n"+
							"               }\n"+
							"            },\n"+
							"            \"_attributes\": {\n"+
							"               \"eraccountstatus\": \"0\",\n"+
							"               \"eruid\": \"pjordan7\",\n"+
							"               \"eraccountcompliance\": \"1\"\n"+
							"            }\n"+
							"         }\n"+
							"      },\n"+
							"      \"_links\": {\n"+
							"         \"access\": {\n"+
							"            \"href\": \"/itim/rest/access/4693112079467885909\"\n"+
							"         },\n"+
							"         \"icon\": {\n"+
							"            \"href\": \"custom/ui/images/access/iconApplicationAccess.gif\"\n"+
							"         },\n"+
							"         \"self\": {\n"+
							"            \"href\": \"/itim/rest/access/assignments/ZXJnbG9iYWxpZD00NjkzMTE5OTIxNTI5MzY2OTY5LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbTo0NjkzMTEyMDc5NDY3ODg1OTA5OmVyZ2xvYmFsaWQ9NDY5MzEyMzI3NTYwNzg0NzI1NixvdT0wLG91PWFjY291bnRzLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\n"+
							"            \"title\": \"ausintranet(pjordan7)\"\n"+
							"         },\n"+
							"         \"requestee\": {\n"+
							"            \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD00NjkzMTE5OTIxNTI5MzY2OTY5LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\n"+
							"         }\n"+
							"      },\n"+
							"      \"_attributes\": {\n"+
							"         \"badges\": [],\n"+
							"         \"status\": \"FULFILLED\",\n"+
							"         \"additionalInformation\": null,\n"+
							"         \"tags\": [],\n"+
							"         \"description\": \"Austin intranet\",\n"+
							"         \"entityType\": 2,\n"+
							"         \"accessName\": \"ausintranet\"\n"+
							"      }\n"+
							"   },\n"+
							"   {\n"+
							"      \"_links\": {\n"+
							"         \"access\": {\n"+
							"            \"href\": \"/itim/rest/access/4693112079467885909\"\n"+
							"         },\n"+
							"         \"icon\": {\n"+
							"            \"href\": \"custom/ui/images/access/iconApplicationAccess.gif\"\n"+
							"         },\n"+
							"         \"self\": {\n"+
							"            \"href\": \"/itim/rest/access/assignments/ZXJnbG9iYWxpZD00NjkzMTE5OTIxNTI5MzY2OTY5LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbTo0NjkzMTEyMDc5NDY3ODg1OTA5OmVyZ2xvYmFsaWQ9NDY5MzEyMzI3NTYwNzg0NzI1NixvdT0wLG91PWFjY291bnRzLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\n"+
							"            \"title\": \"Manager\"\n"+
							"         },\n"+
							"         \"requestee\": {\n"+
							"            \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD00NjkzMTE5OTIxNTI5MzY2OTY5LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\n"+
							"         }\n"+
							"      },\n"+
							"      \"_attributes\": {\n"+
							"         \"badges\": [],\n"+
							"         \"status\": \"FULFILLED\",\n"+
							"         \"additionalInformation\": null,\n"+
							"         \"tags\": [],\n"+
							"         \"description\": \"Allows end user a manager role.\",\n"+
							"         \"entityType\": 3,\n"+
							"         \"accessCategory\": \"Application\",\n"+
							"         \"isEditRoleAssignmnetAttributeAllowedForPerson\": true,\n"+
							"         \"isViewRoleAssignmnetAttributeAllowedForPerson\": true,\n"+
							"         \"roleAssignmentAttributes\": [\n"+
							"            {\n"+
							"               \"_attributes\": {\n"+
							"                  \"definedRole\": \"/itim/rest/roles/ZXJnbG9iYWxpZD0zMzgzOTU3MzgxOTk2NTA0MTE0LG91PXJvbGVzLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWlzaW0\",\n"+
							"                  \"assignmentAttributeKey\": \"StartDate\",\n"+
							"                  \"assignmentAttributeLabel\": \"StartDate\",\n"+
							"                  \"assignmentAttributeValue\": {\n"+
							"                     \"name\": \"startdate\",\n"+
							"                     \"values\": [\n"+
							"                        \"12/21/2020\"\n"+
							"                     ]\n"+
							"                  },\n"+
							"                  \"definedRoleName\": \"Manager\"\n"+
							"               }\n"+
							"            },\n"+
							"            {\n"+
							"               \"_attributes\": {\n"+
							"                  \"definedRole\": \"/itim/rest/roles/ZXJnbG9iYWxpZD0zMzgzOTU3MzgxOTk2NTA0MTE0LG91PXJvbGVzLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWlzaW0\",\n"+
							"                  \"assignmentAttributeKey\": \"EndDate\",\n"+
							"                  \"assignmentAttributeLabel\": \"EndDate\",\n"+
							"                  \"assignmentAttributeValue\": {\n"+
							"                     \"name\": \"enddate\",\n"+
							"                     \"values\": [\n"+
							"                        \"10/21/2020\"\n"+
							"                     ]\n"+
							"                  },\n"+
							"                  \"definedRoleName\": \"Manager\"\n"+
							"               }\n"+
							"            }\n"+
							"         ],\n"+
							"         \"accessName\": \"Manager\"\n"+
							"      }\n"+
							"   }\n"+
							"]"))) })

	@ApiImplicitParams({
	@ApiImplicitParam(name = "Permission-List", value = "Specifies whether the API returns the list of actions that can be performed on the returned assignments. By default the permissions list is not returned. Example - Permission-List=get-permissions ", dataType = "string", paramType = "header")})

	public Response getAccessAssignments(@Context HttpServletRequest httpRequest ,
			@ApiParam(value = "Specifies caching options. By default, search results are cached for each client so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The 'no-cache' option specifies performs the search without referencing any cache. The 'delete-cache' option deletes the cache. In this case, empty search results are returned. Example - Cache-Control = no-cache ") @HeaderParam("Cache-Control") String cacheControl,
			@Context UriInfo uriInfo, 
			@ApiParam(value = "Specifies the range of items to return. Note: The range uses a zero-based index. Example - items=0-99") @HeaderParam("Range") String range,
			@ApiParam(hidden=true) @QueryParam("permissions") String permissionsString,
			@ApiParam(value = "Specifies the comma-separated attributes to return for each access item. Specifying * returns all attributes. Example - ?attributes=accessName,accessCategory,isCommon,entityProfile,tags,description,entityType,badges,additionalInformation,roleAssignmentAttributeValues") @QueryParam("attributes") String attributes,
			@ApiParam(hidden=true) @QueryParam("embedded") String embedded,
			@ApiParam(value = "Specifies the maximum number of items that the search returns. Example - ?limit=1000") @QueryParam("limit") String limit,
			@ApiParam(value = "Specifies the attribute and its order (\"+\" for ascending, \"-\" for descending) for sorting the returned list of accesses. ?sort=%2BaccessName, ?sort=%2BaccessCategory, Example - ?sort=%2Ddescription(%2B and %2D is UTF-8 encoding for + and - sign respectively)") @QueryParam("sort") String sort
			) {

		// filterString is declared outside the try so the SearchFailureException handler can test
		// it. It is still null there when provideFilter returned null or threw before the
		// assignment.
		Response response = null;
		String filterString = null;

		try {			
			filterString = SearchConfig.getInstance().provideFilter(httpRequest, uriInfo, accessSearch);
			CacheControlRequestParameter cacheControlParameter =
					new CacheControlRequestParameter( cacheControl );
			RangeParameter rangeParameter =
					new RangeParameter( range );
			PermissionsParameter permissionsParameter = 
					new PermissionsParameter( permissionsString );
			AttributesParameter attributesParameter = 
					new AttributesParameter( attributes, true );                         
			EmbeddedParameter embeddedParameter =
					new EmbeddedParameter( embedded );
			

			// Any filter given must mention "requestee" somewhere; this is a substring test, so
			// the word anywhere in the text passes it. A null filter is allowed through.
			if ((filterString != null) && (!filterString.contains("requestee"))) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.MISSING_REQUESTEE_INFO",
						"requestee");
			}
			
			SearchFilterParameter filterParameter; 
			//badges filter keywords should be translated to support search in all languages
			if (filterString != null && filterString.contains("badges")) {
				// An IllegalStateException here comes from a regex group read when the filter
				// contains "badges" but no "badges=" part; it is answered at once with 400
				// invalid-filter.
				Set<String> badgeKeys;
				try {
					badgeKeys = parseFilterForBadgesKeys(filterString, httpRequest.getLocale());
				} catch (IllegalStateException e) {
					RestException re = new RestException(Response.Status.BAD_REQUEST,
							"com.ibm.isim.rest.search.INVALID_FILTER_PARAM", filterString);
					re.logException(LOGGER, CLASSNAME, "getAccessAssignments");
					response = re.getResponse(httpRequest.getLocale());
					return response;
				}
				// updateFilter sits outside the inner try; an IllegalStateException it raises
				// reaches the generic Exception handler instead of the 400 path.
				String updatedFilter = updateFilter(filterString, badgeKeys);
				filterParameter = new SearchFilterParameter(updatedFilter);
			} else {
				filterParameter = new SearchFilterParameter(filterString);
			}
			                    
			// Check the search limit parameter. If no limit is specified,
			// use the configured maximum limit.
			if( null == limit ) {
				// Example: with no limit query value the configured REST search limit is used,
				// with 100 as the fallback handed to the configuration lookup.
				limit = Long.toString(getMaximumLimit());
			}
			SearchLimitParameter limitParameter = 
					new SearchLimitParameter( limit );

			// A '+' sort prefix arrives decoded as a space; restore it.
			if (sort != null && sort.startsWith(" ")) {
				sort = "+" + sort.trim();
			}
						
			SortParameter sortParameter = 
					new SortParameter( sort );

			// Get the URI of the server
			URI serverUri = uriFactory.getServletBaseUri(httpRequest);
			String requesteeDN = null;
			String filter;

			// Get the Requestee DN from the search filter, used for access filtering by role
			if( filterParameter != null && filterParameter.isSpecified() &&
					filterParameter.getFilter() != null ) {

				// The filter is parsed and preprocessed only to find the requestee DN, which the
				// bean factory needs; the adapter still gets the unparsed filter parameter.
				filter = filterParameter.getFilter();
				ISearchFilterExpression expr = ldapParser.parse( filter );
				LdapFilterPreprocessingVisitor visitor = new LdapFilterPreprocessingVisitor();
				expr = (ISearchFilterExpression)visitor.visit( expr );

				requesteeDN = requestService.getRequesteeDN( expr );
			}

			// Despite its name the factory builds assignment beans, and the permissions parameter
			// lets it add allowed actions to each bean when the request asks for them.
			AccessAssignmentsBeanFactory accountFactory = 
					new AccessAssignmentsBeanFactory( serverUri, attributesParameter, embeddedParameter, permissionsParameter, 
							httpRequest.getLocale(), requesteeDN );

			// Perform the search.
			AccessCatalogSearchAdapter<IAccessAssignment> adapter = new AccessCatalogSearchAdapter<IAccessAssignment>( accessSearch, accountFactory );        
			// The null first argument matches the other adapter calls; permissions are passed to
			// the search as well as to the factory.
			response = adapter.getAccessAssignments(
					null, httpRequest, cacheControlParameter, rangeParameter, limitParameter, filterParameter, sortParameter, attributesParameter, permissionsParameter );    
		} catch (RestException re) {
			re.logException(LOGGER, CLASSNAME, "getAccessAssignments");               
			response = re.getResponse(httpRequest.getLocale());
		} catch (SearchFailureException cex) {

			RestException re  = null;
			// As in the analysis endpoint, a filter query that provideFilter did not turn into a
			// filter is reported as 404 SEARCH_FAILURE carrying the invalid-filter text; all other
			// search failures become 404 GENERAL_SEARCH_FAILURE.
			String filterQuery = SearchConfig.getInstance().getFilter( httpRequest, uriInfo );
			if ((filterString == null) && (filterQuery != null) )
			{
				String filterException = new RestException ( Response.Status.BAD_REQUEST,
						"com.ibm.isim.rest.search.INVALID_FILTER_PARAM", filterQuery ).getMessageDetails().getText();
				re = new RestException( Response.Status.NOT_FOUND, "com.ibm.isim.rest.server.SEARCH_FAILURE", filterException );
				re.logException(LOGGER, CLASSNAME, "getAccessAssignments");
			}
			else
			{	
				re = new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");

				RestException.logAppException(LOGGER,
						CLASSNAME, "getAccessAssignments", cex);
			}	

			response = re.getResponse(httpRequest.getLocale());
		} catch (Exception e) {   	 
			// Anything else, including runtime errors from the badge rewrite, is logged and
			// rendered as an application error.
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "getAccessAssignments", e);     
			response = re.getResponse(httpRequest.getLocale());
		}

		return response;
	}

	/**
	 * Validate the access request at a basic level.
	 * @param httpRequest
	 * @param requestBean
	 * @return
	 */
	@ValidateErrorCheckOnly
	@Path("assignments")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces("application/vnd.ibm.isim-v1+json")
	public Response validateAccessError( @Context HttpServletRequest httpRequest,
			AccessAssignmentsRequestBean requestBean) {

		// Both validate endpoints share validateRequest; only the request type string differs,
		// VALIDATE here and VALIDATE_FULL below, and the access service decides how deep each
		// check goes.
		return validateRequest( httpRequest, requestBean, RequestType.VALIDATE.toString() );
	}


	/**
	 * Carries the Swagger description of the batch operations on assignments; at runtime it calls
	 * validateRequest with VALIDATE_FULL, so validation results are always returned with status
	 * 200.
	 */
	@ValidateFull
	@Path("assignments")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Access Assignment Batch Requests", tags = "Access Administration Batch Submit", 
	notes = "\r\n[Access Assignment Batch Addition](/itim/swaggerdoc/Access_Assignment_Batch_Addition.html) - Add access assignments in a batch. \n"
		+ "\r\n[Access Assignment Batch Deletion](/itim/swaggerdoc/Access_Assignment_Batch_Deletion.html) - Delete access assignments in a batch. \n"
		+ "\r\n[Access Assignment Batch Modify](/itim/swaggerdoc/Access_Assignment_Batch_Modify.html) - Modify access assignments in a batch. \n"
		+ "\r\n[Access Assignment Batch Validation](/itim/swaggerdoc/Access_Assignment_Batch_Validation.html) - Validate access assignments in a batch. \n"
		+ "\r\n[Access Assignment Batch Check Compliance](/itim/swaggerdoc/Access_Assignment_Batch_Check_Compliance.html) - Check the compliance of access assignments in a batch. \r\n"
		+ "\r\nClick link to see more details for each request\n",
		httpMethod="POST")

	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "OK. The request was successful"),
			@ApiResponse(code = 202, message = "OK. The request was successful")
	})

	@ApiImplicitParams ({
	@ApiImplicitParam(name="X-HTTP-Method-Override", value = "Use 'check-compliance' to check a batch of access assignments for compliance. Example - X-HTTP-Method-Override=check-compliance \n"
		+"Use 'validate-full' to validate access assignments in a batch. Example - X-HTTP-Method-Override=validate-full \n"
		+"Use 'submit-in-batch' to submit access assignments for addition, deletion and modification in a batch. Example - X-HTTP-Method-Override=submit-in-batch",dataType = "string", paramType = "header"),
	@ApiImplicitParam(name="CSRFToken", value="To prevent cross-site request forgery (CSRF) attacks, a user must pasns the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", required=true, dataType="string", paramType="header"),
	@ApiImplicitParam(dataType="com.ibm.isim.rest.beans.AccessAssignCheckComplianceRequestBeanSwagger", paramType="body")
	})

	public Response validateAccessFull( @Context HttpServletRequest httpRequest,
			@ApiParam(hidden=true)
	AccessAssignmentsRequestBean requestBean) {

		return validateRequest( httpRequest, requestBean, RequestType.VALIDATE_FULL.toString() );
	}

	/**
	 * Routes to processRequest through submitRequest with BATCH_SUBMIT; for this type only,
	 * createReponse answers 400 when the result has no request id and is not SUBMITTED.
	 */
	@SubmitInBatch
	@Path("assignments")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces("application/vnd.ibm.isim-v1+json")
	public Response submitRequestInBatch( @Context HttpServletRequest httpRequest,
			AccessAssignmentsRequestBean requestBean ) {

		return submitRequest( httpRequest, requestBean, RequestType.BATCH_SUBMIT.toString() );
	}

	/**
	 * This method checks the compliance of given access assignments rest contract.
	 * @param httpRequest
	 * @param requestBean An incoming batch request with a list of assignments to be checked for compliance
	 * @return The compliance result response
	 */

	@CheckCompliance
	@Path("assignments")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Access Assignment Batch Check Compliance", notes = "Check the compliance of access assignments in a batch.", httpMethod="POST")

	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "OK. The request was successful", examples=@Example ({
				@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\n"+
						"   \"_links\": {\n"+
						"      \"service\": {\n"+
						"         \"href\": \"/itim/rest/services/ZXJnbG9iYWxpZD03NjQxMTc2MjkxOTU5MDI1OTU0LG91PXNlcnZpY2VzLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\n"+
						"      },\n"+
						"      \"requestee\": {\n"+
						"         \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD03NjQxMTgwNTA0MzA0Njg5MTAzLG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\n"+
						"      }\n"+
						"   },\n"+
						"   \"_attributes\": {\n"+
						"      \"erposixgecos\": {\n"+
						"         \"valuesSuggested\": [\n"+
						"            \"value\"\n"+
						"         ],\n"+
						"         \"mustCorrect\": false,\n"+
						"         \"isCompliant\": false,\n"+
						"         \"valuesNotCompliant\": [\n"+
						"            \"aValue\"\n"+
						"         ]\n"+
						"      }\n"+
						"   }\n"+
						"}" )
		}))
	})

	@ApiImplicitParams ({
	@ApiImplicitParam(name="X-HTTP-Method-Override", value = "Use 'check-compliance' to check a batch of access assignments for compliance. Example - X-HTTP-Method-Override=check-compliance",required=true, dataType = "string", paramType = "header"),
	@ApiImplicitParam(name="CSRFToken", value="To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", required=true, dataType="string", paramType="header")
	})

	public Response checkCompliance( @Context HttpServletRequest httpRequest,
			AccessAssignmentsRequestBean requestBean ) {

		// Delegates to the private overload; the request type string is passed but that overload
		// does not read it.
		return checkCompliance( httpRequest, requestBean, RequestType.CHECK_COMPLIANCE.toString() );
	}

	/**
	 * Delete the specified access assignment.
	 * 
	 * @param httpRequest The request to process.
	 * @param assignmentId The internal system identifier of the assignment to delete.
	 * 
	 * @return The response.
	 */
	@DELETE
	@Path("assignments/{assignmentId}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Access Assignment Delete", notes = "Deletes the specified access assignment.")

	@ApiResponses(value = {
			@ApiResponse(code = 202,message = "Accepted. The request was accepted for processing, but the processing is not complete.", examples = 
					@Example(@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\n"+
							"   \"_links\": {\n"+
							"      \"result\": {\n"+
							"         \"href\": \"/itim/rest/requests/7655357092010861510\"\n"+
							"      }\n"+
							"   },\n"+
							"   \"overallStatus\": \"SUBMITTED\",\n"+
							"   \"results\": [\n"+
							"      {\n"+
							"         \"status\": \"SUCCESS\",\n"+
							"         \"_links\": {\n"+
							"            \"requestee\": {\n"+
							"               \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD03MTE1MDUwODk3MzEzOTQ2MDM2LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\n"+
							"            },\n"+
							"            \"assingment\": {\n"+
							"               \"href\": \"/itim/rest/access/assignments/ZXJnbG9iYWxpZD03MTE1MDUwODk3MzEzOTQ2MDM2LG91PTAsb3U9cGVv\"\n"+
							"            }\n"+
							"         }\n"+
							"      },\n"+
							"      {\n"+
							"         \"status\": \"SUCCESS\",\n"+
							"         \"_links\": {\n"+
							"            \"accesses\": [],\n"+
							"            \"requestee\": {\n"+
							"               \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD03MTE1MDUwODk3MzEzOTQ2MDM2LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\n"+
							"            }\n"+
							"         }\n"+
							"      }\n"+
							"   ],\n"+
							"   \"requestID\": \"7655357092010861510\"\n"+
							"}") )),
				@ApiResponse(code = 400, message = "Bad Request.", examples = 
						@Example(@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\n"+
								"   \"overallStatus\": \"ERROR\",\n"+
								"   \"results\": [\n"+
								"      {\n"+
								"         \"status\": \"ERROR\",\n"+
								"         \"_links\": {\n"+
								"            \"requestee\": {\n"+
								"               \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD03MTE1MDUwODk3MzEzOTQ2MDM2LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\n"+
								"            },\n"+
								"            \"assingment\": {\n"+
								"               \"href\": \"/itim/rest/access/assignments/ZXJnbG9iYWxpZD03MTE1MDUwODk3MzEzOTQ2MDM2LG91PTAs\"\n"+
								"            }\n"+
								"         },\n"+
								"         \"messages\": [\n"+
								"            {\n"+
								"               \"text\": \"com.ibm.itim.accesscatalog.validation.INVALID_REVOKE_ACCOUNT_ID\",\n"+
								"               \"key\": \"com.ibm.itim.accesscatalog.validation.INVALID_REVOKE_ACCOUNT_ID\"\n"+
								"            }\n"+
								"         ]\n"+
								"      }\n"+
								"   ]\n"+
								"}") ))
	})
	@ApiImplicitParams({
		@ApiImplicitParam(name="CSRFToken", value="To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", required=true, dataType="string", paramType="header")
	})
	public Response deleteAccessAssignment(@Context HttpServletRequest httpRequest,
			@PathParam("assignmentId") String assignmentId, AccessAssignmentSingleRequestBean requestBean) {

		// The composite assignment id is decoded into parts and combined with the body into a
		// request whose action is "delete". processRequest gets a null request type, so a failed
		// delete without a request id is answered with 200, not 400.
		Response response = null;

		// Get the access assignment information from the request. 
		AccessAssignmentsRequest assignmentsRequest = requestBean.getAccessAssignmentsRequest(
				compositeIdTransformation.decodeIdentifier(assignmentId), "delete");          
		response = processRequest(httpRequest, assignmentsRequest, null);

		return response;
	}

	/**
	 * Get a map of the first requested person in the assignment to a list of its requested accesses.
	 * @param requests The list of person assignments requests
	 * @param baseUri The current server base URI
	 * @return The map of requestee => requested accesses
	 */
	private Map<URI, List<URI>> getRequestedAccessMap(List<AccessAssignmentsRequest.AssignmentsRequest> requests,
			URI baseUri) {

		// Maps the first requestee only: a DN D whose actions hold accesses 11 and 22 gives
		// {uri(D): [uri(11), uri(22)]}. Later requestees are ignored, duplicates are kept, and an
		// empty request list gives an empty map. The response factory uses the map to link results
		// back to requestee and accesses.
		Map<URI, List<URI>> requestedAccessMap = new HashMap<URI, List<URI>>();

		Iterator<AccessAssignmentsRequest.AssignmentsRequest> iterator = requests.iterator();        
		if( iterator.hasNext() ) {
			AccessAssignmentsRequest.AssignmentsRequest assignmentsRequest = iterator.next();            

			// Generate a uri for this requestee
			String requesteeDN = assignmentsRequest.getRequestee().getRequesteeDN();
			// The person URI is built from the server base URI, so the links in the response point
			// at this server's people resource.
			URI requesteeUri = uriFactory.getUriForPerson(baseUri, requesteeDN);    

			// Get a list of access uris being requested
			List<AccessAssignmentsRequest.ActionAssignments> actionAssignments = assignmentsRequest.getRequestee().getActionAssignments();
			List<URI> requestedAccessUris = new ArrayList<URI>();
			Iterator<AccessAssignmentsRequest.ActionAssignments> actionIterator  = actionAssignments.iterator();
			while (actionIterator.hasNext()) {
				AccessAssignmentsRequest.ActionAssignments action = actionIterator.next();
				List<AccessAssignmentsRequest.Assignment> accessAssignments = action.getAssignments();
				// Access ids from every action group of the requestee, add or delete alike, end up
				// in one flat list in request order.
				for( AccessAssignmentsRequest.Assignment assignment : accessAssignments ) {

					String accessId = assignment.getAccessId();
					URI accessUri = uriFactory.getUriForAccess(baseUri, accessId);
					requestedAccessUris.add(accessUri);
				}
			}

			requestedAccessMap.put(requesteeUri, requestedAccessUris);
		}

		return requestedAccessMap;
	}

	/**
	 * Check the compliance of the incoming access.
	 * 
	 * @param httpRequest The request to process.
	 * @param requestBean The request details bean.
	 * @param requestType The request type (must be check-compliance).
	 * @return The compliance result.
	 */
	private Response checkCompliance( HttpServletRequest httpRequest,
			AccessAssignmentsRequestBean requestBean, String requestType) {

		Response response = null;
		// All locales from the request's language headers are kept so the compliance result can be
		// labelled in the caller's preferred languages.
		LanguageHeaderParameter languageParam = new LanguageHeaderParameter(httpRequest.getLocales());            

		ExtendedHALBean bean = null;
		// The new-account bean must carry "service" and "requestee" links as HALLink values; these
		// reads run outside any try block, so a missing link is not turned into a response here.
		bean = requestBean.getNewAccount();

		URI serviceHref = ((HALLink) bean.get_links().get("service")).getHref();    
		// Both hrefs become DN identifiers, the form that getIAccountAttributes expects for the
		// requestee and the service.
		IObjectIdentifier serviceId = transformation.generateDNIdentifierFromHref(serviceHref.toASCIIString());

		// Get the person's identifier from the href
		URI personHref = ((HALLink) bean.get_links().get("requestee")).getHref();   	
		IObjectIdentifier requestee = transformation.generateDNIdentifierFromHref(personHref.toASCIIString());  

		// Get an IAccountAttributes object that wraps the rest bean object.          
		List<Form> forms = bean.get_forms();
		Map<String, Object> attributeMap = new HashMap<String, Object>();

		// Only the first form is read; if an attribute name repeats, its last value wins in the
		// map.
		if (forms != null && !forms.isEmpty()) {               
			if (forms.size() >= 1) {
				Form form = forms.iterator().next();
				List<FormInput> inputs = form.get_inputs();                
				if (inputs != null && !inputs.isEmpty()) {                    
					for (FormInput formInput : inputs) {
						attributeMap.put(formInput.getAttribute(), formInput.getValue());        
					}
				}
			}
		} 

		IAccountAttributes accountAttributes = 
				iObjectFactory.getIAccountAttributes(requestee, serviceId, attributeMap);    

		IAccountAttribute resultAttributes = null;                

		try {
			// Each stage below has its own try: a failure in the compliance check, in the base URI
			// or in bean building is logged and returned at once as an error response.
			resultAttributes = accessService.checkAccountAttributeCompliance(accountAttributes);                                         
		} catch (Exception ex) {        
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "checkCompliance()", ex);                        
			response = re.getResponse(httpRequest.getLocale());
			return response;
		}        

		URI serverURI;                           
		try {
			serverURI = uriFactory.getServletBaseUri(httpRequest);
		} catch (URISyntaxException ex) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "checkCompliance()", ex);                        
			response = re.getResponse(httpRequest.getLocale());
			return response;
		}

		// The result bean is built for all requested locales, while error responses use only the
		// primary request locale.
		AccountAttributeBeanFactory accountAttributeBeanFactory = new AccountAttributeBeanFactory(serverURI, languageParam.getLocales());                                
		ExtendedHALBean extendedBean = null;
		try {
			extendedBean = accountAttributeBeanFactory.create(resultAttributes);                
			response = Response.status(Response.Status.OK).entity(extendedBean).build();
		} catch (Exception ex) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "checkCompliance()", ex);                        
			response = re.getResponse(httpRequest.getLocale());
		}  	

		return response;
	}

	/**
	 * Submit the specified access request.
	 * 
	 * @param httpRequest The request to process.
	 * @param requestBean The request details bean.
	 * @param requestType The request type.
	 * @return The results of the submitted request.
	 */

	private Response submitRequest( HttpServletRequest httpRequest, 
			AccessAssignmentsRequestBean requestBean,
			String requestType ) {

		// The request bean supplies the assignment request; the request type decides whether
		// createReponse may answer 400.
		return processRequest( httpRequest, requestBean.getAccessAssignmentsRequest(), 
				requestType );
	}


	/**
	 * Validate the specified access request.
	 * 
	 * @param httpRequest The request to process.
	 * @param requestBean The request details bean.
	 * @param requestType The request type (validate or validate-full).
	 * @return The results of the validated request.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Response validateRequest(HttpServletRequest httpRequest, 
			AccessAssignmentsRequestBean requestBean,
			String requestType)  {

		Response result = null;
		LanguageHeaderParameter languageParam = new LanguageHeaderParameter(httpRequest.getLocales());
		// The bean must map at least one person; only the first key is read, so other requestees
		// in the map are not validated.
		Map<URI, List<URI>> accessUriMap = requestBean.getMappedRequestedAccesses();                      

		// Get a list of the access identifiers
		URI personUri = accessUriMap.keySet().iterator().next();
		List<URI> accessUris = accessUriMap.get(personUri);
		List<IObjectIdentifier> accessIds = new ArrayList<IObjectIdentifier>();
		for (URI accessUri: accessUris) {            
			// Access hrefs become long identifiers and the person href a DN identifier, which is
			// the shape of the "_links" entry that getIAccessPostRequest reads.
			accessIds.add(transformation.generateLongIdentifierFromHref(accessUri.toASCIIString()));
		}
		IObjectIdentifier personId = transformation.generateDNIdentifierFromHref(personUri.toASCIIString());
		Map<IObjectIdentifier, List<IObjectIdentifier>> links = new HashMap<IObjectIdentifier, List<IObjectIdentifier>>();
		links.put(personId, accessIds);

		// Each form becomes a list with one single-entry map per input. A null value becomes "",
		// and a serviceHref value is replaced by its DN identifier string; for example
		// {"serviceHref": "/rest/services/X"} becomes {"serviceHref": <DN of X>}.
		List<Form> forms = requestBean.getInputData();
		List<List> dataElements = null;
		if (forms != null) {
			dataElements = new ArrayList<List>();
			Iterator<Form> itf = forms.iterator();                
			Form form = null;
			while (itf.hasNext()) {
				form = itf.next();
				List<FormInput> inputs = form.get_inputs();
				List<Map> inputList = new ArrayList<Map>();
				Iterator<FormInput> iti = inputs.iterator();
				FormInput formInput = null;
				while(iti.hasNext()) {
					formInput = iti.next();
					Map<String, String> hm = new HashMap<String, String>();   
					String key = formInput.getAttribute();
					String value = null;
					if (formInput.getValue() == null) {
						value = "";
					} else {
						value = formInput.getValue().toString();
					}
					if (key.equalsIgnoreCase("serviceHref")) {
						value = transformation.generateDNIdentifierFromHref(value).toString();
					} 
					if (value != null) {
						hm.put(key, value);
					}
					inputList.add(hm);	                    
				}
				dataElements.add(inputList);                
			}
		}

		// The map mimics the HAL body: "_links" maps person to accesses, "_forms" holds the
		// flattened inputs, and "_attributes" holds the request attributes; the last two are added
		// only when present.
		Map<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("_links", links);
		if (dataElements != null) {
			requestMap.put("_forms", dataElements);
		}            

		Map<String, Object> attributes = requestBean.getAttributes();   


		if (attributes != null) {
			// A "service" attribute given as a HALLink is replaced in the bean's own attribute map
			// by the DN identifier string, so the service layer never sees a link object.
			Object val = attributes.get("service");
			if(val !=null ) {
				if(val instanceof HALLink ) {
					HALLink halLink = (HALLink)(val);
					URI uri =halLink.getHref();
					String issimServiceId = transformation.generateDNIdentifierFromHref(uri.toASCIIString()).toString();
					attributes.put("service",issimServiceId);
				}
			}
			requestMap.put("_attributes", attributes);
		}        

		// Builds the service-level request from the map with the caller's locales; this call runs
		// before the try and is not mapped to an error response here.
		IAccessPostRequest accessPostRequest = accessService.getIAccessPostRequest(requestMap, requestType, languageParam.getLocales());

		try {
			IAccessPostResult postResult = accessService.validateAccessRequest(accessPostRequest);
			URI serverUri = uriFactory.getServletBaseUri(httpRequest);

			// Passes false where createReponse passes true for the same argument, and uses the
			// same person-to-accesses map so results link back to the request.
			AccessAssignmentsResponseBeanFactory responseFactory = 
					new AccessAssignmentsResponseBeanFactory( serverUri, accessUriMap, false, 
							languageParam.getLocales() );    

			AccessAssignmentsResponseBean responseBean = responseFactory.create(postResult);                             

			// Validation always answers 200 with the result bean; a failing validation is reported
			// inside the body, not through the status code.
			result = Response.ok().entity(responseBean).build();
		} catch(Exception e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "validateRequest()", e);
			result = re.getResponse(httpRequest.getLocale());
		}

		return result;
	}

	/**
	 * Replace badges={Search Keyword} portion of the filter to contain all the translation keys
	 * @param filter  LDAP filter string which contains badges={Search Keyword} portion to be replaced
	 * @return Valid LDAP Filter
	 */
	private String updateFilter(String filter, Set<String> keys){

		// An empty key set leaves the filter unchanged, so a search term with no translation is
		// searched as typed.
		if(keys.isEmpty()){
			return filter;
		}

		// The part after "badges=" up to the end is saved so the text after the search term can be
		// kept.
		Pattern pattern = Pattern.compile("(?<=badges=).*");
		Matcher matcher = pattern.matcher(filter);
		matcher.find();
		String group = matcher.group();
		// The greedy prefix ends just before the last "(badges=", while the search term comes from
		// the first "badges=", so the rewrite expects a single badges term. A filter that lacks
		// "(badges=" makes group() throw IllegalStateException.
		pattern = Pattern.compile(".*(?=\\(badges=)");
		matcher = pattern.matcher(filter);
		matcher.find();
		String preBadgeFilter = matcher.group();

		StringBuilder keyString = new StringBuilder();

		// Each key is written as "$key;", and the original term is appended last, so both
		// translated keys and the typed text are searched.
		for(String key: keys){
			keyString.append("$").append(key).append(';');
		}

		String originalBadgeFilter = getDefaultBadgeSearchFilter(filter);
		keyString.append(originalBadgeFilter);

		String postGroup = group.substring(getDefaultBadgeSearchFilter(filter).length());
		// Example: "(&(r=R)(badges=Critical)(x=y))" with keys {k1,k2} gives
		// "(&(r=R)(badges=$k1;$k2;Critical)(x=y))"; the key order follows the set's iteration
		// order.
		group = preBadgeFilter + "(badges="+ keyString+ postGroup;

		return group;
	}

	/**
	 * Parse LDAP Filter string to get keys associated with the badge Search Keyword
	 * used by the filter
	 * @param filter LDAP Filter string
	 * @return Set of Strings which are keys to search keyword used by badges section of LDAP Filter String
	 */
	private Set<String> parseFilterForBadgesKeys(String filter, Locale locale){

		String defaultBadgeSearchString = null;
		defaultBadgeSearchString = getDefaultBadgeSearchFilter(filter);
		int len = defaultBadgeSearchString.length();
		// The first and last characters are removed without checking them whenever the term is
		// longer than two characters; "*Crit*" gives "Crit", but "Critical" also loses its ends
		// and gives "ritica".
		if(len >2){
			defaultBadgeSearchString = defaultBadgeSearchString.substring(1, len-1);
		}

		// The shortened term is matched against the badge labels of the given locale, and the set
		// of matching translation keys is returned.
		return BadgeFilterHelper.search(defaultBadgeSearchString, locale);
	}

	/**
	 * Gets the badge= part and extracts out the Search Term String in the LDAP filter format( $badge1;$badge2) 
	 * @param filter LDAP Filter String
	 * @return LDAP Filter String with only Search Term portion included
	 */
	private String getDefaultBadgeSearchFilter(String filter){

		// Returns the text after the first "badges=" up to the first ')';
		// "(&(badges=Critical)(x=y))" gives "Critical". A filter with no "badges=" throws
		// IllegalStateException from group().
		Pattern pattern = Pattern.compile("(?<=badges=).*");
		Matcher matcher = pattern.matcher(filter);
		matcher.find();
		String defaultFilter = matcher.group();
		defaultFilter = defaultFilter.split("\\)")[0];

		return defaultFilter;
	}

	/**
	 * Obtain the search limit from the system configuration.
	 * @return The search limit from the configuration
	 */	        
	private long getMaximumLimit() {

		// The configuration service is loaded on every call rather than kept in a field, so each
		// search without a limit reads the current configured value.
		IConfigurationService configService = 
				ServiceLoader.load(IConfigurationService.class);
		return configService.getConfig(ConfigurationCategory.REST).getValue( SEARCH_LIMIT_KEY, SEARCH_LIMIT_DEFAULT);
	}

	/**
	 * Submit the specified Access assignment request.
	 * 
	 * @param httpRequest The request to process.
	 * @param requestType The request type (submit-in-batch or null).
	 * @return The results of the submitted request.
	 */

	private Response processRequest(HttpServletRequest httpRequest, AccessAssignmentsRequest assignmentRequest,
			String requestType) {

		Response response = null;

		try {
			// The requested-access map is built before submission from the first requestee only,
			// so response links reflect what was asked for whatever the service returns.
			List<AccessAssignmentsRequest.AssignmentsRequest> requests = assignmentRequest.getRequests();
			URI baseUri = uriFactory.getServletBaseUri(httpRequest);    
			Map<URI, List<URI>>requestedAccessMap = getRequestedAccessMap(requests, baseUri);       
			LanguageHeaderParameter languageParam = new LanguageHeaderParameter(httpRequest.getLocales());
			List<Locale> locales = languageParam.getLocales();
			// The caller's locales are stored on the request before submission so service messages
			// can be localized.
			assignmentRequest.setLocales( locales );        

			// Perform the request and get the response
			IAccessPostResult postResult = accessService.submitAccessRequest(assignmentRequest);
			//Create and return the response message
			response = createReponse(postResult, requestedAccessMap, httpRequest, baseUri, locales, requestType);     
		} catch (Exception e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "processRequest", e);
			response = re.getResponse(httpRequest.getLocale());
		}

		return response;
	}


	/**
	 * Create the response for a validate or submit request.
	 * @param httpRequest The incoming httpRequest
	 * @param requestType The incoming requestType
	 * @param postResult The result of the request
	 * @param requestedAccessMap The requested access map
	 * @param baseUri The current URI base
	 * @param locales The list of locales requested
	 * @return The response JAX-RS response object to return.
	 */
	private Response createReponse(IAccessPostResult postResult, Map<URI, 
			List<URI>> requestedAccessMap, HttpServletRequest httpRequest, 
			URI baseUri, List<Locale> locales, String requestType) {

		Response result = null;
		try {
			// The server URI is read again from the request, and the factory is built with true
			// for its third argument.
			URI serverUri = uriFactory.getServletBaseUri(httpRequest);                    
			AccessAssignmentsResponseBeanFactory responseFactory = 
					new AccessAssignmentsResponseBeanFactory( serverUri, requestedAccessMap, true, locales );
			AccessAssignmentsResponseBean responseBean = responseFactory.create(postResult);                   
			// Status rules: overall status SUBMITTED, in any case, gives 202; otherwise a result
			// without a request id gives 400 only for BATCH_SUBMIT; every other result gives 200.
			// For example, a delete (null type) that yields no request id is answered with 200.
			if (responseBean.getOverallStatus().equalsIgnoreCase(IAccessPostResult.Status.SUBMITTED.toString())) {
				result = Response.status(Response.Status.ACCEPTED).entity(responseBean).build();
			} else if ((responseBean.getRequestID() == null) && (requestType != null) 
					&& (requestType.equalsIgnoreCase(RequestType.BATCH_SUBMIT.toString()))) {
				result = Response.status(Response.Status.BAD_REQUEST).entity(responseBean).build();
			} else {
				result = Response.status(Response.Status.OK).entity(responseBean).build();
			}
		} catch (URISyntaxException e) {
			// Each specific exception type is handled the same way as the generic one below:
			// logged through logAppException and rendered in the request's locale.
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "createResponse", e);
			result = re.getResponse(httpRequest.getLocale());
		} catch (ConnectionException e ) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "createResponse", e);
			result = re.getResponse(httpRequest.getLocale());
		} catch (SearchFailureException e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "createResponse", e);
			result = re.getResponse(httpRequest.getLocale());
		} catch (Exception e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "createResponse", e);
			result = re.getResponse(httpRequest.getLocale());
		}

		return result;
	}

}
