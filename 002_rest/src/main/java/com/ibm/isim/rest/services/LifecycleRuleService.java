/*
 * Exposes lifecycle rules over REST under the lifecyclerule path: POST creates a rule, GET lists
 * the rules for a rule type and type info, and GET, PUT and DELETE on an encoded identifier read,
 * modify and remove one rule. Each handler checks its input and throws RestException with a
 * message key on bad input, then hands the real work to the ILifecycleRuleService loaded in the
 * constructor. Path identifiers are decoded by the shared identifier transformation into three
 * pipe-separated fields, rule id, rule type and type info, and these are passed to the service.
 * Handlers that build response beans fetch an API connection info after the service call and
 * release it in a finally block. Failures become localized error responses, and a
 * NoSuchElementException found among an exception's causes becomes a bad request on the
 * identifier.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.rest.beans.CreateLifecycleRuleRequestBean;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.LifecycleRuleBeanFactory;
import com.ibm.isim.rest.factory.UriFactory;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.rest.utils.id.IIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.ILifecycleRuleService;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.ILifecycleRule;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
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
 * The JAX-RS resource path. POST and the list GET use it bare, while the lookup, modify and remove
 * handlers add an encoded lifecycleRuleIdentifier segment to it.
 */
@Path("lifecyclerule")
@Api(value = "LifecycleRule Management")
public class LifecycleRuleService {
	/**
	 * Class name passed to every log call, so that logged errors name this resource.
	 */
	private static final String CLASSNAME = LifecycleRuleService.class.getName();
	/**
	 * java.util.logging logger shared by all instances; RestException writes to it when a request
	 * fails.
	 */
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

	/**
	 * Parser factory for constructing the parsers for the various search
	 * filters
	 */
	private ISearchFilterParserFactory filterParserFactory;

	/**
	 * The parser used for parsing the LDAP filters
	 */
	private ISearchFilterParser ldapParser;

	/**
	 * Utility class used by REST services to build URIs
	 */
	private UriFactory uriFactory;

	/**
	 * The OSGi service used by the LifecycleRuleService
	 */
	private ILifecycleRuleService lcrService;
	
	/**
	 * Decodes the opaque identifier from the request path into the pipe-separated string that
	 * modify, remove and lookup split into rule id, rule type and type info.
	 */
	private IIdentifierTransformation transformation;

	/**
	 * Rule types accepted by the service
	 */
	
	private static final String CATEGORY_TYPE = "CATEGORY_TYPE";
	/**
	 * Rule types are compared with equalsIgnoreCase, so profile_type also matches; the caller's
	 * own spelling, not this constant, is what reaches the service.
	 */
	private static final String PROFILE_TYPE = "PROFILE_TYPE";
	/**
	 * Accepted only by getLifecycleRules; the type check in addLifecycleRule names only the other
	 * two constants, so it rejects this one.
	 */
	private static final String RECERT_POLICY_TYPE = "RECERT_POLICY_TYPE";
	
	

	/**
	 * Resolves every collaborator once per resource instance; all handlers rely on these fields
	 * being set here.
	 */
	public LifecycleRuleService() {
		// The parser factory must be loaded first, because the LDAP parser in the next step is
		// created from it.
		this.filterParserFactory = ServiceLoader.load(ISearchFilterParserFactory.class);

		// A single LDAP parser is created here, and isFilterValid reuses it for every filter this
		// instance checks.
		this.ldapParser = this.filterParserFactory.createParser(ISearchFilterExpression.FilterType.LDAP);
		

		this.uriFactory = new UriFactory();

		// Backing service for every create, read, modify and remove call below; it also hands out
		// and releases the API connection info used to build response beans.
		this.lcrService = ServiceLoader.load(ILifecycleRuleService.class);
		
		this.transformation = IdentifierTransformationFactory.getTransformation();
		
		
	}

	/**
	 * Creates a Lifecycle Rule
	 * 
	 * @param servletRequest
	 *            The servlet request. Used to obtain information about the
	 *            request such as the path and HTTP headers.
	 * @param requestBean
	 *            The Lifecycle Rule attributes to be set.
	 * @return The status of the operation.
	 */

	@POST
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Add LifecylceRule", notes = "Create a new LifecylceRule " + "with the given attributes. Following is the description of attributes "
			+ "that are supported. \r\n"
			// ruleType
			+ "\r\n" + "ruleType :" + " Mandatory Parameter in request body. Specifies the rule type. "
			+ "Allowed values for different rule types are PROFILE_TYPE, CATEGORY_TYPE and RECERT_POLICY_TYPE. \r\n"
			// typeInfo
			+ "\r\n" + "typeInfo :"
			+ " Mandatory Parameter in request body. String representing the type info for different rule types. "
			+ "The values that can be specified for typeInfo depends on ruleType and is summarized below. \r\n"
			+ "\r\n"
			+ "To add a rule at Global or other entity type level specify ruleType=CATEGORY_TYPE and typeInfo = Global, Account, Person or BPPerson \r\n"
			+ "\r\n"
			+ "To add a rule for a specific entity specify ruleType=PROFILE_TYPE and typeInfo = the profile name of the entity, like ADProfile, ITIMAccount, Person etc. \r\n"
			// _attributes
			+ "\r\n" + "_attributes :" + " JSON representation of the lifecycle attributes to be set. "
			+ "Following attributes can be specified. "
			// name
			+ "\r\n" + "\r\n" + "name :" + " It is a mandatory attribute and specifies the name of the lifecycle rule to be created. "
			// description
			+ "\r\n" + "\r\n" + "description :" + " It is an optional attribute that can be used to set the description of the lifecycle Rule. "
			// Operation Name
			+ "\r\n" + "\r\n" + "OperationName :" + " It is mandatory attribute that specifies the name of the operation to be invoked by the lifecycle Rule. "
			// Filter
			+ "\r\n" + "\r\n" + "Filter :" + " It is an optional attribute and can be used to set the lifecycle rule filter. "
			+ "Filter is not set for typeInfo (Global). "
			// schedules
			+ "\r\n" + "\r\n" + "schedules :"
			+ " JSON representation of array of lifecycle schedules to be set. It is an optional attribute. "
			+ "In each schedule you can specify hour, minute, month, day of the week, days of the week, "
			+ "day of the month, quarterly, and semi-annually. Each attribute of the schedule JSON is explained below. "
			// hour
			+ "\r\n" + "\r\n" + "hour:" + " hour of the schedule. Allowed values are 0-23. To specify hourly schedule set hour = -1. "
			// minute
			+ "\r\n" + "\r\n" + "minute :" + " minute of the schedule. Allowed values are 0-59. "
			// day of month
			+ "\r\n" + "\r\n" + "dayOfMonth :"
			+ " day of month of the schedule (-1 if every day). This attribute is exclusive with dayOfWeek. "
			+ "To set the dayOfMonth value other than -1(daily), the month value must be set either to specific month or -1(monthly). "
			+ "Allowed values are 1-28, if the schedule is set to monthly, otherwise the allowed value varies according to the month value. "
			// month
			+ "\r\n" + "\r\n" + "month :" + " month of the schedule (-1 if every month). "
			+ "Allowed values are 1-12 (1 = January, 2 = February, ...). "
			// day of week
			+ "\r\n" + "\r\n" + "dayOfWeek :"
			+ " day of week of the schedule (-1 if every day). This attribute is deprecated for weekly schedule. "
			+ "This attribute is exclusive with dayOfMonth. " + "Allowed values are 1-7 (1 = Sunday, 2 = Monday,...) "
			// days of week
			+ "\r\n" + "\r\n" + "daysOfWeek :" + " days of week of the weekly schedule. "
			+ "Allowed values are 1-7 (1 = Sunday, 2 = Monday,...) and multiple values are specified in pipe-separated format (1|2 = Sunday and Monday). "
			+ "Value should be the valid String or the null. "
			// day of quarter
			+ "\r\n"
			+ "\r\n"
			+ "dayOfQuarter :"
			+ " (0 to disable quarterly schedule, otherwise 1-90). dayOfQuarter is exclusive with dayOfMonth, dayOfWeek and dayOfSemiAnnual. "
			+ "Therefore if dayOfQuarter is set then value of dayOfMonth and dayOfWeek is ignored. "
			// day of semi annual
			+ "\r\n" + "\r\n" + "dayOfSemiAnnual :"
			+ " (0 to disable semi-annual schedule, otherwise 1-180). dayOfSemiAnnual is exclusive with dayOfMonth, dayOfWeek and dayOfQuarter. " + "\r\n"
	)
	@ApiResponses(value = { @ApiResponse(code = 201, message = "Created", examples = @Example(value = { @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\r\n   "
			+ "\"_links\": {\r\n      \"self\": {\r\n         \"href\": "
			+ "\"/itim/rest/lifecyclerule/MTI3NzcwMDUxODgxOTE5ODYwNnxDQVRFR09SWV9UWVBFfEFjY291bnQ\","
			+ "\r\n         \"title\": \"Suspend Dormant Account LCR\"\r\n      }\r\n   }"
			+ ",\r\n   \"_attributes\": {\r\n      \"ruleid\": 1277700518819198606,"
			+ "\r\n      \"operation\": \"suspend\",\r\n      \"name\": \"Suspend Dormant Account LCR\","
			+ "\r\n      \"description\": \"LCR to suspend dormant accounts\","
			+ "\r\n      \"Filter\": \"(cn=*)\","
			+ "\r\n      \"schedules\": {\r\n         \"minute\": 0,\r\n         \"hour\": 12,"
			+ "\r\n         \"dayOfMonth\": -1,\r\n         \"month\": 0,\r\n"
			+ "         \"dayOfWeek\": 0\r\n      }\r\n   }\r\n}") })),
			@ApiResponse(code = 400, message = "Bad Request.", examples = @Example(value = { @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\r\n"
					+ "   \"inserts\": [\r\n      \"name\"\r\n   ],\r\n   " + "\"key\": \"com.ibm.isim.rest.data.MISSING_DATA_FOR\","
					+ "\r\n   \"text\": \"CTGIMZ052E HTTP POST request "
					+ "data has a missing data for required field \\\"name\\\".\","
					+ "\r\n   \"id\": \"CTGIMZ052\",\r\n   \"severity\": \"E\"\r\n}") })) })
	@ApiImplicitParams(value = { @ApiImplicitParam(paramType = "body", dataType = "com.ibm.isim.rest.beans.CreateLifecycleRuleRequestBeanSwagger"),
			@ApiImplicitParam(name = "CSRFToken", value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. "
					+ "When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. "
					+ "Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", required = true, dataType = "string", paramType = "header") })
	public Response addLifecycleRule(@Context HttpServletRequest servletRequest, @ApiParam(hidden = true) CreateLifecycleRuleRequestBean requestBean) {
		// Stays null until a branch sets it; the generic catch block relies on that null to tell
		// whether any cause in the chain was matched.
		Response response = null;

		// Declared outside the try so the finally block can release it; it is still null when a
		// failure happens before it is obtained, and the release call is made with null then.
		IAPIConnectionInfo itimAPIConnectionInfo = null;

		try {
			// Servlet base URI, which the bean factory uses to build the self link of the created
			// rule.
			URI baseURI = this.uriFactory.getServletBaseUri(servletRequest);
			// Raw attribute map from the body, read here for validation; the service later
			// receives the map through a second call to the same getter.
			Map attributes = requestBean.get_attributes();

			// Checks run in a fixed order and stop at the first failure, so a body missing both
			// ruleType and name reports only ruleType. A whitespace-only value counts as missing,
			// because trim leaves it with length zero.
			if (requestBean.getRuleType() == null || requestBean.getRuleType().trim().length() <= 0) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "ruleType");
			}

			// typeInfo is checked for presence only; whether it fits the rule type is left to the
			// service calls that follow.
			if (requestBean.getTypeInfo() == null || requestBean.getTypeInfo().trim().length() <= 0) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "typeInfo");
			}

			// Only CATEGORY_TYPE and PROFILE_TYPE pass, in any letter case; RECERT_POLICY_TYPE and
			// every other value give INVALID_DATA_FOR on ruleType.
			if (!requestBean.getRuleType().equalsIgnoreCase(CATEGORY_TYPE) && !requestBean.getRuleType().equalsIgnoreCase(PROFILE_TYPE)) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "ruleType");
			}

			// A null map and an empty map are both reported as missing attributes before any
			// single key is examined.
			if (attributes == null || attributes.size() == 0) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "attributes");
			}

			// The value is tested through toString, so a non-string name is judged by its text.
			// Keys are case-sensitive, so a key spelled Name is not found and is reported as
			// missing.
			if (attributes.get("name") == null || attributes.get("name").toString().trim().length() <= 0) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "name");
			}

			// The key must be spelled OperationName exactly; the error insert that goes back to
			// the caller reads operation Name.
			if (attributes.get("OperationName") == null || attributes.get("OperationName").toString().trim().length() <= 0) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "operation Name");
			}

			// Asks the service which operations exist for this rule type and type info and
			// requires the given value to be among them. The map value goes to contains as it is,
			// not as its string form, so it must equal an entry of that collection.
			if (!lcrService.getOperations(requestBean.getRuleType(), requestBean.getTypeInfo()).contains(attributes.get("OperationName"))) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "operation Name");
			}

			// Filter is optional: only a non-null value is parsed, and any parse failure in
			// isFilterValid becomes INVALID_FILTER_PARAM.
			if (attributes.get("Filter") != null && !isFilterValid(attributes.get("Filter").toString())) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM", "Filter");
			}
			

			// The rule is created only after every check above has passed; the schedules travel
			// separately from the attribute map.
			ILifecycleRule lcrRule = this.lcrService.addLifecycleRule(requestBean.get_attributes(), requestBean.getRuleType(), requestBean.getTypeInfo(), requestBean.getSchedules());

			// The wildcard attribute list makes the 201 body carry every attribute of the new
			// rule.
			AttributesParameter attributesParam = new AttributesParameter("*", true);
			// No embedded parameter exists for a create request, so null is passed in its place.
			LifecycleRuleBeanFactory lcrBeanFactory = new LifecycleRuleBeanFactory(baseURI, attributesParam, null);

			// Obtained after the rule exists and used only to build the response bean; the finally
			// block releases it.
			itimAPIConnectionInfo = this.lcrService.getNewAPIConnectionInfo();

			// Answers 201 Created with the new rule's bean, whose self link carries the encoded
			// identifier.
			response = Response.status(Response.Status.CREATED).entity(lcrBeanFactory.create(lcrRule, itimAPIConnectionInfo)).build();
		}

		catch (RestException exc) {
			// Every failed check above arrives here; the exception is logged under this method's
			// name and turned into its own status and message.
			exc.logException(LOGGER, CLASSNAME, "addlifecycleRule()");

			// The message text is localized with the locale of the caller's request.
			response = exc.getResponse(servletRequest.getLocale());
		}

		catch (Exception ex) {

			// Walks the cause chain looking for a NoSuchElementException. Only the causes are
			// tested, never ex itself, so a NoSuchElementException thrown directly with no cause
			// falls through to the generic branch.
			Throwable innerEx = ex;

			while (innerEx.getCause() != null)
			{
				// For example, a wrapper whose cause is a NoSuchElementException is answered with
				// 400 INVALID_DATA_FOR on Identifier, and the loop stops at the first such cause.
				if (innerEx.getCause() instanceof NoSuchElementException)
				{
					RestException badRequest = new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "Identifier");
					response = badRequest.getResponse(servletRequest.getLocale());
					break;
				}

				innerEx = innerEx.getCause();
			}

			// When no cause matched, the exception is logged and turned into the application's error response.
			if (response == null) {
				RestException converted = RestException.logAppException(LOGGER, CLASSNAME, "addlifecycleRule()", ex);
				response = converted.getResponse(servletRequest.getLocale());
			}

		}

		finally {
			// Runs on success and on every error path; itimAPIConnectionInfo is still null when
			// the failure came before it was obtained.
			this.lcrService.removeItimApiConnectionInfo(itimAPIConnectionInfo);
		}

		return response;
	}

	/**
	 * Modify the LifecycleRule.
	 * 
	 * @param servletRequest
	 *            The servlet request. Used to obtain information about the
	 *            request such as the path and HTTP headers.
	 * @param requestBean
	 *            The LifecycleRule attributes to be modified.
	 * @param lifecycleRuleIdentifier
	 *            The unique identifier for the LifecycleRule to be modified.
	 * @return The status of the operation.
	 */
	@PUT
	@Path("{lifecycleRuleIdentifier}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "LifecycleRule Modify", notes = "Modifies information for specified lifecycle Rule. This API modifies attributes of lifecycle rule "
			+ "as well as update schedules. If you add new schedule and do not wish to remove previously"
			+ " set schedules , then provide new schedule along with previous schedules in request body. \r\n"
			// _attributes
			+ "\r\n" + "_attributes :" + " JSON representation of the lifecycle attributes to be modified. "
			+ "Following attributes can be specified. "
			// name
			+ "\r\n" + "\r\n" + "name :" + " Can be specified to modify the name of the lifecycle rule. "
			// description
			+ "\r\n" + "\r\n" + "description :" + " Can be specified to modify the description of the lifecycle Rule. "
			// Operation Name
			+ "\r\n" + "\r\n" + "OperationName :" + " Can be specified to modify the operation to be invoked by the lifecycle Rule. "
			// Filter
			+ "\r\n" + "\r\n" + "Filter :" + " Can be specified to modify the lifecycle rule filter. "
			// schedules
			+ "\r\n" + "\r\n" + "schedules :"
			+ " JSON representation of array of lifecycle schedules to be set. It is an optional attribute. "
			+ "In each schedule you can specify hour, minute, month, day of the week, days of the week, "
			+ "day of the month, quarterly, and semi-annually. Each attribute of the schedule JSON is explained below. "
			// hour
			+ "\r\n" + "\r\n" + "hour:" + " hour of the schedule. Allowed values are 0-23. To specify hourly schedule set hour = -1. "
			// minute
			+ "\r\n" + "\r\n" + "minute :" + " minute of the schedule. Allowed values are 0-59. "
			// day of month
			+ "\r\n" + "\r\n" + "dayOfMonth :"
			+ " day of month of the schedule (-1 if every day). This attribute is exclusive with dayOfWeek. "
			+ "To set the dayOfMonth value other than -1(daily), the month value must be set either to specific month or -1(monthly). "
			+ "Allowed values are 1-28, if the schedule is set to monthly, otherwise the allowed value varies according to the month value. "
			// month
			+ "\r\n" + "\r\n" + "month :" + " month of the schedule (-1 if every month). "
			+ "Allowed values are 1-12 (1 = January, 2 = February, ...). "
			// day of week
			+ "\r\n" + "\r\n" + "dayOfWeek :"
			+ " day of week of the schedule (-1 if every day). This attribute is deprecated for weekly schedule. "
			+ "This attribute is exclusive with dayOfMonth. " + "Allowed values are 1-7 (1 = Sunday, 2 = Monday,...) "
			// days of week
			+ "\r\n" + "\r\n" + "daysOfWeek :" + " days of week of the weekly schedule. "
			+ "Allowed values are 1-7 (1 = Sunday, 2 = Monday,...) and multiple values are specified in pipe-separated format (1|2 = Sunday and Monday). "
			+ "Value should be the valid String or the null. "
			// day of quarter
			+ "\r\n"
			+ "\r\n"
			+ "dayOfQuarter :"
			+ " (0 to disable quarterly schedule, otherwise 1-90). dayOfQuarter is exclusive with dayOfMonth, dayOfWeek and dayOfSemiAnnual. "
			+ "Therefore if dayOfQuarter is set then value of dayOfMonth and dayOfWeek is ignored. "
			// day of semi annual
			+ "\r\n" + "\r\n" + "dayOfSemiAnnual :"
			+ " (0 to disable semi-annual schedule, otherwise 1-180). dayOfSemiAnnual is exclusive with dayOfMonth, dayOfWeek and dayOfQuarter. " + "\r\n"
	)

	@ApiResponses(value = { @ApiResponse(code = 202, message = "OK. The request was successful."),
			@ApiResponse(code = 400, message = "Bad Request.", examples = @Example(value = { @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\r\n"
					+ "\t  \"inserts\":[\r\n" + "\t  \" Schedule\"\r\n" + "                ],\r\n "
					+ "     \"key\": \"com.ibm.isim.rest.data.INVALID_DATA_FOR\",\r\n "
					+ "     \"text\": \"CTGIMZ052E HTTP POST request data has an invalid data structure for field \\\" Schedule\\\".\",\r\n "
					+ "      \"id\": \"CTGIMZ052\",\r\n      \"severity\": \"E\"\r\n    }\r\n") })) })
	@ApiImplicitParams(value = { @ApiImplicitParam(paramType = "body", dataType = "com.ibm.isim.rest.beans.ModifyLifecycleRuleRequestBeanSwagger"),
			@ApiImplicitParam(name = "CSRFToken", value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. "
					+ "When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. "
					+ "Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", required = true, dataType = "string", paramType = "header") })
	public Response modifyLifecycleRule(@Context HttpServletRequest servletRequest, @ApiParam(hidden = true) CreateLifecycleRuleRequestBean requestBean,
			@ApiParam(value = "Unique identifier for a LifecycleRule.") @PathParam("lifecycleRuleIdentifier") final String lifecycleRuleIdentifier) {
		// Set in the try or in a catch block; still null after the cause walk means no mapped
		// cause was found.
		Response response = null;
		try {

			// Decodes the path identifier; for example, a value decoding to
			// 42|PROFILE_TYPE|ADProfile gives rule id 42, rule type PROFILE_TYPE and type info
			// ADProfile.
			String decodedId = transformation.generateString(lifecycleRuleIdentifier);
			
			// Writes the decoded identifier to standard output rather than to LOGGER.
			System.out.println("lifecycleRuleservice.modifyLCR  "+ decodedId);
			
			
			
			// The decoded identifier is "ruleId|ruleType|typeInfo"
			String[] fields = decodedId.split("\\|", 0);
			// split with limit 0 drops trailing empty strings, so 42|PROFILE_TYPE| yields two
			// fields and is rejected. A type info that itself holds a pipe yields four fields and
			// is rejected as well.
			if (fields.length != 3) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}

			
			
			
			

			// Unlike addLifecycleRule, only a null map is an error here; an empty map passes every
			// check and reaches the service together with the schedules.
			if (requestBean.get_attributes() == null) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", " Attributes");
			}

			// Name is optional on modify; it is rejected only when the key is present and its
			// value is blank after trimming.
			if (requestBean.get_attributes() != null && requestBean.get_attributes().size() > 0 && requestBean.get_attributes().keySet().contains("name")
					&& requestBean.get_attributes().get("name").toString().trim().length() == 0) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", " Name");
			}

			// OperationName is checked against the operations for the rule type and type info
			// decoded from the identifier, not from the body. The value's string form is what is
			// compared here.
			if (requestBean.get_attributes() != null && requestBean.get_attributes().size() > 0 && requestBean.get_attributes().keySet().contains("OperationName")
					&& !lcrService.getOperations(fields[1], fields[2]).contains(requestBean.get_attributes().get("OperationName").toString())) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "operation Name");
			}

			// Map lookup is case-sensitive, so entries keyed "filter" and "Filter" are each parsed
			// here.
			if (requestBean.get_attributes().get("Filter") != null && !isFilterValid(requestBean.get_attributes().get("Filter").toString())) {
				// A filter error here uses INVALID_DATA_FOR, not the INVALID_FILTER_PARAM key used
				// by addLifecycleRule.
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", " Filter");
			}
			// The lowercase key is tested by presence rather than by a non-null value, so it is
			// parsed whenever the key exists.
			if (requestBean.get_attributes().keySet().contains("filter") && !isFilterValid(requestBean.get_attributes().get("filter").toString())) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", " Filter");
			}

			// Rule type and type info come from the identifier, not the body. Long.parseLong
			// throws NumberFormatException for a non-numeric id field; that exception has no
			// cause, so it is reported through the generic branch below.
			lcrService.modifyLifecycleRule(requestBean.get_attributes(), fields[1], fields[2], Long.parseLong(fields[0]), requestBean.getSchedules());

			// 202 Accepted with no body; the modified rule is not returned.
			response = Response.status(Response.Status.ACCEPTED).build();

		}
		catch(ConnectionException conException) {
			// A ConnectionException is not turned into a Response here: the new RestException is
			// thrown out of the method, because the later catch blocks of the same try statement
			// do not catch it.
			RestException restEx = new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.rest.server.CONNECTION_ERROR", new Object[] { null });
			throw restEx;
		}
		catch (RestException exc) {
			// Failed checks from above are logged under this method's name and answered with their
			// own status.
			exc.logException(LOGGER, CLASSNAME, "modifyLifecycleRule()");

			response = exc.getResponse(servletRequest.getLocale());
		}
		catch (Exception ex) {

			// Walks only the causes of ex, and both kinds are tested at each step, so whichever
			// kind appears first along the chain decides the message.
			Throwable inner = ex;
			while (inner.getCause() != null) {
				// An IllegalArgumentException cause is reported as invalid Schedule data.
				// NumberFormatException is a subclass, so a wrapped number-parse failure also
				// lands here.
				if (inner.getCause() instanceof IllegalArgumentException) {
					RestException badRequest = new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", " Schedule");
					response = badRequest.getResponse(servletRequest.getLocale());
					break;
				}
				// A NoSuchElementException cause gives the same 400 on Identifier as in the other
				// handlers.
				if (inner.getCause() instanceof NoSuchElementException)
				{
					RestException badRequest = new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", " Identifier");
					response = badRequest.getResponse(servletRequest.getLocale());
					break;
				}
				inner = inner.getCause();
			}

			// No cause matched, so the exception is logged and converted into the application's
			// error response.
			if (response == null) {
				RestException converted = RestException.logAppException(LOGGER, CLASSNAME, "modifyLifecycleRule()", ex);
				response = converted.getResponse(servletRequest.getLocale());
			}
		}

		return response;
	}

	/**
	 * Removes the Lifecycle Rule associated with the specified Lifecycle Rule
	 * identifier.
	 * 
	 * @param servletRequest
	 *            The servlet request. Used to obtain information about the
	 *            request such as the path and HTTP headers.
	 * @param lifecycleRuleIdentifier
	 *            The unique identifier of the Lifecycle Rule to remove.
	 * @return The status of the operation.
	 */
	@DELETE
	@Path("{lifecycleRuleIdentifier}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "LifecycleRule Remove", notes = "Remove the specified LifecycleRule.")

	@ApiResponses(value = { @ApiResponse(code = 200, message = "OK. The request was successful"),
			@ApiResponse(code = 400, message = "Bad Request.", examples = @Example(value = { @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\r\n"
					+ "    \"inserts\":[\r\n" + "    \"invalid Identifier\"\r\n              ],\r\n"
					+ "    \"key\": \"com.ibm.isim.rest.data.INVALID_DATA_FOR\",\r\n" + "    \"text\": \"CTGIMZ052E HTTP POST request data has an invalid data "
					+ "structure for field \\\"invalid Identifier\\\".\",\r\n" + "    \"id\": \"CTGIMZ052\",\r\n"
					+ "    \"severity\": \"E\"\r\n }\r\n") })) })
	@ApiImplicitParams(value = { @ApiImplicitParam(name = "CSRFToken", value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. "
			+ "When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. "
			+ "Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", required = true, dataType = "string", paramType = "header") })
	public Response removeLifecycleRule(@Context HttpServletRequest servletRequest,

			@ApiParam(value = "Unique identifier for a LifecycleRule.")

			@PathParam("lifecycleRuleIdentifier") final String lifecycleRuleIdentifier) {

		// This handler builds no response bean, so it takes no API connection info and needs no
		// finally block.
		Response response = null;
		try {
			String decodedId = transformation.generateString(lifecycleRuleIdentifier);
			
			// Same three-field layout as in modify: rule id, rule type, type info.
			String[] fields = decodedId.split("\\|", 0);

			// The decoded identifier must consist of ruleId, ruleType and typeInfo
			if (fields.length != 3) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}
			
			// The service takes a collection of ids; a single id is wrapped in a list, so one
			// request removes one rule.
			Collection lcrIds = new ArrayList();
			// A non-numeric id field throws NumberFormatException here, which the generic catch
			// below handles.
			lcrIds.add(Long.parseLong(fields[0]));

				
			// The rule type and type info from the identifier are passed alongside the id so the
			// service can locate the rule.
			lcrService.removeLifecycleRule(lcrIds, fields[1], fields[2]);
			// 200 OK with no body.
			response = Response.status(Response.Status.OK).build();
		}
		catch(ConnectionException conException) {
			// As in modify, this RestException leaves the method instead of becoming a Response.
			RestException restEx = new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.rest.server.CONNECTION_ERROR", new Object[] { null });
			throw restEx;
		}
		catch (Exception ex) {
			// With no separate RestException catch, the INVALID_URI_REFERENCE thrown for a wrong
			// field count is also handled here: unless one of its causes is a
			// NoSuchElementException, it goes through logAppException.
			Throwable innerEx = ex;

			while (innerEx.getCause() != null)
			{
				if (innerEx.getCause() instanceof NoSuchElementException)
				{
					RestException badRequest = new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "Identifier");
					response = badRequest.getResponse(servletRequest.getLocale());
					break;
				}

				innerEx = innerEx.getCause();
			}

			if (response == null)
			{
				// The exception is logged under removeLifecycleRule() and converted into the error
				// response.
				response = RestException.logAppException(LOGGER, CLASSNAME, "removeLifecycleRule()", ex).getResponse(servletRequest.getLocale());
			}
		}

		return response;
	}

	/**
	 * Gets all the LifecycleRules of the specified rule type and type info.
	 * 
	 * @param servletRequest
	 *            The servlet request. Used to obtain information about the
	 *            request such as the path and HTTP headers.
	 * @param uriInfo
	 *            The URI represented as a UriInfo object containing the
	 *            parameters from the query string on the URI.
	 * @param ruleType
	 *            The rule type to be searched.
	 * @param typeInfo
	 *            The type info to be searched.
	 * @param attributes
	 *            The specific set of requested attributes to return.
	 * @param embedded
	 *            The specific set of requested embedded JSON objects to return
	 *            in the result.
	 * @return The LifecycleRules that match the criteria specified by the
	 *         request.
	 */
	@GET
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Search All LifecycleRules", notes = "Returns information about the lifecycle "
			+ "Rule that match the specified search criteria.", tags = "Search")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "OK. The request was successful.", examples = @Example(value = { @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "[\r\n"
			+ "   {\r\n      \"_links\": {\r\n         \"self\": {\r\n"
			+ "            \"href\": \"/itim/rest/lifecyclerule/OTA4ODM0OTc2NDIwODE5ODI4MHxDQVRFR09SWV9UWVBFfEFjY291bnQ\",\r\n"
			+ "            \"title\": \"Delete Person LCR\"\r\n" + "         }\r\n      },\r\n"
			+ "      \"_attributes\": {\r\n" + "         \"ruleid\": 9088349764208198280,\r\n"
			+ "         \"operation\": \"delete\",\r\n" + "         \"filter\": \"\",\r\n"
			+ "         \"name\": \"Delete Person LCR\",\r\n"
			+ "         \"description\": \"Lifecycle Rule to delete terminated person\"\r\n      }\r\n   }\r\n]") })) })
	public Response getLifecycleRules(@Context HttpServletRequest servletRequest, @Context UriInfo uriInfo,
			@ApiParam(required = true, value = "Specifies the rule type to be searched.", allowableValues = "PROFILE_TYPE,CATEGORY_TYPE,RECERT_POLICY_TYPE") @QueryParam("ruleType") String ruleType,
			@ApiParam(required = true, value = " String representing the type info to be searched. The values that can be specified for typeInfo depends on ruleType and is summarized below."
			+ "To search rules at Global or other entity type level specify ruleType=CATEGORY_TYPE and typeInfo = Global, Account, Person or BPPerson. "
			+ "To search rules for a specific entity specify ruleType=PROFILE_TYPE and typeInfo = the profile name of the entity, like ADProfile, ITIMAccount, Person etc. "
			+ "To search rules for a specific recertification policy, specify ruleType=RECERT_POLICY_TYPE and typeInfo = the DN of the recertification policy.") @QueryParam("typeInfo") String typeInfo,
			@ApiParam(value = "Specifies the comma-separated attributes to return for the "
			+ "LifecycleRule. The specified attributes are returned in the "
			+ "\"_attributes\" section of the response. Specifying a value of \"*\" " + "returns all attributes.") @QueryParam("attributes") String attributes,
			@ApiParam(hidden = true) @QueryParam("embedded") String embedded) {
		Response response = null;

		IAPIConnectionInfo itimAPIConnectionInfo = null;

		try {
			// Base URI for the self links of every bean in the result list.
			URI baseURI = this.uriFactory.getServletBaseUri(servletRequest);

			// Only a null ruleType counts as missing; an empty string fails the next check as
			// invalid instead.
			if (ruleType == null) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "ruleType");
			}

			// All three rule types are accepted here, in any letter case.
			if (!ruleType.equalsIgnoreCase(CATEGORY_TYPE) && !ruleType.equalsIgnoreCase(PROFILE_TYPE)  && !ruleType.equalsIgnoreCase(RECERT_POLICY_TYPE)) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "ruleType");
			}
			
			// typeInfo is required for CATEGORY_TYPE and PROFILE_TYPE; for RECERT_POLICY_TYPE a
			// null typeInfo is passed to the service as it is.
			if (ruleType.equalsIgnoreCase(CATEGORY_TYPE) && typeInfo == null) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "typeInfo");
			}
			
			if (ruleType.equalsIgnoreCase(PROFILE_TYPE) && typeInfo == null) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "typeInfo");
			}

			// Gets one bean per rule; an empty service result yields 200 with an empty list.
			Collection beans = new ArrayList();
			// Built from the attributes and embedded query parameters, which narrow what each bean
			// contains.
			AttributesParameter attributesParam = new AttributesParameter(attributes);
			EmbeddedParameter embeddedParam = new EmbeddedParameter(embedded);
			LifecycleRuleBeanFactory lcrBeanFactory = new LifecycleRuleBeanFactory(baseURI, attributesParam, embeddedParam);

			// The service receives ruleType in the caller's spelling, not upper-cased.
			ArrayList<ILifecycleRule> lcrRules = this.lcrService.getLifecycleRules(ruleType, typeInfo);

			// One connection info serves every bean built in the loop and is released once in the
			// finally block.
			itimAPIConnectionInfo = this.lcrService.getNewAPIConnectionInfo();

			for (ILifecycleRule lcrRule : lcrRules) {
				beans.add(lcrBeanFactory.create(lcrRule, itimAPIConnectionInfo));
			}

			response = Response.ok().entity(beans).build();

		}

		catch (RestException exc) {
			// Logged under the name getAllLifecycleRules(), not this method's Java name.
			exc.logException(LOGGER, CLASSNAME, "getAllLifecycleRules()");

			response = exc.getResponse(servletRequest.getLocale());
		}

		catch (Exception ex) {
			// Unlike the other handlers there is no cause walk here, so a NoSuchElementException
			// cause is not mapped to an Identifier error.
			RestException converted = RestException.logAppException(LOGGER, CLASSNAME, "getAllLifecycleRules()", ex);
			response = converted.getResponse(servletRequest.getLocale());
		}

		finally {
			// Releases the connection info on every path, including when it was never obtained.
			this.lcrService.removeItimApiConnectionInfo(itimAPIConnectionInfo);
		}

		return response;
	}

	/**
	 * Gets information about a specific Lifecycle Rule.
	 * 
	 * @param servletRequest
	 *            The servlet request. Used to obtain information about the
	 *            request such as the path and HTTP headers.
	 * @param uriInfo
	 *            The URI represented as a UriInfo object containing the
	 *            parameters from the query string on the URI.
	 * @param attributes
	 *            The specific set of requested attributes to return.
	 * @param embedded
	 *            The specific set of requested embedded JSON objects to return
	 *            in the result.
	 * @param lifecycleRuleIdentifier
	 *            The unique lifecycle Rule identifier.
	 * @return Information about the Lifecycle Rule.
	 */
	@GET
	@Path("{lifecycleRuleIdentifier}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "LifecycleRule Lookup", notes = "Returns information about the specified Lifecycle Rule.")
	@ApiResponses(value = { @ApiResponse(code = 200, message = "OK. The request was successful.", examples = @Example(value = { @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\r\n"
			+ "   \"_links\": {\r\n" + "      \"self\": {\r\n" + "         \"href"
			+ "\": \"/itim/rest/lifecyclerule/OTA4ODM0OTc2NDIwODE5ODI4MHxudWxsfG51bGw\",\r\n"
			+ "         \"title\": \"Deletion Lifecycle Rule\"\r\n" + "      }\r\n   },\r\n"
			+ "   \"_attributes\": {\r\n" + "      \"name\": \"Deletion Lifecycle Rule\",\r\n"
			+ "      \"operation\": \"delete\"\r\n" + "   }\r\n}") })) })
	public Response getLifecycleRule(@Context HttpServletRequest servletRequest, @Context UriInfo uriInfo,
			@ApiParam(value = "Specifies the comma-separated attributes to return for the "
			+ "LifecycleRule. The specified attributes are returned in the "
			+ "\"_attributes\" section of the response. Specifying a value of \"*\" "
			+ "returns all attributes. By default, all the attributes are returned. " + "Example - ?attributes=filter,decription") @QueryParam("attributes") String attributes,

			@ApiParam(hidden = true) @QueryParam("embedded") String embedded,

			@ApiParam(value = "Unique Identifier for a lifecycleRule.") @PathParam("lifecycleRuleIdentifier") final String lifecycleRuleIdentifier)

	{
		Response response = null;

		IAPIConnectionInfo itimAPIConnectionInfo = null;

		try {
			URI baseURI = this.uriFactory.getServletBaseUri(servletRequest);


			// The bean factory is built from the query parameters before the identifier is
			// decoded.
			AttributesParameter attributesParam = new AttributesParameter(attributes);
			EmbeddedParameter embeddedParam = new EmbeddedParameter(embedded);
			LifecycleRuleBeanFactory lcrBeanFactory = new LifecycleRuleBeanFactory(baseURI, attributesParam, embeddedParam);
			
			String decodedId = transformation.generateString(lifecycleRuleIdentifier);
			
			String[] strings = decodedId.split("\\|", 0);
			// Any count other than three fields, including one caused by trailing empty fields
			// that split drops, gives INVALID_URI_REFERENCE.
			if (strings.length != 3) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}




			// The service takes the fields in the order rule type, type info, rule id. A
			// non-numeric first field makes Long.parseLong throw NumberFormatException, which
			// reaches the generic catch.
			ILifecycleRule lcrRule = lcrService.getLifecycleRule(strings[1], strings[2], Long.parseLong(strings[0]));

			// Obtained only after the rule has been fetched, just to build its bean.
			itimAPIConnectionInfo = this.lcrService.getNewAPIConnectionInfo();

			// 200 OK with the single rule's bean.
			response = Response.ok().entity(lcrBeanFactory.create(lcrRule, itimAPIConnectionInfo)).build();
		}
		catch(ConnectionException conException) {
			// Thrown out of the method instead of converted; the finally block still runs and
			// releases the connection info before the exception leaves.
			RestException restEx = new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.rest.server.CONNECTION_ERROR", new Object[] { null });
			throw restEx;
		}
		catch (RestException exc) {
			// Covers the INVALID_URI_REFERENCE thrown above for a bad field count.
			exc.logException(LOGGER, CLASSNAME, "getLifecycleRule()");

			response = exc.getResponse(servletRequest.getLocale());
		}
		catch (Exception ex) {

			// Same cause walk as in addLifecycleRule: only the causes of ex are tested, and the
			// first NoSuchElementException found decides the response.
			Throwable innerEx = ex;

			while (innerEx.getCause() != null)
			{

				if (innerEx.getCause() instanceof NoSuchElementException)
				{
					RestException badRequest = new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "Identifier");
					response = badRequest.getResponse(servletRequest.getLocale());
					break;
				}

				innerEx = innerEx.getCause();

			}

			if (response == null)
			{
				// No cause matched, so the exception is logged under getLifecycleRule() and
				// converted.
				response = RestException.logAppException(LOGGER, CLASSNAME, "getLifecycleRule()", ex).getResponse(servletRequest.getLocale());
			}
		}

		finally {
			this.lcrService.removeItimApiConnectionInfo(itimAPIConnectionInfo);
		}

		return response;
	}

	/**
	 * Evaluates the lifecycle rule's filter expression to make sure that this
	 * is a valid LDAP filter.
	 * 
	 * @param filterExpression
	 *            The filter expression to evaluate.
	 * @return Indicates whether the filter expression is valid.
	 */
	private boolean isFilterValid(String filterExpression) {
		// Starts false, so a null expression and any parse failure both report invalid.
		boolean isValid = false;

		if (filterExpression != null) {
			try {
				// The parse result is discarded; only whether parse returns without throwing
				// matters. Every Exception type counts as a failure here.
				this.ldapParser.parse(filterExpression);
				isValid = true;
			}
			catch (Exception ex) {
				// the filter could not be parsed, so it is invalid
			}
		}

		// True only when a non-null expression was parsed without an exception.
		return isValid;
	}
}
