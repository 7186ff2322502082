/*
 * Serves read-only REST endpoints for workflow activities: one activity by numeric id, a count by
 * status, a paged and sorted search, quick-search groupings, compliance attribute corrections, an
 * RFI form and user recertification details. Each handler turns raw path, query and header strings
 * into parameter objects, calls the one activity search service loaded in the constructor, builds
 * beans from the returned model objects with a factory, and wraps them in a JAX-RS Response. The
 * first five handlers log a RestException and render its own response in the request locale, and
 * wrap any other exception through RestException.logAppException. The form and recertification
 * handlers split their work into separate try blocks and return NOT_FOUND with a general search
 * failure key when fetching data or building beans fails. All handlers share the three instance
 * fields, which are set once in the constructor and never reassigned.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.CountBean;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.beans.FormBean;
import com.ibm.isim.rest.beans.UserRecertificationDetailsBean;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.ActivityBeanFactory;
import com.ibm.isim.rest.factory.ActivityQuickSearchBeanFactory;
import com.ibm.isim.rest.factory.ComplianceIssueAttributeCorrectionBeanFactory;
import com.ibm.isim.rest.factory.FormBeanFactory;
import com.ibm.isim.rest.factory.IBeanFactory;
import com.ibm.isim.rest.factory.UriFactory;
import com.ibm.isim.rest.parameters.CacheControlRequestParameter;
import com.ibm.isim.rest.parameters.LanguageHeaderParameter;
import com.ibm.isim.rest.parameters.ParticipantLimitParameter;
import com.ibm.isim.rest.parameters.RangeParameter;
import com.ibm.isim.rest.parameters.SearchFilterParameter;
import com.ibm.isim.rest.parameters.SearchLimitParameter;
import com.ibm.isim.rest.parameters.SortParameter;
import com.ibm.isim.rest.parameters.StatusParameter;
import com.ibm.isim.rest.search.SearchAdapter;
import com.ibm.isim.rest.utils.config.SearchConfig;
import com.ibm.isim.rest.utils.id.IGenericIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IActivityQuickSearchData;
import com.ibm.isim.services.api.model.IComplianceIssueAttributeCorrection;
import com.ibm.isim.services.api.model.IFormTemplate;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IRequestAuditDataActivity;
import com.ibm.isim.services.api.model.IUserRecertificationDetails;
import com.ibm.isim.services.api.search.IActivitySearchService;
import com.ibm.isim.services.api.search.ISearchRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Example;
import io.swagger.annotations.ExampleProperty;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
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
 * Every handler path below is relative to "activities". The Api annotation groups these operations
 * under one heading in the generated Swagger documentation.
 */
@Path("activities")
@Api(value = "Activity Management")
public class ActivitiesService {

	/**
	 * Names the logger and is passed as the source class to every logException and logAppException
	 * call, so log entries from all handlers carry the same class name.
	 */
	private static final String CLASSNAME = ActivitiesService.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
	/**
	 * One query parameter key shared by the lookup and search endpoints, so both read the
	 * participant limit from the same name.
	 */
	private static final String PARTICIPANT_LIMIT = "participantLimit";
	/**
	 * Property key given together with the raw limit string to SearchLimitParameter in
	 * getActivities only; the quick search builds its limit from the raw string alone.
	 */
	private static final String SEARCH_LIMIT_PROPERTY_NAME = "search.limit.activities";
	/**
	 * Query parameter key read by getActivityCount.
	 */
	private static final String STATUS = "status";

	/**
	 * Builds the servlet base URI from each request; the bean factories use that URI as the root
	 * of the href links they emit.
	 */
	private UriFactory uriFactory;
	/**
	 * Converts the numeric activity id from the path, or its string form, into the
	 * IObjectIdentifier the search service expects.
	 */
	private IGenericIdentifierTransformation transformation;
	/**
	 * Backs every endpoint in this class and the QuickSearchAdapter built in getQuickSearches.
	 */
	private IActivitySearchService<IRequestAuditDataActivity> activitySearch;

	/**
	 * The only sort attribute names that getActivities passes to checkAttributeSupported. It is an
	 * anonymous HashSet subclass filled by an instance initializer, which is why it declares its
	 * own serialVersionUID.
	 */
	private static final HashSet<String> SORT_ATTRIBUTES = new HashSet<String>() {
		private static final long serialVersionUID = 5404537352619790355L;
		{
			add("date");
			add("requestee");
		}
	};

	/**
	 * Runs once per resource instance. The three fields it sets hold no per-request data, so every
	 * handler reads them without changing them.
	 */
	public ActivitiesService() {
		uriFactory = new UriFactory();
		// The same long transformation serves both the Long path id in getActivity and the String
		// path id in getActivityComplianceDetails.
		transformation = IdentifierTransformationFactory.getLongTransformation();
		// ServiceLoader.load takes the raw interface class, so the result is cast to the
		// parameterized type without a compile-time check of its type argument.
		activitySearch = (IActivitySearchService<IRequestAuditDataActivity>) ServiceLoader
				.load(IActivitySearchService.class);
	}

	/**
	 * GET activities/{activityId}: looks up one activity, caps its participant list at
	 * participantLimit, and returns it as an entity bean with links, attributes and actions. It
	 * returns 404 with no body when the lookup yields null.
	 */
	@GET
	@Path("{activityId}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Activity Lookup", notes = "Returns information about the specified activity.")
	@ApiResponses({
			@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example({
					@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\r\n"
							+ "   \"_links\": {\r\n"
							+ "      \"participants\": [\r\n"
							+ "         {\r\n"
							+ "            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9Y3JpZWdsZSxvdT1zeXN0ZW1Vc2VyLG91PWl0aW0sb3U9b3JnLGRjPWNvbQ\",\r\n"
							+ "            \"title\": \"Dana Whitlow\"\r\n"
							+ "         }\r\n"
							+ "      ],\r\n"
							+ "      \"dependentAccesses\": [],\r\n"
							+ "      \"workitem\": {\r\n"
							+ "         \"href\": \"/itim/rest/workitems/2461578203364444755\"\r\n"
							+ "      },\r\n"
							+ "      \"requester\": {\r\n"
							+ "         \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9anBlYXJjT1zeXN0ZW1Vc2VyLG91PWl0aW0sb3U9b3JnLGRjPWNvbQ\",\r\n"
							+ "         \"title\": \"Morgan Ellery\"\r\n"
							+ "      },\r\n"
							+ "      \"self\": {\r\n"
							+ "         \"href\": \"/itim/rest/activities/2461577992772412588\",\r\n"
							+ "         \"title\": \"Approval activity\"\r\n"
							+ "      },\r\n"
							+ "      \"requestee\": {\r\n"
							+ "         \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0yNDYwMzAyNDk3OTQ1MjgyODcxLG91PTAsb3U9cGVvcGxlLGVyZ2xAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\r\n"
							+ "         \"title\": \"Robin Hale\"\r\n"
							+ "      },\r\n"
							+ "      \"request\": {\r\n"
							+ "         \"href\": \"/itim/rest/requests/2461570965242287130\"\r\n"
							+ "      }\r\n" + "   },\r\n"
							+ "   \"_attributes\": {\r\n"
							+ "      \"dueDate\": 1428736156784,\r\n"
							+ "      \"escalated\": false,\r\n"
							+ "      \"status\": {\r\n"
							+ "         \"key\": \"RequestAuditDataActivity.Status.PENDING\",\r\n"
							+ "         \"text\": \"Pending\"\r\n"
							+ "      },\r\n"
							+ "      \"totalNumberOfParticipants\": 1,\r\n"
							+ "      \"instructions\": \"Request for Approval\",\r\n"
							+ "      \"requesterName\": \"Morgan Ellery\",\r\n"
							+ "      \"dueDateWarning\": true,\r\n"
							+ "      \"requesteeName\": \"Robin Hale\",\r\n"
							+ "      \"type\": \"APPROVAL\",\r\n"
							+ "      \"name\": \"Approval activity\",\r\n"
							+ "      \"id\": \"2461577992772412588\",\r\n"
							+ "      \"workitemId\": \"2461578203364444755\"\r\n"
							+ "   },\r\n" + "   \"actions\": {\r\n"
							+ "      \"approve\": {\r\n"
							+ "         \"code\": \"AA\",\r\n"
							+ "         \"label\": {\r\n"
							+ "            \"key\": \"AA\",\r\n"
							+ "            \"text\": \"Approve\"\r\n"
							+ "         },\r\n"
							+ "         \"inProgressLabel\": {\r\n"
							+ "            \"key\": \"AA_inProgress\",\r\n"
							+ "            \"text\": \"Approving\"\r\n"
							+ "         }\r\n" + "      },\r\n"
							+ "      \"reject\": {\r\n"
							+ "         \"code\": \"AR\",\r\n"
							+ "         \"label\": {\r\n"
							+ "            \"key\": \"AR\",\r\n"
							+ "            \"text\": \"Reject\"\r\n"
							+ "         },\r\n"
							+ "         \"inProgressLabel\": {\r\n"
							+ "            \"key\": \"AR_inProgress\",\r\n"
							+ "            \"text\": \"Rejecting\"\r\n"
							+ "         }\r\n" + "      }\r\n" + "   },\r\n"
							+ "   \"request\": {\r\n"
							+ "      \"id\": \"2461570965242287130\",\r\n"
							+ "      \"justification\": \"ghyrh\",\r\n"
							+ "      \"submittedDate\": 1428649755392\r\n"
							+ "   },\r\n" + "   \"subject\": {\r\n"
							+ "      \"_links\": {\r\n"
							+ "         \"icon\": {\r\n"
							+ "            \"href\": \"custom/ui/images/access/iconApplicationAccess.gif\"\r\n"
							+ "         },\r\n"
							+ "         \"self\": {\r\n"
							+ "            \"href\": \"/itim/rest/access/2460300160735116790\",\r\n"
							+ "            \"title\": \"GSA\"\r\n"
							+ "         }\r\n" + "      },\r\n"
							+ "      \"_attributes\": {\r\n"
							+ "         \"serviceName\": \"GSA\",\r\n"
							+ "         \"accessCategory\": \"Application\",\r\n"
							+ "         \"accountUserId\": \"rhale\",\r\n"
							+ "         \"type\": \"ACCESS\",\r\n"
							+ "         \"name\": \"GSA\",\r\n"
							+ "         \"description\": \"GSA repository.\"\r\n"
							+ "      }\r\n" + "   },\r\n"
							+ "   \"uiProperties\": [\r\n"
							+ "      {\r\n"
							+ "         \"name\": \"ui.activities.displayJustification\",\r\n"
							+ "         \"value\": true\r\n" + "      },\r\n"
							+ "      {\r\n"
							+ "         \"name\": \"ui.activities.displayUserComments\",\r\n"
							+ "         \"value\": true\r\n"
							+ "      }\r\n" + "   ]\r\n"
							+ "}") }) ) })
	public Response getActivity(
			@Context HttpServletRequest servletRequest,
			@PathParam("activityId") Long activityId,
			@ApiParam(value = "Specifies the maximum number of participants for an activity. Specifying a zero (0) indicates that there is no limit.") @QueryParam(PARTICIPANT_LIMIT) String participantLimit) {
		// Stays null only until one of the branches or catch blocks below assigns it, and each
		// path through the try assigns it once.
		Response response = null;
		try {
			// The base URI is computed before the lookup because ActivityBeanFactory needs it to
			// build every href in the returned entity.
			URI servletBaseUri = uriFactory.getServletBaseUri(servletRequest);
			IObjectIdentifier id = transformation
					.generateIdentifier(activityId.longValue());
			// participantLimit is null when the query parameter is absent.
			// ParticipantLimitParameter decides the effective limit, and anything it throws is
			// handled by the catch blocks below.
			ParticipantLimitParameter participantLimitParm = new ParticipantLimitParameter(
					participantLimit);
			IRequestAuditDataActivity activity = activitySearch.lookup(id,
					participantLimitParm.getParticipantLimit());
			// A null lookup result means no such activity for this caller, so the code answers 404
			// instead of handing null to the bean factory.
			if (activity != null) {
				// Here the locales from the Accept-Language header are passed to create for each
				// call, while getActivities gives the same list to the factory constructor.
				EntityBean entity = new ActivityBeanFactory(servletBaseUri,
						servletRequest).create(activity,
						new LanguageHeaderParameter(servletRequest.getLocales())
								.getLocales());
				response = Response.ok().entity(entity).build();
			} else {
				response = Response.status(Response.Status.NOT_FOUND).build();
			}
		} catch (RestException e) {
			e.logException(LOGGER, CLASSNAME, "getActivity()");
			response = e.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			response = RestException.logAppException(LOGGER, CLASSNAME,
					"getActivity()", e).getResponse(servletRequest.getLocale());
		}
		return response;
	}

	/**
	 * GET activities/count: returns how many activities have the given status, which defaults to
	 * PENDING, as a CountBean. It returns 204 when the count is not positive.
	 */
	@GET
	@Path("count")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Pending Count of Activities For Current User", notes = "Returns the count of pending requests for a user.")
	@ApiResponses({
			@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example({
					@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = " {\r\n   \"count\": 30\r\n   }") }) ) })
	public Response getActivityCount(
			@Context HttpServletRequest servletRequest,
			@ApiParam(value = "Specifies the status of activities whose count is to be returned. Currently, only the status PENDING is supported.") @QueryParam(STATUS) String status) {
		Response response = null;
		try {
			StatusParameter statusParm = null;
			// A missing status query parameter is treated as "PENDING". For example, GET
			// activities/count builds StatusParameter("PENDING"), while ?status=X passes "X" to
			// StatusParameter for checking.
			if (null != status) {
				statusParm = new StatusParameter(status);
			} else {
				statusParm = new StatusParameter("PENDING");
			}
			uriFactory.getServletBaseUri(servletRequest);
			// The request's first locale goes to the service together with the parsed status.
			int numActives = activitySearch.getActivityCount(
					statusParm.getStatus(), servletRequest.getLocale());
			// Only a positive count produces a body. For example, 30 gives 200 with {"count": 30},
			// while 0 gives 204 No Content with no body, so clients must treat 204 as zero.
			if (numActives > 0) {
				CountBean statusIntegerBean = new CountBean();
				statusIntegerBean.setCount(numActives);
				response = Response.ok().entity(statusIntegerBean).build();
			} else {
				response = Response.status(Response.Status.NO_CONTENT).build();
			}
		} catch (RestException e) {
			e.logException(LOGGER, CLASSNAME, "getActivityCount()");
			response = e.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			response = RestException.logAppException(LOGGER, CLASSNAME,
					"getActivityCount()", e).getResponse(
					servletRequest.getLocale());
		}
		return response;
	}

	/**
	 * GET activities: a search over activities with filter, cache control, Range paging, limit,
	 * sort and participant limit. The SearchAdapter does the search and builds the response; this
	 * method only parses and checks the inputs.
	 */
	@GET
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Activities Search", notes = "Returns information about activities that match the specified search criteria.")
	@ApiResponses({
			@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example({
					@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "[\r\n"
							+ "   {\r\n" + "      \"_links\": {\r\n"
							+ "         \"participants\": [\r\n"
							+ "            {\r\n"
							+ "               \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9Y3JpZWdsZSxvdT1zeXN0ZW1Vc2VyLG91PWl0aW0sb3U9b3JnLGRjPWNvbQ\",\r\n"
							+ "               \"title\": \"Dana Whitlow\"\r\n"
							+ "            }\r\n" + "         ],\r\n"
							+ "         \"dependentAccesses\": [],\r\n"
							+ "         \"workitem\": {\r\n"
							+ "            \"href\": \"/itim/rest/workitems/2461578203364444755\"\r\n"
							+ "         },\r\n"
							+ "         \"requester\": {\r\n"
							+ "            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9anBlYXJjT1zeXN0ZW1Vc2VyLG91PWl0aW0sb3U9b3JnLGRjPWNvbQ\",\r\n"
							+ "            \"title\": \"Morgan Ellery\"\r\n"
							+ "         },\r\n"
							+ "         \"self\": {\r\n"
							+ "            \"href\": \"/itim/rest/activities/2461577992772412588\",\r\n"
							+ "            \"title\": \"Approval activity\"\r\n"
							+ "         },\r\n"
							+ "         \"requestee\": {\r\n"
							+ "            \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0yNDYwMzAyNDk3OTQ1MjgyODcxLG91PTAsb3U9cGVvcGxlLGVyZ2xAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\r\n"
							+ "            \"title\": \"Robin Hale\"\r\n"
							+ "         },\r\n"
							+ "         \"request\": {\r\n"
							+ "            \"href\": \"/itim/rest/requests/2461570965242287130\"\r\n"
							+ "         }\r\n" + "      },\r\n"
							+ "      \"_attributes\": {\r\n"
							+ "         \"dueDate\": 1428736156784,\r\n"
							+ "         \"escalated\": false,\r\n"
							+ "         \"status\": {\r\n"
							+ "            \"key\": \"RequestAuditDataActivity.Status.PENDING\",\r\n"
							+ "            \"text\": \"Pending\"\r\n"
							+ "         },\r\n"
							+ "         \"totalNumberOfParticipants\": 1,\r\n"
							+ "         \"instructions\": \"Request for Approval\",\r\n"
							+ "         \"requesterName\": \"Morgan Ellery\",\r\n"
							+ "         \"dueDateWarning\": true,\r\n"
							+ "         \"requesteeName\": \"Robin Hale\",\r\n"
							+ "         \"type\": \"APPROVAL\",\r\n"
							+ "         \"name\": \"Approval activity\",\r\n"
							+ "         \"id\": \"2461577992772412588\",\r\n"
							+ "         \"workitemId\": \"2461578203364444755\"\r\n"
							+ "      },\r\n"
							+ "      \"actions\": {\r\n"
							+ "         \"approve\": {\r\n"
							+ "            \"code\": \"AA\",\r\n"
							+ "            \"label\": {\r\n"
							+ "               \"key\": \"AA\",\r\n"
							+ "               \"text\": \"Approve\"\r\n"
							+ "            },\r\n"
							+ "            \"inProgressLabel\": {\r\n"
							+ "               \"key\": \"AA_inProgress\",\r\n"
							+ "               \"text\": \"Approving\"\r\n"
							+ "            }\r\n" + "         },\r\n"
							+ "         \"reject\": {\r\n"
							+ "            \"code\": \"AR\",\r\n"
							+ "            \"label\": {\r\n"
							+ "               \"key\": \"AR\",\r\n"
							+ "               \"text\": \"Reject\"\r\n"
							+ "            },\r\n"
							+ "            \"inProgressLabel\": {\r\n"
							+ "               \"key\": \"AR_inProgress\",\r\n"
							+ "               \"text\": \"Rejecting\"\r\n"
							+ "            }\r\n" + "         }\r\n"
							+ "      },\r\n" + "      \"request\": {\r\n"
							+ "         \"id\": \"2461570965242287130\",\r\n"
							+ "         \"justification\": \"ghyrh\",\r\n"
							+ "         \"submittedDate\": 1428649755392\r\n"
							+ "      },\r\n"
							+ "      \"subject\": {\r\n"
							+ "         \"_links\": {\r\n"
							+ "            \"icon\": {\r\n"
							+ "               \"href\": \"custom/ui/images/access/iconApplicationAccess.gif\"\r\n"
							+ "            },\r\n"
							+ "            \"self\": {\r\n"
							+ "               \"href\": \"/itim/rest/access/2460300160735116790\",\r\n"
							+ "               \"title\": \"GSA\"\r\n"
							+ "            }\r\n" + "         },\r\n"
							+ "         \"_attributes\": {\r\n"
							+ "            \"serviceName\": \"GSA\",\r\n"
							+ "            \"accessCategory\": \"Application\",\r\n"
							+ "            \"accountUserId\": \"rhale\",\r\n"
							+ "            \"type\": \"ACCESS\",\r\n"
							+ "            \"name\": \"GSA\",\r\n"
							+ "            \"description\": \"GSA repository.\"\r\n"
							+ "         }\r\n" + "      }\r\n"
							+ "   },\r\n" + "   {},\r\n" + "   {}\r\n"
							+ "]") }) ) })
	public Response getActivities(
			@Context HttpServletRequest servletRequest,
			@Context UriInfo uriInfo,
			@ApiParam(value = "Specifies caching options. By default, search results are cached for each client so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The 'no-cache' option specifies performs the search without referencing any cache. The 'delete-cache' option deletes the cache. In this case, empty search results are returned. Example - Cache-Control = no-cache ") @HeaderParam("Cache-Control") String cacheControlValue,
			@ApiParam(value = "Specifies the range of items to return. Note: The range uses a zero-based index. Example - items=0-99") @HeaderParam("Range") String rangeValue,
			@ApiParam(value = "Specifies the maximum number of items that the search returns. Example. ?limit=1000") @QueryParam("limit") String limitParameter,
			@ApiParam(value = "Specifies the maximum number of participants to return. Example. ?participantLimitParm=10") @QueryParam(PARTICIPANT_LIMIT) String participantLimitParameter,
			@ApiParam(value = "Specifies the attribute and order (\"+\" for ascending, \"-\" for descending) for sorting the returned account.") @QueryParam("sort") String sort) {
		Response response = null;
		try {
			// SearchConfig derives the filter string from the request and its URI info using the
			// activity search service. The result is then wrapped like the other raw inputs.
			String filter = SearchConfig.getInstance().provideFilter(
					servletRequest, uriInfo, activitySearch);
			CacheControlRequestParameter cacheParm = new CacheControlRequestParameter(
					cacheControlValue);
			// The Range header is zero-based and inclusive. For example, items=0-99 asks for the
			// first 100 matches. A null header is passed to RangeParameter unchanged.
			RangeParameter rangeParm = new RangeParameter(rangeValue);
			SearchFilterParameter filterParm = new SearchFilterParameter(
					filter);
			// The property key is passed with the raw limit so that SearchLimitParameter can
			// combine them.
			SearchLimitParameter limitParm = new SearchLimitParameter(
					limitParameter, SEARCH_LIMIT_PROPERTY_NAME);
			SortParameter sortParm = new SortParameter(sort);
			// The sort attribute is checked against SORT_ATTRIBUTES (date, requestee) before any
			// search runs, so an exception raised for the attribute never reaches the service.
			// Adding a sortable attribute means adding it to that set.
			sortParm.checkAttributeSupported(SORT_ATTRIBUTES);
			ParticipantLimitParameter participantLimitParm = new ParticipantLimitParameter(
					participantLimitParameter);
			URI servletBaseUri = uriFactory.getServletBaseUri(servletRequest);
			// The full Accept-Language list is parsed once and handed to the factory, so every
			// bean in the result page is localized the same way.
			List<Locale> locales = new LanguageHeaderParameter(
					servletRequest.getLocales()).getLocales();
			ActivityBeanFactory factory = new ActivityBeanFactory(
					servletBaseUri, locales, servletRequest);
			// SearchAdapter is built with the raw type, pairing the shared search service with
			// this request's bean factory.
			SearchAdapter<?> adapter = new SearchAdapter(activitySearch,
					factory);
			// The arguments are positional: the nulls fill the adapter's slots that this endpoint
			// does not use, and the participant limit goes last. Reordering them would pass values
			// to the wrong parameters.
			response = adapter.performSearch(null, servletRequest, cacheParm,
					rangeParm, limitParm, filterParm, sortParm, null, null,
					null, null, participantLimitParm);
		} catch (RestException e) {
			e.logException(LOGGER, CLASSNAME, "getActivities()");
			response = e.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			response = RestException.logAppException(LOGGER, CLASSNAME,
					"getActivities()", e).getResponse(
					servletRequest.getLocale());
		}
		return response;
	}

	/**
	 * GET activities/quicksearches: returns the quick-search groupings for activities as one
	 * entity. Each entry in the sample carries a ready-made filter string that can be sent back to
	 * the search endpoint.
	 */
	@GET
	@Path("quicksearches")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Activities Quick Search", notes = "Returns information about quick searches for activities that are sorted by due date.")
	@ApiResponses({
			@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example({
					@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\r\n"
							+ "   \"_links\": {\r\n"
							+ "      \"self\": {\r\n"
							+ "         \"href\": \"/itim/rest/activities/quicksearches\"\r\n"
							+ "      }\r\n" + "   },\r\n"
							+ "   \"_attributes\": {\r\n"
							+ "      \"requestees\": [\r\n"
							+ "         {\r\n"
							+ "            \"_links\": {\r\n"
							+ "               \"self\": {\r\n"
							+ "                  \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0yNDYwMzAyNDk3OTQ1MjgyODcxLG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\r\n"
							+ "                  \"title\": \"Robin Hale\"\r\n"
							+ "               }\r\n"
							+ "            },\r\n"
							+ "            \"_attributes\": {\r\n"
							+ "               \"filter\": \"requestee;x-link=/itim/rest/people/ZXJnbG9iYWxpZD0yNDYwMzAyNDk3OTQ1MjgyODcxLG913U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\r\n"
							+ "            }\r\n" + "         }\r\n"
							+ "      ],\r\n"
							+ "      \"subjects\": [\r\n"
							+ "         {\r\n"
							+ "            \"_links\": {\r\n"
							+ "               \"self\": {\r\n"
							+ "                  \"href\": \"/itim/rest/access/2460300160735116790\",\r\n"
							+ "                  \"title\": \"GSA\"\r\n"
							+ "               }\r\n"
							+ "            },\r\n"
							+ "            \"_attributes\": {\r\n"
							+ "               \"filter\": \"access;x-link=/itim/rest/access/2460300160735116790\"\r\n"
							+ "            }\r\n"
							+ "         },\r\n"
							+ "         {\r\n"
							+ "            \"_links\": {\r\n"
							+ "               \"self\": {\r\n"
							+ "                  \"href\": \"/itim/rest/access/2460300385874741343\",\r\n"
							+ "                  \"title\": \"East Region Fileshare\"\r\n"
							+ "               }\r\n"
							+ "            },\r\n"
							+ "            \"_attributes\": {\r\n"
							+ "               \"filter\": \"access;x-link=/itim/rest/access/2460300385874741343\"\r\n"
							+ "            }\r\n"
							+ "         },\r\n"
							+ "         {\r\n"
							+ "            \"_links\": {\r\n"
							+ "               \"self\": {\r\n"
							+ "                  \"href\": \"/itim/rest/access/2460300685064242489\",\r\n"
							+ "                  \"title\": \"Intranet\"\r\n"
							+ "               }\r\n"
							+ "            },\r\n"
							+ "            \"_attributes\": {\r\n"
							+ "               \"filter\": \"access;x-link=/itim/rest/access/2460300685064242489\"\r\n"
							+ "            }\r\n"
							+ "         },\r\n"
							+ "         {\r\n"
							+ "            \"_links\": {\r\n"
							+ "               \"self\": {\r\n"
							+ "                  \"href\": \"/itim/rest/access/2460300534814505620\",\r\n"
							+ "                  \"title\": \"Payroll\"\r\n"
							+ "               }\r\n"
							+ "            },\r\n"
							+ "            \"_attributes\": {\r\n"
							+ "               \"filter\": \"access;x-link=/itim/rest/access/2460300534814505620\"\r\n"
							+ "            }\r\n" + "         }\r\n"
							+ "      ],\r\n"
							+ "      \"requesters\": [\r\n"
							+ "         {\r\n"
							+ "            \"_links\": {\r\n"
							+ "               \"self\": {\r\n"
							+ "                  \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0yNDYwMzAyNzQ2NDgxODM3NDk3LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\r\n"
							+ "                  \"title\": \"Morgan Ellery\"\r\n"
							+ "               }\r\n"
							+ "            },\r\n"
							+ "            \"_attributes\": {\r\n"
							+ "               \"filter\": \"requester;x-link=/itim/rest/people/ZXJnbG9iYWxpZD0yNDYwMzQ2NDgxODM3NDk3LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsbb3JnLGRjPWNvbQ\"\r\n"
							+ "            }\r\n" + "         }\r\n"
							+ "      ]\r\n" + "   }\r\n" + "}") }) ) })
	public Response getQuickSearches(
			@Context HttpServletRequest servletRequest,
			@Context UriInfo uriInfo,
			@ApiParam(value = "Specifies the maximum number of items that the search returns. Example. ?limit=1000") @QueryParam("limit") String limitParameter) {
		Response response = null;
		try {
			String filter = SearchConfig.getInstance().provideFilter(
					servletRequest, uriInfo, activitySearch);
			SearchFilterParameter filterParm = new SearchFilterParameter(
					filter);
			// Unlike getActivities, no property key is given, so the limit comes only from the
			// query string.
			SearchLimitParameter limitParm = new SearchLimitParameter(
					limitParameter);
			URI servletBaseUri = uriFactory.getServletBaseUri(servletRequest);
			// This factory gets just the request's first locale from getLocale, not the full
			// Accept-Language list that the other bean factories receive.
			ActivityQuickSearchBeanFactory factory = new ActivityQuickSearchBeanFactory(
					servletBaseUri, servletRequest.getLocale());
			// QuickSearchAdapter is a non-static inner class, so each instance is tied to this
			// resource instance. It is created fresh per request.
			QuickSearchAdapter<?> adapter = new QuickSearchAdapter(
					activitySearch, factory);
			response = adapter.getQuickSearches(servletRequest, limitParm,
					filterParm);
		} catch (RestException e) {
			e.logException(LOGGER, CLASSNAME, "getQuickSearches()");
			response = e.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			response = RestException.logAppException(LOGGER, CLASSNAME,
					"getQuickSearches()", e).getResponse(
					servletRequest.getLocale());
		}
		return response;
	}

	/**
	 * Runs the activity quick search and wraps the bean built from its result
	 * in a response.
	 */
	class QuickSearchAdapter<T> extends SearchAdapter<T> {

		/**
		 * Kept as a typed field because the superclass is given the same service but
		 * getQuickSearches needs its quick-search method.
		 */
		private IActivitySearchService<T> search;
		/**
		 * Builds the single bean that represents the whole quick-search result.
		 */
		private IBeanFactory<EntityBean, IActivityQuickSearchData> factory;

		public QuickSearchAdapter(IActivitySearchService<T> search,
				IBeanFactory<EntityBean, IActivityQuickSearchData> factory) {
			// The superclass receives no bean factory, because getQuickSearches builds its bean
			// with the factory field here and not through the superclass's search path.
			super(search, null);
			this.search = search;
			this.factory = factory;
		}

		public Response getQuickSearches(HttpServletRequest servletRequest,
				SearchLimitParameter limitParm, SearchFilterParameter filterParm)
				throws ConnectionException, SearchFailureException {
			// The inherited getSearchRequest builds the request only from the servlet request,
			// limit and filter. The nulls leave out caching, range and sort, so quick searches are
			// not paged.
			ISearchRequest request = getSearchRequest(servletRequest, null,
					limitParm, filterParm, null, null);
			// The service returns all groupings in one object. It becomes exactly one bean, and
			// the result is always a 200 unless an exception is thrown, which getQuickSearches in
			// the enclosing class handles.
			final IActivityQuickSearchData data = search.getQuickSearches(request);
			EntityBean bean = factory.create(data);
			return Response.ok().entity(bean).build();
		}
	}

	/**
	 * GET activities/complianceDetails/{activityId}: finds the activity, then loads the compliance
	 * attribute corrections recorded against its work item and returns them as a JSON array of
	 * beans.
	 */
	@GET
	@Path("complianceDetails/{activityId}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Compliance Issues Lookup", notes = "Returns compliance issues to be resolved for the specified todo activity.")
	@ApiResponses({
			@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example({
					@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "[\r\n"
							+ "   {\r\n" + "      \"_attributes\": {\r\n"
							+ "         \"newValues\": \"Guest\",\r\n"
							+ "         \"label\": \"Local Groups\",\r\n"
							+ "         \"name\": \"Local Groups\"\r\n"
							+ "      }\r\n" + "   },\r\n" + "   {\r\n"
							+ "      \"_attributes\": {\r\n"
							+ "         \"oldValues\": \"Distributed Users\",\r\n"
							+ "         \"label\": \"Description\",\r\n"
							+ "         \"name\": \"Description\"\r\n"
							+ "      }\r\n" + "   },\r\n" + "   {\r\n"
							+ "      \"_attributes\": {\r\n"
							+ "         \"newValues\": \"Common Users\",\r\n"
							+ "         \"label\": \"Description\",\r\n"
							+ "         \"name\": \"Description\"\r\n"
							+ "      }\r\n" + "   }\r\n" + "]") }) ) })
	public Response getActivityComplianceDetails(
			@Context HttpServletRequest servletRequest,
			@ApiParam(value = "Unique identifier for a activity.") @PathParam("activityId") String activityId) {
		Response response = null;
		try {
			// A null limit gives ParticipantLimitParameter's default, the same as the lookup
			// endpoint uses when the query parameter is absent. Only the work item id of the
			// activity is used afterwards.
			ParticipantLimitParameter partLimParm = new ParticipantLimitParameter(
					null);
			// Here the path id is a String, so the String form of generateIdentifier is used.
			// Anything that overload throws lands in the catch blocks below.
			final IObjectIdentifier id = transformation
					.generateIdentifier(activityId);
			final IRequestAuditDataActivity activity = activitySearch.lookup(id,
					partLimParm.getParticipantLimit());
			// Returning from inside the try is deliberate: a missing activity is a 404 and not an
			// error to log.
			if (activity == null) {
				return Response.status(Response.Status.NOT_FOUND).build();
			}
			// The activity's work item id string is parsed to a long. For example,
			// "2461578203364444755" becomes 2461578203364444755L. A null or non-numeric value
			// makes parseLong throw NumberFormatException, which the generic catch turns into an
			// error response.
			List<IComplianceIssueAttributeCorrection> complianceIssues = activitySearch
					.getActivityComplianceDetails(Long.parseLong(activity
							.getWorkitemId()));
			final List<EntityBean> items = new ArrayList<EntityBean>();
			// Labels are localized for the single locale chosen by
			// getActivityComplianceDetailsLocale, the first one the request lists.
			IBeanFactory<EntityBean, IComplianceIssueAttributeCorrection> dataFactory = new ComplianceIssueAttributeCorrectionBeanFactory(
					this.getActivityComplianceDetailsLocale(servletRequest));
			// One bean per correction, in service order. An empty list gives 200 with an empty
			// JSON array, not 204.
			for (IComplianceIssueAttributeCorrection data : complianceIssues) {
				items.add(dataFactory.create(data));
			}
			response = Response.ok().entity(items).build();
		} catch (RestException e) {
			e.logException(LOGGER, CLASSNAME, "getActivityComplianceDetails()");
			response = e.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			response = RestException.logAppException(LOGGER, CLASSNAME,
					"getActivityComplianceDetails()", e).getResponse(
					servletRequest.getLocale());
		}
		return response;
	}

	/**
	 * GET activities/rfiformdetails/{workitemId}: returns the RFI form template for a work item as
	 * a FormBean. Building the base URI, fetching the form and building the bean are in separate
	 * try blocks so that each can fail with its own response.
	 */
	@GET
	@Path("rfiformdetails/{workitemId}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "RFI Form Details Lookup", notes = "Returns RFI form details to be resolved for the specified todo activity.")
	@ApiResponses({
			@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example({
					@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\r\n"
							+ "   \"template\": {\r\n"
							+ "      \"page\": {\r\n"
							+ "         \"body\": {}\r\n" + "      }\r\n"
							+ "   },\r\n" + "   \"defaultAttrValues\": {\r\n"
							+ "      \"uid\": [\r\n"
							+ "         \"Jordan\"\r\n" + "      ],\r\n"
							+ "      \"givenname\": [\r\n"
							+ "         \"Jordan Castell\"\r\n" + "      ],\r\n"
							+ "      \"employeetype\": [\r\n"
							+ "         \"empType1\"\r\n" + "      ],\r\n"
							+ "      \"manager\": [\r\n"
							+ "         \"erglobalid=7784750119600149440,ou=0,ou=people,erglobalid=00000000000000000000,ou=org,dc=com\"\r\n"
							+ "      ]\r\n" + "   },\r\n"
							+ "   \"operation\": \"add\",\r\n"
							+ "   \"container\": \"/itim/rest/organizationcontainers/organizations/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\",\r\n"
							+ "   \"id\": \"CREATE_PERSON\",\r\n"
							+ "   \"processName\": \"Person Add\"\r\n" + "}") }) ) })
	public Response getRFIFormDetails(
			@Context HttpServletRequest servletRequest,
			@ApiParam(value = "Unique identifier for a activity.") @PathParam("workitemId") Long workitemId) {
		Response response = null;
		URI servletBaseUri = null;
		IFormTemplate formTemplate = null;

		// The locales are parsed outside any try because both the form fetch and the bean creation
		// below use the same list.
		List<Locale> locales = new LanguageHeaderParameter(
				servletRequest.getLocales()).getLocales();

		// A base URI that cannot be built is logged and returned at once as an application error,
		// before the service is called.
		try {
			servletBaseUri = uriFactory.getServletBaseUri(servletRequest);
		} catch (URISyntaxException e) {
			response = RestException.logAppException(LOGGER, CLASSNAME,
					"getRFIFormDetails()", e).getResponse(
					servletRequest.getLocale());
			return response;
		}
		// Any failure fetching the form becomes 404 with the GENERAL_SEARCH_FAILURE key. The
		// original exception is logged through logAppException, but the response comes from the
		// NOT_FOUND RestException built here.
		try {
			formTemplate = activitySearch.getRFIForm(locales, workitemId);
		} catch (Exception e) {
			RestException restException = new RestException(
					Response.Status.NOT_FOUND,
					"com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
			RestException
					.logAppException(LOGGER, CLASSNAME, "getRFIFormDetails()",
							e);
			response = restException.getResponse(servletRequest.getLocale());
			return response;
		}
		try {
			// Only the base URI is given to FormBeanFactory. The template and locales go to
			// createRFIFormBean.
			FormBean rfiForm = new FormBeanFactory(servletBaseUri, null, null,
					null).createRFIFormBean(formTemplate, locales);
			response = Response.ok().entity(rfiForm).build();
		} catch (Exception e) {
			RestException restException = new RestException(
					Response.Status.NOT_FOUND,
					"com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
			RestException
					.logAppException(LOGGER, CLASSNAME, "getRFIFormDetails()",
							e);
			response = restException.getResponse(servletRequest.getLocale());
		}
		return response;
	}

	/**
	 * GET activities/userrecertdetails/{workitemId}: returns the roles and accounts to recertify
	 * for a work item, with any dependent targets nested under each item, as a
	 * UserRecertificationDetailsBean.
	 */
	@GET
	@Path("userrecertdetails/{workitemId}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "User Re-certification Details Lookup", notes = "Returns User re-certification details for the specified todo activity.")
	@ApiResponses({
			@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example({
					@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\r\n"
							+ "   \"rolesToCertify\": [\r\n"
							+ "      {\r\n"
							+ "         \"name\": \"Developers\",\r\n"
							+ "         \"description\": \"Developers in Costa Mesa location\",\r\n"
							+ "         \"dn\": \"erglobalid=2402438404547081094,ou=roles,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n"
							+ "         \"ownershipType\": \"\",\r\n"
							+ "         \"decision\": true,\r\n"
							+ "         \"dependentRecertificationTodoTargets\": []\r\n"
							+ "      },\r\n" + "      {\r\n"
							+ "         \"name\": \"Managers\",\r\n"
							+ "         \"description\": \"Managers in Costa Mesa location\",\r\n"
							+ "         \"dn\": \"erglobalid=2402438404547081111,ou=roles,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n"
							+ "         \"ownershipType\": \"\",\r\n"
							+ "         \"decision\": true,\r\n"
							+ "         \"dependentRecertificationTodoTargets\": []\r\n"
							+ "      }\r\n" + "   ],\r\n"
							+ "   \"accountsToCertify\": [\r\n"
							+ "      {\r\n"
							+ "         \"name\": \"vm on linux service\",\r\n"
							+ "         \"description\": \"\",\r\n"
							+ "         \"dn\": \"erglobalid=2400238261244324504,ou=0,ou=accounts,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n"
							+ "         \"ownershipType\": \"Individual\",\r\n"
							+ "         \"decision\": true,\r\n"
							+ "         \"dependentRecertificationTodoTargets\": [\r\n"
							+ "            {\r\n"
							+ "               \"name\": \"apache access\",\r\n"
							+ "               \"description\": \"Apache access to xyz application\",\r\n"
							+ "               \"dn\": \"erposixgroupname=apache,erglobalid=942064772966405183,ou=services,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n"
							+ "               \"ownershipType\": \"\",\r\n"
							+ "               \"decision\": true,\r\n"
							+ "               \"dependentRecertificationTodoTargets\": []\r\n"
							+ "            }\r\n" + "         ]\r\n"
							+ "      },\r\n" + "      {\r\n"
							+ "         \"name\": \"vm on aix service\",\r\n"
							+ "         \"description\": \"\",\r\n"
							+ "         \"dn\": \"erglobalid=5949047696333471469,ou=0,ou=accounts,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n"
							+ "         \"ownershipType\": \"Individual\",\r\n"
							+ "         \"decision\": true,\r\n"
							+ "         \"dependentRecertificationTodoTargets\": []\r\n"
							+ "      }\r\n" + "   ],\r\n"
							+ "   \"comment\": \"\",\r\n"
							+ "   \"justification\": \"\"\r\n" + "}") }) ) })
	public Response getUserRecertificationDetails(
			@Context HttpServletRequest servletRequest,
			@ApiParam(value = "Unique identifier for a work item.") @PathParam("workitemId") Long workitemId) {
		Response response = null;
		IUserRecertificationDetails userDetails = null;

		new LanguageHeaderParameter(servletRequest.getLocales()).getLocales();

		// If the servlet base URI cannot be built, the URISyntaxException is logged and returned
		// as an application error before the work item is read.
		try {
			uriFactory.getServletBaseUri(servletRequest);
		} catch (URISyntaxException e) {
			response = RestException.logAppException(LOGGER, CLASSNAME,
					"getUserRecertificationDetails()", e).getResponse(
					servletRequest.getLocale());
			return response;
		}
		// Any exception from the service, whatever its cause, is reported as 404 with the
		// GENERAL_SEARCH_FAILURE key, and the cause is logged.
		try {
			userDetails = activitySearch
					.getUserRecertificationDetails(workitemId);
		} catch (Exception e) {
			RestException restException = new RestException(
					Response.Status.NOT_FOUND,
					"com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
			RestException
					.logAppException(LOGGER, CLASSNAME,
							"getUserRecertificationDetails()", e);
			response = restException.getResponse(servletRequest.getLocale());
			return response;
		}
		try {
			// Only the details are passed to the bean builder; its first and third arguments are
			// null.
			UserRecertificationDetailsBean bean = new BeanFactory()
					.createUserRecertificationDetailsBean(null, userDetails,
							null);
			response = Response.ok().entity(bean).build();
		} catch (Exception e) {
			RestException restException = new RestException(
					Response.Status.NOT_FOUND,
					"com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
			RestException
					.logAppException(LOGGER, CLASSNAME,
							"getUserRecertificationDetails()", e);
			response = restException.getResponse(servletRequest.getLocale());
		}
		return response;
	}

	/**
	 * Returns the first locale of the request, or the default locale if the
	 * request has none.
	 */
	private Locale getActivityComplianceDetailsLocale(
			HttpServletRequest servletRequest) {
		// Called only by getActivityComplianceDetails to pick the locale for the correction
		// labels.
		Locale locale = null;
		Enumeration<Locale> requestLocales = servletRequest.getLocales();
		if (requestLocales.hasMoreElements()) {
			if (requestLocales.hasMoreElements()) {
				locale = requestLocales.nextElement();
			}
		} else {
			// Reached only when the enumeration is empty. For example, Accept-Language "fr-CA, en"
			// gives fr_CA from the first branch, and the JVM default is used only when no locale
			// is listed.
			locale = Locale.getDefault();
		}
		return locale;
	}

}
