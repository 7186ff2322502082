/*
 * Exposes person management as JAX-RS endpoints under "people": looking up the caller or a person
 * by identifier, creating, modifying and self-registering people, searching people (all, by
 * category, or by a single distinguished name), listing profile types and searching the accounts a
 * person owns. The constructor resolves every backend service once and stores it in fields that
 * request methods only read. A typical call turns an opaque path identifier into a distinguished
 * name through the identifier transformation, rejects an empty result with 400, opens a connection
 * from the search service, builds response beans with a bean factory and releases the connection
 * in a finally block. Search endpoints instead build parameter objects from headers and query
 * values and hand them to a SearchAdapter. Most endpoints turn a RestException into its own
 * localized response and wrap any other exception through RestException.logAppException.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.rest.beans.CreatePersonRequestBean;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.beans.EntityRequestBean;
import com.ibm.isim.rest.beans.ListBean;
import com.ibm.isim.rest.beans.SelfRegisterPersonRequestBean;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.AccountBeanFactory;
import com.ibm.isim.rest.factory.PersonBeanFactory;
import com.ibm.isim.rest.factory.UriFactory;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.BaseFilterParameter;
import com.ibm.isim.rest.parameters.CacheControlRequestParameter;
import com.ibm.isim.rest.parameters.ContentRangeParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.rest.parameters.FormsParameter;
import com.ibm.isim.rest.parameters.LanguageHeaderParameter;
import com.ibm.isim.rest.parameters.RangeParameter;
import com.ibm.isim.rest.parameters.SearchFilterParameter;
import com.ibm.isim.rest.parameters.SearchLimitParameter;
import com.ibm.isim.rest.parameters.SortParameter;
import com.ibm.isim.rest.parameters.SortParameterMap;
import com.ibm.isim.rest.search.SearchAdapter;
import com.ibm.isim.rest.utils.config.FilterDataSanitizer;
import com.ibm.isim.rest.utils.config.SearchConfig;
import com.ibm.isim.rest.utils.filter.LdapFilterHelper;
import com.ibm.isim.rest.utils.id.IIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.IPeopleService;
import com.ibm.isim.services.api.ISecurityService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IAccount;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.model.IRequest;
import com.ibm.isim.services.api.model.PersonCategory;
import com.ibm.isim.services.api.search.IAccountSearchService;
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
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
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
 * Instances hold only the service references set in the constructor, and no request method writes
 * a field, so per-request data lives in locals such as the connection info that each method opens
 * and releases itself.
 */
@Path("people")
@Api(value = "/Person Management")
public class PeopleService {
	/**
	 * Passed with a method name to logException and logAppException, so each logged failure names
	 * this class and the endpoint that raised it.
	 */
	private static final String CLASSNAME = PeopleService.class.getName();
	private static final Logger LOGGER = java.util.logging.Logger
			.getLogger(CLASSNAME);
	/**
	 * Name of the request parameter that isPasswordChangeRequest reads; its value, not just its
	 * presence, decides whether the password-change account search is used.
	 */
	private static final String FILTER_ID = "filterId";
	// These are the parameter values from HTTP request that indicate in case of
	// password change request.
	private static final String CHANGEPASSWORDACCOUNTFILTER = "changePasswordAccountFilter";
	/**
	 * isPasswordChangeRequest compares the parameter value with both names ignoring case, so an
	 * all-uppercase spelling of either name also matches.
	 */
	private static final String CHANGEACCESSPASSWORDACCOUNTFILTER = "changeAccessPasswordAccountFilter";

	/**
	 * Supplies the servlet base URI that each endpoint passes to its bean factory for building
	 * links.
	 */
	private UriFactory uriFactory;
	/**
	 * Converts between the opaque identifiers used in URLs and directory distinguished names; path
	 * identifiers go through generateDistinguishedName, and searchBasedOnDN runs the conversion in
	 * both directions.
	 */
	private IIdentifierTransformation transformation;
	/**
	 * Used only by getCurrentPerson, which opens and removes its connection through this service
	 * and asks it for the caller's person identifier.
	 */
	private ISecurityService securityService ;
	/**
	 * Person search service: it serves lookups and all person searches, and it issues the
	 * connection info that the person endpoints open and release.
	 */
	private ISearchService<IPerson> personSearch;
	private ISearchService<IAccount> accountSearch;
	/**
	 * Takes the place of accountSearch in the two account endpoints when isPasswordChangeRequest
	 * returns true; it can be assigned to an ISearchService<IAccount> local because its interface
	 * is a subtype of that search type.
	 */
	private IAccountSearchService<IAccount> pwdChangeAccountSearch;
	private ISearchFilterParserFactory filterParserFactory;
	/**
	 * A single LDAP-syntax parser built in the constructor and shared by every request; getPeople
	 * and getPeopleBasedOnCategory parse the configured filter with it and pass it on to
	 * searchBasedOnDN.
	 */
	private ISearchFilterParser ldapParser;
	private IPeopleService peopleService;
	/**
	 * Query parameter name for the subordinate flag read by getPeople.
	 */
	private static final String SubordinateFilter="subordinateFilter";

	/**
	 * Resolves every dependency eagerly, so an instance is fully wired before any request method
	 * runs and nothing is looked up later.
	 */
	public PeopleService() {
		uriFactory = new UriFactory();
		transformation = IdentifierTransformationFactory.getTransformation();
		securityService = ServiceLoader.load(ISecurityService.class);
		this.personSearch = ServiceLoader
				.loadSearch(IPerson.class);
		this.accountSearch = ServiceLoader
				.loadSearch(IAccount.class);
		this.pwdChangeAccountSearch= ServiceLoader.load(IAccountSearchService.class);
		this.filterParserFactory = ServiceLoader
				.load(ISearchFilterParserFactory.class);
		// Must come after filterParserFactory is loaded on the line above, because the parser is
		// created from that factory.
		this.ldapParser = this.filterParserFactory.createParser(ISearchFilterExpression.FilterType.LDAP);
		this.peopleService = ServiceLoader.load(IPeopleService.class);
	}

	/**
	 * Returns the person bound to the current login. Unlike getPerson it takes no identifier: the
	 * security service opens a fresh connection and reports the caller's person identifier for
	 * that connection. The person is then looked up over the same connection and rendered with the
	 * requested attributes and embedded references.
	 */
	@GET
    @Path("me")
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value = "Current Person Lookup", notes = "Returns the information about the currently logged in user.")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\r\n" + 
			"  \"_links\": {\r\n" + 
			"    \"self\": {\r\n" + 
			"      \"href\": \"http://localhost:9080/itim/rest/people/ZXJnbG9iYWxpZD01Njg4NjQwOTA5NDk4NTwMDAwMDAsb3U9b3JjPWNvbQ\",\r\n" + 
			"        \"title\": \"Pat Doe\"\r\n" + 
			"    }\r\n" + 
			"  },\r\n" + 
			"  \"_embedded\": {\r\n" + 
			"    \"manager\": {\r\n" + 
			"      \"_links\": {\r\n" + 
			"        \"self\": {\r\n" + 
			"          \"href\": \"http://localhost:9080/itim/rest/people/ZXJnbG9iYWxpZD01Njg4NjQwOTA5NDk4NTwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\r\n" + 
			"          \"title\": \"Lee Roe\"\r\n" + 
			"        }\r\n" + 
			"      },\r\n" + 
			"      \"_attributes\": {\r\n" + 
			"        \"name\": \"Lee Roe\"\r\n" + 
			"      }\r\n" + 
			"    }\r\n" + 
			"  },\r\n" + 
			"  \"_attributes\": {\r\n" + 
			"    \"uid\": \"pdoe\",\r\n" + 
			"    \"erpersonstatus\": \"ACTIVE\",\r\n" + 
			"    \"name\": \"Pat Doe\",\r\n" + 
			"    \"mobile\": \"555-0101\",\r\n" + 
			"    \"givenname\": \"Pat\",\r\n" + 
			"    \"cn\": \"Pat Doe\",\r\n" + 
			"    \"sn\": \"Doe\",\r\n" + 
			"    \"telephonenumber\": \"555-0102\"\r\n" + 
			"  }\r\n" + 
			"}"))) }) 
    public Response getCurrentPerson(
    		@Context HttpServletRequest httpRequest,
    		@ApiParam(value = "Specifies the comma-separated attributes to return for the current user. The specified attributes are returned in the \"_attributes\" section of the response. Specifying a value of \"*\" returns all attributes. Example - ?attributes=mail,telephoneNumber") @QueryParam("attributes") String attributes,
    		@ApiParam(value = "Specifies the comma-separated attributes to return for a reference attribute of a user (eg. manager). The specified attributes are returned in the \"_embedded\" section of the response. Specifying a value of '*' after reference attribute returns all properties of the reference attribute. Example - ?embedded=manager.name,manager.telephoneNumber") @QueryParam("embedded") String embedded
			) {

    	// Stays null until the connection is opened, so the finally block can run on every path,
    	// including a failure while parsing parameters before any connection exists.
    	IAPIConnectionInfo connInfo = null;
    	Response ret = null;

    	try {
    		AttributesParameter includedAttrs = new AttributesParameter(attributes);
    		EmbeddedParameter embeddedParam = new EmbeddedParameter(embedded);
			URI baseUri = uriFactory.getServletBaseUri(httpRequest);
    		
    		connInfo = this.securityService.getNewAPIConnectionInfo();
    		// The identity comes from the connection just opened, so this call must follow
    		// getNewAPIConnectionInfo.
    		IObjectIdentifier personDN = this.securityService.getCurrentPersonIdentifier(connInfo);
    		
    		// Uses the security service's connection for the person search as well, so one
    		// connection serves the whole request.
    		IPerson person = this.personSearch.lookup(personDN, connInfo);

        	// The base URI points the bean's links at this servlet; the attribute and embedded
        	// parameters decide which sections the bean fills.
        	PersonBeanFactory factory = new PersonBeanFactory(baseUri, includedAttrs, embeddedParam, null);
        	EntityBean peopleBean = factory.create(person,connInfo);
        	ret = Response.ok().entity(peopleBean).build();
    	} catch (RestException e) {
    		e.logException(LOGGER, CLASSNAME, "getCurrentPerson()");
    		ret = e.getResponse(httpRequest.getLocale());
    	} catch (Exception e) {
    		ret = RestException.logAppException(LOGGER, CLASSNAME,
    				"getCurrentPerson()", e).getResponse(httpRequest.getLocale());
    	} finally {
    		// Released through the same service that created it, whether the lookup succeeded or
    		// not.
    		this.securityService.removeItimApiConnectionInfo(connInfo);
    	}

    	return ret;

    }

	/**
	 * Looks up one person by the opaque identifier in the path. The identifier is turned into a
	 * distinguished name first, and an empty name ends the call with 400 before any connection is
	 * opened. The lookup and the bean creation share one connection from the person search, which
	 * the finally block releases. The forms query value reaches the factory through a
	 * FormsParameter.
	 */
	@GET
    @Path("{personId}")
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value = "Person Lookup", notes = "Returns information about the specified user.")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "\r\n" + 
			" {\r\n" + 
			"  \"_links\": {\r\n" + 
			"    \"erparent\": {\r\n" + 
			"      \"href\": \"/itim/rest/organizationcontainers/organizations/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\"\r\n" + 
			"    },\r\n" + 
			"    \"self\": {\r\n" + 
			"      \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0zMjg3NTk3Njg0MDU0MDg0MTYsb3U9MCxvdT1wZW9wbGUsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\",\r\n" + 
			"      \"title\": \"Pat Doe\"\r\n" + 
			"    },\r\n" + 
			"    \"manager\": {\r\n" + 
			"      \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0zMjg3NTk3NjYzMjY3Njc5MDksb3U9MCxvdT1wZW9wbGUsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\"\r\n" + 
			"    },\r\n" + 
			"    \"formTemplate\": {\r\n" + 
			"      \"href\": \"/itim/rest/forms?requestee=/itim/rest/people/ZXJnbG9iYWxpZD0zMjg3NTk3Njg0MDU0MDg0MTYsb3U9MCxvdT1wZW9wbGUsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t&filterId=formSearch\"\r\n" + 
			"    }\r\n" + 
			"  },\r\n" + 
			"  \"_attributes\": {\r\n" + 
			"    \"uid\": \"pdoe\",\r\n" + 
			"    \"erpersonstatus\": \"ACTIVE\",\r\n" + 
			"    \"ercustomdisplay\": \"Doe\",\r\n" + 
			"    \"ersupervisor\": \"erglobalid=328759766326767909,ou=0,ou=people,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
			"    \"erparent\": \"erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
			"    \"mail\": \"pdoe@mail.example\",\r\n" + 
			"    \"givenname\": \"Pat\",\r\n" + 
			"    \"sn\": \"Doe\",\r\n" + 
			"    \"cn\": \"Pat Doe\",\r\n" + 
			"    \"name\": \"Pat Doe\",\r\n" + 
			"    \"manager\": \"erglobalid=328759766326767909,ou=0,ou=people,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
			"    \"personType\": \"Person\"\r\n" + 
			"  }\r\n" + 
			"}\r\n" + 
			""))) }) 
    public Response getPerson(
    		@Context HttpServletRequest httpRequest,
    		@Context UriInfo uriInfo,
    		@ApiParam(value = "Unique Identifier for a user.") @PathParam("personId") String personId,
    		@ApiParam(value = "Specifies the comma-separated attributes to return for the user. The specified attributes are returned in the \"_attributes\" section of the response. Specifying a value of \"*\" returns all attributes. By default, all the attributes are returned. Example - ?attributes=mail,telephoneNumber") @QueryParam("attributes") String attributes,
    		@ApiParam(value = "Specifies the comma-separated attributes to return for reference attributes of a user (eg. manager). The specified attributes are returned in the \"_embedded\" section of the response. Specifying a value of '*' after reference attribute returns all the properties of the reference attribute. Example - ?embedded=manager.name,manager.telephoneNumber") @QueryParam("embedded") String embedded,
    		@ApiParam(value = "Specifies the boolean. If true, then the form is returned for the user.") @QueryParam("forms") String forms
			) {

    	IAPIConnectionInfo itimCi = null;
    	Response ret = null;

    	try {
    		AttributesParameter includedAttrs = new AttributesParameter(
    				attributes);
    		EmbeddedParameter embeddedParam = new EmbeddedParameter(embedded);
			URI baseUri = uriFactory.getServletBaseUri(httpRequest);
    		IObjectIdentifier personDN = transformation.generateDistinguishedName(personId);
    		
    		// An empty distinguished name is treated as a bad path reference; checking before a
    		// connection is opened means there is nothing to release on this path.
    		if ( personDN.toString().isEmpty() )
    		{
    			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
    		}


    		// Opened only after validation; the finally block releases it through the same person
    		// search service.
    		itimCi = this.personSearch.getNewAPIConnectionInfo();
    		IPerson person = this.personSearch.lookup(personDN, itimCi);

			FormsParameter formParam = new FormsParameter(forms);
			PersonBeanFactory factory = new PersonBeanFactory(
					baseUri, includedAttrs, embeddedParam, null, formParam);
			EntityBean peopleBean = factory.create(person, itimCi, false);
			ret = Response.ok().entity(peopleBean).build();
    	} catch (RestException e) {
    		e.logException(LOGGER, CLASSNAME, "getPerson()");
    		ret = e.getResponse(httpRequest.getLocale());
    	} catch (Exception e) {
    		ret = RestException.logAppException(LOGGER, CLASSNAME,
    				"getPerson()", e).getResponse(httpRequest.getLocale());
    	} finally {
    		this.personSearch.removeItimApiConnectionInfo(itimCi);
    	}

    	return ret;

    }

    /**
     * Submits a modify request for the person named by the path identifier, using the attributes
     * and justification from the body. No connection is opened here; the people service receives
     * the distinguished name directly. The returned IRequest decides the HTTP status as described
     * below.
     */
    @PUT
    @Path("{personId}")
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value = "Person Modify", notes = "Modifies information for the specified user.")
    @ApiResponses(value = {@ApiResponse(code = 202, message = "The requested was accepted.", examples = @Example(value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\r\n" + 
			"\t\"requestId\":\"2565810057541954463\",\r\n" + 
			"\t\"status\":0,\r\n" + 
			"\t\"changeComplete\":false\r\n" + 
			"}"))) }) 
    @ApiImplicitParams({
                @ApiImplicitParam(dataType = "com.ibm.isim.rest.beans.PersonModifyBeanSwagger", paramType = "body"),
                @ApiImplicitParam(name = "CSRFToken", value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", required = true, dataType = "string", paramType = "header")
    })

    public Response modifyPerson(@Context HttpServletRequest httpRequest, 
    		@ApiParam(value = "Unique identifier for a user.")
    		@PathParam("personId") String personId,
    		@ApiParam(hidden = true) EntityRequestBean requestBean)
    {

		// Stays null until either the status branches or a catch clause sets it.
		Response ret = null;
		
		try {
			
			uriFactory.getServletBaseUri(httpRequest);

			IObjectIdentifier personDN = transformation.generateDistinguishedName(personId);
     		if ( personDN.toString().isEmpty() )
    		{
    			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
    		}

			// requestBean is the deserialized body; its attribute map and justification are
			// forwarded as they arrive.
			IRequest result = this.peopleService.modifyPerson( personDN, requestBean.get_attributes(), requestBean.getJustification() );
			
			// A request status of exactly 2 returns 200 with the request. Otherwise a request
			// already marked change-complete is reported as 400 with the internal-error key, and
			// anything else returns 202 Accepted with the request. Example: status 0 with
			// changeComplete false, as in the documented response, gives 202.
			if ( result.getStatus() == 2 ) {
				ret = Response.ok().entity(result).build();					
			} else if ( result.isChangeComplete() ) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.server.INTERNAL_ERROR");
			}else {
				ret = Response.status(Response.Status.ACCEPTED).entity(result).build();
			}
	    	
		} catch (RestException e) {
    		e.logException(LOGGER, CLASSNAME, "modifyPerson()");
    		ret = e.getResponse(httpRequest.getLocale());
    	} catch (Exception e) {
    		ret = RestException.logAppException(LOGGER, CLASSNAME, "modifyPerson()", e).getResponse(httpRequest.getLocale());
    	}
    	
		return ret;
    	
    }

    /**
     * Submits a person creation request. The body must name an organization identifier, a profile
     * name and at least one attribute. An optional scheduled time defers the request; without one
     * it is scheduled for the moment of the call. The response status follows the same rules as
     * modifyPerson.
     */
    @POST
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value = "Person Create", notes = "\r\n" + 
													"\r\n" + 
													"Creates a new person with the given attributes \r\n" + 
													"\r\n" + 
													"profileName, orgID is required . \r\n" + 
													"\r\n" + 
													"scheduledTime is optional. The scheduled time should be specified in following format : MM/dd/yyyy HH:mm \r\n" + 
													"")
    @ApiResponses(value = {@ApiResponse(code = 202, message = "The requested was accepted.", examples = @Example(value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\r\n" +
															"			\"requestId\":\"2565810057541954463\",\r\n" +
															"			\"status\":0,\r\n" +
															"			\"changeComplete\":false\r\n" +
															"		}"))) }) 	
    @ApiImplicitParams({
                @ApiImplicitParam(name = "CSRFToken", value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", required = true, dataType = "string", paramType = "header")
    })

    public Response createPerson(@Context HttpServletRequest httpRequest, CreatePersonRequestBean requestBean)	
    {
    	
		Response result = null;
		
		try {
			
  			// A new SimpleDateFormat is made per call because instances are not thread-safe. The
  			// format is strict, so out-of-range month or day fields raise ParseException instead of
  			// rolling over. It parses in the server's default time zone.
  			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
  			dateFormat.setLenient(false);
			
			// The checks run in this order and stop at the first failure, so a body missing both
			// orgID and profileName reports only orgID. Whitespace-only values count as missing
			// because they are trimmed before the length test.
			if ( requestBean.getOrgID() == null || requestBean.getOrgID().trim().length()<=0 )
			{
	    		throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "orgID" );
	    	}else if (  requestBean.getProfileName() == null || requestBean.getProfileName().trim().length()<=0 )
			{
	    		throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "profilename" );
	    	}else if (  requestBean.get_attributes() == null || requestBean.get_attributes().size() == 0 ){
	    		throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "attributes" );
	    	}

			// An absent scheduledTime means now. A present one must match MM/dd/yyyy HH:mm
			// exactly; a month field of 13, for example, fails the strict parse.
			Date scheduledTime = null;
			
			if ( requestBean.getScheduledTime() != null )
			{
				try
				{
					scheduledTime = dateFormat.parse(requestBean.getScheduledTime());
				}catch(ParseException pe)
				{
					// Catching ParseException here turns a malformed time into a 400 naming
					// scheduledTime; without this inner catch it would reach the generic handler
					// and be logged as an application failure.
					throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "scheduledTime" );
				}
			}else
			{
				scheduledTime = new Date();
			}
			// orgID arrives in the same opaque form as path identifiers and is converted to the
			// container's distinguished name before submission.
			IObjectIdentifier container = this.transformation.generateDistinguishedName(requestBean.getOrgID());
				
			
			IRequest iresult = this.peopleService.createPerson(requestBean.get_attributes(), container, scheduledTime, requestBean.getProfileName(), requestBean.getJustification() );
			
			// Same status mapping as modifyPerson: 2 gives 200, a completed change gives 400, and
			// anything else gives 202.
			if ( iresult.getStatus() == 2 ) {
				result = Response.ok().entity(iresult).build();					
			} else if ( iresult.isChangeComplete() ) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.server.INTERNAL_ERROR");
			}else {
				result = Response.status(Response.Status.ACCEPTED).entity(iresult).build();
			}
				    	
		} catch (RestException e) {
    		e.logException(LOGGER, CLASSNAME, "createPerson()");
    		result = e.getResponse(httpRequest.getLocale());
    	} catch (Exception e) {
        	result = RestException.logAppException(LOGGER, CLASSNAME, "createPerson()", e).getResponse(httpRequest.getLocale());
    	}
    	
		return result;
    }
	
    /**
     * Searches people with the filter configured for this request, optionally narrowed to the
     * caller's subordinates. The configured base filter is always added to the search filter, and
     * the subordinate filter only when the flag is true. If the filter names a
     * distinguishedName;x-property term, the search is replaced by a single lookup through
     * searchBasedOnDN. Otherwise a SearchAdapter runs the search with cache, range, limit, sort
     * and attribute parameters.
     */
    @GET
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value = "Person Search", notes = "Returns information about users that match the specified search criteria if any. \r\n" + 
			"\r\n" + 
			"The \"name\" of the user is returned in the _links.self.title property. \r\n" + 
			"\r\n" + 
			"By default, no attributes are returned. The client must specify the \"attributes\" query parameter to request the attributes to return in the \"_attributes\" property of each person. \r\n" + 
			"\r\n" + 
			"A requested attribute is not returned if the client does not have permission to retrieve the attribute or if the value of the attribute is null. \r\n" + 
			"\r\n" + 
			"If an attribute has multiple values, the value of the corresponding property is an array of the attribute's values. \r\n")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "[\r\n" + 
			"   {\r\n" + 
			"      \"_links\": {\r\n" + 
			"         \"self\": {\r\n" + 
			"            \"href\": \"http://localhost:9080/itim/rest/people/ZXJnbG9iYWxpZD01Njg4NjQwOTA5NDk4NTwMDAwMDAsb3U9b3JnLGRjPWNvbQ\",\r\n" + 
			"            \"title\": \"Kim Moe\"\r\n" + 
			"         }\r\n" + 
			"      },\r\n" + 
			"      \"_attributes\": {\r\n" + 
			"         \"mail\": \"kmoe@company.example\",\r\n" + 
			"         \"telephoneNumber\": [\r\n" + 
			"            \"555-1111\",\r\n" + 
			"            \"555-2222\"\r\n" + 
			"         ]\r\n" + 
			"      }\r\n" + 
			"   },\r\n" + 
			"   {\r\n" + 
			"      \"_links\": {\r\n" + 
			"         \"self\": {\r\n" + 
			"            \"href\": \"http://localhost:9080/itim/rest/people/ABCnbG8iDFxpTR01Ngh4NjQwOTA5NDk4NTwMDAwMDAsb3U9b3JnLGRjWQVdlZ\",\r\n" + 
			"            \"title\": \"Lee Roe\"\r\n" + 
			"         }\r\n" + 
			"      },\r\n" + 
			"      \"_attributes\": {\r\n" + 
			"         \"mail\": \"lroe@company.example\",\r\n" + 
			"         \"telephoneNumber\": \"555-3333\"\r\n" + 
			"      }\r\n" + 
			"   }\r\n" + 
			"]"))) }) 
    public Response getPeople(
			@Context HttpServletRequest httpRequest, 
			@Context UriInfo uriInfo,
			@ApiParam(value = "Specifies caching options. By default, search results are cached for each client so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The 'no-cache' option performs the search without referencing any cache. The 'delete-cache' option deletes the cache. In this case, empty search results are returned. Example - Cache-Control=no-cache ") @HeaderParam("Cache-Control") String cacheControl,
			@ApiParam(value =  "Specifies the range of items to return. Note: The range uses a zero-based index. Example - items=0-99 ") @HeaderParam("Range") String range,
			@ApiParam(value = "Specifies the comma separated attributes that should be returned for each person. The specified attributes are returned in the \"_attributes\" section. Specifying a value of \"*\" returns all attributes. Example - ?attributes=mail,telephoneNumber") @QueryParam("attributes") String attributes,
			@ApiParam(value = "Specifies the comma-separated attributes to return for a user reference attribute (eg. manager). The specified attributes are returned in the \"_embedded\" section. Example - ?embedded=manager.name,manager.telephoneNumber") @QueryParam("embedded") String embedded,
			@ApiParam(value = "Specifies the maximum number of items for the search to return. Example - ?limit=1000") @QueryParam("limit") String limit,
			@ApiParam(value = "Specifies the attribute and order (\"+\" for ascending, \"-\" for descending) by which to sort the returned users. Note: The client is responsible for performing URL encoding if necessary. Example - ?sort=%2Bcn (%2B is UTF-8 encoding for + sign)") @QueryParam("sort") String sort,
			@ApiParam(value = "Specifies the boolean. If true, then form are returned for the user.") @QueryParam("forms") String forms,
			@ApiParam(value = "Specifies the boolean. If true, then the returned users are filtered to narrow the search to a logged in users subordinates.") @QueryParam(SubordinateFilter) String subordinateFilterFlag

			) {

    	
    	// A missing parameter or any value other than "true" leaves the flag false; "TRUE" and
    	// "True" both set it, because the comparison ignores case.
    	boolean subFilter=false;
		if (subordinateFilterFlag!=null && subordinateFilterFlag.equalsIgnoreCase("true"))
		{
			subFilter=true;
		}
    	
    	// The three filter strings are obtained before the try block. provideFilter also takes the
    	// person search service, while the base and subordinate filters depend on the request
    	// alone.
    	String filter = SearchConfig.getInstance().provideFilter(httpRequest, uriInfo, personSearch );
    	String baseoverridefilter = SearchConfig.getInstance().provideBaseFilter(httpRequest, uriInfo);
    	String subordinateFilter= SearchConfig.getInstance().provideSubordinateFilter(httpRequest);
    	
    	Response ret = null; 

    	BaseFilterParameter baseoverrideparam=null;
    	
    	// Kept null until the ordinary search path opens it, so the finally block can release
    	// whatever was opened.
    	IAPIConnectionInfo itimCi = null;
    	
    	try { 
    		
    		CacheControlRequestParameter cacheParam = new CacheControlRequestParameter(
    				cacheControl);
    		RangeParameter rangeParam = new RangeParameter(range);
    		AttributesParameter includedAttrs = new AttributesParameter(
    				attributes, true);
    		EmbeddedParameter embeddedParam = new EmbeddedParameter(embedded);
    		// The base filter is wrapped with the basePersonSearch parameter name and merged into
    		// filterParam, so every search run below carries it.
    		baseoverrideparam=new BaseFilterParameter(BaseFilterParameter.PARAMETER_NAME.basePersonSearch
    				.name(),baseoverridefilter);
    		SearchFilterParameter filterParam = new SearchFilterParameter(filter);
    		filterParam.addToSearchFilter(baseoverrideparam.getBaseFilter());
    		
    		if (subFilter)
    		{
    			// Built with the same parameter name as the base filter; only its filter text
    			// differs.
    			BaseFilterParameter subordinateFilterparam=new BaseFilterParameter(BaseFilterParameter.PARAMETER_NAME.basePersonSearch
        				.name(),subordinateFilter);
    			filterParam.addToSearchFilter(subordinateFilterparam.getBaseFilter());
    		}
    		
    		SearchLimitParameter limitParam = new SearchLimitParameter(limit);
    		SortParameter sortParam = null;
    		
    		// A sort value containing a colon goes to SortParameterMap and any other value goes to
    		// SortParameter. A missing sort still yields a SortParameter, so performSearch always
    		// receives a non-null object.
    		if (sort!=null)
    		{
    			if (sort.contains(":"))
    			{
    				sortParam=new SortParameterMap(sort);
    			}else
    			{
    				sortParam=new SortParameter(sort);
    			}
    		}else
    		{
    			sortParam=new SortParameter(null);
    		}
    		
    		
    		URI baseUri = uriFactory.getServletBaseUri(httpRequest);
    		// The filter is parsed even when it has no distinguished-name term, so an unparseable
    		// filter fails here and becomes an error response before any search. A DN term
    		// short-circuits to a single lookup that uses only this parsed filter; the base and
    		// subordinate filters added to filterParam do not take part in it.
    		if ( filter != null ) {
        		ISearchFilterExpression filterExpression = this.ldapParser.parse(filter);
       			if ( filter.contains("distinguishedName;x-property")) {
       				ret = this.searchBasedOnDN(baseUri, filterExpression, includedAttrs, embeddedParam, rangeParam, this.ldapParser);
       			}
    		}

    		// ret stays null unless the DN lookup ran, so this branch is the ordinary search path.
    		if (ret == null) {

				FormsParameter formParam = new FormsParameter(forms);
				// Locales come from the request's Accept-Language values in preference order and
				// are handed to the factory; the category searches pass null instead.
				LanguageHeaderParameter languageParam = new LanguageHeaderParameter(
						httpRequest.getLocales());
				List<Locale> requestedLocales = languageParam.getLocales();
    			PersonBeanFactory factory = new PersonBeanFactory(
					baseUri, includedAttrs, embeddedParam, requestedLocales, formParam);
    			

				// The adapter pairs the person search with the factory that turns each result into
				// an EntityBean.
				SearchAdapter<IPerson> searchAdapter = new SearchAdapter<IPerson>(
    					this.personSearch, factory);
				itimCi = this.personSearch.getNewAPIConnectionInfo();
				
				// The search must also fetch the reference attributes named in embedded, so their
				// names are appended to a copy of the included attributes, while the factory is
				// still built from includedAttrs. Example: attributes=mail together with an
				// embedded manager field makes the search request mail plus each entry that
				// getEmbeddedAttributes returns.
				AttributesParameter actuallAttribute=new AttributesParameter(includedAttrs.getIncludedAttributes());
				// Tested on the raw query value; without an embedded parameter nothing is
				// appended.
				if (embedded!=null)
				{

	        		for (String attribute :embeddedParam.getEmbeddedAttributes() )
	        		{
	        			actuallAttribute.addParameter(attribute);
	        		}
				}
    			// Receives the connection opened above together with the cache, range, limit,
    			// filter, sort and combined attribute parameters.
    			ret = searchAdapter.performSearch(itimCi, httpRequest, cacheParam,
    					rangeParam, limitParam, filterParam, sortParam, actuallAttribute);
    		}
		} catch (RestException e) {
			e.logException(LOGGER, CLASSNAME, "getPeople()");
			ret = e.getResponse(httpRequest.getLocale());
		} catch (Exception e) {
			ret = RestException.logAppException(LOGGER, CLASSNAME,
					"getPeople()", e).getResponse(httpRequest.getLocale());
		}finally {
    		// Runs on every path, including the DN path, where itimCi was never assigned and is
    		// still null.
    		this.personSearch.removeItimApiConnectionInfo(itimCi);
    	}
		
    	return ret;

    }
    
    /**
     * Lists the person profile names from the people service inside a ListBean. Only
     * RemoteException, ConnectionException and ApplicationFailureException are caught and
     * converted; any other exception leaves the method.
     */
    @GET
    @Path("profiles")
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value = "Person profile search", notes = "Returns all profile types for Person.")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\r\n" + 
    "   \"profiles\":\r\n" + 
    "   [\r\n" + 
    "       \"Person\",\r\n" + 
    "       \"BPPerson\"\r\n" + 
    "   ]\r\n" + 
    " }\r\n" + 
    "")))
    }) 
    public Response getPersonProfiles(
			@Context HttpServletRequest httpRequest
			) {

    	Response result = null; 

    	// Created before the call so the success response can be built after the try; when a catch
    	// clause has set result, this bean is discarded.
    	ListBean profiles = new ListBean();
    	
		try {
			List<String> personProfiles = this.peopleService.getProfileTypes();
			profiles.setProfiles( personProfiles );
		}
		catch ( RemoteException e ) {
			result = RestException.logAppException(LOGGER, CLASSNAME,
    				"getPersonProfiles", e).getResponse(httpRequest.getLocale());
		}
		catch ( ConnectionException e ) {
			result = RestException.logAppException(LOGGER, CLASSNAME,
    				"getPersonProfiles", e).getResponse(httpRequest.getLocale());
		}
		catch ( ApplicationFailureException e ) {
			result = RestException.logAppException(LOGGER, CLASSNAME,
    				"getPersonProfiles", e).getResponse(httpRequest.getLocale());
		}
    	// A null result means none of the catch clauses ran, so the filled profile list is
    	// returned with 200.
    	if ( result == null ) {
    		result = Response.ok().entity(profiles).build();
    	}
		
    	return result;

    }
    
    /**
     * Searches people of the Person category. Only the configured filter is resolved here; profile
     * extraction, the DN shortcut and the search itself are done by getPeopleBasedOnCategory.
     */
    @GET
    @Path("person")
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value = "People Search for Person Category", notes = "Returns information for the specified user that belongs to a Person category. \r\n" + 
			"\r\n" + 
			"The \"name\" of the user is returned in the _links.self.title property. \r\n" + 
			"\r\n" + 
			"By default, no attributes are returned. The client must specify the \"attributes\" query parameter to request the attributes that are returned in the \"_attributes\" property of each user. \r\n" + 
			"\r\n" + 
			"A requested attribute is not returned if the client does not have permission to retrieve the attribute or if the value of the attribute is null. \r\n" + 
			"\r\n" + 
			"If an attribute has multiple values, the value of the corresponding property is an array of the attribute's values. \r\n")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "[\r\n" + 
			"   {\r\n" + 
			"      \"_embedded\": {\r\n" + 
			"         \"manager\": {\r\n" + 
			"            \"_links\": {\r\n" + 
			"               \"self\": {\r\n" + 
			"                  \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0zMjg3NTk3NjYzMjY3Njc5MDksb3U9MCxvdT1wZW9wbGUsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\",\r\n" + 
			"                  \"title\": \"Lee Roe\"\r\n" + 
			"               },\r\n" + 
			"               \"formTemplate\": {\r\n" + 
			"                  \"href\": \"/itim/rest/forms?requestee=/itim/rest/people/ZXJnbG9iYWxpZD0zMjg3NTk3NjYzMjY3Njc5MDksb3UdT1wZW9wbGUsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t&filterId=formSearch\"\r\n" + 
			"               }\r\n" + 
			"            },\r\n" + 
			"            \"_attributes\": {\r\n" + 
			"               \"cn\": \"Lee Roe\"\r\n" + 
			"            }\r\n" + 
			"         }\r\n" + 
			"      },\r\n" + 
			"      \"_links\": {\r\n" + 
			"         \"self\": {\r\n" + 
			"            \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0zMjg3NTk3Njg0MDU0MDg0MTYsb3U9MCxvdT1wZW9wbGUsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\",\r\n" + 
			"            \"title\": \"Pat Doe\"\r\n" + 
			"         },\r\n" + 
			"         \"formTemplate\": {\r\n" + 
			"            \"href\": \"/itim/rest/forms?requestee=/itim/rest/people/ZXJnbG9iYWxpZD0zMjg3NTk3Njg0MDU0MDg0MTYsb3U9MCxvdT1wZW9wbGUsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t&filterId=formSearch\"\r\n" + 
			"         }\r\n" + 
			"      },\r\n" + 
			"      \"_attributes\": {\r\n" + 
			"         \"sn\": \"Doe\",\r\n" + 
			"         \"cn\": \"Pat Doe\"\r\n" + 
			"      }\r\n" + 
			"   },\r\n" + 
			"   {\r\n" + 
			"      \"_links\": {\r\n" + 
			"         \"self\": {\r\n" + 
			"            \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0zMjg3NTk3NjYzMjY3Njc5MDksb3U9MCxvdT1wZW9wbGUsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\",\r\n" + 
			"            \"title\": \"Lee Roe\"\r\n" + 
			"         },\r\n" + 
			"         \"formTemplate\": {\r\n" + 
			"            \"href\": \"/itim/rest/forms?requestee=/itim/rest/people/ZXJnbG9iYWxpZD0zMjg3NTk3NjYzMjY3Njc5MDksb3U9MCxvdT1wZW9wbGUsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t&filterId=formSearch\"\r\n" + 
			"         }\r\n" + 
			"      },\r\n" + 
			"      \"_attributes\": {\r\n" + 
			"         \"sn\": \"Roe\",\r\n" + 
			"         \"cn\": \"Lee Roe\"\r\n" + 
			"      }\r\n" + 
			"   }\r\n" + 
			"]"))) }) 
	public Response getPeopleOfPersonType(@Context HttpServletRequest httpRequest, 
    		@Context UriInfo uriInfo,
			@ApiParam(value = "Specifies caching options. By default, search results are cached for each client so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The \"no-cache\" option performs the search without referencing any cache. The \"delete-cache\" option deletes the cache. In this case, empty search results are returned. Example - Cache-Control=no-cache ") @HeaderParam("Cache-Control") String cacheControl,
			@ApiParam(value =  "Specifies the range of items to return. Note: The range uses a zero-based index. Example - items=0-99 ") @HeaderParam("Range") String range,
			@ApiParam(value = "Specifies the comma separated attributes that should be returned for each person. The specified attributes are returned in the \"_attributes\" property of each person. Specifying a value of \"*\" will return all of the attributes. Example - ?attributes=cn,sn", required =  false) @QueryParam("attributes") String attributes,
			@ApiParam(value = "Specifies the comma-separated attributes to return for a reference attribute of a user (eg. manager). The specified attributes are returned in the \"_embedded\" section of the response. Specifying a value of '*' after reference attribute returns all the properties of the reference attribute. Example - ?embedded=manager.cn", required =  false) @QueryParam("embedded") String embedded,
			@ApiParam(value = "Specifies the maximum number of items that the search returns. Example - ?limit=1000", required =  false) @QueryParam("limit") String limit,
			@ApiParam(value = "Specifies the attribute and order (\"+\" for ascending, \"-\" for descending) for sorting the returned result. Note: The client is responsible for performing URL encoding if necessary. Example - ?sort=%2Bcn (%2B is UTF-8 encoding for + sign)", required =  false) @QueryParam("sort") String sort
			) {

    	String filter = SearchConfig.getInstance().provideFilter(
    			httpRequest, uriInfo, this.personSearch );
    	
		return getPeopleBasedOnCategory(httpRequest, PersonCategory.PERSON,
				cacheControl, range, attributes, embedded, filter, limit, sort);
    }


    /**
     * Same as getPeopleOfPersonType but for the business-partner category: only the category
     * constant passed on differs.
     */
    @GET
    @Path("bpperson")
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value = "People Search for Business Partner Person", notes = "Returns information for the specified user that belongs to a Business Partner Person category. \r\n" + 
			"\r\n" + 
			"The \"name\" of the user is returned in the _links.self.title property. \r\n" + 
			"\r\n" + 
			"By default, no attributes are returned. The client must specify the \"attributes\" query parameter to request the attributes that are returned in the \"_attributes\" property of each user. \r\n" + 
			"\r\n" + 
			"A requested attribute is not returned if the client does not have permission to retrieve the attribute or if the value of the attribute is null. \r\n" + 
			"\r\n" + 
			"If an attribute has multiple values, the value of the corresponding property is an array of the attribute's values. \r\n")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "[\r\n" + 
			"   {\r\n" + 
			"      \"_links\": {\r\n" + 
			"         \"self\": {\r\n" + 
			"            \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0zMjg3NTk3Njg0MDU0MDg0MTYsb3U9MCxvdT1wZW9wbGUsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\",\r\n" + 
			"            \"title\": \"Dana Poe\"\r\n" + 
			"         },\r\n" + 
			"         \"formTemplate\": {\r\n" + 
			"            \"href\": \"/itim/rest/forms?requestee=/itim/rest/people/ZXJnbG9iYWxpZD0zMjg3NTk3Njg0MDU0MDg0MTYsb3U9MCxvdT1wZW9wbGUsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t&filterId=formSearch\"\r\n" + 
			"         }\r\n" + 
			"      },\r\n" + 
			"      \"_attributes\": {\r\n" + 
			"         \"sn\": \"Poe\",\r\n" + 
			"         \"cn\": \"Dana Poe\"\r\n" + 
			"      }\r\n" + 
			"   },\r\n" + 
			"   {\r\n" + 
			"      \"_links\": {\r\n" + 
			"         \"self\": {\r\n" + 
			"            \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0zMjg3NTk3NjYzMjY3Njc5MDksb3U9MCxvdT1wZW9wbGUsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\",\r\n" + 
			"            \"title\": \"Jo Loe\"\r\n" + 
			"         },\r\n" + 
			"         \"formTemplate\": {\r\n" + 
			"            \"href\": \"/itim/rest/forms?requestee=/itim/rest/people/ZXJnbG9iYWxpZD0zMjg3NTk3NjYzMjY3Njc5MDksb3U9MCxvdT1wZW9wbGUsZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t&filterId=formSearch\"\r\n" + 
			"         }\r\n" + 
			"      },\r\n" + 
			"      \"_attributes\": {\r\n" + 
			"         \"sn\": \"Loe\",\r\n" + 
			"         \"cn\": \"Jo Loe\"\r\n" + 
			"      }\r\n" + 
			"   }\r\n" + 
			"]"))) }) 
    public Response getPeopleOfBPPersonType(@Context HttpServletRequest httpRequest,
    		@Context UriInfo uriInfo,
			@ApiParam(value = "Specifies caching options . By default, search results are cached for each client so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The \"no-cache\" option performs the search without referencing any cache. The \"delete-cache\" option deletes the cache. In this case, empty search results are returned. Example - Cache-Control=no-cache ") @HeaderParam("Cache-Control") String cacheControl,
			@ApiParam(value =  "Specifies the range of items to return. Note: The range uses a zero-based index. Example - items=0-99 ") @HeaderParam("Range") String range,
			@ApiParam(value = "Specifies the comma-separated attributes to return for each iser. The specified attributes are returned in the \"_attributes\" property of each person. Specifying a value of \"*\" returns all attributes. Example - ?attributes=cn,sn", required =  false) @QueryParam("attributes") String attributes,
			@ApiParam(value = "Specifies the comma separated attributes to return for a reference attribute of a user (eg. manager). The specified attributes are returned in the \"_embedded\" section of the response. Specifying a value of '*' after reference attribute returns all the properties of the reference attribute. Example - ?embedded=manager.cn", required =  false) @QueryParam("embedded") String embedded,
			@ApiParam(value = "Specifies the maximum number of items that should be returned by the search. Example - ?limit=1000", required =  false) @QueryParam("limit") String limit,
			@ApiParam(value = "Specifies the attribute and order (\"+\" for ascending, \"-\" for descending) for sorting the returned result. Note: The client is responsible for performing URL encoding if necessary. Example - ?sort=%2Bcn (%2B is UTF-8 encoding for + sign)", required =  false) @QueryParam("sort") String sort
			) {

    	String filter = SearchConfig.getInstance().provideFilter(httpRequest, uriInfo, this.personSearch);
    	
		return getPeopleBasedOnCategory(httpRequest,
				PersonCategory.BPPERSON, cacheControl, range, attributes,
				embedded, filter, limit, sort);
    }
    
	/**
	 * Reports two flags for a uid based only on its characters: availablePersonUid is "true" when
	 * the last character is a digit, and availableAccountUid is "true" when the first one is. For
	 * "ab1" that gives "true" and "false"; for "1ab" it gives "false" and "true". A null or empty
	 * uid returns an empty map.
	 */
	@GET
	@Path("uidAvailability")
    @Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(hidden = true, value = "")
    public Map<String, String> getUidAvailability(
    		@Context HttpServletRequest httpRequest,
    		@QueryParam("uid") String uid,
    		@QueryParam("owner") String owner) {

    	Map<String, String> uidAvailability = new HashMap<String, String>();

    	if(uid!=null && !uid.isEmpty()){
    		boolean uidEndsWithDigit = Character.isDigit(uid.charAt(uid.length() - 1));
    		uidAvailability.put("availablePersonUid", uidEndsWithDigit?"true":"false");
    		uidAvailability.put("availableAccountUid", Character.isDigit(uid.charAt(0))?"true":"false");			
    	}

    	return uidAvailability;

    }
    
	/**
	 * Searches the accounts owned by the person named in the path. The configured filter is
	 * combined with an owner term for that person, and the search runs through a SearchAdapter
	 * over either the regular account search or, for password-change requests, the password-change
	 * account search. No connection info is opened here; performSearch receives null for it.
	 */
	@GET
	@Path("{personId}/accounts")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Person Account search", notes = "Returns the accounts of a specified user.")
	@ApiResponses(value = {@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "[\r\n" + 
			"   {\r\n" + 
			"      \"_embedded\": {\r\n" + 
			"         \"erservice\": {\r\n" + 
			"            \"_links\": {\r\n" + 
			"               \"statusDetails\": {\r\n" + 
			"                  \"href\": \"/itim/rest/services/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMixvdT1zZXJ2aWNlcyxlcmdsb2JhbGlkPTAwMDAwMDAwMDAwMDAwMDAwMDAwLG91PW9yZyxkYz1jb20/statusdetails\",\r\n" + 
			"                  \"title\": \"statusDetails\"\r\n" + 
			"               },\r\n" + 
			"               \"self\": {\r\n" + 
			"                  \"href\": \"/itim/rest/services/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMixvdT1zZXJ2aWNlcyxlcmdsb2JhbGlkPTAwMDAwMDAwMDAwMDAwMDAwMDAwLG91PW9yZyxkYz1jb20\",\r\n" + 
			"                  \"title\": \"ITIM Service\"\r\n" + 
			"               }\r\n" + 
			"            },\r\n" + 
			"            \"_attributes\": {\r\n" + 
			"               \"erservicename\": \"ITIM Service\"\r\n" + 
			"            }\r\n" + 
			"         }\r\n" + 
			"      },\r\n" + 
			"      \"_links\": {\r\n" + 
			"         \"self\": {\r\n" + 
			"            \"href\": \"/itim/rest/accounts/ZXJ1aWQ9YXNtaXRoLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t\",\r\n" + 
			"            \"title\": \"pdoe\"\r\n" + 
			"         }\r\n" + 
			"      },\r\n" + 
			"      \"_attributes\": {\r\n" + 
			"         \"eruid\": \"pdoe\"\r\n" + 
			"      }\r\n" + 
			"   }\r\n" + 
			"]"))) }) 
	public Response getAccountsOfPerson(@Context HttpServletRequest httpRequest,
			@ApiParam(value = "The person ID to retrieve accounts for.") @PathParam("personId") String personId,
    		 @Context UriInfo uriInfo,
			@ApiParam(value = "Specifies caching options. By default, search results are cached for each client so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The 'no-cache' option performs the search without referencing any cache. The 'delete-cache' option deletes the cache. In this case, empty search results are returned. Example - Cache-Control = no-cache ", required =  false) @HeaderParam("Cache-Control") String cacheControl,
			@ApiParam(value =  "Specifies the range of items to return. Note: The range uses a zero-based index. Example - items=0-99 ", required =  false) @HeaderParam("Range") String range,
			@ApiParam(value = "Specifies the comma-separated attributes to return for the account. The specified attributes are returned in the \"_attributes\" section. Specifying a value of \"*\" returns all attributes. Example - ?attributes=owner,eraccountstatus,eruid,eraccountownershiptype", required =  false) @QueryParam("attributes") String attributes,
			@ApiParam(value = "Specifies the comma-separated attributes to return for reference attributes of the accounts (eg. erservice). The specified attributes are returned in the \"_embedded\" section of the response. Specifying a value of '*' after reference attribute returns all the properties of the reference attribute. Example - ?embedded=erservice.erservicename.", required =  false) @QueryParam("embedded") String embedded,
			@ApiParam(value = "Specifies the maximum number of items that the search returns. Example - ?limit=1000", required =  false) @QueryParam("limit") String limit,
			@ApiParam(value = "Specifies the attribute and order (\"+\" for ascending, \"-\" for descending) by which the returned people are sorted. Note: The client is responsible for performing URL encoding if necessary. Example - ?sort=%2Bcn (%2B is UTF-8 encoding for + sign)", required =  false) @QueryParam("sort") String sort

			) 
	{
		Response ret = null;

		String filter = null;
		// Defaults to the regular account search. The configured filter below is requested from
		// whichever service is chosen, so the swap must happen before provideFilter.
		ISearchService<IAccount> acctSearch=this.accountSearch;
		
		//Check if password change is requested. Re-initializing the account seach service, if password change is requested.
		if(this.isPasswordChangeRequest(httpRequest)){
			acctSearch=this.pwdChangeAccountSearch;
		}
			
		filter= SearchConfig.getInstance().provideFilter(httpRequest, uriInfo, acctSearch);
    	
    	// These parameter objects are built outside the try block, so an exception while parsing a
    	// header or query value is not turned into a response by the catch clauses below.
    	AttributesParameter includedAttrs = new AttributesParameter(attributes);
		EmbeddedParameter embeddedParam = new EmbeddedParameter(embedded);
    	CacheControlRequestParameter cacheParam = new CacheControlRequestParameter(cacheControl);
    	RangeParameter rangeParam = new RangeParameter(range);
    	SearchLimitParameter limitParam = new SearchLimitParameter(limit);
    	SortParameter sortParam = new SortParameter(sort);

		try {

			URI baseUri = uriFactory.getServletBaseUri(httpRequest);
    		IObjectIdentifier personDN = transformation.generateDistinguishedName(
    				personId);

    		if ( personDN.toString().isEmpty() )
    		{
    			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
    		}

    		String actualFilter = null;

    		// The owner term always comes first and the configured filter is ANDed after it.
    		// Example: with filter "(eruid=a1)" the result is "(&(owner=<sanitized
    		// DN>)(eruid=a1))"; with no filter or an empty one it is just "(owner=<sanitized
    		// DN>)". The DN passes through FilterDataSanitizer.sanitizeValue before it is
    		// inserted.
    		if ( filter != null && !filter.isEmpty() ) {    		
    			actualFilter = "(&(owner=" +
    					FilterDataSanitizer.sanitizeValue(personDN.toString(), false) + ")" +
    					filter + ")";    			
    		}
    		else {
    			actualFilter = "(owner="
    					+ FilterDataSanitizer.sanitizeValue(personDN.toString(), false) + ")";
    		}

    		SearchFilterParameter filterParams = new SearchFilterParameter(actualFilter);

			// As in getPeople, the search requests the included attributes plus the embedded ones,
			// while the factory is built from includedAttrs.
			AttributesParameter actuallAttribute=new AttributesParameter(includedAttrs.getIncludedAttributes());
			if (embedded!=null)
			{

        		for (String attribute :embeddedParam.getEmbeddedAttributes() )
        		{
        			actuallAttribute.addParameter(attribute);
        		}
			}

			// Unlike the person factories, this factory also receives the HTTP request itself.
			AccountBeanFactory factory = new AccountBeanFactory(baseUri,
					includedAttrs, embeddedParam, httpRequest, null);

			SearchAdapter<IAccount> searchAdapter = new SearchAdapter<IAccount>(
					acctSearch, factory);

			// The null connection info and the four trailing nulls select the longer performSearch
			// overload; this method neither opens nor releases a connection.
			ret = searchAdapter.performSearch(null, httpRequest, cacheParam,
					rangeParam, limitParam, filterParams, sortParam, actuallAttribute,
					null, null, null, null);

		} catch (RestException e) {
			e.logException(LOGGER, CLASSNAME, "getAccountsOfPerson");
			ret = e.getResponse(httpRequest.getLocale());
		} catch (Exception e) {
			ret = RestException.logAppException(LOGGER, CLASSNAME,
					"getAccountsOfPerson", e).getResponse(httpRequest.getLocale());
		}

		return ret;
	}
	
	/**
	 * Takes the same inputs and builds the same owner-scoped filter, parameters and search as
	 * getAccountsOfPerson, including the password-change service swap; only the method name
	 * written to log entries differs.
	 */
	@GET
	@Path("{personId}/excludedAccounts")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(hidden = true, value = "")
	public Response getExcludedAccountsOfPerson(@Context HttpServletRequest httpRequest,
			@PathParam("personId") String personId,
    		@Context UriInfo uriInfo,
    		@HeaderParam("Cache-Control") String cacheControl,
    		@HeaderParam("Range") String range,
    		@QueryParam("attributes") String attributes,
    		@QueryParam("embedded") String embedded,
			@QueryParam("limit") String limit,
			@QueryParam("sort") String sort

			) 
	{
		Response ret = null;

		String filter = null;
		ISearchService<IAccount> acctSearch=this.accountSearch;
		
		//Check if password change is requested. Re-initializing the account seach service, if password change is requested.
		if(this.isPasswordChangeRequest(httpRequest)){
			acctSearch=this.pwdChangeAccountSearch;
		}
			
		filter= SearchConfig.getInstance().provideFilter(httpRequest, uriInfo, acctSearch);
    	
    	AttributesParameter includedAttrs = new AttributesParameter(attributes);
		EmbeddedParameter embeddedParam = new EmbeddedParameter(embedded);
    	CacheControlRequestParameter cacheParam = new CacheControlRequestParameter(cacheControl);
    	RangeParameter rangeParam = new RangeParameter(range);
    	SearchLimitParameter limitParam = new SearchLimitParameter(limit);
    	SortParameter sortParam = new SortParameter(sort);

		try {

			URI baseUri = uriFactory.getServletBaseUri(httpRequest);
    		IObjectIdentifier personDN = transformation.generateDistinguishedName(
    				personId);

    		if ( personDN.toString().isEmpty() )
    		{
    			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
    		}

    		String actualFilter = null;

    		if ( filter != null && !filter.isEmpty() ) {    		
    			actualFilter = "(&(owner=" +
    					FilterDataSanitizer.sanitizeValue(personDN.toString(), false) + ")" +
    					filter + ")";    			
    		}
    		else {
    			actualFilter = "(owner="
    					+ FilterDataSanitizer.sanitizeValue(personDN.toString(), false) + ")";
    		}

    		SearchFilterParameter filterParams = new SearchFilterParameter(actualFilter);

			AttributesParameter actuallAttribute=new AttributesParameter(includedAttrs.getIncludedAttributes());
			if (embedded!=null)
			{

        		for (String attribute :embeddedParam.getEmbeddedAttributes() )
        		{
        			actuallAttribute.addParameter(attribute);
        		}
			}

			AccountBeanFactory factory = new AccountBeanFactory(baseUri,
					includedAttrs, embeddedParam, httpRequest, null);

			SearchAdapter<IAccount> searchAdapter = new SearchAdapter<IAccount>(
					acctSearch, factory);

			ret = searchAdapter.performSearch(null, httpRequest, cacheParam,
					rangeParam, limitParam, filterParams, sortParam, actuallAttribute,
					null, null, null, null);

		} catch (RestException e) {
			e.logException(LOGGER, CLASSNAME, "getExcludedAccountsOfPerson");
			ret = e.getResponse(httpRequest.getLocale());
		} catch (Exception e) {
			ret = RestException.logAppException(LOGGER, CLASSNAME,
					"getExcludedAccountsOfPerson", e).getResponse(httpRequest.getLocale());
		}

		return ret;
	}
	
	/**
	 * Shared by the Person and BPPerson category endpoints. It parses the supplied filter once and
	 * hands a distinguishedName;x-property term to searchBasedOnDN. Otherwise it lifts a single
	 * profile;x-property term out of the filter and passes its value as a profile name next to the
	 * category name. The remaining filter, the parameters and a fresh connection go to
	 * SearchAdapter.performSearch, and the finally block releases the connection.
	 */
	private Response getPeopleBasedOnCategory(HttpServletRequest httpRequest, 
			PersonCategory category, String cacheControl, String range,
			String attributes, String embedded, String filter, String limit,
			String sort) 
	{
		IAPIConnectionInfo itimCi = null;
		Response ret = null;
		
		try {

			CacheControlRequestParameter cacheParam = new CacheControlRequestParameter(
					cacheControl);
			RangeParameter rangeParam = new RangeParameter(range);
			AttributesParameter includedAttrs = new AttributesParameter(
					attributes, true);
			EmbeddedParameter embeddedParam = new EmbeddedParameter(embedded);
			SearchLimitParameter limitParam = new SearchLimitParameter(limit);
			URI baseUri = uriFactory.getServletBaseUri(httpRequest);

    		SortParameter sortParam = new SortParameter(sort);

			String categoryProfileName = null;
    		
    		// Starts as the full filter and is replaced only when a profile term is removed below.
    		String userFilter = filter;
    		if ( filter != null ) {
        		ISearchFilterExpression filterExpression = this.ldapParser.parse(filter);
       			// This return happens inside the try, so the finally block still runs with itimCi
       			// null; searchBasedOnDN opens and releases its own connection.
       			if ( filter.contains("distinguishedName;x-property")) {
       				return this.searchBasedOnDN(baseUri, filterExpression, includedAttrs, embeddedParam, rangeParam, this.ldapParser);
       			}
       			else {
        			// With zero profile terms the filter stays whole and the profile name stays
        			// null; with exactly one, that term is lifted out; with more than one, the
        			// request is rejected. Example: for "(&(cn=A*)(profile;x-property=Person))"
        			// the profile term's parameter value becomes categoryProfileName and the rest
        			// of the expression becomes userFilter.
        			Set<String> profileTerms = LdapFilterHelper
        					.searchFilterForParameter(filterExpression, "profile;x-property");
        			if (profileTerms.size() == 1) {

        				String profilefilter = profileTerms.iterator().next();
        				// The helper returns the term as a string, so it is parsed again to reach
        				// its value; the cast assumes the term is a single comparison.
        				IComparisonExpression compExpr1 = (IComparisonExpression) this.ldapParser.parse(profilefilter);
        				categoryProfileName = compExpr1.getParameterValue();
        				userFilter = LdapFilterHelper.removeExpressionFromFilter(filterExpression, compExpr1);
        			}else if (profileTerms.size() > 1) {

        				// Two or more profile terms cannot be reduced to one profile name, so the
        				// request is refused and the whole filter is included in the message.
        				throw new RestException(Response.Status.BAD_REQUEST,
        						"com.ibm.isim.rest.search.INVALID_FILTER_PARAM", filter);

				}
       			}
    		}
    		
			// Built from userFilter, so the profile term no longer appears in the filter and
			// reaches the search only as the separate profile name argument.
			SearchFilterParameter filterParam = new SearchFilterParameter(
					userFilter);
			PersonBeanFactory factory = new PersonBeanFactory(
					baseUri, includedAttrs, embeddedParam, null);

			SearchAdapter<IPerson> searchAdapter = new SearchAdapter<IPerson>(
					this.personSearch, factory);
			
			 itimCi = this.personSearch.getNewAPIConnectionInfo();
			
			// Same merge as in getPeople: embedded attribute names are added to a copy of the
			// included attributes for the search only.
			AttributesParameter actuallAttribute=new AttributesParameter(includedAttrs.getIncludedAttributes());
			if (embedded!=null)
			{
        		for (String attribute :embeddedParam.getEmbeddedAttributes() )
        		{
        			actuallAttribute.addParameter(attribute);
        		}
			}

			// The category name and the extracted profile name (null when none was found) travel
			// as the two extra arguments of this performSearch overload.
			ret = searchAdapter.performSearch(itimCi, httpRequest, cacheParam,
					rangeParam, limitParam, filterParam, sortParam, actuallAttribute,
					category.getCategoryName(), categoryProfileName);

		} catch (RestException e) {
			e.logException(LOGGER, CLASSNAME, "getPeopleBasedOnCategory()");
			ret = e.getResponse(httpRequest.getLocale());
		} catch (Exception e) {
			ret = RestException.logAppException(LOGGER, CLASSNAME,
					"getPeopleBasedOnCategory()", e).getResponse(httpRequest.getLocale());
		} finally {
    		this.personSearch.removeItimApiConnectionInfo(itimCi);
    	}
		
		return ret;
	}
    
    /**
     * Serves a filter that names one person by distinguished name. The DN value is taken from the
     * single distinguishedName;x-property term, converted through the identifier transformation,
     * looked up on its own connection and returned as a one-element collection. The response has
     * the shape of a search result, so callers get a list with one entry.
     */
    private Response searchBasedOnDN(URI baseUri, ISearchFilterExpression filterExpression, AttributesParameter includedAttrs, EmbeddedParameter embeddedParam, RangeParameter rangeParam, ISearchFilterParser lparser) throws RestException, SearchFailureException, ConnectionException {
    	
       		Set<String> ds = LdapFilterHelper.searchFilterForParameter(filterExpression, "distinguishedName;x-property");
       		// No DN term, or several of them, both make the lookup ambiguous, so either case
       		// returns 400.
       		if (ds.size() != 1) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM");
       		}
		
       		IComparisonExpression compExpr1 = (IComparisonExpression) lparser.parse( ds.iterator().next());
       		String dnValue = compExpr1.getParameterValue();
       		// Converting to an identifier and back yields the same IObjectIdentifier form that
       		// getPerson builds from path identifiers, and lets the empty-name check below apply
       		// here too.
       		String dnIdentifier = this.transformation.generateIdentifier(dnValue);
       		IObjectIdentifier personDN = transformation.generateDistinguishedName(dnIdentifier);

    		if ( personDN.toString().isEmpty() )
    		{
    			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
    		}
    		
        	// A separate connection from any the caller holds; it is released below once the bean
        	// has been built.
        	IAPIConnectionInfo ci = this.personSearch.getNewAPIConnectionInfo();
        		IPerson person = this.personSearch.lookup(personDN, ci);

        	PersonBeanFactory factory = new PersonBeanFactory(baseUri, includedAttrs, embeddedParam, null);
        	EntityBean bean = factory.create(person, ci );

        	// Wrapping the single bean in a collection keeps the entity a JSON array, like the
        	// SearchAdapter results the other branches return.
        	Collection<EntityBean> people = new ArrayList<EntityBean>();
        	people.add(bean);

			Response result = Response.ok().entity(people).build();
			// A Content-Range is added only when the client sent a Range header. The range is
			// fixed at item 0, with a total of people.size(), which is always 1 here.
			if (rangeParam.isSpecified()) {
				result = new ContentRangeParameter(0, 0, people.size())
				.setResponse(result);
			}
			

			this.personSearch.removeItimApiConnectionInfo(ci);

			return result;

    }

 	/**
 	 * Returns true only when the filterId request parameter equals either password-change filter
 	 * name, ignoring case; a missing parameter or any other value gives false. getParameter reads
 	 * the query string and, for form posts, body parameters.
 	 */
 	private boolean isPasswordChangeRequest(HttpServletRequest httpRequest){
 	
 		String filterId=httpRequest.getParameter(FILTER_ID);
 		boolean isPasswordChangeRequest=false;
 		
 		if(filterId!=null)
 		{
			if(CHANGEACCESSPASSWORDACCOUNTFILTER.equalsIgnoreCase(filterId)
	 				|| CHANGEPASSWORDACCOUNTFILTER.equalsIgnoreCase(filterId))
			{
				isPasswordChangeRequest=true;
			}
 		}
 		return isPasswordChangeRequest;
 		
 	}
 
	/**
	 * Creates a person through self-registration with the attributes, tenant identifier and
	 * profile name from the body, and answers 202 with no entity once the people service call
	 * returns. The tenant identifier is required here; no organization identifier is read.
	 */
	@POST
    @Path("selfregister")
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value = "Person Self Register", notes = "Creates a person in the provisioning platform without accessing the system with an Identity Manager account login and password. \r\n" + 
			"\r\n" + 
			"profileName, orgID is required.\r\n" + 
			"")
    @ApiResponses(value = {@ApiResponse(code = 202, message = "Accepted.") }) 	
    @ApiImplicitParams(@ApiImplicitParam(name = "CSRFToken", value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", required = true, dataType = "string", paramType = "header"))
    public Response postSelfRegisterPerson(@Context HttpServletRequest httpRequest, 
    		SelfRegisterPersonRequestBean requestBean)
    {
		Response result = null;
		
		// These checks run before the try block, so their RestException is not converted by the
		// catch clauses below and leaves the method. They run in the order profileName, tenantID,
		// attributes, and whitespace-only strings count as missing.
		if ( requestBean.getProfileName() == null || requestBean.getProfileName().trim().length()<=0 )
		{
    		throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "profilename" );
    	}else if ( requestBean.getTenantID() == null || requestBean.getTenantID().trim().length()<=0 ){
    		throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "tenantID" );
    	}else if (  requestBean.get_attributes() == null || requestBean.get_attributes().size() == 0 ){
    		throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "attributes" );
    	}
		
		try {
			
			// Unlike createPerson, no request status is examined: reaching the next line is what
			// produces the 202.
			this.peopleService.selfRegisterPerson(requestBean.get_attributes(), requestBean.getTenantID(),   requestBean.getProfileName());
				
			result = Response.status(Response.Status.ACCEPTED).build();

		} catch (RestException e) {
    		// Failures raised by the registration call itself are logged and turned into localized
    		// responses, the same way as in the other endpoints.
    		e.logException(LOGGER, CLASSNAME, "postSelfRegisterPerson()");
    		result = e.getResponse(httpRequest.getLocale());
    	} catch (Exception e) {
        	result = RestException.logAppException(LOGGER, CLASSNAME, "postSelfRegisterPerson()", e).getResponse(httpRequest.getLocale());
    	}
    	
		return result;
    }
}
