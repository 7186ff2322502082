/*
 * Exposes JAX-RS endpoints under workitems that let a caller act on pending activities: update a
 * single work item, update a batch, apply a user recertification decision, and preview what a
 * recertification would affect. Each endpoint turns the request body into the inputs the work item
 * service expects, calls that service and rethrows any exception carried in the returned result.
 * The inputs are either a string map or recertification details fetched through the activity
 * search service and filled from the body. Failures are caught at the end of each method and
 * turned into a localized error response, so every endpoint returns a Response rather than
 * throwing. Defer dates are shifted from the browser time zone stored in the HTTP session to the
 * server time zone before they are passed on.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.aspects.tracing.MethodTrace;
import com.ibm.isim.rest.annotation.CheckRecertification;
import com.ibm.isim.rest.annotation.SubmitInBatch;
import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.HALLink;
import com.ibm.isim.rest.beans.UserRecertificationDetailsBean;
import com.ibm.isim.rest.beans.UserRecertificationImpactDetailsBean;
import com.ibm.isim.rest.beans.WorkItemUpdateBean;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.UriFactory;
import com.ibm.isim.rest.utils.id.IGenericIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IWorkItemService;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IRequestAuditDataActivity;
import com.ibm.isim.services.api.model.IUserRecertificationDetails;
import com.ibm.isim.services.api.model.IUserRecertificationImpactDetails;
import com.ibm.isim.services.api.model.IWorkItemRequest;
import com.ibm.isim.services.api.model.IWorkItemResult;
import com.ibm.isim.services.api.model.RecertificationTodoTarget;
import com.ibm.isim.services.api.search.IActivitySearchService;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * Served at the workitems path. Every operation here takes the work item id from the path, except
 * the batch update: it has no path of its own, so it sits at workitems itself and reads each id
 * from the self link of a body entry.
 */
@Api
@Path("workitems")
public class WorkItemsService {
	/**
	 * Passed with each logged failure so log entries name this class alongside the method.
	 */
	private static final String CLASSNAME = WorkItemsService.class.getName();
	private static final Logger  LOGGER      = Logger.getLogger(CLASSNAME);

	// the UriFactory
	private UriFactory uriFactory;
	/**
	 * Parses the numeric identifier out of an href. Only the batch update uses it, to read the id
	 * from each entry's self link.
	 */
	private IGenericIdentifierTransformation transformation;

	/**
	 * Fetches the recertification details stored for a work item. The two recertification
	 * endpoints fill these details with the caller's choices before handing them on.
	 */
	private IActivitySearchService<IRequestAuditDataActivity> activitySearch;
	/**
	 * Does the actual work item processing for all four endpoints. Its results report failure by
	 * carrying an exception rather than by throwing.
	 */
	private IWorkItemService workitemService;

	/**
	 * Each instance resolves its collaborators once here, and the fields are not reassigned
	 * afterwards.
	 */
	public WorkItemsService() {
		uriFactory = new UriFactory();

		// get a transformation object which can calculate an identifier (here a
		// long value) out of an href
		transformation = IdentifierTransformationFactory.getLongTransformation();
		// ServiceLoader.load is given the raw class, so the generic type of the activity search is
		// asserted by an unchecked cast.
		activitySearch = (IActivitySearchService<IRequestAuditDataActivity>) ServiceLoader
				.load(IActivitySearchService.class);
		workitemService = ServiceLoader.load(IWorkItemService.class);
	}
	/**
	 * Applies one action to one work item. The body's action code, justification, comment and
	 * label go into a string map keyed by IWorkItemRequest fields, together with the path id. The
	 * service turns that map into a request. Request-for-information work items go to
	 * handleRFIRequest with the body's RFI attribute values, and all others go to handle. Success
	 * returns an empty 200.
	 */
	@PUT
	@Path("{workitemId}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "WorkItem Modify",
	tags = {"Activity Management"},
	notes = 
	"Modifies a work item by executing an action provided for the activity." +
	//A simple decision based activity  eg. approvals, separation of duty violations, simple user recertifications
	"\r\n" + "Request Body Parameters:"+
	"\r\n" + "A decision based activity eg. approvals, separation of duty violations, simple user recertifications:" +
	"\r\n" + "Either of the following action code should be specified in the request body:" +
	"\r\n" + "For an activity approval : AA" +
	"\r\n" + "For an activity rejection : AR" +
	//A work order task activity (that is, a request to complete a work order)
	"\r\n" + "\r\n" + "Completing a work order request:" +
	"\r\n" + "Either of the following action code should be specified in the request body:" +
	"\r\n" + "For an activity success : SS  if you complete the work order." +
	"\r\n" + "For an activity warning : SW  if the work order is only partially complete." +
	"\r\n" + "For an activity failure : SF  if you cannot complete the work order." +
	//A global alert policy enforcement activity (that is, a request to correct a policy violation).
	"\r\n" + "\r\n" + "Completing a global alert policy enforcement:" +
	"\r\n" + "The following action code should be specified in the request body:" +
	"\r\n" + "For an activity success: SS if you want to correct the noncompliance." +
	"\r\n" + "You must set attribute deferActivity to false.\r\n" +
	//A global alert policy enforcement activity (that is, a request to correct a policy violation).
	"\r\n" + "Deferring a global alert policy enforcement:" +
	"\r\n" + "The action code should be specified as SS in the request body:" +
	"\r\n" + "You must set attribute deferActivity to true." +
	"\r\n" + "You must specify deferDate, which is in milliseconds since the standard base time known as \"the epoch\", namely January 1, 1970, 00:00:00 GMT." +
	"\r\n" + "\r\n" + "Providing request for information:" +
	"\r\n" + "The following action code should be specified in the request body:" +
	"\r\n" + "For an activity request submission: RS." +
	"\r\n" + "You can specify the value for RFI attributes in rfiAttributeValues." +
	"\r\n" + "\r\n\r\n" +
	"[See request examples](/itim/swaggerdoc/workItemModify.html)"
	)
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "OK. The request was successful")
	})
	@ApiImplicitParams({
		// The body is documented through a separate swagger bean type, while the real
		// WorkItemUpdateBean parameter is hidden from the generated docs.
		@ApiImplicitParam(dataType = "com.ibm.isim.rest.beans.WorkItemUpdateBeanSwagger", paramType = "body"),
		@ApiImplicitParam(name = "CSRFToken", required = true, value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", dataType = "string", paramType = "header")
	})
	public Response updateWorkItem(@Context HttpServletRequest request,
			@ApiParam(value = "Unique identifier for a work item.") @PathParam("workitemId") Long workitemId,
			@ApiParam(hidden=true)	WorkItemUpdateBean bean) {
		Response response;
		try {
			Map<String, String> inputMap = new HashMap<String, String>();
			// The action code decides which operation the service performs; for example, per the
			// operation notes, AA approves and AR rejects.
			inputMap.put(IWorkItemRequest.FIELD.ACTION_CODE, bean.getAction().getCode());
			inputMap.put(IWorkItemRequest.FIELD.JUSTIFICATION, bean.getJustification());
			inputMap.put(IWorkItemRequest.FIELD.USERCOMMENT, bean.getUserComment());
			inputMap.put(IWorkItemRequest.FIELD.ACTIVITY_LABEL, bean.getLabel());
			inputMap.put(IWorkItemRequest.FIELD.WORKITEM_ID, workitemId.toString());
			// Deferral is requested only when deferActivity is explicitly true, and a missing flag
			// records "false" just like a false one. The null check comes first because comparing
			// a null Boolean would unbox it and throw.
			if (bean.isDeferActivity() != null && bean.isDeferActivity()==true) {
				inputMap.put(IWorkItemRequest.FIELD.DEFERACTIVITY, "true");
				// A deferral without a date is rejected with 400 before any service call is made.
				if(bean.getDeferDate() == null){
					throw new RestException(Response.Status.BAD_REQUEST,"com.ibm.isim.rest.data.MISSING_DATA_FOR","deferActivity");
				}
				// deferDate holds epoch milliseconds as a string. A non-numeric value makes
				// parseLong throw NumberFormatException, which the generic catch turns into the
				// unexpected-error response. The parsed instant is then moved into server local
				// time by changeToServerDate.
				Date deferdate = changeToServerDate(new Date(Long.parseLong(bean.getDeferDate())), request);
				// Date.toString renders the date in the default zone, so the service receives a
				// formatted date string rather than milliseconds.
				inputMap.put(IWorkItemRequest.FIELD.DEFERDATE, deferdate.toString());
			}else{
				inputMap.put(IWorkItemRequest.FIELD.DEFERACTIVITY, "false");
			}

			IWorkItemRequest workItemRequest = workitemService.getWorkItemRequest(inputMap, request.getLocale() );
			IWorkItemResult result = null;
			// The service decides whether this is a request for information from the id it parsed,
			// not from the action code in the body.
			if (workitemService.isRFIRequest(workItemRequest.getWorkitemId())) {
				result = workitemService.handleRFIRequest(workItemRequest, bean.getRfiAttributeValues());
			} else {
				result = workitemService.handle(workItemRequest);
			}

			// The service reports failure inside the result, so the exception is rethrown here to
			// reach the catch blocks below.
			if (result.getException() != null) {
				throw result.getException();
			}

			response = Response.status(Response.Status.OK).build();
		} catch (RestException e) {
			e.logException(LOGGER, CLASSNAME, "updateWorkItem()");
			response = e.getResponse(request.getLocale());
		} catch (Exception e) {
			// return unexpected error with http status 500
			RestException appEx = RestException.logAppException(LOGGER, CLASSNAME, "updateWorkItem()", e);
			response = appEx.getResponse(request.getLocale());
		}

		return response;
	}

	/**
	 * Previews the effect of a recertification decision without applying it. The stored details
	 * for the work item receive the body's roles and accounts to certify, the service evaluates
	 * them, and the impact result is converted to a bean and returned with 200. The docs describe
	 * this operation as a POST with an X-HTTP-Method-Override header of check-recertification, and
	 * the method carries the CheckRecertification annotation.
	 */
	@Path("{workitemId}")
	@Consumes("application/json")
	@Produces("application/vnd.ibm.isim-v1+json")
	@CheckRecertification
	@ApiOperation(value = "User Re-certification Check Impact",
	tags = {"Activity Management"},
	notes = "Evaluates the user re-certification impact.",
	httpMethod = "POST"
	)
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "OK. The request was successful.", 
					examples = @Example(value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = 
					"{\r\n" + 
					"   \"rolesImpactTarget\": [\r\n" + 
					"      {\r\n" + 
					"         \"name\": \"Developers\",\r\n" + 
					"         \"description\": \"Developers in Costa Mesa location\",\r\n" + 
					"         \"dn\": \"erglobalid=2402438404547081094,ou=roles,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
					"         \"ownershipType\": \"\",\r\n" + 
					"         \"impactType\": \"\",\r\n" + 
					"         \"impactedBy\": \"\",\r\n" + 
					"         \"dependentRecertificationTodoTargets\": []\r\n" + 
					"      },\r\n" + 
					"      {\r\n" + 
					"         \"name\": \"Managers\",\r\n" + 
					"         \"description\": \"Managers in Costa Mesa location\",\r\n" + 
					"         \"dn\": \"erglobalid=2402438404547081111,ou=roles,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
					"         \"ownershipType\": \"\",\r\n" + 
					"         \"impactType\": \"\",\r\n" + 
					"         \"impactedBy\": \"\",\r\n" + 
					"         \"dependentRecertificationTodoTargets\": []\r\n" + 
					"      }\r\n" + 
					"   ],\r\n" + 
					"   \"accountsImpactTarget\": [\r\n" + 
					"      {\r\n" + 
					"         \"name\": \"vm on linux service\",\r\n" + 
					"         \"description\": \"\",\r\n" + 
					"         \"dn\": \"erglobalid=2400238261244324504,ou=0,ou=accounts,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
					"         \"ownershipType\": \"Individual\",\r\n" + 
					"         \"impactType\": \"\",\r\n" + 
					"         \"impactedBy\": \"\",\r\n" + 
					"         \"dependentRecertificationTodoTargets\": [\r\n" + 
					"            {\r\n" + 
					"               \"name\": \"apache access\",\r\n" + 
					"               \"description\": \"Apache access to xyz application\",\r\n" + 
					"               \"dn\": \"erposixgroupname=apache,erglobalid=942064772966405183,ou=services,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
					"               \"ownershipType\": \"\",\r\n" + 
					"               \"impactType\": \"explicit\",\r\n" + 
					"               \"impactedBy\": \"\",\r\n" + 
					"               \"dependentRecertificationTodoTargets\": []\r\n" + 
					"            }\r\n" + 
					"         ]\r\n" + 
					"      },\r\n" + 
					"      {\r\n" + 
					"         \"name\": \"vm on aix service\",\r\n" + 
					"         \"description\": \"\",\r\n" + 
					"         \"dn\": \"erglobalid=5949047696333471469,ou=0,ou=accounts,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
					"         \"ownershipType\": \"Individual\",\r\n" + 
					"         \"impactType\": \"implicit\",\r\n" + 
					"         \"impactedBy\": \"Developers\",\r\n" + 
					"         \"dependentRecertificationTodoTargets\": []\r\n" + 
					"      }\r\n" + 
					"   ]\r\n" + 
					"}"))) 
	})
	@ApiImplicitParams({
		@ApiImplicitParam(name = "CSRFToken", required = true, value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", dataType = "string", paramType = "header"),
		@ApiImplicitParam(name = "X-HTTP-Method-Override", value = "Specifies the HTTP method override. The value of this parameter is - \"check-recertification\" ", dataType = "string", paramType = "header")
	})
	public Response checkRecertificationImpact(@Context HttpServletRequest request,
			@ApiParam(value = "Unique identifier for a work item.") @PathParam("workitemId") Long workitemId, UserRecertificationDetailsBean bean) {
		Response response;

		try {
			IUserRecertificationDetails userRecertificationDetails = null;

			// Any failure while fetching or filling the details, including a null return from the
			// search, is reported as 404 with a general search failure message, and the method
			// returns at once.
			try {
				// Fetch the user recertification details of the current work item
				userRecertificationDetails = activitySearch.getUserRecertificationDetails(workitemId);
				userRecertificationDetails.setRolesToRecertify(bean.getRolesToCertify());
				userRecertificationDetails.setAccountsToRecertify(bean.getAccountsToCertify());
			} catch (Exception e) {
				// return unexpected error with http status 404
				RestException restEx = new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
				// The original exception is only logged. The response sent back is the generic 404
				// built above, not the one logAppException returns.
				RestException.logAppException(LOGGER, CLASSNAME, "checkRecertificationImpact()", e);
				return restEx.getResponse(request.getLocale());
			}

			IWorkItemResult result = workitemService.checkRecertificationImpact(workitemId, userRecertificationDetails, request.getLocale());
			if (result.getException() != null) {
				throw result.getException();
			}

			try {
				// The result is cast to impact details. A result of another type throws
				// ClassCastException, which, like any other failure while building the bean, gives
				// the same 404 as a failed lookup.
				UserRecertificationImpactDetailsBean resultBean = new BeanFactory().createUserRecertificationImpactDetailsBean(null, (IUserRecertificationImpactDetails) result.getResult(), null);

				response = Response.ok().entity(resultBean).build();
			} catch (Exception e) {
				// return unexpected error with http status 404
				RestException restEx = new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
				RestException.logAppException(LOGGER, CLASSNAME, "checkRecertificationImpact()", e);
				return restEx.getResponse(request.getLocale());
			}
		} catch (RestException e2) {
			e2.logException(LOGGER, CLASSNAME, "checkRecertificationImpact()");
			response = e2.getResponse(request.getLocale());
		} catch (Exception e2) {
			RestException appEx = RestException.logAppException(LOGGER, CLASSNAME, "checkRecertificationImpact()", e2);
			response = appEx.getResponse(request.getLocale());
		}

		return response;
	}

	/**
	 * Applies a user recertification decision. The body's userRecertificationData map supplies
	 * rolesToCertify and accountsToCertify as nested maps, and getTargetsToCertify turns them into
	 * target trees. These trees, with the comment and justification, replace the fields of the
	 * stored details before recertify is called. Success returns an empty 200.
	 */
	@PUT
	@Path("userrecert/{workitemId}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Work Item Modify for User Re-certification",
	tags = {"Activity Management"},
	notes = "Modifies a work item by executing an action provided for the activity."
	)
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "OK. The request was successful.")
	})
	@ApiImplicitParams({
		@ApiImplicitParam(name = "CSRFToken", required = true, value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", dataType = "string", paramType = "header"),
		@ApiImplicitParam(dataType = "com.ibm.isim.rest.beans.RecertifyWorkItemSwagger",paramType = "body")
	})
	public Response recertifyWorkItem(@Context HttpServletRequest request,
			@ApiParam(value = "Unique identifier for a work item.") @PathParam("workitemId") Long workitemId,
			@ApiParam(hidden=true)	WorkItemUpdateBean bean) {
		Response response;

		try {
			IUserRecertificationDetails userRecertificationDetails = null;

			try {
				// Fetch the user recertification details of the current work item
				userRecertificationDetails = activitySearch.getUserRecertificationDetails(workitemId);
				// The recertification data arrives untyped, as the generic maps and lists of the
				// JSON body. Any other shape throws ClassCastException, and a null data object
				// throws NullPointerException; both fall into the 404 below. A missing key yields
				// a null list, which becomes an empty target list.
				Map map = (Map)bean.getUserRecertificationData();
				List rolesToCertify = (List)map.get("rolesToCertify");
				List accountsToCertify = (List)map.get("accountsToCertify");
				List rolesList = getTargetsToCertify(rolesToCertify);
				List accountsList = getTargetsToCertify(accountsToCertify);

				userRecertificationDetails.setRolesToRecertify(rolesList);
				userRecertificationDetails.setAccountsToRecertify(accountsList);
				userRecertificationDetails.setComment(bean.getUserComment());
				userRecertificationDetails.setJustification(bean.getJustification());
			} catch (Exception e) {
				// return unexpected error with http status 404
				RestException restEx = new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
				RestException.logAppException(LOGGER, CLASSNAME, "recertifyWorkItem()", e);
				return restEx.getResponse(request.getLocale());
			}

			IWorkItemResult result = workitemService.recertify(workitemId, userRecertificationDetails, request.getLocale());
			if (result.getException() != null) {
				throw result.getException();
			}
			response = Response.status(Response.Status.OK).build();
		} catch (RestException e2) {
			e2.logException(LOGGER, CLASSNAME, "recertifyWorkItem()");
			response = e2.getResponse(request.getLocale());
		} catch (Exception e2) {
			RestException appEx = RestException.logAppException(LOGGER, CLASSNAME, "recertifyWorkItem()", e2);
			response = appEx.getResponse(request.getLocale());
		}

		return response;
	}

	/**
	 * Converts a list of JSON-style maps into RecertificationTodoTarget objects, recursing into
	 * each entry's dependentRecertificationTodoTargets. A null list yields an empty list, so every
	 * leaf gets an empty dependents list rather than null. For example, one account map whose
	 * dependents hold one group map gives one target with a single dependent target, and that
	 * dependent has no dependents of its own.
	 */
	@SuppressWarnings("unchecked")
	private List<RecertificationTodoTarget> getTargetsToCertify(List list) {
		List<RecertificationTodoTarget> target = new ArrayList<RecertificationTodoTarget>();
		if(list!=null){
			for(int i=0;i<list.size();i++) {
				Map m = (Map)list.get(i);
				String name = (String)m.get("name");
				String description = (String)m.get("description");
				String dn = (String)m.get("dn");
				RecertificationTodoTarget recertificationTODOTarget = new RecertificationTodoTarget(name, description, dn);
				// decision is cast to Boolean without a default. An entry without it passes null
				// to setDecision, and a non-boolean value throws ClassCastException.
				Boolean decision = (Boolean)m.get("decision");
				List internalList = (List)m.get("dependentRecertificationTodoTargets");
				List<RecertificationTodoTarget> intermediateList = null;
				intermediateList = getTargetsToCertify(internalList);
				recertificationTODOTarget.setDecision(decision);
				recertificationTODOTarget.setDependentRecertificationTodoTargets(intermediateList);
				target.add(recertificationTODOTarget);
			}
		}
		return target;
	}

	
	/**
	 * Adds the server's raw offset and subtracts the browser's, so the wall-clock time the browser
	 * meant reads the same in the server zone. For example, with the server at UTC+1 and the
	 * browser at UTC-5, the shift is 3,600,000 + 18,000,000 = 21,600,000 ms, which is six hours
	 * later. When no browser zone is stored, both offsets are the default and the date is
	 * unchanged. Raw offsets exclude daylight saving, so daylight saving does not enter the shift.
	 */
	private Date changeToServerDate(Date deferDate, HttpServletRequest request){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(deferDate.getTime() + TimeZone.getDefault().getRawOffset() - getTimeZone(request).getRawOffset());
		return calendar.getTime();
	}
	
	/**
	 * request.getSession() creates a session when the request has none. A new session holds no
	 * browserTimeZone, so the server default applies.
	 */
	private static TimeZone getTimeZone(HttpServletRequest request) {
		return getTimeZone(request.getSession());
	}
	
	private static TimeZone getTimeZone(HttpSession session) {
		// The attribute must hold a TimeZone object, or the cast throws; when the attribute is
		// absent, the server default is used.
		TimeZone tz = (TimeZone) session.getAttribute("browserTimeZone");
		if (tz == null) {
			tz = TimeZone.getDefault();
		}
		return tz;
	}
	

	/**
	 * Applies approve or reject actions to several work items in one call. Each body entry becomes
	 * the same kind of string map as in updateWorkItem, but the id comes from the entry's self
	 * link and there is no defer or RFI handling. The service builds and handles all requests
	 * together, and each result becomes a bean in the response list. The docs describe this
	 * operation as a PUT with a methodOverride of submit-in-batch, and the method carries the
	 * SubmitInBatch annotation.
	 */
	@Produces("application/vnd.ibm.isim-v1+json")
	@SubmitInBatch
	@ApiOperation(value = "Batch work items modify", httpMethod = "PUT",
	tags = {"Activity Management"},
	notes = "Modifies a batch of work items by either approving or rejecting the activity request."
	)
	@ApiResponses(value = {
			@ApiResponse(code = 200, 
					message = "OK. The request was successful.",
					examples = @Example(value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = 
					"[\r\n" + 
					"   {\r\n" + 
					"      \"_links\": {\r\n" + 
					"         \"self\": {\r\n" + 
					"            \"href\": \"/itim/rest/workitems/2461578322863485336\"\r\n" + 
					"         }\r\n" + 
					"      },\r\n" + 
					"      \"_attributes\": {\r\n" + 
					"         \"httpStatus\": \"200\"\r\n" + 
					"      }\r\n" + 
					"   }\r\n" + 
					"]"))) 
	})
	@ApiImplicitParams({
		// The JVM array descriptor form [L...; documents the body as an array of the batch swagger
		// bean.
		@ApiImplicitParam(dataType = "[Lcom.ibm.isim.rest.beans.WorkItemBatchUpdateBeanSwagger;", paramType = "body"),
		@ApiImplicitParam(name = "CSRFToken", required = true, value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", dataType = "string", paramType = "header"),
		@ApiImplicitParam(name = "methodOverride", value = "Specifies the HTTP method override. The value of this parameter is - \"submit-in-batch\". ", dataType = "string", paramType = "header")
	})
	public Response updateWorkItems(@Context HttpServletRequest request,
			@ApiParam(hidden=true) List<WorkItemUpdateBean> beans) {
		Response response;

		try {
			// build one input map per work item
			List inputs = new ArrayList(beans.size());
			for (WorkItemUpdateBean bean : beans) {
				Map<String, String> inputMap = new HashMap<String, String>();

				// The id is parsed from the self href through the long transformation, as in
				// /itim/rest/workitems/2461578322863485336 from the documented response. An entry
				// without a self link throws here, before any work item is handled, so the whole
				// batch goes to the error response.
				IObjectIdentifier workItemId = transformation.generateLongIdentifierFromHref(((HALLink) bean.get_links().get("self")).getHref().toString());
				inputMap.put(IWorkItemRequest.FIELD.ACTION_CODE, bean.getAction().getCode());
				inputMap.put(IWorkItemRequest.FIELD.JUSTIFICATION, bean.getJustification());
				inputMap.put(IWorkItemRequest.FIELD.USERCOMMENT, bean.getUserComment());
				inputMap.put(IWorkItemRequest.FIELD.ACTIVITY_LABEL, bean.getLabel());
				inputMap.put(IWorkItemRequest.FIELD.WORKITEM_ID, workItemId.toString());
				inputs.add(inputMap);
			}

			List<IWorkItemRequest> workItemRequests = workitemService.getWorkItemRequests(inputs,request.getLocale());
			List<IWorkItemResult> results = workitemService.handle(workItemRequests, request.getLocale());
			BeanFactory bf = new BeanFactory();
			// Computed once and passed to every result bean built in the loop below.
			URI baseUri = uriFactory.getServletBaseUri(request);

			Collection<Object> resultBeans = new ArrayList<Object>();

			// Status starts at 200, switches to 400 at the first result carrying an exception, and
			// stays there. Every result is still converted, so the caller sees the outcome of each
			// item. For example, three results with only the second failing give 400 and three
			// beans. If the service returns no results, the response is 200 with an empty array.
			Response.Status status = Response.Status.OK;
			for (IWorkItemResult result : results) {
				if ((status == Response.Status.OK) && (result.getException() != null)) {
					status = Response.Status.BAD_REQUEST;
				}
				resultBeans.add(bf.createWorkItemUpdateResultBean(baseUri, result));
			}

			response = Response.status(status).entity(resultBeans).build();
		} catch (RestException e) {
			e.logException(LOGGER, CLASSNAME, "updateWorkItems()");
			response = e.getResponse(request.getLocale());
		} catch (Exception e) {
			// return unexpected error with http status 500
			RestException appEx = RestException.logAppException(LOGGER, CLASSNAME, "updateWorkItems()", e);
			response = appEx.getResponse(request.getLocale());
		}

		return response;
	}

}
