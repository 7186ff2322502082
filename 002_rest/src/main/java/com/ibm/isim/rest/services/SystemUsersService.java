/*
 * Serves REST endpoints under "systemusers" for looking up and searching system-user accounts,
 * reading their constraints, validating and changing passwords, and listing, adding, changing and
 * removing delegations. Most endpoints follow the same path: build the servlet base URI, turn the
 * path identifier into a distinguished name, open an API connection, call a back-end service, and
 * shape the result into HAL-style beans through a bean factory. Every endpoint catches
 * RestException and any other Exception, logs it and turns it into a localized error Response.
 * Every endpoint that opens a connection releases it in a finally block. A static set of excluded
 * attribute names is read once from the REST configuration when the class loads, is shared by
 * every instance, and is added to the attribute parameters of the lookup and search endpoints.
 * Delegations carry no stored id; one is rebuilt from the delegate DN and the start and end times
 * whenever it is needed.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.config.api.ConfigurationCategory;
import com.ibm.isim.config.api.IConfigurationProperties;
import com.ibm.isim.config.api.IConfigurationService;
import com.ibm.isim.resources.api.IMessageDetails;
import com.ibm.isim.rest.annotation.Replace;
import com.ibm.isim.rest.annotation.Validate;
import com.ibm.isim.rest.beans.DelegateRequestBean;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.beans.HALLink;
import com.ibm.isim.rest.beans.MessageBean;
import com.ibm.isim.rest.beans.SystemUserBean;
import com.ibm.isim.rest.beans.constraints.PasswordConstraintBean;
import com.ibm.isim.rest.beans.form.Form;
import com.ibm.isim.rest.common.CSRFToken;
import com.ibm.isim.rest.common.ResourceHelper;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.ConstraintBeanFactory;
import com.ibm.isim.rest.factory.SystemUserBeanFactory;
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
import com.ibm.isim.rest.utils.id.IGenericIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.rest.utils.id.IndentifierGenerator;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.IDelegationService;
import com.ibm.isim.services.api.IPasswordService;
import com.ibm.isim.services.api.ISecurityService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.AuthorizationException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.PasswordChangeFailureException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IDelegation;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IRequest;
import com.ibm.isim.services.api.model.ISystemUser;
import com.ibm.isim.services.api.model.constraints.IPasswordConstraint;
import com.ibm.isim.services.api.model.constraints.PasswordRuleType;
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
import io.swagger.annotations.ResponseHeader;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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
 * Every method path below is relative to "systemusers". JAX-RS ranks literal path characters above
 * template variables, so requests to "me" and "me/removeforgotpasswordaction" reach those methods
 * rather than being matched as a systemUserId. Operations that set their own Swagger tags, such as
 * the delegation and password ones, are listed under those tags in the generated description.
 */
@Api(value = "System User Management")
@Path("systemusers")
public class SystemUsersService {

	/**
	 * Builds the servlet base URI for each request, and the links to a system user, to a user's
	 * delegation list and to the change-password resource. One instance is created per service
	 * object in the constructor.
	 */
	private UriFactory uriFactory;
	/**
	 * Maps between the opaque identifiers used in URLs and distinguished names. Path ids go
	 * through generateDistinguishedName, and searchBasedOnDN also uses generateIdentifier to go
	 * the other way.
	 */
	private IIdentifierTransformation transformation;
	/**
	 * Converts the href of a delegate's self link, taken from a request body, into a DN
	 * identifier. In this class only buildDelegation uses it.
	 */
	private IGenericIdentifierTransformation<ISystemUser> dnTransfromer;	
	/**
	 * Supplies new connection infos for the two "me" endpoints, the DN of the calling user, and
	 * the task categories the caller may view, which are handed to SystemUserBeanFactory.
	 */
	private ISecurityService securityService;

	/**
	 * Looks up system users by DN and backs the searches run through SearchAdapter. It also opens
	 * and releases the connection info for every endpoint here that opens one, except the two "me"
	 * endpoints, which use the security service instead.
	 */
	private ISearchService<ISystemUser> systemUserSearch;
	/**
	 * Reads and changes a user's delegation list. None of its calls in this class take a
	 * connection info.
	 */
	private IDelegationService delegationService;
	/**
	 * Used for the expired-password change and for removing the forgot-password action of the
	 * caller.
	 */
	private IPasswordService passwordService;
	
	/**
	 * Name attribute that getSystemUsers merges into the search attribute list through
	 * AttributesParameter.addAttributeToParameter.
	 */
	private static final String SYSTEM_USER_NAME_ATTRIBUTE = "eruid";    
    /**
     * Used only in the constructor, to create ldapParser, so it has to be loaded before that call.
     */
    private ISearchFilterParserFactory filterParserFactory;
    /**
     * LDAP filter parser shared by getSystemUsers and searchBasedOnDN. The search endpoint passes
     * this same instance on as the parser argument, so both methods parse with one parser.
     */
    private ISearchFilterParser ldapParser;
	
	/**
	 * The class name serves as the logger name and as the source class passed to every
	 * RestException logging call, so log records from all endpoints carry it.
	 */
	private static final String CLASSNAME = SystemUsersService.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
    /**
     * Key in the REST configuration whose value is a whitespace-separated list of attribute names
     * to keep out of responses.
     */
    private static final String EXCLUDED_ATTRIBUTE_PROPERTY = "excludeAttributeFromResponse";

    /**
     * Attribute names excluded from responses, or null when the property is missing or empty. It
     * is static and package-visible, so one set serves every instance and every request. Nothing
     * in this class assigns it outside class initialization, so a change to the property is seen
     * only when the class is loaded again.
     */
    static Set<String> excludedAttributeSet = null;

    /**
     * Loads each collaborator through ServiceLoader when the resource is constructed. The order
     * matters only for the last two statements, because the LDAP parser is created from the parser
     * factory loaded just before it. A failure here happens while the object is being built,
     * outside any endpoint's try block.
     */
    public SystemUsersService() {
		uriFactory = new UriFactory();
		transformation = IdentifierTransformationFactory.getTransformation();
		dnTransfromer = IdentifierTransformationFactory.getStringTransformation();
        securityService = ServiceLoader.load(ISecurityService.class);
        systemUserSearch = ServiceLoader.loadSearch(ISystemUser.class);
		delegationService = ServiceLoader.load(IDelegationService.class);
		passwordService = ServiceLoader.load(IPasswordService.class);	
		filterParserFactory = ServiceLoader.load(ISearchFilterParserFactory.class);
		ldapParser = filterParserFactory.createParser(ISearchFilterExpression.FilterType.LDAP);
	}

    static {
   	   // Runs once when the class is initialized, before any constructor, so the exclusion set is
   	   // ready for the first request. A failure here, such as a configuration service that cannot
   	   // be loaded, surfaces during class initialization and not inside a request.
   	   IConfigurationService configService = ServiceLoader.load(IConfigurationService.class);
   	   IConfigurationProperties restConfigProperties = configService.getConfig(ConfigurationCategory.REST);
   	   excludedAttributeSet = getExcludedAttributes(restConfigProperties);
    }

    /**
     * Splits the configured value on runs of whitespace into a HashSet. For example, "a  b\ta"
     * gives {a, b}: the double space and the tab each act as one separator, and the repeated name
     * collapses into one entry. Besides returning the set, it stores the set in
     * excludedAttributeSet itself. The static initializer then assigns the returned value again,
     * so both assignments agree.
     */
    private static Set<String> getExcludedAttributes(IConfigurationProperties restConfigProperties) {
    	String attributes = restConfigProperties.getStringValue(EXCLUDED_ATTRIBUTE_PROPERTY);
    	if(attributes != null && !attributes.isEmpty()) {
    		excludedAttributeSet = new HashSet<String > (Arrays.asList(attributes.split("\\s+")));
    		return excludedAttributeSet;
    	}
    	// A null or empty property gives null rather than an empty set. That is why every caller
    	// tests for null before calling isEmpty.
    	return null;
    	
    }

    /**
     * Looks up the calling user rather than a path id: the DN comes from the security service for
     * the current connection. Besides the account bean, it issues a fresh CSRF token, stores it in
     * the HTTP session and returns it in a response header. The mutating endpoints below document
     * that header as required, so clients call this endpoint first to obtain the token.
     */
    @GET
    @Path("me")
	@Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value = "Current System User Lookup", notes = "Returns information about a user who is logged in to the Identity Manager system account.")
    @ApiResponses(value = {
		@ApiResponse(code = 200, message = "OK. The request was successful", responseHeaders = @ResponseHeader(name = "CSRFToken", description = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user.", response = String.class) , examples = @Example(value = {@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json",
				value = "[\r\n" + 
						"   {\r\n" + 
						"      \"_links\": {\r\n" + 
						"         \"owner\": {\r\n" + 
						"            \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwNyxvdT0wLG91PXBlb3BsZSxlcmdsb2JhbGlkPTAwMDAwMDAwMDAwMDAwMDAwMDAwLG91PW9yZyxkYz1jb20\"\r\n" + 
						"         },\r\n" + 
						"         \"constraints\": {\r\n" + 
						"            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9SVRJTSBNYW5hZ2VyLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t/constraints\",\r\n" + 
						"            \"title\": \"Constraints\"\r\n" + 
						"         },\r\n" + 
						"         \"self\": {\r\n" + 
						"            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9SVRJTSBNYW5hZ2VyLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t\",\r\n" + 
						"            \"title\": \"ITIM Manager\"\r\n" + 
						"         },\r\n" + 
						"         \"tasks\": [\r\n" + 
						"            {\r\n" + 
						"               \"href\": \"/itim/rest/tasks/me/console\",\r\n" + 
						"               \"title\": \"console\"\r\n" + 
						"            },\r\n" + 
						"            {\r\n" + 
						"               \"href\": \"/itim/rest/tasks/me/servicecenter\",\r\n" + 
						"               \"title\": \"servicecenter\"\r\n" + 
						"            },\r\n" + 
						"            {\r\n" + 
						"               \"href\": \"/itim/rest/tasks/me/selfservice\",\r\n" + 
						"               \"title\": \"selfservice\"\r\n" + 
						"            }\r\n" + 
						"         ],\r\n" + 
						"         \"delegates\": {\r\n" + 
						"            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9SVRJTSBNYW5hZ2VyLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t/delegations\"\r\n" + 
						"         }\r\n" + 
						"      },\r\n" + 
						"      \"_attributes\": {\r\n" + 
						"         \"erroles\": \"erglobalid=00000000000000000003,ou=sysRoles,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
						"         \"eraccountstatus\": \"0\",\r\n" + 
						"         \"owner\": \"erglobalid=00000000000000000007,ou=0,ou=people,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
						"         \"eruid\": \"ITIM Manager\",\r\n" + 
						"         \"erobjecttype\": \"1\",\r\n" + 
						"         \"erservice\": \"erglobalid=00000000000000000002,ou=services,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
						"         \"eraccountcompliance\": \"1\"\r\n" + 
						"      }\r\n" + 
						"   }\r\n" + 
						"]"
		)}))
	})
	public Response getCurrentSystemUser(@Context HttpServletRequest servletRequest,
			@ApiParam(value = "Specifies the comma-separated attributes to return the current Identity Manager account. The specified attributes are returned in the \"_attributes\" section of the response. If the excludeAttributeFromResponse property in the rest.properties is set to some attribute value, that attribute is excluded from the response though it is specified in the attribute list. Specifying a value \"*\" returns all of attributes except those that are specified in the excludeAttributeFromResponse property. By default, all attributes other than those that are specified in excludeAttributeFromResponse property are returned. Example - ?attributes=eruid,eraccountstatus")
			@QueryParam("attributes") String attributes,
			@ApiParam(value = "Specifies the comma-separated attributes to return a reference attribute of the system user. For example, owner. The specified attributes are returned in the \"_embedded\" section of the response. Specifying a value \"*\" after a reference attribute returns all properties of the reference attribute. Example - ?embedded=owner.mail,owner.telephoneNumber")
			@QueryParam("embedded") String embedded){

		// response is set only by the catch arms; the success path returns from inside the try
		// instead.
		Response response = null;
		IAPIConnectionInfo connectionInfo = null;

		try {
			// The query strings are parsed before any connection is opened, so if parsing throws
			// there is not yet a connection to hand back.
			AttributesParameter attributeParams = new AttributesParameter(attributes);
			EmbeddedParameter embeddedParams = new EmbeddedParameter(embedded);

			URI baseUri = uriFactory.getServletBaseUri(servletRequest);

			// The connection comes from securityService here, and the finally block hands it back
			// to the same service. The other lookups open and release their connections through
			// systemUserSearch. Keep each opening and release on the same service when changing
			// either one.
			connectionInfo = securityService.getNewAPIConnectionInfo();
			// The caller's identity is read through the connection just opened, so it reflects the
			// authenticated session of this request.
			IObjectIdentifier systemUserDN = securityService.getCurrentSystemUserIdentifier(connectionInfo);
			// An empty DN string counts as a bad reference and is answered with 400 before any
			// lookup is tried.
			if (systemUserDN.toString().isEmpty()) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}
			ISystemUser systemUser = systemUserSearch.lookup(systemUserDN,connectionInfo);
			// The task categories the caller may view are read on the same connection and passed
			// to the factory. The search endpoint passes null in this position instead.
			Set viewableCategories = securityService.getViewableTaskCategories(connectionInfo);
			SystemUserBeanFactory factory = new SystemUserBeanFactory(baseUri, attributeParams, embeddedParams, viewableCategories, servletRequest);

			// The exclusions are added to attributeParams after the factory has been constructed
			// with that object and before create is called.
			if (excludedAttributeSet != null && !excludedAttributeSet.isEmpty()) {
			   attributeParams.addExcludedAttribute(excludedAttributeSet);
			}
			EntityBean bean = factory.create(systemUser, connectionInfo);
			// getSession() creates a session when none exists. setAttribute replaces any token
			// already stored under that name, so each call to this endpoint supersedes the token
			// issued by the previous call in the same session.
			String csrfToken = CSRFToken.generate();
			servletRequest.getSession().setAttribute(CSRFToken.HTTP_SESSION_ATTR_NAME, csrfToken);
			// Returning from inside the try still runs the finally block, so the connection is
			// also released on success.
			return Response.ok().entity(bean)
					.header(CSRFToken.HTTP_HEADER_NAME, csrfToken)
					.build();
		} catch (RestException re) {
			// Both catch arms end with a response localized to the request: a RestException
			// already carries its status and message key, while any other exception is first
			// wrapped and logged by logAppException.
			re.logException(LOGGER, CLASSNAME, "getCurrentSystemUser()");
			response = re.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "getCurrentSystemUser()", e);
			response = re.getResponse(servletRequest.getLocale());
		} finally {
			// Runs on success and on every error path. connectionInfo is still null when the
			// failure came before the connection was opened.
			securityService.removeItimApiConnectionInfo(connectionInfo);
		}
		return response;
	}

    /**
     * Hidden from the Swagger description. It takes no user id, so it always acts on the account
     * tied to the caller's connection. Once the password service returns, it replies 200 with no
     * body.
     */
    @DELETE
    @Path("me/removeforgotpasswordaction")
	@Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value = "", hidden = true)
	public Response removeForgotPasswordAction(@Context HttpServletRequest servletRequest) {

		Response response = null;
		IAPIConnectionInfo connectionInfo = null;

		try {
			// The connection is opened only to learn who the caller is; removeForgotPasswordAction
			// itself receives just the DN.
			connectionInfo = securityService.getNewAPIConnectionInfo();
			IObjectIdentifier systemUserDN = securityService.getCurrentSystemUserIdentifier(connectionInfo);
			if (systemUserDN.toString().isEmpty()) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}
			passwordService.removeForgotPasswordAction(systemUserDN);					
			// Returning here still passes through the finally block, which releases the
			// connection.
			return Response.status(Response.Status.OK).build();
			
		} catch (RestException re) {
			re.logException(LOGGER, CLASSNAME, "removeForgotPasswordAction");
			response = re.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "removeForgotPasswordAction", e);
			response = re.getResponse(servletRequest.getLocale());
		} finally {
			securityService.removeItimApiConnectionInfo(connectionInfo);
		}
		
		return response;		
		
	}
	
	/**
	 * Fetches one account by its URL identifier. Unlike the "me" lookup, it opens its connection
	 * through systemUserSearch, issues no CSRF token and passes the bean straight to Response.ok.
	 */
	@GET
	@Path("{systemUserId}")
	@Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value = "System User lookup", notes = "Returns information about the specified Identity Manager system account.")
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(value = {@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json",
								value = "{\r\n" + 
										"   \"_links\": {\r\n" + 
										"      \"owner\": {\r\n" + 
										"         \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD0yNTM1NzA0Mjg2MzMyMTI1MTk0LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\r\n" + 
										"      },\r\n" + 
										"      \"constraints\": {\r\n" + 
										"         \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9YXNtaXRoLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t/constraints\",\r\n" + 
										"         \"title\": \"Constraints\"\r\n" + 
										"      },\r\n" + 
										"      \"self\": {\r\n" + 
										"         \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9YXNtaXRoLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t\",\r\n" + 
										"         \"title\": \"asmith\"\r\n" + 
										"      },\r\n" + 
										"      \"tasks\": [\r\n" + 
										"         {\r\n" + 
										"            \"href\": \"/itim/rest/tasks/me/servicecenter\",\r\n" + 
										"            \"title\": \"servicecenter\"\r\n" + 
										"         },\r\n" + 
										"         {\r\n" + 
										"            \"href\": \"/itim/rest/tasks/me/selfservice\",\r\n" + 
										"            \"title\": \"selfservice\"\r\n" + 
										"         }\r\n" + 
										"      ],\r\n" + 
										"      \"delegates\": {\r\n" + 
										"         \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9YXNtaXRoLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t/delegations\"\r\n" + 
										"      }\r\n" + 
										"   },\r\n" + 
										"   \"_attributes\": {\r\n" + 
										"      \"eraccountstatus\": \"0\",\r\n" + 
										"      \"owner\": \"erglobalid=25357042863321251,ou=0,ou=people,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
										"      \"eruid\": \"asmith\",\r\n" + 
										"      \"erservice\": \"erglobalid=000000000000000002,ou=services,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
										"      \"eraccountownershiptype\": \"Individual\",\r\n" + 
										"      \"eraccountcompliance\": \"1\"\r\n" + 
										"   }\r\n" + 
										"}")}))
			})
	public Response getSystemUser(@Context HttpServletRequest servletRequest,
			@ApiParam(value = "A unique identifier for a system user.") @PathParam("systemUserId") String systemUserId,
			@ApiParam(value = "Specifies the comma-separated attributes to return the system user. The specified attributes are returned in the \"_attributes\" section of the response. If the excludeAttributeFromResponse property in the rest.properties is set to some attribute value, that attribute is excluded from the response though it is specified in the attribute list. Specifying a value \"*\" returns all of attributes except those that are specified in the excludeAttributeFromResponse property. By default, all attributes other than those that are specified in the excludeAttributeFromResponse property are returned. Example - ?attributes=eruid,eraccountstatus")
			@QueryParam("attributes") String attributes,
			@ApiParam(value = "Specifies the comma-separated attributes to return a reference attribute of the system user. For example, owner. The specified attributes are returned in the \"_embedded\" section of the response. Specifying a value \"*\" after a reference attribute returns all properties of the reference attribute. Example - ?embedded=owner.mail,owner.telephoneNumber")
			@QueryParam("embedded") String embedded) {
		Response response = null;
		IAPIConnectionInfo connectionInfo = null;

		try {
			AttributesParameter attributeParams = new AttributesParameter(attributes);
			EmbeddedParameter embeddedParams = new EmbeddedParameter(embedded);

			URI baseUri = uriFactory.getServletBaseUri(servletRequest);
			// The path id is converted to a DN before any connection is opened, so an unusable id
			// is rejected with 400 without creating a connection.
			IObjectIdentifier systemUserDN = transformation.generateDistinguishedName(systemUserId);
			if (systemUserDN.toString().isEmpty()) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}
			// The connection is opened through the search service and released through the same
			// service in the finally block.
			connectionInfo = systemUserSearch.getNewAPIConnectionInfo();
			ISystemUser systemUser = systemUserSearch.lookup(systemUserDN,connectionInfo);
			// The caller's viewable task categories are read on the connection just opened and
			// handed to the factory, as in the "me" lookup.
			Set viewableCategories = securityService.getViewableTaskCategories(connectionInfo);
			SystemUserBeanFactory factory = new SystemUserBeanFactory(baseUri, attributeParams, embeddedParams, viewableCategories, servletRequest);

			// As in the other lookups, the exclusions are added after the factory is built and
			// before create runs.
			if (excludedAttributeSet != null && !excludedAttributeSet.isEmpty()) {
			   attributeParams.addExcludedAttribute(excludedAttributeSet);
			}
			// create runs before the Response is built, so an exception thrown while building the
			// bean is still caught below, and the connection is still released in finally.
			return Response.ok(factory.create(systemUser, connectionInfo)).build();
		} catch (RestException re) {
			re.logException(LOGGER, CLASSNAME, "getSystemUser()");
			response = re.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "getSystemUser()", e);
			response = re.getResponse(servletRequest.getLocale());
		} finally {
			systemUserSearch.removeItimApiConnectionInfo(connectionInfo);
		}

		return response;
	}

	/**
	 * Searches system users with a filter that SearchConfig extracts from the request rather than
	 * from a declared query parameter. Two filter forms get special handling. A term on
	 * distinguishedName;x-property turns the search into a single lookup through searchBasedOnDN.
	 * One term on profile;x-property is taken out of the filter before searching. Everything else
	 * goes to SearchAdapter together with the cache, range, limit, sort and attribute settings.
	 */
	@GET
	@Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value = "System User Search", notes = "Returns information about any system user that matches the specified search criteria. \r\n" + 
			"The \"name\" of the system user is returned in the _links.self.title property. \r\n" + 
			"By default, no attributes are returned. The client must specify the \"attributes\" query parameter to request the attributes that are returned in the \"_attributes\" property of each system user. \r\n" + 
			"A requested attribute is not returned if the client does not have permission to retrieve the attribute or if the value of the attribute is null. \r\n" + 
			"If an attribute has multiple values, the value of the corresponding property is an array of the attribute's values. \r\n")
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "OK. The request was successful",examples = @Example(value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json",
					value = 
					"[\r\n" + 
					"   {\r\n" + 
					"      \"_links\": {\r\n" + 
					"         \"constraints\": {\r\n" + 
					"            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9SVRJTSBNYW5hZ2VyLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t/constraints\",\r\n" + 
					"            \"title\": \"Constraints\"\r\n" + 
					"         },\r\n" + 
					"         \"self\": {\r\n" + 
					"            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9SVRJTSBNYW5hZ2VyLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t\",\r\n" + 
					"            \"title\": \"ITIM Manager\"\r\n" + 
					"         },\r\n" + 
					"         \"delegates\": {\r\n" + 
					"            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9SVRJTSBNYW5hZ2VyLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t/delegations\"\r\n" + 
					"         }\r\n" + 
					"      },\r\n" + 
					"      \"_attributes\": {\r\n" + 
					"         \"eruid\": \"ITIM Manager\"\r\n" + 
					"      }\r\n" + 
					"   },\r\n" + 
					"   {\r\n" + 
					"      \"_links\": {\r\n" + 
					"         \"expiredPassword\": {\r\n" + 
					"            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9a3VtYXIsb3U9c3lzdGVtVXNlcixvdT1pdGltLG91PW9yZyxkYz1jb20/password\",\r\n" + 
					"            \"title\": \"Expired Password\"\r\n" + 
					"         },\r\n" + 
					"         \"constraints\": {\r\n" + 
					"            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9a3VtYXIsb3U9c3lzdGVtVXNlcixvdT1pdGltLG91PW9yZyxkYz1jb20/constraints\",\r\n" + 
					"            \"title\": \"Constraints\"\r\n" + 
					"         },\r\n" + 
					"         \"self\": {\r\n" + 
					"            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9a3VtYXIsb3U9c3lzdGVtVXNlcixvdT1pdGltLG91PW9yZyxkYz1jb20\",\r\n" + 
					"            \"title\": \"jordan\"\r\n" + 
					"         },\r\n" + 
					"         \"delegates\": {\r\n" + 
					"            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9a3VtYXIsb3U9c3lzdGVtVXNlcixvdT1pdGltLG91PW9yZyxkYz1jb20/delegations\"\r\n" + 
					"         }\r\n" + 
					"      },\r\n" + 
					"      \"_attributes\": {\r\n" + 
					"         \"eruid\": \"jordan\"\r\n" + 
					"      }\r\n" + 
					"   }\r\n" + 
					"]"))
		)})
	public Response getSystemUsers(@Context HttpServletRequest servletRequest, @Context UriInfo uriInfo,
			@ApiParam(value = "Specifies caching options. By default, search results are cached for each client so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The \"no-cache\" option performs the search without referencing any cache. The \"delete-cache\" option deletes the cache. In this case, empty search results are returned. Example - Cache-Control=no-cache ") @HeaderParam("Cache-Control") String cacheControl,
			@ApiParam(value = "Specifies the range of items to return. Note: The range uses a zero-based index. Example - items=0-99") @HeaderParam("Range") String range,
			@ApiParam(value = "Specifies the comma-separated attributes to return each system user. The specified attributes are returned in the \"_attributes\" section of the response. If the excludeAttributeFromResponse property in the rest.properties is set to some attribute value, that attribute is excluded from the response though it is specified in the attribute list. Specifying a value \"*\" returns all of attributes except those that are specified in the excludeAttributeFromResponse property. By default, all attributes other than those that are specified in the excludeAttributeFromResponse property are returned. Example - ?attributes=eruid") @QueryParam("attributes") String attributes,
			@ApiParam(hidden = true) @QueryParam("embedded") String embedded,
			@ApiParam(value = "Specifies the maximum number of items that the search operation returns. Example - ?limit=1000") @QueryParam("limit") String limit,
			@ApiParam(value = "Specifies the attribute and order for sorting the returned system users. \"+\" represents ascending order while \"-\" represents descending order. Note: The client is responsible to perform URL encoding if necessary. Example - ?sort=%2Beruid (%2B is UTF-8 encoding for + sign)") @QueryParam("sort") String sort) {

		Response response = null;
		IAPIConnectionInfo connectionInfo = null;

		try {
			// provideFilter receives the request, the URI info and the search service. A null
			// result skips all the special filter handling below, and null is then passed on as
			// the filter.
			String filterExpression = com.ibm.isim.rest.utils.config.SearchConfig.getInstance().provideFilter(servletRequest, uriInfo, systemUserSearch);
			// Parse the query parameters
			CacheControlRequestParameter cacheControlParams = new CacheControlRequestParameter(cacheControl);
			RangeParameter rangeParams = new RangeParameter(range);
			AttributesParameter attributeParams = new AttributesParameter(attributes, true);
			EmbeddedParameter embeddedParams = new EmbeddedParameter(embedded);
			SearchLimitParameter limitParams = new SearchLimitParameter(limit);
			SortParameter sortParams = new SortParameter(sort);

			URI baseUri = uriFactory.getServletBaseUri(servletRequest);

			// null is passed for the task categories, where the single lookups pass the caller's
			// viewable set.
			SystemUserBeanFactory factory = new SystemUserBeanFactory(baseUri, attributeParams, embeddedParams, null,
					servletRequest);
			// The adapter receives both the search service and the factory used to turn the search
			// results into beans.
			SearchAdapter searchAdapter =
					new SearchAdapter<>(systemUserSearch, factory);

			// The connection is opened only after every parameter object has been built. It is
			// released in finally whichever branch below returns.
			connectionInfo = systemUserSearch.getNewAPIConnectionInfo();
			// eruid is always returned in _attributes
			AttributesParameter modifiedAttributes = AttributesParameter.addAttributeToParameter(attributeParams, SYSTEM_USER_NAME_ATTRIBUTE);
			//in case we have embedded  attributes also making embedded attributes always available in _attributes
			if(embedded != null) {
				// Runs only when the embedded query parameter was sent. Each name that
				// EmbeddedParameter reports is added to modifiedAttributes, which is the list
				// actually handed to performSearch.
				Set<String> embeddedAttributes = embeddedParams.getEmbeddedAttributes();
				Iterator iter = embeddedAttributes.iterator();
				while(iter.hasNext()) { 
					modifiedAttributes.addParameter((String) iter.next());
				} 			}
            // attributeParams is the object passed on to searchBasedOnDN in the DN branch below.
            if (excludedAttributeSet != null && !excludedAttributeSet.isEmpty()) {
			   attributeParams.addExcludedAttribute(excludedAttributeSet);
			}
			// A filter on the distinguished name is answered by a direct lookup
			if(filterExpression != null) {
			    // The filter is parsed before the DN test, so a filter the parser rejects fails in
			    // the same way on both branches.
			    ISearchFilterExpression searchExpression = ldapParser.parse(filterExpression);
				// The test is a plain substring match on the raw filter text. searchBasedOnDN then
				// looks in the parsed expression for exactly one such term and rejects anything
				// else with 400.
				if (filterExpression.contains("distinguishedName;x-property")) {
					return searchBasedOnDN(connectionInfo, servletRequest, searchExpression,
							attributeParams, rangeParams, ldapParser);
					
				}
                // Collects the distinct profile terms in the parsed filter. With none, the filter
                // text is used unchanged. With one, that term is parsed again as a comparison, and
                // the filter becomes whatever removeExpressionFromFilter returns for the parsed
                // filter without that comparison. With two or more, the request is rejected with
                // 400 naming the filter. Because the result is a Set, two textually identical
                // terms count as one.
                Set<String> foundAttribute = LdapFilterHelper.searchFilterForParameter(searchExpression,
                		"profile;x-property");
                if(foundAttribute.size() == 1){
                    String profile = foundAttribute.iterator().next();
                    ISearchFilterExpression profileExpression = ldapParser.parse(profile);
                    // The cast expects the single profile term to parse as a comparison. A
                    // ClassCastException here would be turned into an error response by the
                    // generic catch.
                    filterExpression = LdapFilterHelper.removeExpressionFromFilter(searchExpression,(IComparisonExpression)profileExpression);
                } else if(foundAttribute.size() > 1){
                    throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM", filterExpression);
                }
			}
			// Whatever filter remains, possibly null or with the profile term removed, is wrapped
			// and passed to performSearch. The Response that performSearch returns becomes this
			// endpoint's result.
			SearchFilterParameter filterParam = new SearchFilterParameter(filterExpression);
			response = searchAdapter.performSearch(connectionInfo, servletRequest, cacheControlParams, rangeParams,
					limitParams, filterParam, sortParams, modifiedAttributes);
		} catch (RestException re) {
			re.logException(LOGGER, CLASSNAME, "getSystemUsers()");
			response = re.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "getSystemUsers()", e);
			response = re.getResponse(servletRequest.getLocale());
		} finally {
			// Also runs after the early return from the DN branch, because that return happens
			// inside the try.
			systemUserSearch.removeItimApiConnectionInfo(connectionInfo);
		}

		return response;
	}
	

    /**
     * Returns the constraint summary bean for an account. Which constraint beans appear in its
     * _embedded section depends on the embedded query parameter. The password-constraints endpoint
     * below relies on the one named passwordConstraints.
     */
    @GET
    @Path("{systemUserId}/constraints")
	@Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value = "System User Contraints Lookup", notes = "Returns the constraints for the specified system user \r\n" + 
			"The \"passwordRules\" property is an array listing of each rule for the password. \r\n" + 
			"If there are no password rules, an empty array is returned.")
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(value = {@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json",
					value = 
					"[\r\n" + 
					"   {\r\n" + 
					"      \"_links\": {\r\n" + 
					"         \"systemuser\": {\r\n" + 
					"            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9Y3JpZWdsZSxvdT1zeXN0ZW1Vc2VyLG91PWl0aW0sb3U9b3JnLGRjPWNvbQ\",\r\n" + 
					"            \"title\": \"jsample\"\r\n" + 
					"         },\r\n" + 
					"         \"passwordConstraints\": {\r\n" + 
					"            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9Y3JpZWdsZSxvdT1zeXN0ZW1Vc2VyLG91PWl0aW0sb3U9b3JnLGRjPWNvbQ/constraints/password\",\r\n" + 
					"            \"title\": \"Password Constraints\"\r\n" + 
					"         },\r\n" + 
					"         \"self\": {\r\n" + 
					"            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9Y3JpZWdsZSxvdT1zeXN0ZW1Vc2VyLG91PWl0aW0sb3U9b3JnLGRjPWNvbQ/constraints\",\r\n" + 
					"            \"title\": \"Constraints\"\r\n" + 
					"         }\r\n" + 
					"      }\r\n" + 
					"   }\r\n" + 
					"]")}))
	})
	public Response getSystemUserConstraints(@Context HttpServletRequest servletRequest,
			@ApiParam(value = "The System User ID for which you want to retrieve constraints.") @PathParam("systemUserId") String systemUserId,
			@ApiParam(value = "Specifies the comma-separated constraints toe return for the specified link. The specified constraints are returned in the \"_embedded\" property of the constraint object. Example - ?embedded=passwordConstraints") @QueryParam("embedded") String embedded) {

		Response response = null;
		IAPIConnectionInfo connectionInfo = null;
		try {
			EmbeddedParameter embeddedParam = new EmbeddedParameter(embedded);
			URI baseUri = uriFactory.getServletBaseUri(servletRequest);
			// The DN is built from the path id before the connection is opened. The account is
			// then looked up so the factory can build the constraint bean from it.
			IObjectIdentifier systemUserDN = transformation.generateDistinguishedName(systemUserId);

			connectionInfo = systemUserSearch.getNewAPIConnectionInfo();
			ISystemUser systemUser = systemUserSearch.lookup(systemUserDN,connectionInfo);
			// The factory receives the request locale together with the base URI and the embedded
			// choice.
			ConstraintBeanFactory factory = new ConstraintBeanFactory(baseUri, embeddedParam, servletRequest.getLocale());
			EntityBean bean = factory.createSystemUserConstraintBean(systemUser);

			return Response.ok(bean).build();
		} catch (RestException re) {
			re.logException(LOGGER, CLASSNAME, "getSystemUserConstraints()");
			response = re.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "getSystemUserConstraints()", e);
			response = re.getResponse(servletRequest.getLocale());
		} finally {
			systemUserSearch.removeItimApiConnectionInfo(connectionInfo);
		}

		return response;
	}

	/**
	 * Lists the delegations a user has granted. Each entry is a new bean with a self link made of
	 * this request's URI plus a generated delegation id, links to the delegatee account and to
	 * that account's owner, and the start and end dates as attributes.
	 */
	@GET
	@Path("{systemUserId}/delegations")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(tags = "Delegation Management", value = "Delegations Lookup", notes = "Returns information about the delegations, if any, for the specified user.")
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(value = {@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json",
					value = "{\r\n" + 
							"\t\"_attributes\": {\r\n" + 
							"\t\t\"startDate\": 1424136600000,\r\n" + 
							"\t\t\"endDate\": 1424223000000\r\n" + 
							"\t},\r\n" + 
							"\t\"links\": {\r\n" + 
							"\t\t\"delegatee\": {\r\n" + 
							"\t\t\t\"href\": \"/itim/rest/systemusers/ZXJ1aWQ9Y3JpZWdsZSxvdT1zeXN0ZW1Vc2VyLG91PWl0aW0sb3U9b3JnLGRjPWNvbQ\",\r\n" + 
							"\t\t\t\"title\": \"Jordan Sample\"\r\n" + 
							"\t\t},\r\n" + 
							"\t\t\"self\": {\r\n" + 
							"\t\t\t\"href\": \"itim/rest/systemusers/ZXJ1aWQ9YXNtaXRoLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t/delegations/JGVydWlkPWNyaWVnbGUsb3U9c3lzdGVtVXNlcixvdT1pdGltLG91PW9yZyxkYz1jb20kMTQyNDEzNjYwMDAwMCQxNDI0MjIzMDAwMDAw\"\r\n" + 
							"\t\t}\r\n" + 
							"\t}\r\n" + 
							"}")}))
			})
	public Response getDelegates(@Context HttpServletRequest servletRequest,
			@ApiParam(value = "Unique Identifier for a system user.") @PathParam("systemUserId") String systemUserId) {

		Response response = null;
		IAPIConnectionInfo connectionInfo = null;
		try {
			URI baseUri = uriFactory.getServletBaseUri(servletRequest);
			// An empty DN is rejected with 400 before the delegation list is read.
			IObjectIdentifier systemUserDN = transformation.generateDistinguishedName(systemUserId);
			if (systemUserDN.toString().isEmpty()) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}

			// getDelegateList takes no connection info. The connection info opened next is used only to
			// look up each delegate.
			Collection<IDelegation> delegates = delegationService.getDelegateList(systemUserDN);
			connectionInfo = systemUserSearch.getNewAPIConnectionInfo();
			// owner.name is embedded on purpose. The loop below reads the owner bean out of
			// _embedded and copies its name attribute into the owner link title. Without this
			// embedding, get("owner") returns null and the loop fails on the first delegation.
			SystemUserBeanFactory factory = new SystemUserBeanFactory(baseUri, new AttributesParameter(),
					new EmbeddedParameter("owner.name"), null, servletRequest);
			List<EntityBean> beans = new ArrayList<EntityBean>();
			for (IDelegation delegate : delegates) {
				// Each delegate is looked up separately on the one connection, so a list of n
				// delegations costs n lookups.
				ISystemUser sys = systemUserSearch.lookup(delegate.getDelegate(), connectionInfo);
				EntityBean bean = factory.create(sys, connectionInfo);
				// The delegation id is generated from the delegate DN and the start and end times
				// in milliseconds. getDelegation, addDelegates and modifyDelegate build it from
				// the same three values in the same order, so changing the inputs or their order
				// breaks ids that clients already hold. For a delegate DN D, start 1000 and end
				// 2000, the inputs are D, "1000" and "2000".
				String id = IndentifierGenerator.generate(delegate.getDelegate().toString(), String.valueOf(delegate.getStartDate().getTime()), String.valueOf(delegate.getEndDate().getTime()));
				// The self URI appends the id to the raw request URI, so it stays under whatever
				// context path the request came in on.
				EntityBean delegateBean = new EntityBean(new URI(servletRequest.getRequestURI() + "/" + id));
				EntityBean owner = (EntityBean) bean.get_embedded().get("owner");
				HALLink ownerLink = (HALLink) owner.get_links().get("self");
				// The owner's own self link is reused, with its title replaced by the owner's name
				// attribute taken from the embedded bean.
				ownerLink.setTitle(owner.get_attributes().get("name").toString());
				// The delegatee link points at the delegate's account and is titled with that
				// account's name.
				HALLink delegatee = new HALLink(uriFactory.getUriForSystemUser(baseUri, sys),sys.getName());
				delegateBean.addLink("delegateeOwner", ownerLink);
				delegateBean.addLink("delegatee", delegatee);
				// The start and end values are stored as the Date objects returned by the
				// delegation.
				delegateBean.addAttribute("startDate", delegate.getStartDate());
				delegateBean.addAttribute("endDate", delegate.getEndDate());
				beans.add(delegateBean);
			}
			// A user with no delegations gets 200 with an empty list.
			response = Response.ok(beans).build();

		} catch (RestException re) {
			re.logException(LOGGER, CLASSNAME, "getDelegates()");
			response = re.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "getDelegates()", e);
			response = re.getResponse(servletRequest.getLocale());
		} finally {
			systemUserSearch.removeItimApiConnectionInfo(connectionInfo);
		}

		return response;
	}

	/**
	 * Deletes one delegation by its generated id. The id is matched against ids rebuilt from the
	 * current delegation list. If none matches, nothing is removed and the reply is still 200, so
	 * repeating a delete gives the same answer. No connection info is opened, so there is no
	 * finally block.
	 */
	@DELETE
	@Path("{systemUserId}/delegations/{delegateId}")
	@Consumes("application/json")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(tags = "Delegation Management", value = "Delegation Delete", notes = "Deletes the delegation for the specified user.")
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "OK. The request was successful")})
	@ApiImplicitParams({
		@ApiImplicitParam(name = "CSRFToken",
						  value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.",
						  required = true,
						  dataType = "string",
						  paramType = "header")
	})
	public Response deleteDelegates(@Context HttpServletRequest servletRequest,
			@ApiParam(value = "Unique identifier for a system user.") @PathParam("systemUserId") String systemUserId,
			@ApiParam(value = "Unique identifier for a delegation.") @PathParam("delegateId") String delegateId) {
		Response response;
		try {
			IObjectIdentifier systemUserDN = transformation.generateDistinguishedName(systemUserId);
			if (systemUserDN.toString().isEmpty()) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}
			// The lookup reads the user's whole delegation list, because the id can only be
			// matched by regenerating it for each entry.
			IDelegation delegation = getDelegation(systemUserDN, delegateId);
			if (delegation != null) {
				delegationService.removeDelegate(systemUserDN, delegation);
			}
			response = Response.ok().build();
		} catch (RestException re) {
			re.logException(LOGGER, CLASSNAME, "getDelegates()");
			response = re.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "getDelegates()", e);
			response = re.getResponse(servletRequest.getLocale());
		}
		return response;
	}

	/**
	 * Creates a delegation from the request body once validateDelegationRequest has accepted it.
	 * It answers 201 with a Location made of the request URI plus the id generated from the new
	 * delegate DN and times.
	 */
	@POST
	@Path("{systemUserId}/delegations")
	@Consumes("application/json")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(tags = "Delegation Management", value = "Delegation Add", notes = "Adds delegation for the specified user.")
	@ApiResponses(value = {
			@ApiResponse(code = 201, message = "The delegation schedule is successfully created.")})
	@ApiImplicitParams({
		@ApiImplicitParam(name = "CSRFToken",
						  value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.",
						  required = true,
						  dataType = "string",
						  paramType = "header")
	})
	public Response addDelegates(@Context HttpServletRequest servletRequest,
			@ApiParam(value = "Unique Identifier for a system user.") @PathParam("systemUserId") String systemUserId,
			DelegateRequestBean delegateRequest) {

		Response response = null;

		try {
			uriFactory.getServletBaseUri(servletRequest);
			// As in the other endpoints, an empty DN is rejected with 400 before the body is
			// examined.
			IObjectIdentifier systemDN = transformation.generateDistinguishedName(systemUserId);
			if (systemDN.toString().isEmpty()) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}
			// Validation runs before buildDelegation, so a missing field or a non-numeric date is
			// reported as a 400 with a specific message key rather than a parse exception.
			validateDelegationRequest(delegateRequest);
			IDelegation delegate = buildDelegation(delegateRequest);
			delegationService.addDelegate(systemDN, delegate);
			// The Location id uses the same three inputs as getDelegates, taken from the
			// delegation as built here.
			String delegationId = IndentifierGenerator.generate(delegate.getDelegate().toString(), String.valueOf(delegate.getStartDate().getTime()), String.valueOf(delegate.getEndDate().getTime()));
			response = Response.created(new URI(servletRequest.getRequestURI() + "/" + delegationId)).build();
		} catch (RestException re) {
			re.logException(LOGGER, CLASSNAME, "getDelegates()");
			response = re.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "getDelegates()", e);
			response = re.getResponse(servletRequest.getLocale());
		}

		return response;
	}

	@Replace
	@Path("{systemUserId}/delegations/{delegateId}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(tags = "Delegation Management", httpMethod = "PUT", value = "Delegation Modify", notes = "Modifies the delegations for the specified user.")
	@ApiResponses(value = {@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json",value = "{\"/itim/rest/systemusers/ZXJ1aWQ9SVRJTSBNYW5hZ2VyLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t/delegations/JGVydWlkPWFzbWl0aCxvdT1zeXN0ZW1Vc2VyLG91PWl0aW0sb3U9b3JnLGRjPWNvbSQxNDI4NDU2NjAwMDAwJDE0Mjg1NDMwMDAwMDA=\"}")))
	})
	@ApiImplicitParams({
		@ApiImplicitParam(name = "CSRFToken",
						  value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.",
						  required = true,
						  dataType = "string",
						  paramType = "header")
	})
	public Response modifyDelegate(@Context HttpServletRequest servletRequest,
			@ApiParam(value = "Unique identifier for a system user.") @PathParam("systemUserId") String systemUserId,
			@ApiParam(value = "Unique identifier for a delegation.") @PathParam("delegateId") String delegateId,
			DelegateRequestBean delegateRequest) {
		Response response = null;
		try {
			URI baseUri = uriFactory.getServletBaseUri(servletRequest);
			IObjectIdentifier systemUserDN = transformation.generateDistinguishedName(systemUserId);
			if (systemUserDN.toString().isEmpty()) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
			}
			// An unknown id is reported as a bad request body (400), not as 404.
			IDelegation delegationLookup = getDelegation(systemUserDN, delegateId);
			if (delegationLookup == null) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_REQUEST_BODY");
			}
			
			// Each absent field is copied from the stored delegation. For example, a body with
			// only endDate "5000", against a stored start of 1000, is rebuilt with start "1000",
			// end "5000" and the stored delegate. Dates are written back as millisecond strings
			// because buildDelegation parses them with Long.parseLong. This endpoint does not call
			// validateDelegationRequest, so a supplied date that is not a number fails inside
			// buildDelegation and is answered through the generic catch.
			if (delegateRequest.getDelegate() == null )
				delegateRequest.setDelegateFromHref(delegationLookup.getDelegate().toString());
			if (delegateRequest.getStartDate() == null)
				delegateRequest.setStartDate(String.valueOf(delegationLookup.getStartDate().getTime()));
			if (delegateRequest.getEndDate() == null)
				delegateRequest.setEndDate(String.valueOf(delegationLookup.getEndDate().getTime()));

			IDelegation updatedDelegate = buildDelegation(delegateRequest);
			// The service receives the user's DN, the stored delegation and its replacement.
			delegationService.modifyDelegate(systemUserDN, delegationLookup, updatedDelegate);
			// The id is generated from updatedDelegate, not from the path, because a changed
			// delegate or date gives the delegation a different id.
			String delegationId = IndentifierGenerator.generate(updatedDelegate.getDelegate().toString(), String.valueOf(updatedDelegate.getStartDate().getTime()), String.valueOf(updatedDelegate.getEndDate().getTime()));
			// The entity is the URI itself, built from the user's delegation list URI plus the new
			// id rather than from the request URI, which still ends with the old id.
			response = Response.ok(new URI(uriFactory.getURIForDelegates(baseUri, systemUserDN) + "/" + delegationId)).build();

		} catch (RestException re) {
			re.logException(LOGGER, CLASSNAME, "modifyDelegate");
			response = re.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "modifyDelegate", e);
			response = re.getResponse(servletRequest.getLocale());
		}
		return response;
	}

    /**
     * Returns only the password constraint bean. The factory is made to embed passwordConstraints
     * whatever the query asks for, and that embedded bean is taken out of the summary and returned
     * on its own.
     */
    @GET
    @Path("{systemUserId}/constraints/password")
	@Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value = "System User password constraints Lookup", tags = "Password Management", notes = "Returns the password constraints for the specified system user. \r\n" + 
			"The \"passwordRules\" property is an array listing of each rule for the password. If there are no password rules, an empty array is returned.")
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(value = {@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json",
							value = 
							"[\r\n" + 
							"   {\r\n" + 
							"      \"_links\": {\r\n" + 
							"         \"self\": {\r\n" + 
							"            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9SVRJTSBNYW5hZ2VyLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t/constraints/password\",\r\n" + 
							"            \"title\": \"Password Constraints\"\r\n" + 
							"         }\r\n" + 
							"      },\r\n" + 
							"      \"passwordRules\": [\r\n" + 
							"         {\r\n" + 
							"            \"key\": \"com.ibm.isim.rest.passwordrules.MIN_LENGTH\",\r\n" + 
							"            \"text\": \"The minimum number of characters in the password is 1.\",\r\n" + 
							"            \"inserts\": [\r\n" + 
							"               \"1\"\r\n" + 
							"            ]\r\n" + 
							"         }\r\n" + 
							"      ]\r\n" + 
							"   }\r\n" + 
							"]")}))
			})
	@ApiImplicitParams({@ApiImplicitParam(name = "embedded", paramType = "query", dataType = "string", value = "Specifies the comma-separated constraints to return for the specified link. The specified constraints are returned in the \"_embedded\" property of the constraint object. Example - ?embedded=passwordConstraints")})
	
	public Response getSystemUserPasswordConstraints(@Context HttpServletRequest servletRequest,
			@ApiParam(value = "The System User ID for which you want to retrieve constraints.") @PathParam("systemUserId") String systemUserId) {
		Response response = null;
		IAPIConnectionInfo connectionInfo = null;
		try {
			URI baseUri = uriFactory.getServletBaseUri(servletRequest);
			IObjectIdentifier systemUserDN = transformation.generateDistinguishedName(systemUserId);
			// The account must be looked up because the constraint factory builds its beans from
			// the ISystemUser.
			connectionInfo = systemUserSearch.getNewAPIConnectionInfo();
			ISystemUser systemUser = systemUserSearch.lookup(systemUserDN,connectionInfo);
			ConstraintBeanFactory factory = new ConstraintBeanFactory(baseUri, new EmbeddedParameter("passwordConstraints"), servletRequest.getLocale());
			EntityBean systemBean = factory.createSystemUserConstraintBean(systemUser);
			// The key must match the name given to the EmbeddedParameter above, since the bean is
			// read back from _embedded under that name.
			EntityBean bean = (EntityBean) systemBean.get_embedded().get("passwordConstraints");

			return Response.ok(bean).build();
		} catch (RestException re) {
			re.logException(LOGGER, CLASSNAME, "getSystemUserPasswordConstraints()");
			response = re.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "getSystemUserPasswordConstraints()", e);
			response = re.getResponse(servletRequest.getLocale());
		} finally {
			systemUserSearch.removeItimApiConnectionInfo(connectionInfo);
		}
		return response;
	}

	@Validate
	@Path("{systemUserId}/password")
	@Consumes("application/json")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Validate password (System Account)", tags = "Password Management", httpMethod = "POST", notes = "Validates password for the Identity Manager System account.")
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json",value = "[\r\n   {\r\n      \"_links\": {\r\n         \"systemuser\": {\r\n            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9SVRJTSBNYW5hZ2VyLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t \",\r\n            \"title\": \"ITIM Manager\"\r\n         },\r\n         \"self\": {\r\n            \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9SVRJTSBNYW5hZ2VyLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t/password \"\r\n         }\r\n      },\r\n      \"passwordRules\": [\r\n         {\r\n            \"key\": \"com.ibm.isim.rest.passwordrules.MIN_LENGTH\",\r\n            \"text\": \"The minimum number of characters in the password is 1.\",\r\n            \"inserts\": [\r\n               \"1\"\r\n            ],\r\n            \"passedValidation\": true\r\n         },\r\n         {\r\n            \"key\": \"com.ibm.isim.rest.passwordrules.MAX_LENGTH\",\r\n            \"text\": \"The maximum number of characters in the password is 5.\",\r\n            \"inserts\": [\r\n               \"5\"\r\n            ],\r\n            \"passedValidation\": false\r\n         },\r\n         {\r\n            \"key\": \"com.ibm.isim.rest.passwordrules.MAX_SEQUENTIAL\",\r\n            \"text\": \"The maximum repeated characters in the password is 1.\",\r\n            \"inserts\": [\r\n               \"1\"\r\n            ],\r\n            \"passedValidation\": false\r\n         },\r\n         {\r\n            \"key\": \"com.ibm.isim.rest.passwordrules.INVALID_CHAR\",\r\n            \"text\": \"The password must not include the characters \\\"!@#$\\\".\",\r\n            \"inserts\": [\r\n               \"!@#$\"\r\n            ],\r\n            \"passedValidation\": true\r\n         }\r\n      ]\r\n   }\r\n]")))
	})
	@ApiImplicitParams({@ApiImplicitParam(name = "X-HTTP-Method-Override", paramType = "header", dataType = "string", 
							value = "Specifying a value of \"validate\" indicates a request to validate the password. Example - X-HTTP-Method-Override=validate"),
					    @ApiImplicitParam(name = "CSRFToken",
							  			  value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.",
							  			  required = true,
							  			  dataType = "string",
							  			  paramType = "header"),
			            @ApiImplicitParam(dataType = "com.ibm.isim.rest.beans.ValidatePasswordSwaggerBean", paramType = "body")
	})
	public Response validateSystemUserPassword(@Context HttpServletRequest servletRequest,
			@ApiParam(value = "The System User ID for which you want to retrieve constraints.") @PathParam("systemUserId") String systemUserId,
			@ApiParam(hidden = true) SystemUserBean systemUserBean) {
		Response response = null;
		IAPIConnectionInfo connectionInfo = null;
		try {
			URI baseUri = uriFactory.getServletBaseUri(servletRequest);
			IObjectIdentifier systemUserDN = transformation.generateDistinguishedName(systemUserId);
			// The account is looked up first because the name of the form attribute that carries
			// the password comes from the account.
			connectionInfo = systemUserSearch.getNewAPIConnectionInfo();
			ISystemUser systemUser = systemUserSearch.lookup(systemUserDN,connectionInfo);
			// The new password is read from the body's forms under the account's own password
			// attribute name, so the expected key can differ from one account to another. When the
			// value is absent, the 400 names that attribute so the client can see which key was
			// expected.
			String newPassword = Form.readFormAttribute(systemUserBean.get_forms(),
					systemUser.getPasswordAttributeName());
			if (newPassword == null) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.MISSING_BODY_PARAM",
						systemUser.getPasswordAttributeName());
			}
			// An empty EmbeddedParameter is enough here because the validation bean is built
			// directly rather than read out of _embedded.
			ConstraintBeanFactory factory = new ConstraintBeanFactory(baseUri, new EmbeddedParameter(), servletRequest.getLocale());
			EntityBean bean = factory.createSystemUserPasswordValidationBean(systemUser, newPassword, connectionInfo);
			return Response.ok(bean).build();
		} catch (RestException re) {
			re.logException(LOGGER, CLASSNAME, "validateSystemUserPassword()");
			response = re.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "validateSystemUserPassword()", e);
			response = re.getResponse(servletRequest.getLocale());
		} finally {
			systemUserSearch.removeItimApiConnectionInfo(connectionInfo);
		}

		return response;
	}

	/**
	 * Changes an expired password and can wait for the back-end request. pollingTime and
	 * maxWaitTime are passed on in milliseconds, or as -1 when absent or not a number. A request
	 * with status 2 yields 200, an unfinished one yields 202, and any other finished one yields
	 * 400. A rule violation comes back as a 400 whose supporting data lists the failed
	 * constraints.
	 */
	@PUT
	@Path("{systemUserId}/password")
	@Consumes("application/json")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Change Password (System Accounts)", tags = "Password Management", notes = "Changes password for the Identity Manager System account.")
	@ApiResponses(value = {
			@ApiResponse(code = 202, message = "OK. The request was successful", examples = @Example(@ExampleProperty(mediaType = "text/plain", value = "202 Accepted"))),
			@ApiResponse(code = 400, message = "Bad request. This response is returned if the request header or query parameters are not formatted correctly.", examples = @Example(@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json",value = 
					"[\r\n" + 
					"   {\r\n" + 
					"      \"key\": \"com.ibm.passwordrules.ONE_OR_MORE_RULES_VIOLATED\",\r\n" + 
					"      \"text\": \"CTGIMH001E The password does not meet the requirements of the password rules.\",\r\n" + 
					"      \"id\": \"CTGIMH001\",\r\n" + 
					"      \"severity\": \"E\",\r\n" + 
					"      \"supportingData\": {\r\n" + 
					"         \"_links\": {\r\n" + 
					"            \"systemuser\": {\r\n" + 
					"               \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9SVRJTSBNYW5hZ2VyLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t\",\r\n" + 
					"               \"title\": \"ITIM Manager\"\r\n" + 
					"            },\r\n" + 
					"            \"self\": {\r\n" + 
					"               \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9SVRJTSBNYW5hZ2VyLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t/password\"\r\n" + 
					"            }\r\n" + 
					"         },\r\n" + 
					"         \"passwordRules\": [\r\n" + 
					"            {\r\n" + 
					"               \"key\": \"com.ibm.isim.rest.passwordrules.MIN_LENGTH\",\r\n" + 
					"               \"text\": \"The minimum number of characters in the password is 1.\",\r\n" + 
					"               \"inserts\": [\r\n" + 
					"                  \"1\"\r\n" + 
					"               ],\r\n" + 
					"               \"passedValidation\": true\r\n" + 
					"            },\r\n" + 
					"            {\r\n" + 
					"               \"key\": \"com.ibm.isim.rest.passwordrules.MAX_LENGTH\",\r\n" + 
					"               \"text\": \"The maximum number of characters in the password is 5.\",\r\n" + 
					"               \"inserts\": [\r\n" + 
					"                  \"5\"\r\n" + 
					"               ],\r\n" + 
					"               \"passedValidation\": false\r\n" + 
					"            },\r\n" + 
					"            {\r\n" + 
					"               \"key\": \"com.ibm.isim.rest.passwordrules.MAX_SEQUENTIAL\",\r\n" + 
					"               \"text\": \"The maximum repeated characters in the password is 1.\",\r\n" + 
					"               \"inserts\": [\r\n" + 
					"                  \"1\"\r\n" + 
					"               ],\r\n" + 
					"               \"passedValidation\": true\r\n" + 
					"            },\r\n" + 
					"            {\r\n" + 
					"               \"key\": \"com.ibm.isim.rest.passwordrules.INVALID_CHAR\",\r\n" + 
					"               \"text\": \"The password must not include the characters \\\"!@#$\\\".\",\r\n" + 
					"               \"inserts\": [\r\n" + 
					"                  \"!@#$\"\r\n" + 
					"               ],\r\n" + 
					"               \"passedValidation\": true\r\n" + 
					"            }\r\n" + 
					"         ]\r\n" + 
					"      }\r\n" + 
					"   }\r\n" + 
					"]"))) })
	@ApiImplicitParams({
		@ApiImplicitParam(name = "X-HTTP-Method-Override", paramType = "header", dataType = "string", value = "Specifying \"validate\" requests validation of the password. Example - X-HTTP-Method-Override=validate"),
		@ApiImplicitParam(dataType = "com.ibm.isim.rest.beans.ChangePasswordSwaggerBean", paramType = "body"),
		@ApiImplicitParam(name = "CSRFToken",
						  value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.",
						  required = true,
						  dataType = "string",
						  paramType = "header")
	})
	public Response changeSystemUserPassword(@Context HttpServletRequest servletRequest,
			@ApiParam(value = "The System User ID to retrieve constraints for.") @PathParam("systemUserId") String systemUserId,
			@ApiParam(value = "Frequency (in milliseconds) to check if the request completed. A value less than 0 is not considered. Example - ?pollingTime=1000") @QueryParam("pollingTime") String pollingTime,
			@ApiParam(value = "Maximum time (in milliseconds) after which the call returns if request is not complete. A value less than 0 is not considered. Example - ?maxWaitTime=5000") @QueryParam("maxWaitTime") String maxWaitTime,
			@ApiParam(hidden = true) SystemUserBean systemUserBean) {
		Response response = null;
		URI baseUri = null;
		ISystemUser systemUser = null;
		// Both waits default to -1 and keep that value when the text is not a number. So "1000"
		// gives 1000, while "abc" or a missing value gives -1, and "-5" is passed on as -5. These
		// parses sit outside the main try, so a bad number never turns into an error response.
		long pollingT = -1l;
		long maxWaitT = -1l;
		IAPIConnectionInfo connectionInfo = null;

		try {
			pollingT = pollingTime != null ? Long.valueOf(pollingTime) : -1l;
		} catch (NumberFormatException nfe) {
			// Ignore
		}
		try {
			maxWaitT = maxWaitTime != null ? Long.valueOf(maxWaitTime) : -1l;
		} catch (NumberFormatException nfe) {
			// Ignore
		}

		try {
			// baseUri and systemUser are held in variables declared before the try so that the
			// PasswordChangeFailureException handler can build links with them.
			baseUri = uriFactory.getServletBaseUri(servletRequest);

			IObjectIdentifier systemUserDN = transformation.generateDistinguishedName(systemUserId);

			// Pass in the old and new password tagged in a form
			connectionInfo = systemUserSearch.getNewAPIConnectionInfo();
			systemUser = systemUserSearch.lookup(systemUserDN,connectionInfo);
			// oldPassword is read as a form property, while the new password is read as a form
			// attribute named after the account's password attribute. Both are read after the
			// lookup, which supplies that name. The null checks below report a missing oldPassword
			// before a missing new password.
			String oldPassword = Form.readFormProperty(systemUserBean.get_forms(), "oldPassword");
			String newPassword = Form.readFormAttribute(systemUserBean.get_forms(),
					systemUser.getPasswordAttributeName());

			if (oldPassword == null) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.MISSING_BODY_PARAM", "oldPassword");
			}
			if (newPassword == null) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.MISSING_BODY_PARAM",
						systemUser.getPasswordAttributeName());
			}
			// The wait settings and the same connection go to the password service, and the status
			// and completion flag of the returned request decide the reply.
			IRequest request = passwordService.changeExpiredPassword(systemUser, oldPassword, newPassword, pollingT,
					maxWaitT,connectionInfo);

			// Status 2 answers 200 whatever the completion flag says. Otherwise an unfinished
			// request gives 202 Accepted, and a finished one with any other status gives 400
			// CHANGE_PASSWORD_FAILED.
			if (request.getStatus() == 2) {
				return Response.ok().build();
			} else if (!request.isChangeComplete()) {
				return Response.status(Response.Status.ACCEPTED).build();
			} else {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.CHANGE_PASSWORD_FAILED");
			}
		} catch (PasswordChangeFailureException pe) {
			// The nested try makes sure that building the validation message, which can throw
			// ConnectionException, still ends in a logged error response. messageId stays null on
			// the rule-violation branch, so no exception is raised there.
			try {
				String messageId = null;
				// Reason 1 carries the password rules that were not met
				if (pe.getReason() == 1) {
					// The failed constraints carried by the exception become the supporting data
					// of the 400 body.
					MessageBean bean = getPasswordValidationMessage(servletRequest, systemUser, baseUri,
							pe.getFailedConstraints());
					response = Response.status(Response.Status.BAD_REQUEST).entity(bean).build();
				} else {
					// Any other failure reason is reported as an invalid old password.
					messageId = "com.ibm.isim.rest.request.INVALID_OLD_PASSWORD";
				}

				if (messageId != null) {
					// The original exception is passed into the RestException together with the
					// 400 status and the message key.
					throw new RestException(pe, Response.Status.BAD_REQUEST, messageId);
				}
			} catch (RestException re) {
				re.logException(LOGGER, CLASSNAME, "changeSystemUserPassword()");
				response = re.getResponse(servletRequest.getLocale());
			} catch (Exception e) {
				RestException re = RestException.logAppException(LOGGER, CLASSNAME, "changeSystemUserPassword()", e);
				response = re.getResponse(servletRequest.getLocale());
			}
		} catch (RestException re) {
			re.logException(LOGGER, CLASSNAME, "changeSystemUserPassword()");
			response = re.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "changeSystemUserPassword()", e);
			response = re.getResponse(servletRequest.getLocale());
		} finally {
			// Runs after either handler, so the connection is released even when building the
			// error body failed.
			systemUserSearch.removeItimApiConnectionInfo(connectionInfo);
		}

		return response;
	}

	/**
	 * Builds the 400 body for a rule violation. It is a MessageBean for the RULES_VIOLATED key,
	 * and its supporting data is a password constraint bean covering the failed constraints, with
	 * a self link to the change-password URI and a systemuser link titled with the account name.
	 */
	private MessageBean getPasswordValidationMessage(HttpServletRequest servletRequest, ISystemUser systemUser, URI baseUri, List<IPasswordConstraint> failedConstraints)
			throws ConnectionException {
		// The change-password URI becomes the self link of the constraint bean built below.
		URI validateUri = uriFactory.getURIForChangePassword(baseUri, systemUser);

		URI systemUserUri = uriFactory.getUriForSystemUser(baseUri, systemUser);
		HALLink systemUserlink = new HALLink(systemUserUri, systemUser.getName());

		ConstraintBeanFactory factory = new ConstraintBeanFactory(baseUri,
				new EmbeddedParameter(), servletRequest.getLocale());
		// Only the constraints that failed are passed to the factory, so the supporting data
		// describes just those rules.
		PasswordConstraintBean constraints = factory.createPasswordConstraintBean(validateUri, failedConstraints);
		constraints.addLink("systemuser", systemUserlink);

		IMessageDetails details = ResourceHelper.getMessageDetails(
				PasswordRuleType.RULES_VIOLATED.getViolationKey());
		// The severity is cut to its first character; a severity whose text is ERROR becomes E.
		// The message text is localized with the request locale.
		MessageBean message = new MessageBean(details.getKey(), details.getId(), details.getSeverity().toString().substring(0, 1),
				details.getText(servletRequest.getLocale()));
		message.setSupportingData(constraints);

		return message;
	}
	
	/**
	 * Answers a search whose filter names a DN by looking up that one account instead of
	 * searching. Exactly one distinguishedName;x-property term is required; zero or several give
	 * 400 INVALID_FILTER_PARAM. The result is a one-element list, so the response has the same
	 * array shape as a normal search.
	 */
	private Response searchBasedOnDN(IAPIConnectionInfo connectionInfo, HttpServletRequest servletRequest,
		ISearchFilterExpression searchExpression, AttributesParameter attributeParams, RangeParameter rangeParams,
		ISearchFilterParser parser) throws RestException,
		SearchFailureException, ConnectionException, URISyntaxException {
	    
        Response response = null;
        // Get the distinguish name base from the query
        Set<String> foundAttribute = LdapFilterHelper.searchFilterForParameter(searchExpression,
        		"distinguishedName;x-property");
        if (foundAttribute.size() == 1) {
            // Since they only want the system with the provided DN, only lookup that system
            URI baseUri = uriFactory.getServletBaseUri(servletRequest);
            // The term is parsed back into a comparison and its value is taken as the DN text.
            // Running that value through generateIdentifier and then generateDistinguishedName
            // puts it through the same conversion as a path id, so an empty result is rejected
            // just as an unusable path id would be.
            IComparisonExpression compare = (IComparisonExpression) parser.parse(foundAttribute.iterator().next());
            String systemUserId = compare.getParameterValue();
            systemUserId = transformation.generateIdentifier(systemUserId);
            IObjectIdentifier systemUserDN = transformation.generateDistinguishedName(systemUserId);
            if (systemUserDN.toString().isEmpty()) {
                throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
            }
            ISystemUser systemUser = systemUserSearch.lookup(systemUserDN,connectionInfo);
            Set viewableCategories = securityService.getViewableTaskCategories(connectionInfo);
            // null is passed for the embedded parameters, and the caller's viewable task
            // categories are included, where the normal search path passes null for them.
            SystemUserBeanFactory factory = new SystemUserBeanFactory(baseUri, attributeParams, null,
                viewableCategories, servletRequest);

            // The list holds exactly one bean, the account found by the lookup.
            Collection<EntityBean> results = new ArrayList<EntityBean>();
            results.add(factory.create(systemUser, connectionInfo));

            ContentRangeParameter contentRangeParams = null;
            response = Response.ok(results).build();

            // When the client sent a Range header, a Content-Range built from the values 0, 0 and
            // 1 is attached to the response. Without that header, the plain list is returned.
            if (rangeParams.isSpecified()) {
                contentRangeParams = new ContentRangeParameter(0, 0, 1);
                response = contentRangeParams.setResponse(response);
            }
        } else {
            // Reached when the parsed filter holds no DN term, for example when the substring
            // matched only in text the helper does not report, or when it holds several DN terms.
            throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM");
        }
        return response;
    }

// Build the delegation from request body
	private IDelegation buildDelegation(DelegateRequestBean delegateRequest) {
		// Turns a request body into an IDelegation. The delegate is identified only by the href of
		// its self link, which dnTransfromer converts to a DN; a delegate without a self link
		// gives 400 naming "self". Dates are epoch milliseconds, so "1000" becomes a Date one
		// second after the epoch. This method declares no checked exceptions, so RestException has
		// to be unchecked.
		HALLink delegateLink = (HALLink) delegateRequest.getDelegate().get_links().get("self");
		if (delegateLink == null) {
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.MISSING_BODY_PARAM", "self");
		}

		final IObjectIdentifier delegateDN = dnTransfromer.generateDNIdentifierFromHref(delegateLink.getHref()
				.toString());
		
		// Long.parseLong throws NumberFormatException for text that is not a number. addDelegates
		// has already checked this, while modifyDelegate leaves that case to its generic catch.
		long startDateTime = Long.parseLong(delegateRequest.getStartDate());
		long endDateTime = Long.parseLong(delegateRequest.getEndDate());
		
		final Date startDate = new Date(startDateTime);
		final Date endDate = new Date(endDateTime);
			
		// The anonymous implementation captures the three final locals, and its getters just
		// return those values.
		IDelegation delagate = new IDelegation() {

			@Override
			public Date getStartDate() {
				return startDate;
			}

			@Override
			public Date getEndDate() {
				return endDate;
			}

			@Override
			public IObjectIdentifier<ISystemUser> getDelegate() {
				return delegateDN;
			}
		};
		return delagate;
	}
	
	/**
	 * Finds a delegation by rebuilding each entry's id from its DN, start time and end time and
	 * comparing that id with the one given. It returns the first match, or null when nothing
	 * matches, including when the list is empty. The whole list is read on every call, so the cost
	 * grows with the number of delegations.
	 */
	private IDelegation getDelegation(IObjectIdentifier<ISystemUser> systemUserDN, String delegateId)
			throws ConnectionException, ApplicationFailureException, PasswordChangeFailureException,
			AuthorizationException {
		IDelegation returnedDelegate = null;
		
		Collection<IDelegation> delegationlist = delegationService.getDelegateList(systemUserDN);
		for (IDelegation delegation : delegationlist) {
			String delegationId = IndentifierGenerator.generate(delegation.getDelegate().toString(), 
					String.valueOf(delegation.getStartDate().getTime()), 
					String.valueOf(delegation.getEndDate().getTime()));	
			// equals is case-sensitive, so the id must come back exactly as IndentifierGenerator
			// produced it.
			if(delegationId.equals(delegateId)) {
				returnedDelegate = delegation;
				break;
			}
		}
		
		return returnedDelegate;
	}
	
	//Check required parameters
	private void validateDelegationRequest(DelegateRequestBean delegateRequest) throws RestException {
		
		// The checks run in a fixed order: missing body, missing delegate, missing or empty
		// startDate, missing or empty endDate, and only then whether both dates parse as longs. So
		// the first problem found is the one reported. A body with startDate "abc" and a valid
		// endDate passes the presence checks and fails with INVALID_REQUEST_BODY.
		if (delegateRequest == null) {			
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_REQUEST_BODY");			
		}
		String startDate = delegateRequest.getStartDate();
		String endDate = delegateRequest.getEndDate();
		
		// Only the presence of the delegate object is checked here. buildDelegation later looks
		// for its self link.
		if (delegateRequest.getDelegate() == null ) {
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.MISSING_BODY_PARAM", "delegate");
		}
		if (startDate == null || startDate.isEmpty()) 
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.MISSING_BODY_PARAM", "startDate");
		
		if (endDate == null || endDate.isEmpty())
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.MISSING_BODY_PARAM", "endDate");
		
		// The values are parsed only to test them, and their results are discarded;
		// buildDelegation parses them again.
		try {
			Long.parseLong(startDate);
			Long.parseLong(endDate);
			
		} catch(NumberFormatException nfe) {
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_REQUEST_BODY");
		}
		
	}

}
