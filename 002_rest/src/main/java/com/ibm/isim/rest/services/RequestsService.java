/*
 * Exposes a JAX-RS resource at the path requests with four endpoints: look up one request by
 * numeric id, search requests, return quick-search categories, and cancel a request. Each endpoint
 * takes the servlet base URI and the caller's locales from the incoming request and wraps the raw
 * path, query and header values in parameter objects. It then runs a lookup or search against the
 * request search service obtained in the constructor and turns the domain results into EntityBean
 * objects through a bean factory. Ordinary searches go through SearchAdapter, and quick searches
 * go through the inner QuickSearchAdapter. Cancellation first repeats a search filtered on the
 * request id and calls the request service only when that search finds a match. Each endpoint
 * catches RestException and any other exception itself and returns an error Response for the
 * request's locale, while the Swagger annotations document each operation with example JSON
 * bodies.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.IBeanFactory;
import com.ibm.isim.rest.factory.RequestBeanFactory;
import com.ibm.isim.rest.factory.RequestQuickSearchBeanFactory;
import com.ibm.isim.rest.factory.UriFactory;
import com.ibm.isim.rest.parameters.ActivityIdParameter;
import com.ibm.isim.rest.parameters.CacheControlRequestParameter;
import com.ibm.isim.rest.parameters.LanguageHeaderParameter;
import com.ibm.isim.rest.parameters.RangeParameter;
import com.ibm.isim.rest.parameters.SearchFilterParameter;
import com.ibm.isim.rest.parameters.SearchLimitParameter;
import com.ibm.isim.rest.parameters.SortParameter;
import com.ibm.isim.rest.search.SearchAdapter;
import com.ibm.isim.rest.utils.config.SearchConfig;
import com.ibm.isim.rest.utils.id.IGenericIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.IRequestService;
import com.ibm.isim.services.api.ISecurityService;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IRequest;
import com.ibm.isim.services.api.model.IRequestQuickSearchData;
import com.ibm.isim.services.api.search.IRequestSearchService;
import com.ibm.isim.services.api.search.ISearchRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Example;
import io.swagger.annotations.ExampleProperty;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * "requests" REST web service.
 */
@Api
@Path("requests")
public class RequestsService
{
	/**
	 * Class name used as the logger name, and passed with each method name to the RestException
	 * logging helpers in every catch block.
	 */
	private static final String CLASSNAME = RequestsService.class.getName();
	/**
	 * Logger handed to RestException.logException and logAppException. The methods never log
	 * through it directly, only through those helpers.
	 */
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
	private static final String ACTIVITY_ID = "activityID";
	
	/**
	 * Sets up every collaborator once per resource instance: the URI factory, the
	 * long-to-identifier transformation, and three service interfaces requested from the
	 * ServiceLoader in the utils.osgi package by interface type. The fields are assigned only
	 * here, so every endpoint call on this object uses the same instances.
	 */
	public RequestsService()
	{
		// Produces the servlet base URI that each bean factory below is constructed with.
		uriFactory = new UriFactory();
		// Converts the numeric requestId path value into the IObjectIdentifier that the search
		// service's lookup methods take.
		transformation = IdentifierTransformationFactory.getLongTransformation();
		// The loader is asked for the raw IRequestSearchService type, so the result is cast to the
		// IRequest-typed service. That typed service serves lookups, searches, the cancel check
		// and quick searches.
		requestSearch = (IRequestSearchService<IRequest>)ServiceLoader.load(IRequestSearchService.class);
		// Supplies the API connection info that cancelRequest passes to the request service, and
		// releases it again in that method's finally block.
		securityService = ServiceLoader.load(ISecurityService.class);
		// Performs the actual cancellation. Only cancelRequest uses it.
		requestService = ServiceLoader.load(IRequestService.class);
	}
	
	/**
	 * GET requests/{requestId} looks up one request and returns it as an EntityBean with status
	 * 200, or an empty 404 when the lookup finds nothing. When the activityID query parameter is
	 * present, the lookup uses the three-argument form and the found request is tagged with that
	 * activity id; without it, the single-argument lookup is used. The bean is built with the full
	 * ordered list of the caller's locales, while error responses use only the single preferred
	 * locale.
	 */
	@GET
	@Path("{requestId}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(
			value = "Request Lookup",
			tags = { "Search" },
			notes =
				"Returns information about the specified request."
	)
	@ApiResponses(
			value = { 
					@ApiResponse(
							code = HttpURLConnection.HTTP_OK, 
							message = "OK. The request was successful",
							examples = @Example(
									value = @ExampleProperty(
											mediaType = "application/vnd.ibm.isim-v1+json",
											value = "{\r\n" + 
													"   \"_links\": {\r\n" + 
													"      \"requester\": {\r\n" + 
													"         \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwNyxvdT0wLG91PXBlb3BsZSxlcmdsb2JhbGlkPTAwMDAwMDAwMDAwMDAwMDAwMDAwLG91PW9yZyxkYz1jb20\",\r\n" + 
													"         \"title\": \"System Administrator\"\r\n" + 
													"      },\r\n" + 
													"      \"self\": {\r\n" + 
													"         \"href\": \"/itim/rest/requests/9170709815227290417\"\r\n" + 
													"      }\r\n" + 
													"   },\r\n" + 
													"   \"_attributes\": {\r\n" + 
													"      \"justification\": \"Updating manager\",\r\n" + 
													"      \"status\": {\r\n" + 
													"         \"key\": \"RequestAuditData.Status.FULFILLED\",\r\n" + 
													"         \"text\": \"Fulfilled\"\r\n" + 
													"      },\r\n" + 
													"      \"action\": {\r\n" + 
													"         \"key\": \"RequestAuditData.Action.MODIFY\",\r\n" + 
													"         \"text\": \"Edit profile\"\r\n" + 
													"      },\r\n" + 
													"      \"completedDate\": 1430211859884,\r\n" + 
													"      \"submittedDate\": 1430211848230,\r\n" + 
													"      \"id\": \"9170709815227290417\"\r\n" + 
													"   },\r\n" + 
													"   \"requests\": [\r\n" + 
													"      {\r\n" + 
													"         \"_links\": {\r\n" + 
													"            \"requestee\": {\r\n" + 
													"               \"href\": \"/itim/rest/people\",\r\n" + 
													"               \"title\": \"Alex Sample\"\r\n" + 
													"            },\r\n" + 
													"            \"workitem\": {\r\n" + 
													"               \"href\": \"/itim/rest/workitems/2958404487582489586\"\r\n" + 
													"            }\r\n" + 
													"         },\r\n" + 
													"         \"_attributes\": {\r\n" + 
													"            \"status\": {\r\n" + 
													"               \"key\": \"RequestAuditData.Status.FULFILLED\",\r\n" + 
													"               \"text\": \"Fulfilled\"\r\n" + 
													"            },\r\n" + 
													"            \"action\": {\r\n" + 
													"               \"key\": \"RequestAuditData.Action.MODIFY\",\r\n" + 
													"               \"text\": \"Edit profile\"\r\n" + 
													"            }\r\n" + 
													"         },\r\n" + 
													"         \"subject\": {\r\n" + 
													"            \"_links\": {\r\n" + 
													"               \"erparent\": {\r\n" + 
													"                  \"href\": \"/itim/rest/organizationcontainers/locations/ZXJnbG9iYWxpZD04ODE1MzI3OTYxODY1NjE5ODk3LG91PW9yZ0NoYXJ0LGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\r\n" + 
													"               },\r\n" + 
													"               \"self\": {\r\n" + 
													"                  \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD03NjQxMTgwNTA0NjQxMzAwODc2LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\r\n" + 
													"                  \"title\": \"Alex Sample\"\r\n" + 
													"               },\r\n" + 
													"               \"formTemplate\": {\r\n" + 
													"                  \"href\": \"/itim/rest/forms?requestee=/itim/rest/people/ZXJnbG9iYWxpZD03NjQxMTgwNTA0NjQxMzAwODc2LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ&filterId=formSearch\"\r\n" + 
													"               }\r\n" + 
													"            },\r\n" + 
													"            \"_attributes\": {\r\n" + 
													"               \"mail\": \"asample@mail.example\",\r\n" + 
													"               \"erparent\": \"erglobalid=8815327961865619897,ou=orgChart,erglobalid=00000000000000000000,ou=org,dc=com\"\r\n" + 
													"            }\r\n" + 
													"         },\r\n" + 
													"         \"obligations\": [\r\n" + 
													"            {\r\n" + 
													"               \"$ref\": \"obligation1\"\r\n" + 
													"            }\r\n" + 
													"         ]\r\n" + 
													"      }\r\n" + 
													"   ],\r\n" + 
													"   \"obligations\": [\r\n" + 
													"      {\r\n" + 
													"         \"id\": \"obligation1\",\r\n" + 
													"         \"action\": \"MODIFY_PERSON\",\r\n" + 
													"         \"_attributes\": {\r\n" + 
													"            \"manager\": \"erglobalid=7641180504304689103,ou=0,ou=people,erglobalid=00000000000000000000,ou=org,dc=com\"\r\n" + 
													"         },\r\n" + 
													"         \"_auditattributes\": {}\r\n" + 
													"      }\r\n" + 
													"   ]\r\n" + 
													"}"
									)
							)
					)
			}
	)
	public Response getRequest(
			@Context HttpServletRequest request,
			@ApiParam(
					value = "Unique Identifier for a request."
			)
			@PathParam("requestId")
				Long requestId,
			@ApiParam(
					value = "Specifies the activity ID that requires request information."
			)
			@QueryParam(ACTIVITY_ID)
				String activityId)
	{
		// Assigned on every path, including both catch blocks, so the method has a single return
		// at the end.
		Response response;
		try
		{
			// The base URI is read before the lookup, but RequestBeanFactory is created with it
			// only after a request has been found.
			URI baseUri = this.uriFactory.getServletBaseUri(request);
			// The boxed path value is unboxed here. For example, a path of
			// requests/9170709815227290417 gives the long 9170709815227290417, which the long
			// transformation turns into the identifier object passed to the lookup.
			IObjectIdentifier requestIdentifier = this.transformation.generateIdentifier(requestId.longValue());
			IRequest domainRequest = null;
			// Any supplied activityID value, even an empty one from ?activityID=, takes this
			// branch. Only an absent query parameter, which JAX-RS delivers as null, falls through
			// to the plain lookup.
			if(null != activityId) {
				// The raw text is wrapped in ActivityIdParameter, and the value it returns is what
				// both the lookup and the tagging below use.
				ActivityIdParameter activityIdParameter = new ActivityIdParameter(activityId);
				// The first lookup argument is null. The activity id is passed as a third argument
				// alongside the identifier.
				domainRequest = this.requestSearch.lookup(null, requestIdentifier, activityIdParameter.getActivityID());
				if(domainRequest != null) {
					// The activity id is stored on the found request before the bean is built from
					// it. This is skipped when the lookup returned null, so the 404 branch below
					// still applies.
					domainRequest.setActivityId(activityIdParameter.getActivityID());
				}
			} else {
				domainRequest = this.requestSearch.lookup(requestIdentifier);
			}
			// A null from either lookup form maps to an empty 404 with no error body, rather than
			// to the exception path.
			if(domainRequest != null)
			{
				RequestBeanFactory factory = new RequestBeanFactory(baseUri);
				// The locale list comes from request.getLocales(), the servlet's ordered
				// Accept-Language preferences, and is handed to the factory together with the
				// domain request.
				EntityBean resultRequest = factory.create(domainRequest, new LanguageHeaderParameter(request.getLocales()).getLocales());
				response = Response.ok().entity(resultRequest).build();
			}
			else
			{
				response = Response.status(Response.Status.NOT_FOUND).build();
			}
		}
		catch(RestException e)
		{
			// A RestException already carries its HTTP status and message key. It is logged under
			// this method name and rendered in the caller's single preferred locale.
			e.logException(LOGGER, CLASSNAME, "getRequest()");
			response = e.getResponse(request.getLocale());
		}
		catch(Exception e)
		{
			// Any other exception is wrapped into a RestException by logAppException, so the
			// client still gets a response built the same way as for RestException.
			RestException restException = RestException.logAppException(LOGGER, CLASSNAME, "getRequest()", e);
			response = restException.getResponse(request.getLocale());
		}
		return response;
	}
	
	/**
	 * POST requests/cancel/{requestId} cancels a request only after checking, through the same
	 * SearchAdapter search that getRequests uses, that a search filtered on this id returns at
	 * least one entry. With no match it returns 403 with the OPERATION_NOT_ALLOWED message key. On
	 * success the request service cancels the request and an empty 200 is returned. The CSRFToken
	 * header is declared only for the API documentation; this method does not read it.
	 */
	@POST
	@Path("cancel/{requestId}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiImplicitParams(
			value = {
					@ApiImplicitParam(
							name = "CSRFToken",
							value = "To prevent cross-site request forgery (CSRF) attacks, " + 
									"a user must pass the valid CSRF token in the request header. " + 
									"When a new PUT, POST, or DELETE request is created, " + 
									"the request header must contain CSRF token that is received to the authorized user. " + 
									"Authorized users must get the valid CSRF token in the response header " + 
									"by running the \"Current System User Lookup\" REST API.",
							required = true,
							dataType = "string",
							paramType = "header"
					)
			}
	)
	@ApiOperation(
			value = "Request to Cancel",
			tags =  {"Search"},
			notes = "Request to cancel that is in pending status."
	)
	@ApiResponses(
			value = {
					@ApiResponse(
							code = HttpURLConnection.HTTP_OK,
							message = "OK. The request was successful"
					)
			}
	)
	public Response cancelRequest(
			@Context HttpServletRequest request,
			@ApiParam(
					value = "Unique Identifier for a request."
			)
			@PathParam("requestId")
				Long requestId
	) {
		Response response;
		// Declared outside the try so the finally block can hand it back to the security service
		// on every path. It is still null if a failure happens before it is obtained.
		IAPIConnectionInfo apiConnectionInfo = null;
		try
		{
			SearchFilterParameter filter = null;
			String requestIdString = String.valueOf(requestId);
			
			// Builds a filter that matches one id. For example, a requestId of 42 gives the filter
			// text (requestId=42).
			String searchFilter = "(requestId=" + requestIdString + ")";
			filter = new SearchFilterParameter(searchFilter);
			
			// The cache, range and sort parameters use their no-argument constructors and the
			// limit is built from null, so none of them carries caller input. The id filter is the
			// only criterion taken from this call.
			CacheControlRequestParameter cache = new CacheControlRequestParameter();
			RangeParameter range = new RangeParameter();
			SearchLimitParameter limit = new SearchLimitParameter(null);
			SortParameter sort = new SortParameter();
			
			// Locales and the base URI are still prepared because performSearch converts matches
			// into EntityBeans through the factory. Here those beans serve only to count matches.
			List<Locale> locales = new LanguageHeaderParameter(request.getLocales()).getLocales();
			URI baseUri = this.uriFactory.getServletBaseUri(request);
			IBeanFactory<EntityBean, IRequest> factory = new RequestBeanFactory(baseUri, locales);
			SearchAdapter<IRequest> searchWrapper = new SearchAdapter<IRequest>(this.requestSearch, factory);
			// Only a request that the caller can find through search may be cancelled
			Response cancelResponse = searchWrapper.performSearch(null, request, cache, range, limit, filter, sort);
			// Connection info is obtained only after the visibility search. It is passed to the
			// request service with the id and released in the finally block.
			apiConnectionInfo = this.securityService.getNewAPIConnectionInfo();
			// The search response entity is read as the collection of beans the factory produced.
			// Only its size is used.
			Collection<EntityBean> resultRequestList = (Collection<EntityBean>)cancelResponse.getEntity();
			// Zero matches produce the same 403 whether the request does not exist or the caller
			// cannot see it.
			if (cancelResponse == null || resultRequestList.size() <= 0)
			{
				throw new RestException(Response.Status.FORBIDDEN, "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			}
			// The boxed id goes straight to the request service. The search above has already
			// returned at least one request matching this id.
			this.requestService.cancelRequest(apiConnectionInfo, requestId);
			response = Response.ok().build();
		}
		catch(RestException e)
		{
			e.logException(LOGGER, CLASSNAME, "cancelRequest()");
			response = e.getResponse(request.getLocale());
		}
		catch(Exception e)
		{
			RestException restException = RestException.logAppException(LOGGER, CLASSNAME, "cancelRequest()", e);
			response = restException.getResponse(request.getLocale());
		}
		finally
		{
			// Runs after success and after either catch block, releasing the connection info
			// obtained above.
			this.securityService.removeItimApiConnectionInfo(apiConnectionInfo);
		}
		return response;
	}
	
	/**
	 * GET requests searches requests and returns the Response built by SearchAdapter. Caching and
	 * paging come from the Cache-Control and Range headers, and the size cap and ordering come
	 * from the limit and sort query parameters. The filter is not a declared parameter;
	 * SearchConfig derives it from the servlet request and UriInfo.
	 */
	@GET
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(
			value = "Requests Search",
			tags = { "Search" },
			notes =
				"Returns information about requests matching the specified search criteria, if any. \r\n" + 
				"By default, all information is returned for each entry in the array, " + 
				"which makes each search entry identical to a Request Lookup API. \r\n" + 
				"A request is not returned if the client does not have permission to access it. \r\n"
	)
	@ApiResponses(
			value = {
					@ApiResponse(
							code = HttpURLConnection.HTTP_OK,
							message = "OK. The request was successful " +
									"\r\n\r\n[Please click here to view more details of the status code description ](/itim/swaggerdoc/Status_Info.html)",
							examples = @Example(
									value = @ExampleProperty(
											mediaType = "application/vnd.ibm.isim-v1+json",
											value = "[\r\n" + 
													"   {\r\n" + 
													"      \"_links\": {\r\n" + 
													"         \"requester\": {\r\n" + 
													"            \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwNyxvdT0wLG91PXBlb3BsZSxlcmdsb2JhbGlkPTAwMDAwMDAwMDAwMDAwMDAwMDAwLG91PW9yZyxkYz1jb20\",\r\n" + 
													"            \"title\": \"System Administrator\"\r\n" + 
													"         },\r\n" + 
													"         \"self\": {\r\n" + 
													"            \"href\": \"/itim/rest/requests/2186821305970425066\"\r\n" + 
													"         }\r\n" + 
													"      },\r\n" + 
													"      \"_attributes\": {\r\n" + 
													"         \"justification\": \"User Need access\",\r\n" + 
													"         \"status\": {\r\n" + 
													"            \"key\": \"RequestAuditData.Status.PENDING\",\r\n" + 
													"            \"text\": \"Pending\"\r\n" + 
													"         },\r\n" + 
													"         \"action\": {\r\n" + 
													"            \"key\": \"RequestAuditData.Action.ACCESS_BATCH_REQUEST\",\r\n" + 
													"            \"text\": \"Manage Access\"\r\n" + 
													"         },\r\n" + 
													"         \"submittedDate\": 1430733268995,\r\n" + 
													"         \"id\": \"2186821305970425066\"\r\n" + 
													"      },\r\n" + 
													"      \"requests\": [\r\n" + 
													"         {\r\n" + 
													"            \"_links\": {\r\n" + 
													"               \"requestee\": {\r\n" + 
													"                  \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0zNzY0OTc5NjgzODMzODA1NTEsb3U9MCxvdT1wZW9wbGUsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\",\r\n" + 
													"                  \"title\": \"Alex Sample\"\r\n" + 
													"               },\r\n" + 
													"               \"workitem\": {\r\n" + 
													"                  \"href\": \"/itim/rest/workitems/2958404487582489586\"\r\n" + 
													"               }\r\n" + 
													"            },\r\n" + 
													"            \"_attributes\": {\r\n" + 
													"               \"status\": {\r\n" + 
													"                  \"key\": \"AccessRequestAuditDataAccess.Status.PENDING\",\r\n" + 
													"                  \"text\": \"Pending\"\r\n" + 
													"               },\r\n" + 
													"               \"action\": {\r\n" + 
													"                  \"key\": \"AccessRequestAuditDataAccess.Action.ADD\",\r\n" + 
													"                  \"text\": \"New access request\"\r\n" + 
													"               }\r\n" + 
													"            },\r\n" + 
													"            \"subject\": {\r\n" + 
													"               \"_links\": {\r\n" + 
													"                  \"icon\": {\r\n" + 
													"                     \"href\": \"custom/ui/images/access/iconApplications~SupportApplicationsAccess.gif\"\r\n" + 
													"                  },\r\n" + 
													"                  \"self\": {\r\n" + 
													"                     \"href\": \"/itim/rest/access/376511317273827596\"\r\n" + 
													"                  }\r\n" + 
													"               },\r\n" + 
													"               \"_attributes\": {\r\n" + 
													"                  \"serviceName\": \"Application Server\",\r\n" + 
													"                  \"description\": \"Allows business partners to access project manuals and support documentation.\",\r\n" + 
													"                  \"accessName\": \"Business Partner Connect\"\r\n" + 
													"               }\r\n" + 
													"            },\r\n" + 
													"            \"obligations\": [\r\n" + 
													"               {\r\n" + 
													"                  \"$ref\": \"obligation1\"\r\n" + 
													"               }\r\n" + 
													"            ]\r\n" + 
													"         },\r\n" + 
													"         {\r\n" + 
													"            \"_links\": {\r\n" + 
													"               \"requestee\": {\r\n" + 
													"                  \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0zNzY0OTc5NjgzODMzODA1NTEsb3U9MCxvdT1wZW9wbGUsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\",\r\n" + 
													"                  \"title\": \"Alex Sample\"\r\n" + 
													"               },\r\n" + 
													"               \"workitem\": {\r\n" + 
													"                  \"href\": \"/itim/rest/workitems/2958404487582489586\"\r\n" + 
													"               }\r\n" + 
													"            },\r\n" + 
													"            \"_attributes\": {\r\n" + 
													"               \"status\": {\r\n" + 
													"                  \"key\": \"AccessRequestAuditDataAccess.Status.PENDING\",\r\n" + 
													"                  \"text\": \"Pending\"\r\n" + 
													"               },\r\n" + 
													"               \"action\": {\r\n" + 
													"                  \"key\": \"AccessRequestAuditDataAccess.Action.ADD\",\r\n" + 
													"                  \"text\": \"New access request\"\r\n" + 
													"               }\r\n" + 
													"            },\r\n" + 
													"            \"subject\": {\r\n" + 
													"               \"_links\": {\r\n" + 
													"                  \"icon\": {\r\n" + 
													"                     \"href\": \"custom/ui/images/access/iconFilesharesAccess.gif\"\r\n" + 
													"                  },\r\n" + 
													"                  \"self\": {\r\n" + 
													"                     \"href\": \"/itim/rest/access/376511866909527916\"\r\n" + 
													"                  }\r\n" + 
													"               },\r\n" + 
													"               \"_attributes\": {\r\n" + 
													"                  \"serviceName\": \"GSA\",\r\n" + 
													"                  \"description\": \"File share containing region project files including confidential data.\",\r\n" + 
													"                  \"accessName\": \"North Region File Share\"\r\n" + 
													"               }\r\n" + 
													"            },\r\n" + 
													"            \"obligations\": []\r\n" + 
													"         }\r\n" + 
													"      ],\r\n" + 
													"      \"obligations\": [\r\n" + 
													"         {\r\n" + 
													"            \"id\": \"obligation1\",\r\n" + 
													"            \"action\": \"CREATE_ACCOUNT\",\r\n" + 
													"            \"_attributes\": {\r\n" + 
													"               \"eruid\": \"asample\",\r\n" + 
													"               \"erldappwdreset\": \"true\",\r\n" + 
													"               \"employeenumber\": \"Z456123\",\r\n" + 
													"               \"mail\": \"asample@mail.example\",\r\n" + 
													"               \"title\": \"Senior Manager Accounting\",\r\n" + 
													"               \"givenname\": \"Alex\",\r\n" + 
													"               \"cn\": \"Alex Sample\",\r\n" + 
													"               \"sn\": \"Sample\",\r\n" + 
													"               \"telephonenumber\": \"1-555-555-0100\",\r\n" + 
													"               \"initials\": \"\"\r\n" + 
													"            },\r\n" + 
													"            \"form\": {\r\n" + 
													"               \"page\": {\r\n" + 
													"                  \"body\": {\r\n" + 
													"                     \"form\": {\r\n" + 
													"                        \"action\": \"formvalidator0\",\r\n" + 
													"                        \"formElement\": [\r\n" + 
													"                           {\r\n" + 
													"                              \"label\": \"User ID\",\r\n" + 
													"                              \"editable\": true,\r\n" + 
													"                              \"input\": {\r\n" + 
													"                                 \"size\": \"50\",\r\n" + 
													"                                 \"type\": \"text\",\r\n" + 
													"                                 \"name\": \"data.eruid\"\r\n" + 
													"                              },\r\n" + 
													"                              \"name\": \"data.eruid\",\r\n" + 
													"                              \"constraint\": {\r\n" + 
													"                                 \"parameter\": \"true\",\r\n" + 
													"                                 \"type\": \"REQUIRED\"\r\n" + 
													"                              },\r\n" + 
													"                              \"direction\": \"inherit\",\r\n" + 
													"                              \"required\": \"true\"\r\n" + 
													"                           },\r\n" + 
													"                           {\r\n" + 
													"                              \"label\": \"Full name\",\r\n" + 
													"                              \"editable\": true,\r\n" + 
													"                              \"input\": {\r\n" + 
													"                                 \"size\": \"50\",\r\n" + 
													"                                 \"type\": \"text\",\r\n" + 
													"                                 \"name\": \"data.cn\"\r\n" + 
													"                              },\r\n" + 
													"                              \"name\": \"data.cn\",\r\n" + 
													"                              \"constraint\": {\r\n" + 
													"                                 \"parameter\": \"true\",\r\n" + 
													"                                 \"type\": \"REQUIRED\"\r\n" + 
													"                              },\r\n" + 
													"                              \"direction\": \"inherit\",\r\n" + 
													"                              \"required\": \"true\"\r\n" + 
													"                           },\r\n" + 
													"                           {\r\n" + 
													"                              \"label\": \"Last name\",\r\n" + 
													"                              \"editable\": true,\r\n" + 
													"                              \"input\": {\r\n" + 
													"                                 \"size\": \"50\",\r\n" + 
													"                                 \"type\": \"text\",\r\n" + 
													"                                 \"name\": \"data.sn\"\r\n" + 
													"                              },\r\n" + 
													"                              \"name\": \"data.sn\",\r\n" + 
													"                              \"constraint\": {\r\n" + 
													"                                 \"parameter\": \"true\",\r\n" + 
													"                                 \"type\": \"REQUIRED\"\r\n" + 
													"                              },\r\n" + 
													"                              \"direction\": \"inherit\",\r\n" + 
													"                              \"required\": \"true\"\r\n" + 
													"                           },\r\n" + 
													"                           {\r\n" + 
													"                              \"label\": \"Authorized hours\",\r\n" + 
													"                              \"editable\": true,\r\n" + 
													"                              \"loginHours\": {\r\n" + 
													"                                 \"orientation\": \"landscape\",\r\n" + 
													"                                 \"interval\": \"onehour\"\r\n" + 
													"                              },\r\n" + 
													"                              \"name\": \"data.description\",\r\n" + 
													"                              \"direction\": \"inherit\"\r\n" + 
													"                           }\r\n" + 
													"                        ]\r\n" + 
													"                     }\r\n" + 
													"                  }\r\n" + 
													"               }\r\n" + 
													"            }\r\n" + 
													"         }\r\n" + 
													"      ]\r\n" + 
													"   }\r\n" + 
													"]"
									)
							)
					)
			}
	)
	public Response getRequests(
			@Context HttpServletRequest request,
			@Context UriInfo uriInfo,
			@ApiParam(
					value =	"Specifies caching options. By default, search results are cached for each client" + 
							" so that subsequent requests by the client that specify the same search criteria are satisfied via the cache." + 
							" The \"no-cache\" option performs the search without referencing any cache." + 
							" The \"delete-cache\" option deletes the cache. In this case, empty search results are returned. " +
							"Example - Cache-Control=no-cache "
			)
			@HeaderParam("Cache-Control")
				String cacheControl,
			@ApiParam(
					value = 
						"Specifies the range of items to return. Note: The range uses a zero-based index. Example - items=0-99 "
			)
			@HeaderParam("Range")
				String range,
			@ApiParam(
					value = "Specifies the maximum number of items that the search returns. Example - ?limit=1000"
			)
			@QueryParam("limit")
				String limit,
			@ApiParam(
					value =	"Specifies the order (\"+\" for ascending, \"-\" for descending) for sorting the returned requests. " + 
							"Note: The client is responsible for performing URL encoding if necessary. " + 
							"The valid attributes used in the sort are - requestee, status, date. " + 
							"By default, the entries are sorted by date in descending order. " +
							"Example - ?sort=%2Brequestee (%2B is UTF-8 encoding for + sign)"
			)
			@QueryParam("sort")
				String sort
	) {
		Response response;
		try
		{
			// SearchConfig.getInstance() supplies the filter text from the servlet request, the
			// URI info and this request search service.
			String searchFilter = SearchConfig.getInstance().provideFilter(request, uriInfo, this.requestSearch);
			// Each raw header or query value is wrapped in its parameter object. The value is null
			// when the client omits it.
			CacheControlRequestParameter cache = new CacheControlRequestParameter(cacheControl);
			RangeParameter rangeParameter = new RangeParameter(range);
			SearchFilterParameter filter = new SearchFilterParameter(searchFilter);
			SearchLimitParameter limitParameter = new SearchLimitParameter(limit);
			SortParameter sortParameter = new SortParameter(sort);
			
			// The sort is checked against SORT_ATTRIBUTES (date, requestee and status) before the
			// base URI, factory or search are set up.
			sortParameter.checkAttributeSupported(SORT_ATTRIBUTES);
			
			URI baseUri = this.uriFactory.getServletBaseUri(request);
			List<Locale> locales = new LanguageHeaderParameter(request.getLocales()).getLocales();
			// A new factory is created on each call because the base URI and locales both come
			// from the incoming request.
			IBeanFactory<EntityBean, IRequest> factory = new RequestBeanFactory(baseUri, locales);
			SearchAdapter<IRequest> searchWrapper = new SearchAdapter<IRequest>(this.requestSearch, factory);
			// As in cancelRequest, the first performSearch argument is null. The adapter's
			// complete Response, with status and entity, is returned unchanged.
			response = searchWrapper.performSearch(null, request, cache, rangeParameter, limitParameter, filter, sortParameter);
		}
		catch(RestException e)
		{
			e.logException(LOGGER, CLASSNAME, "getRequests()");
			response = e.getResponse(request.getLocale());
		}
		catch(Exception e)
		{
			RestException restException = RestException.logAppException(LOGGER, CLASSNAME, "getRequests()", e);
			response = restException.getResponse(request.getLocale());
		}
		return response;
	}
	
	/**
	 * GET requests/quicksearches returns one EntityBean that describes quick-search categories for
	 * requests. It is built from the data the search service returns for the derived filter and
	 * the limit. The inner QuickSearchAdapter is used because this data is an
	 * IRequestQuickSearchData, not the IRequest beans that SearchAdapter produces.
	 */
	@GET
	@Path("quicksearches")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(
			value = "Request Quick Searches",
			tags = { "Search" },
			notes =
				"Quick search categories help you to narrow the scope of your search so that you can locate the request that you want to view.\r\n" + 
				"Returns limited results based on search query."
	)
	@ApiResponses(
			value = {
					@ApiResponse(
							code = HttpURLConnection.HTTP_OK,
							message = "OK. The request was successful " +
									"\r\n\r\n[Please click here to view more details of the status code description ](/itim/swaggerdoc/Status_Info.html)",
							examples = @Example(
									value = @ExampleProperty(
											mediaType = "application/vnd.ibm.isim-v1+json",
											value = "[\r\n" + 
													"   {\r\n" + 
													"      \"_links\": {\r\n" + 
													"         \"self\": {\r\n" + 
													"            \"href\": \"/itim/rest/requests/quicksearches?limit=5\"\r\n" + 
													"         }\r\n" + 
													"      },\r\n" + 
													"      \"_attributes\": {\r\n" + 
													"         \"statuses\": [\r\n" + 
													"            {\r\n" + 
													"               \"key\": \"RequestAuditData.Status.PENDING\",\r\n" + 
													"               \"text\": \"Pending\",\r\n" + 
													"               \"value\": \"PENDING\"\r\n" + 
													"            }\r\n" + 
													"         ],\r\n" + 
													"         \"accesses\": [\r\n" + 
													"            {\r\n" + 
													"               \"_links\": {\r\n" + 
													"                  \"self\": {\r\n" + 
													"                     \"href\": \"/itim/rest/access/376511317273827596\",\r\n" + 
													"                     \"title\": \"Business Partner Connect\"\r\n" + 
													"                  }\r\n" + 
													"               }\r\n" + 
													"            },\r\n" + 
													"            {\r\n" + 
													"               \"_links\": {\r\n" + 
													"                  \"self\": {\r\n" + 
													"                     \"href\": \"/itim/rest/access/376511866909527916\",\r\n" + 
													"                     \"title\": \"North Region File Share\"\r\n" + 
													"                  }\r\n" + 
													"               }\r\n" + 
													"            }\r\n" + 
													"         ],\r\n" + 
													"         \"requestees\": [\r\n" + 
													"            {\r\n" + 
													"               \"_links\": {\r\n" + 
													"                  \"self\": {\r\n" + 
													"                     \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0zNzY0OTc5NjgzODMzODA1NTEsb3U9MCxvdT1wZW9wbGUsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\",\r\n" + 
													"                     \"title\": \"Alex Sample\"\r\n" + 
													"                  }\r\n" + 
													"               }\r\n" + 
													"            }\r\n" + 
													"         ],\r\n" + 
													"         \"actions\": [\r\n" + 
													"            {\r\n" + 
													"               \"key\": \"RequestAuditData.Action.ACCESS_BATCH_REQUEST\",\r\n" + 
													"               \"text\": \"Manage Access\",\r\n" + 
													"               \"value\": \"ACCESS_BATCH_REQUEST\"\r\n" + 
													"            }\r\n" + 
													"         ]\r\n" + 
													"      }\r\n" + 
													"   }\r\n" + 
													"]"
									)
							)
					)
			}
	)
	public Response getQuickSearches(
			@Context UriInfo uriInfo,
			@Context HttpServletRequest request,
			@ApiParam(
					value = 
						"Specifies the maximum number of items per category to return. " + 
								"If unspecified, the limit is system defined. " + 
								"A value of 0 means unlimited, which is constrained by a system limit. " +
								"Example - ?limit=5"
			)
			@QueryParam("limit")
				String limit
	) {
		Response response;
		try
		{
			// Derives the filter the same way as getRequests, so both endpoints read search
			// criteria from the request through the same SearchConfig call.
			String searchFilter = SearchConfig.getInstance().provideFilter(request, uriInfo, this.requestSearch);
			SearchFilterParameter filter = new SearchFilterParameter(searchFilter);
			
			// The raw limit string goes into SearchLimitParameter. It is null when the query
			// parameter is omitted.
			SearchLimitParameter searchLimit = new SearchLimitParameter(limit);
			
			URI baseUri = this.uriFactory.getServletBaseUri(request);
			
			// Unlike the other endpoints, this factory gets only the single preferred locale from
			// request.getLocale(), not the ordered list.
			IBeanFactory<EntityBean, IRequestQuickSearchData> factory = new RequestQuickSearchBeanFactory(baseUri, request.getLocale());
			// The adapter's type argument stays IRequest to match the search service, while its
			// factory works on IRequestQuickSearchData.
			QuickSearchAdapter<IRequest> searchWrapper = new QuickSearchAdapter<IRequest>(requestSearch, factory);
			
			// No cache, range or sort parameter is built for quick searches. Only the limit and
			// the filter are passed to the adapter.
			response = searchWrapper.getQuickSearches(request, searchLimit, filter);
		}
		catch(RestException e)
		{
			e.logException(LOGGER, CLASSNAME, "getQuickSearches()");
			response = e.getResponse(request.getLocale());
		}
		catch(Exception e)
		{
			RestException restException = RestException.logAppException(LOGGER, CLASSNAME, "getQuickSearches()", e);
			response = restException.getResponse(request.getLocale());
		}
		return response;
	}
	
	/**
	 * An inner, non-static class, so each instance keeps a reference to the enclosing
	 * RequestsService. It reuses the criteria building it inherits from SearchAdapter and replaces
	 * per-item bean conversion with one factory call over the quick-search data.
	 */
	class QuickSearchAdapter<T> extends SearchAdapter<T>
	{
		private IRequestSearchService<T> search;
		private IBeanFactory<EntityBean, IRequestQuickSearchData> factory;
		
		public QuickSearchAdapter(IRequestSearchService<T> search, IBeanFactory<EntityBean, IRequestQuickSearchData> factory)
		{
			// The superclass gets a null factory because this adapter converts its result through
			// its own quick-search factory field instead.
			super(search, null);
			// The search service is also kept here with its IRequestSearchService type, so
			// getQuickSearches can call the service's quick-search method on it.
			this.search = search;
			this.factory = factory;
		}
		
		/**
		 * Builds the criteria, fetches the quick-search data, converts it to one bean and wraps
		 * that in a 200 response. ConnectionException and SearchFailureException propagate to the
		 * calling endpoint's generic catch block.
		 */
		public Response getQuickSearches(HttpServletRequest request, SearchLimitParameter searchLimit, SearchFilterParameter searchFilter)
		throws ConnectionException, SearchFailureException
		{
			// getSearchRequest is inherited from SearchAdapter. This call supplies the servlet
			// request, limit and filter and passes null in the other positions.
			ISearchRequest criteria = this.getSearchRequest(request, null, searchLimit, searchFilter, null, null);
			// Quick-search data is requested from the service with the criteria built above. The
			// result goes to the factory without a null check.
			IRequestQuickSearchData domainQuickSearchs = this.search.getQuickSearches(criteria);
			// Exactly one bean is produced for the whole quick-search result, and it becomes the
			// response entity.
			EntityBean resultQuickSearch = this.factory.create(domainQuickSearchs);
			return Response.ok().entity(resultQuickSearch).build();
		}
	}
	
	/**
	 * Instance fields are declared after the methods, but the constructor sets all five before any
	 * endpoint can run.
	 */
	private UriFactory uriFactory;
	private IGenericIdentifierTransformation transformation;
	/**
	 * Used by the single lookup, the list search, the cancel visibility check and the quick
	 * searches.
	 */
	private IRequestSearchService<IRequest> requestSearch;
	private ISecurityService securityService;
	private IRequestService requestService;
	
	/**
	 * Sort attributes that getRequests accepts. The set is filled once during class initialization
	 * by an instance initializer on an anonymous HashSet subclass.
	 */
	private static final HashSet<String> SORT_ATTRIBUTES = new HashSet<String>() {
		// HashSet is Serializable, so the anonymous subclass declares its own serialVersionUID.
		private static final long serialVersionUID = -1631064438910540071L;
	
	{
		add("date");
		add("requestee");
		add("status");
	}};
	
}
