/*
 * Exposes password operations as JAX-RS resources under "password": the password configuration,
 * lookup of forgotten-password questions by user ID (deprecated GET with the ID in the path, or
 * POST with it in the body), submission of answers, password retrieval by transaction ID and
 * shared secret, and create, read and update of the logged-in user's questions and answers. Every
 * backend call goes through IPasswordService, and the current-user endpoints also use
 * ISecurityService and the system-user search. The lookups store the offered questions in the HTTP
 * session attribute "CHALLENGES", and submitChallengeResponse accepts only questions found there,
 * so a lookup must come first in the same session. Failures are turned into RestException objects
 * and rendered as localized error responses using the request locale.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.rest.beans.ChallengeRequestUserBean;
import com.ibm.isim.rest.beans.ChallengeResponseBean;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.beans.HALLink;
import com.ibm.isim.rest.beans.PasswordBean;
import com.ibm.isim.rest.beans.form.Form;
import com.ibm.isim.rest.common.CSRFToken;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.PasswordBeanFactory;
import com.ibm.isim.rest.factory.UriFactory;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.IPasswordService;
import com.ibm.isim.services.api.ISecurityService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.IChallengeResponseResult;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.ISystemUser;
import com.ibm.isim.services.api.search.ISearchService;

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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Provides REST services for password operations
*/
@Path("password")
@Api(value="Password Management")
public class PasswordService {
	
	private static final String CLASSNAME = PasswordService.class.getName();
	/**
	 * Logger named after the class; it receives the FINEST note when configuration cannot be read
	 * and the error logs written through RestException.logAppException and logException.
	 */
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
	
	/**
	 * Used only by the current-user endpoints: it creates a connection info, resolves the current
	 * system user's identifier, and releases the connection info in their finally blocks.
	 */
	private ISecurityService securityService;
	
	/**
	 * Backend for every password operation in this resource, from configuration flags to challenge
	 * lookup, validation, retrieval and storage.
	 */
	private IPasswordService passwordService;
	
	/**
	 * Resolves the current user's object identifier into an ISystemUser, which UriFactory needs to
	 * build the challenge response link returned after create and update.
	 */
	private ISearchService<ISystemUser> systemUserSearch;

    private final static String USERID = "userid"; 
    private final static String TRANSACTIONID = "transactionid";
    /**
     * These names are both selectors read from the "attributes" query parameter and the keys of
     * the optional-attribute map passed to PasswordBeanFactory, so a client must use these exact
     * spellings.
     */
    private final static String SYNCH_PASSWORD_ATTRIBUTE = "isSynchPassword";
    private final static String EDIT_PASSWORD_ATTRIBUTE ="isEditPassword";
	private final static String DESELECTALLACCOUNTS_CHANGEPASSWORD="isDeselectAllAccounts";
	private final static String ENFORCE_CR_SETUP_ON_LOGIN ="enforceCRSetupOnLogin";
	/**
	 * Name of the form attribute that carries the shared secret in the request body of the
	 * password retrieval call.
	 */
	private final static String SHARED_SECRET_PASSWORD = "sharedSecret"; 
	private final static String IS_SSO_ENALBE = "isSSOEnabled"; 
	private final static String IS_OIDC_ENALBE = "isOIDCEnabled"; 
	  
	/**
	 * Backend message IDs compared with ApplicationFailureException.getMsgId() in both challenge
	 * lookups; each one is answered with the same MISSING_CHALLENGE_RESPONSE_CONFIG error.
	 */
	private static final String USER_NOT_FOUND = "com.ibm.itim.authentication.USER_NOT_FOUND";
    private static final String NO_SECRET_QUESTION = "com.ibm.itim.webclient.home.SecretQuestionServlet.NO_SECRET_QUESTION";
		
	/**
	 * Each instance resolves its three backend services through ServiceLoader and keeps no other
	 * state, so a request's result depends only on these services, the request and its session.
	 */
	public PasswordService()
	{
		this.securityService = ServiceLoader.load(ISecurityService.class);
		this.passwordService = ServiceLoader.load(IPasswordService.class);
		this.systemUserSearch = ServiceLoader.loadSearch(ISystemUser.class);
	}

    /** 
     * Get the client Password configuration. 
     * 
     * @param attributes additional attributes to return in the result
     * @param request The HTTP request context.
     * @return The response holding the configuration parameters.
     */
    @GET
    @Path("configuration")
	@Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value="Password Configuration" , notes = "Return the Password configuration for Identity Manager.")
    @ApiResponses(value = {
    			@ApiResponse(code = 200, message = "OK. The request was successful", examples=@io.swagger.annotations.Example(
    					value = {
    							@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "\r\n[\r\n{\r\n  \"_links\":\r\n  {\r\n      \"self\":\r\n      {\r\n          \"href\": \"/itim/rest/password/configuration\",\r\n          \"title\": \"Challenge response configuration resource\"\r\n      }\r\n  },\r\n  \"_attributes\":\r\n  {\r\n      \"responseUniqueAnswer\": false,\r\n      \"responseDisallowUserID\": false,\r\n      \"responseMaxRepeatChar\": -1,\r\n      \"isChallengeUserDefined\": true,\r\n      \"responseNumberConfigured\": 1,\r\n      \"responseMinLength\": -1,\r\n      \"responseMatchQuestion\": false,\r\n      \"challengeNumberRequired\": 1,\r\n      \"isChallengeResponseEnforced\": false,\r\n      \"challengeResponseEnabled\": true,\r\n      \"isSynchPassword\": true,\r\n      \"isSSOEnabled\" :false,\r\n      \"applicationURL\": \"/itim/self/Login/ChallengeResponse.do\"\r\n  }\r\n}\r\n     \r\n]\r\n")
                    		   })) 
                    })
    
    public Response getChallengeResponseConfiguration(
    		@ApiParam(value = "Specifies if the password synch property is returned. Example - ?attributes=isSynchPassword")  @QueryParam("attributes") String attributes,
			@Context HttpServletRequest request ) {
    	// Label passed with the class name to RestException.logAppException in each catch block
    	// below.
    	final String methodName = "getChallengeResponseConfiguration";

		try {
			// Default attributes are included
			AttributesParameter  attributesParameter = null;
			// Each flag starts false and is fetched from the backend only when its name appears in
			// the attributes parameter, so a flag that was not asked for is reported as false and
			// costs no backend call.
			boolean isSynchPassword = false;
			boolean isEditPassword = false;
			boolean isSSOEnabled = false;
			boolean isOIDCEnabled = false; 
			boolean deselectAllAccounts = false;
			boolean enforceCRSetupOnLogin = false;
			// Stays null, like attributesParameter, when the query has no attributes parameter,
			// and in that case the factory gets null for both.
			HashMap<String, Boolean> optionalAttributes = null;
			// Example: with ?attributes=isSynchPassword only isPwdSynchEnabledNonAuthUser() is
			// called, and the map built below holds its result for isSynchPassword and false for
			// the other five keys.
			if (attributes != null) {
				attributesParameter = new AttributesParameter(attributes, false);
				if (attributesParameter.isIncluded(SYNCH_PASSWORD_ATTRIBUTE)) {
					isSynchPassword = this.passwordService.isPwdSynchEnabledNonAuthUser();
				}
				if (attributesParameter.isIncluded(EDIT_PASSWORD_ATTRIBUTE)) {
					isEditPassword = this.passwordService.isPasswordEditEnabled();
				}
				if (attributesParameter.isIncluded(IS_SSO_ENALBE)) {
					isSSOEnabled = this.passwordService.isSSOEnable();
				}
				if (attributesParameter.isIncluded(IS_OIDC_ENALBE)) {
					isOIDCEnabled = this.passwordService.isOIDCEnable();
				}
				if (attributesParameter.isIncluded(DESELECTALLACCOUNTS_CHANGEPASSWORD)) {
					deselectAllAccounts = this.passwordService.isDeselectAllAccounts();
				}
				if (attributesParameter.isIncluded(ENFORCE_CR_SETUP_ON_LOGIN)) {
					enforceCRSetupOnLogin = this.passwordService.isEnforceCRSetupOnLogin();
				}
				// Once attributes is present the map always holds all six keys, whether or not
				// each was requested.
				optionalAttributes = new HashMap<String, Boolean>();
				optionalAttributes.put(SYNCH_PASSWORD_ATTRIBUTE, isSynchPassword);
				optionalAttributes.put(EDIT_PASSWORD_ATTRIBUTE, isEditPassword);
				optionalAttributes.put(IS_SSO_ENALBE, isSSOEnabled);
				optionalAttributes.put(IS_OIDC_ENALBE, isOIDCEnabled);
				optionalAttributes.put(DESELECTALLACCOUNTS_CHANGEPASSWORD, deselectAllAccounts);
				optionalAttributes.put(ENFORCE_CR_SETUP_ON_LOGIN, enforceCRSetupOnLogin);
		
			}

			// Called even when attributes is absent; a ConnectionException thrown here is not the
			// tolerated one below and goes to the outer catch, which returns an error.
			boolean isChallengeResponseConfigured = this.passwordService.isChallengeResponseConfigured();
			String urlString = request.getRequestURI();
			// The request URI becomes the base for the bean's self link; a URI that cannot be
			// parsed raises URISyntaxException and is handled by the outer catch.
			URI requestURI =  new java.net.URI(urlString);
			PasswordBeanFactory beanFactory = new PasswordBeanFactory(requestURI, isChallengeResponseConfigured, optionalAttributes, attributesParameter);
			// The factory already holds every input it needs, so create receives null.
			EntityBean passwordConfigBean = beanFactory.create(null);
			
			// Only this block tolerates ConnectionException, so a caller who is not logged in
			// still receives the base configuration and the optional flags but none of the backend
			// configuration entries.
			try {
				//get the configuration from the back-end
				Map<String, Object> configuration = this.passwordService.getConfiguration();
				//add the attributes.
				Set<String> keys = configuration.keySet();
				// Each backend configuration entry is added to the bean as an attribute under its
				// own key.
				for (String key : keys) {
					passwordConfigBean.addAttribute(key, configuration.get(key));
				}
			} catch (ConnectionException e) {
				// if user is not logged in, we expect ConnectionException thrown from the above call.
				LOGGER.log(Level.FINEST, "User is not logged in. Not able to get more configurations");
			}
			
		
			// Reached whether or not the backend configuration could be read.
			return Response.ok().entity(passwordConfigBean).build();
			
		} catch (ApplicationFailureException e) {
		   	// The three checked exceptions are handled the same way: logged, then converted into a
		   	// localized error response using the request locale.
		   	return RestException.logAppException(LOGGER, CLASSNAME, methodName, e).getResponse(request.getLocale());
		} catch (ConnectionException e) {
			return RestException.logAppException(LOGGER, CLASSNAME, methodName, e).getResponse(request.getLocale());
		} catch (URISyntaxException e) {
			return RestException.logAppException(LOGGER, CLASSNAME, methodName, e).getResponse(request.getLocale());
		} 
    }
    
    /**
     * Returns a list of Forgotten Password Challenges for the given User ID 
     * 
     * This is not a normal authentication session but a self password reset session. 
     * 
     * In self password reset session, the security context (i.e Login/Logout) is out of question.  
     * In Abstract Factory for result or exception, we won't call securityService.login() and securityService.logoff()
     *  
     * @param userId the name of the account
     * @param request request context
     * @return a JSON Object having challenges.
     */
    @Deprecated//Please use getPersonPasswordResetChallengePOST
    @GET
    @Path("challengeresponse/{userid}")
	@Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value = "Forgotten Password Questions Lookup (Deprecated)",notes = "Returns the list of forgotten password questions configured for the user. \r\n"
    		+"This API has been deprecated to restrict passing userId in a URL. For secure lookup of "
    		+"Forgotten Password Questions, use 'Forgotten Password Questions Lookup' API with POST method.\r\n" )
    @ApiResponses(value = {
				@ApiResponse(code = 200 ,message = "OK. The request was successful",
						examples = @Example(
								 value = @ExampleProperty(
											mediaType = "application/vnd.ibm.isim-v1+json",
											value= "{\r\n     \"_links\": {\r\n       \"self\": {\r\n         \"href\": \"/itim/rest/password/challengeresponse/itim%20manager\"\r\n       }\r\n     },\r\n     \"challenge\": [\r\n       \"What is the name of your first company?\",\r\n       \"What is your favorite color?\",\r\n       \"How many siblings do you have?\"\r\n     ]\r\n   }\r\n")) ),
                @ApiResponse(code = 400,message = "Bad Request. This could happen if the forgotten password configuration is not enabled or the user has not provided answers to the forgotten password questions.\r\n",
						examples = @Example(
								value= @ExampleProperty(
										mediaType = "application/vnd.ibm.isim-v1+json",
										value = " {\r\n     \"key\": \"com.ibm.itim.webclient.home.SecretQuestionServlet.CHALLENGE_RESPONSE_DISABLED\",\r\n     \"text\": \"CTGIMM049E The password challenge response function is disabled. Contact the Identity Manager administrator for more information.\",\r\n     \"id\": \"CTGIMM049\",\r\n     \"severity\": \"E\"\r\n   }\r\n" )))
            })
 
	 public Response getPersonPasswordResetChallenge(@ApiParam (value = "Specifies the name of the user's Identity Manager System account.")
	 								@PathParam("userid") String userId
	                                , @Context HttpServletRequest request) {
		    
		  // Label used when a RestException is logged in the outer catch.
		  final String METHOD_NAME = "getPersonPasswordResetChallenge";

		    // Set either by the success path or by the outer RestException catch, and returned at
		    // the end.
		    Response response = null;
		    Collection< Map<String, String> > listOfChallenes = null;

		    try {
		      try {
		        // The questions for userId are fetched in the request locale.
		        listOfChallenes = passwordService.getSecretChallenge(userId, request.getLocale());
			  
		        // Stores the offered questions in the session, replacing any earlier value;
		        // submitChallengeResponse later accepts only questions found in this attribute, so
		        // a lookup must come before a submit in the same session.
		        request.getSession().setAttribute("CHALLENGES", listOfChallenes);
			  
		        String urlString = request.getRequestURI();
		        URI requestURI = new java.net.URI(urlString);
		      
			    // The factory gets the request and the question collection and builds the
			    // challenge bean; the null argument is passed through unchanged.
			    PasswordBean passwordBean = (new PasswordBeanFactory(requestURI, request, listOfChallenes)).createChallengeResponseBean(null);
			  
		        response = Response.ok().entity(passwordBean).build();
		    
		      } catch (ApplicationFailureException e) {
		         // Mapping: a message ID of USER_NOT_FOUND or NO_SECRET_QUESTION gives 400
		         // MISSING_CHALLENGE_RESPONSE_CONFIG with userId, any other ID gives 400 with the
		         // backend ID and parameters, and a missing or empty ID gives 404.
		         if ( e.getMsgId() != null && !e.getMsgId().isEmpty() ){
		    	     if( e.getMsgId().equals(USER_NOT_FOUND)) {
		    		     throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.data.MISSING_CHALLENGE_RESPONSE_CONFIG", userId);
		    	     }
		    	     else if (e.getMsgId().equals(NO_SECRET_QUESTION)) {
		             	     throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.data.MISSING_CHALLENGE_RESPONSE_CONFIG", userId);
		             }
		    	     else {
		    		     // Passes the backend message ID and parameters on unchanged, so the
		    		     // client sees the backend's own message.
		    		     throw new RestException(Response.Status.BAD_REQUEST, e.getMsgId(), e.getMsgParam());
		    	     }
		         } else {
		    	     throw new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.data.MISSING_CHALLENGE_RESPONSE_CONFIG", userId);
		         }
		      } catch (ConnectionException e) {
		        // A connection failure is reported as 404 CONNECTION_ERROR with a single null
		        // message parameter.
		        throw new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.rest.server.CONNECTION_ERROR", new Object[]{null});
		      } catch (Exception e) {
		        // Catches everything else, including URISyntaxException and runtime errors from
		        // the factory, and takes the message text from the cause when there is one. A
		        // RestException thrown by an earlier catch clause of the same try is not caught
		        // here, so it goes straight to the outer catch.
		        throw new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.rest.server.INTERNAL_ERROR", new Object[]{e.getCause() != null ? e.getCause().getMessage() : e.getMessage()});
		      }
		    }

		    catch (RestException e) {
		      // Every failure path ends here: the exception is logged and converted into a
		      // response in the request locale.
		      e.logException(LOGGER, CLASSNAME, METHOD_NAME);
		      response = e.getResponse(request.getLocale());
		    }

		    return response;
	  }
     
    
	/**
	 * Returns a list of Forgotten Password Challenges for the given user
	 * 
	 * This is not a normal authentication session, but a self password reset
	 * session.
	 * 
	 * In self password reset session, the security context (i.e Login/Logout)
	 * is out of question. In Abstract Factory for result or exception, we
	 * won't call securityService.login() and securityService.logoff()
	 * 
	 * @param request request context
	 * @param challengeRequest the request body holding the user ID
	 * @return a JSON Object having challenges.
	 */
	@POST
	@Path("challengeresponse/user")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Forgotten Password Questions Lookup",notes = "Returns the list of forgotten password questions configured for the user. \r\n")
	@ApiResponses(value = {
			@ApiResponse(code = 200 ,message = "OK. The request was successful",
					examples = @Example(
							 value = @ExampleProperty(
										mediaType = "application/vnd.ibm.isim-v1+json",
										value= "{\r\n     \"_links\": {\r\n       \"self\": {\r\n         \"href\": \"/itim/rest/password/challengeresponse/user\"\r\n       }\r\n     },\r\n     \"challenge\": [\r\n       \"What is the name of your first company?\",\r\n       \"What is your favorite color?\",\r\n       \"How many siblings do you have?\"\r\n     ]\r\n   }"))),
	        @ApiResponse(code = 400,message = "Bad Request. This could happen if the forgotten password configuration is not enabled or the user has not provided answers to the forgotten password questions.\r\n",
					examples = @Example(
							value= @ExampleProperty(
									mediaType = "application/vnd.ibm.isim-v1+json",
									value = "{\r\n   \"key\": \"com.ibm.itim.webclient.home.SecretQuestionServlet.CHALLENGE_RESPONSE_DISABLED\",\r\n   \"text\": \"CTGIMM049E The password challenge response function is disabled. Contact the Identity Manager administrator for more information.\",\r\n   \"id\": \"CTGIMM049\",\r\n   \"severity\": \"E\"\r\n}" )))
	})
	@ApiImplicitParams({
		@ApiImplicitParam(name = "CSRFToken", value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", required = true, dataType = "string", paramType = "header")
	}) 
	public Response getPersonPasswordResetChallengePOST(
			@Context HttpServletRequest request, ChallengeRequestUserBean challengeRequest) {
		// Label written to the log; it differs from the Java method name.
		final String METHOD_NAME = "getPersonPasswordResetChallengeWithPost";

		Response response = null;
		Collection<Map<String, String>> listOfChallenes = null;
		// The user ID comes from the request body instead of the URL path.
		String userId = challengeRequest.getUserId();
		try {
			// A missing user ID is rejected with 400 before any backend call; an empty string is
			// not checked here and is passed to the backend.
			if (userId == null) {
				// Thrown outside the inner try, so it goes straight to the outer RestException
				// catch.
				throw new RestException(Response.Status.BAD_REQUEST);
			}
			try {
				// From this point the flow is the same as the deprecated GET lookup: fetch in the
				// request locale, store in the session, build the bean.
				listOfChallenes = passwordService.getSecretChallenge(userId, request.getLocale());

				// Same session attribute that submitChallengeResponse reads, so POST and GET
				// lookups both allow a later submit in this session.
				request.getSession().setAttribute("CHALLENGES", listOfChallenes);

				String urlString = request.getRequestURI();
				URI requestURI = new java.net.URI(urlString);

				PasswordBean passwordBean = (new PasswordBeanFactory(requestURI, request, listOfChallenes))
						.createChallengeResponseBean(null);

				response = Response.ok().entity(passwordBean).build();

			} catch (ApplicationFailureException e) {
				// Same message-ID mapping as the GET lookup: the two known IDs give 400
				// MISSING_CHALLENGE_RESPONSE_CONFIG, other IDs give 400 with the backend ID and
				// parameters, and no ID gives 404.
				if (e.getMsgId() != null && !e.getMsgId().isEmpty()) {
					if (e.getMsgId().equals(USER_NOT_FOUND)) {
						throw new RestException(Response.Status.BAD_REQUEST,
								"com.ibm.isim.data.MISSING_CHALLENGE_RESPONSE_CONFIG", userId);
					} else if (e.getMsgId().equals(NO_SECRET_QUESTION)) {
					 	throw new RestException(Response.Status.BAD_REQUEST,
								"com.ibm.isim.data.MISSING_CHALLENGE_RESPONSE_CONFIG", userId);
					} else {
						throw new RestException(Response.Status.BAD_REQUEST, e.getMsgId(), e.getMsgParam());
					}
				} else {
					throw new RestException(Response.Status.NOT_FOUND,
							"com.ibm.isim.data.MISSING_CHALLENGE_RESPONSE_CONFIG", userId);
				}
			} catch (ConnectionException e) {
				// Connection failures and any other exception give 404, with the message taken
				// from the cause when there is one.
				throw new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.rest.server.CONNECTION_ERROR",
						new Object[] { null });
			} catch (Exception e) {
				throw new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.rest.server.INTERNAL_ERROR",
						new Object[] { e.getCause() != null ? e.getCause().getMessage() : e.getMessage() });
			}
		}

		catch (RestException e) {
			// Logs and renders every RestException raised above.
			e.logException(LOGGER, CLASSNAME, METHOD_NAME);
			response = e.getResponse(request.getLocale());
		}

		return response;
	}

	
	
    
    /** 
	 * Submits the responses to the forgotten password questions for validation.
	 * 
   	 * @param userId the name of the account
   	 * @param request request context
   	 * @param passwordBean the submitted challenge responses
	 * @return the validation result
	 */
    @PUT
    @Path("challengeresponse/{userid}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value= "Submit Responses for Forgotten Password Questions", notes= "Submit responses for forgotten password questions to recover password.")
    @ApiResponses(value = {
        			@ApiResponse(code = 200, message= "OK. The request was successful" ,
				     examples =@Example(
				    	       value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json",
				    	    		   value = "{\r\n\t  \"_links\": {\r\n\t    \"self\": {\r\n\t      \"href\": \"/itim/rest/password/challengeresponse/jdoe\"\r\n\t    }\r\n\t  },\r\n\t  \"_attributes\": {\r\n\t    \"status\": \"SUCCESS\",\r\n\t    \"transactionid\": \"283367112556274689\"\r\n\t  }\r\n\t}\r\n") )),
        							  	@ApiResponse(code = 400,message = "Bad Request. This might happen if the user provided incorrect responses to forgotten password questions.\r\n",
                                   				examples =@Example(
                                        				 value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json",			
                                        						value = " {\r\n\t  \"key\": \"com.ibm.itim.apps.ejb.home.HomeBean.INVALID_ANSWERS\",\r\n\t  \"text\": \"CTGIMM036E The response is incorrect. Enter correct response.\",\r\n\t  \"id\": \"CTGIMM036\",\r\n\t  \"severity\": \"E\"\r\n\t}\r\n")))
                                		})
    @ApiImplicitParams({
		@ApiImplicitParam( dataType = "com.ibm.isim.rest.beans.PasswordSubmitResponseBeanSwagger", paramType = "body"),
		@ApiImplicitParam(name = "CSRFToken", value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", required = true, dataType = "string", paramType = "header")
	})
    public Response submitChallengeResponse(
    		@PathParam("userid") String userId,
            @Context HttpServletRequest request,
            @ApiParam(hidden = true)  PasswordBean  passwordBean) {
    
        final String methodName = "getPersonPasswordResetChallenge";
        Response response = null;
        
        // Validate the HTTP Session to see in the same session the challenge requested, or not
        boolean isValidRequest = this.validateChallengeRequest(request.getSession(), passwordBean.getchallengeResponses());
        
        // The session check runs before this try; a failed check gives 404
        // INVALID_CHALLENGE_SUBMITTED, handled by the outer catch.
        try {
        	if (! isValidRequest) {
	    	   throw new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.data.INVALID_CHALLENGE_SUBMITTED");
	        }
        	
    	    // With false, a pair with a null or empty response is dropped. Example:
    	    // [{"A","x"},{"B",""}] becomes {A=x}, and only A is sent for validation.
    	    Map<String, String> challengeResponses = getChallengeResponses(passwordBean, false);

	        try {
	        	
	    	    String urlString = request.getRequestURI();
	    	    // Parsed before validation, so a URI that cannot be parsed ends in the generic
	    	    // catch below without the answers being checked.
	    	    URI requestURI =  new java.net.URI(urlString);
	
	    	    // Validate the challenge responses
	    	    IChallengeResponseResult result = passwordService.validateChallengeResponse(userId, challengeResponses);
	    	    
	    	    // No question collection is needed here, so the factory gets null and builds the
	    	    // bean from the validation result.
	    	    PasswordBean validationResultBean = new PasswordBeanFactory(requestURI, request, null).createChallengeResponseValidationBean(result);
	    		
	    		// getSession(false) returns the existing session without creating a new one.
	    		HttpSession session = request.getSession(false);
	    		if(session != null)
		        {
		            // After a successful validation a new CSRF token replaces the one in the
		            // session and is also sent in the response header, so the client's next PUT,
		            // POST or DELETE must use it.
		            String csrfToken = CSRFToken.generate();
		            session.setAttribute(CSRFToken.HTTP_SESSION_ATTR_NAME, csrfToken);
		            response = Response.ok().entity(validationResultBean).header(CSRFToken.HTTP_HEADER_NAME, csrfToken).build();
		        }
		        else
		        {
		            // With no session there is nowhere to store a token, so the response has no
		            // CSRF header.
		            response = Response.ok().entity(validationResultBean).build();
		        }
	
	        } catch (ApplicationFailureException e) {
	        	// Any backend message ID is reported as the same 400 INVALID_CHALLENG_RESPONSE,
	        	// not as the specific backend ID; a missing ID is wrapped whole in
	        	// RestException(e).
	        	if ( e.getMsgId() != null && !e.getMsgId().isEmpty() ) {
	        		throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.data.INVALID_CHALLENG_RESPONSE");
		    	 } else {
		    		 throw new RestException(e); 	
		    	 }
	        }
	        catch (Exception e){
	        	// Other server side error
			 	if (e.getMessage() != null && e.getMessage().length() > 0) {
					// An error that has a message is wrapped whole; one with a null or empty
					// message gives 404 INVALID_CHALLENG_RESPONSE. RestExceptions thrown by the
					// clause above do not reach this clause.
					throw new RestException(e);
		         } else {
		    	      throw new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.data.INVALID_CHALLENG_RESPONSE");
		    	 }
	        }
        } catch (RestException e) {
			// Logs and renders every failure, including the rejected session check.
			e.logException(LOGGER, CLASSNAME, methodName);
			response = e.getResponse(request.getLocale());
		}
        
        return response;
    }
    
    /** 
	 * Request to retrieve the password.
	 * 
   	 * @param transactionid the transaction ID of the password retrieval
   	 * @param request request context
   	 * @param passwordBean the request body holding the shared secret
	 * @return the retrieved password information
	 */
    @PUT
    @Path("retrieve")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(value= "Retrieve Password", notes= "Retrieves the password of an account if the enrole.workflow.notifypassword property is set to false. This API needs the transaction ID to retrieve password. To return the account password to the user, the shared secret has been validated. \r\n")
    @ApiResponses(value = {
        			@ApiResponse(code = 200, message= "OK. The request was successful" ,
				     examples =@Example(
				    	       value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json",
				    	    		   value = "\r\n[\r\n{\r\n\"_embedded\":{\r\n\"accounts\":[\r\n {\r\n   \"_embedded\":{\r\n     \"service\":{\r\n       \"_attributes\":{\r\n         \"erservicename\":\"ITIM Service\",\r\n         \"description\":\"\"\r\n       }\r\n     }\r\n   },\r\n   \"_links\":{\r\n     \"self\":{\r\n       \"href\":\"/itim/rest/accounts/ZXJ1aWQ9YXNtaXRoLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t\"\r\n     }\r\n   },\r\n   \"_attributes\":{\r\n     \"erUid\":\"person1\"\r\n   }\r\n }\r\n ]\r\n},\r\n\"_links\":{\r\n\"self\":{\r\n \"href\":\"/itim/rest/password/retrieve?transactionid=7347766403446710787\"\r\n}\r\n},\r\n\"_attributes\":{\r\n\"password\":\"password\"\r\n}\r\n}\r\n]\r\n")
            )),
        							  	@ApiResponse(code = 400,message = "Bad request. Invalid Transaction ID",
                                   				examples =@Example(
                                        				 value = @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json",			
                                        						value = "[\r\n\t{\r\n\t\"key\":\"com.ibm.isim.rest.server.INVALID_TRANSACTION_ID\",\r\n\t\"text\":\"CTGIMZ058E The transaction identifier that is referred in the URI is invalid or expired.\",\r\n\t\"id\":\"CTGIMZ058\",\r\n\t\"severity\":\"E\"\r\n\t}\r\n\r\n]\r\n")))
                                		})
    
   @ApiImplicitParams({
		@ApiImplicitParam( dataType = "com.ibm.isim.rest.beans.RetrievePasswordSwagger", paramType = "body"),
		@ApiImplicitParam(name = "CSRFToken", value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", required = true, dataType = "string", paramType = "header")
	})
    public Response validateSharedSecret(@ApiParam(value="Specifies the transaction ID that is required to retrieve the password retrieval info.") 
    						@QueryParam("transactionid")  String transactionid,
            @Context HttpServletRequest request, @ApiParam(hidden = true) PasswordBean passwordBean) {

    	// Label used when a RestException is logged.
    	final String methodName = "validateSharedSecret";
        Response response = null;

        // Raw list returned by the backend retrieval call; it is passed to the factory unchanged.
        List passwordResult = null;
        String sharedSecret = null;
        
        // The shared secret is read from the body's forms before any parsing of the transaction
        // ID.
        sharedSecret = Form.readFormAttribute(passwordBean.get_forms(), SHARED_SECRET_PASSWORD);

        try {
        	try {
        		// Any failure here, whether from the backend or from parsing the ID, gives 400
        		// INVALID_TRANSACTION_ID; a non-numeric value such as "abc", or a missing
        		// parameter (parseLong(null) throws NumberFormatException), is reported that way.
        		passwordResult = passwordService.retrieveUserPassword(sharedSecret, Long.parseLong(transactionid));
        	} catch ( Exception ex1) {
        		throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.server.INVALID_TRANSACTION_ID");
        	}
        	
        	// A null or empty result gives 400 INVALID_SHARED_SECRET, so a valid transaction ID
        	// with the wrong secret is told apart from an invalid ID.
        	if ( passwordResult == null || passwordResult.size() == 0 ) {
        	
            throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.server.INVALID_SHARED_SECRET");
}
			String urlString = request.getRequestURI();
			URI requestURI = new java.net.URI(urlString);
			// The factory builds the response from the retrieved list and the original
			// transactionid string.
			PasswordBean responsePasswordBean = new PasswordBeanFactory(requestURI, request, null)
					.createGeneratePasswordBean(null, passwordResult, transactionid);

			// A null bean from the factory gives 400 INTERNAL_ERROR.
			if (responsePasswordBean == null) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.server.INTERNAL_ERROR");
			}

			response = Response.ok().entity(responsePasswordBean).build();
		} catch (java.lang.NumberFormatException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (RestException e) {
			// Logs and renders the three RestException cases raised above.
			e.logException(LOGGER, CLASSNAME, methodName);
			response = e.getResponse(request.getLocale());
		}
          return response;

    }
    
	/**
	 * Returns a list of Forgotten Password Challenges for the current user
	 * 
   	 * @param userId
	 * @param request request context
	 * @return A JSON Object having all challenges
	 */
	@GET
	@Path("challengeresponse")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Forgotten Password Questions Lookup For Current User",notes = "Returns the list of forgotten password questions configured for the currently logged in user.")
	@ApiResponses(value = {
			@ApiResponse(code = 200 ,message = "OK. The request was successful",
					examples = @Example(
							 value = @ExampleProperty(
										mediaType = "application/vnd.ibm.isim-v1+json",
										value= "{\r\n     \"_links\": {\r\n       \"self\": {\r\n         \"href\": \"/itim/rest/password/challengeresponse\"\r\n       }\r\n     },\r\n     \"challenge\": [\r\n       \"What is the name of your first company?\",\r\n       \"What is your favorite color?\",\r\n       \"How many siblings do you have?\"\r\n     ],\r\n     \"challengeResponses\": [\r\n       {\r\n         \"challenge\": \"What is the name of your first company?\",\r\n         \"response\": \"SHA-256:Y2hrdGMzOXBiOTN1:PdLrmAtsfC0u0zluEZ0u6lV0Ev0FmnY2cyuGmYKw/aw=\"\r\n       },\r\n       {\r\n         \"challenge\": \"What is your favorite color?\",\r\n         \"response\": \"SHA-256:bnhqaXIwaDMxNWl6:TjBvQJnvo4BD3JGPTsGRtwvtIIBjsg/Zmthrdxf4mmM=\"\r\n       },\r\n       {\r\n         \"challenge\": \"How many siblings do you have?\",\r\n         \"response\": \"SHA-256:a2I0dm9rOTI5MTI1:oCepu5gwY8YzcLhGJLnGck7XGhsNyJ8nIKIg5onXVEI=\"\r\n       }\r\n     ]\r\n   }\r\n ")))
	})
	public Response getChallenges(@ApiParam(hidden = true) @PathParam("userid") String userId, @Context HttpServletRequest request) {

		// Label used when a RestException is logged.
		final String methodName = "getChallenges";
		Response response = null;
		// Map from each question of the current user to its stored response.
		Map<Object, Object> listOfChallenes = null;
		
		IAPIConnectionInfo boundAPIConnectionInfo = null;

		try {
			try {
				// A connection info is created for this request only and released in the finally
				// block on every exit path.
				boundAPIConnectionInfo = this.securityService.getNewAPIConnectionInfo();
				listOfChallenes = passwordService.getChallenges(boundAPIConnectionInfo, request.getLocale());
				// Only the questions, the map's keys, go to the factory, which builds the
				// challenge list.
				Set<Object> challenges = listOfChallenes.keySet();
				

				String urlString = request.getRequestURI();
				URI requestURI = new java.net.URI(urlString);

				PasswordBean passwordBean = (new PasswordBeanFactory(requestURI, request, challenges))
						.createChallengeResponseBean(null);
				// Builds one challenge/response pair per map entry from the key and value strings;
				// a null value would throw NullPointerException, which the generic catch below
				// turns into INTERNAL_ERROR.
				List<ChallengeResponseBean> lstChallengeResponses = new ArrayList<ChallengeResponseBean>();
				for (Object key: listOfChallenes.keySet()){
					lstChallengeResponses.add(new ChallengeResponseBean(key.toString(), listOfChallenes.get(key).toString()));
				}
				passwordBean.setchallengeResponses(lstChallengeResponses);
				
				response = Response.ok().entity(passwordBean).build();
				
			} catch (ConnectionException e) {
				// As in the lookup endpoints, a connection failure and any other exception both
				// give 404.
				throw new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.rest.server.CONNECTION_ERROR",
						new Object[] { null });
			} catch (Exception e) {
				throw new RestException(Response.Status.NOT_FOUND, "com.ibm.isim.rest.server.INTERNAL_ERROR",
						new Object[] { e.getCause() != null ? e.getCause().getMessage() : e.getMessage() });
			}
		}

		catch (RestException e) {
			// Logs and renders the error; the finally block below still runs.
			e.logException(LOGGER, CLASSNAME, methodName);
			response = e.getResponse(request.getLocale());
		} 
		
		finally
		{
			// Runs after the success path and after the error path, so the connection info never
			// outlives the request.
			securityService.removeItimApiConnectionInfo(boundAPIConnectionInfo);
		}

		return response;
	}
	
	
	/** 
	 * Post Change Challenge and Response question
	 * 
	 * @param request request context
	 * @param passwordBean
	 * @return A response linking to the challenge response resource of the current user
	 */
	@POST
	@Path("challengeresponse")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Forgotten Password Challenge Response Question Submit", notes = "Specifies that the currently logged in user can create forgotten password questions and answers. The \"password\" attribute of the request payload must contain  \r\n   the Identity Manager System account password of the current user.   ")
	@ApiResponses(value = { 
			@ApiResponse(code = 201, message = "Challenge response questions are submitted successfully.", 
					examples = @Example(
							value = @ExampleProperty(
									mediaType = "application/vnd.ibm.isim-v1+json", 
									value= "{\r\n     \"_links\": {\r\n       \"self\": {\r\n         \"href\": \"/itim/rest/password/challengeresponse/jdoe\"\r\n       }\r\n     }\r\n   }    \r\n ")))
			,
			@ApiResponse(code = 400, message = "Bad Request. This might happen if challenges are empty, a response is not provided for a challenge, password is invalid, and et cetera.\r\n", 
					examples = @Example(
							value = @ExampleProperty(
									mediaType = "application/vnd.ibm.isim-v1+json",
									value = "{\r\n    \"key\": \"com.ibm.itim.apps.ejb.organization.account.PasswordManagerBean.INVALID_ITIM_PASSWORD\",\r\n    \"text\": \"CTGIMH066E The value entered for Identity Manager Password field is not correct. Enter the correct password.\",\r\n    \"id\": \"CTGIMH066\",\r\n    \"severity\": \"E\"\r\n }\r\n")))
			})
	@ApiImplicitParams({
		@ApiImplicitParam(dataType = "com.ibm.isim.rest.beans.ForgotPasswordSubmitResponseBeanSwagger", paramType = "body"),
		@ApiImplicitParam(name = "CSRFToken", value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", required = true, dataType = "string", paramType = "header")})
	public Response createChallengeResponse(@Context HttpServletRequest request,
			@ApiParam(hidden = true) PasswordBean passwordBean) {

		// Locale used for the backend call and for the error responses.
		Locale locale = request.getLocale();
		IAPIConnectionInfo boundAPIConnectionInfo = null;

		try {
			// With false, pairs without a response are dropped before the create call; with no
			// valid pairs the map is empty and the backend decides how to respond.
			Map<String, String> challengeResponses = getChallengeResponses(passwordBean, false);
			// The user's account password from the body goes with the pairs. The create call runs
			// before the connection info is acquired, so an error while building the link is
			// reported as an error even though the create call already returned.
			passwordService.createChallengeResponse(challengeResponses, passwordBean.getPassword(), locale);

			// Acquire the identifier of the current user to build the resource link.
			boundAPIConnectionInfo = this.securityService.getNewAPIConnectionInfo();
			IObjectIdentifier itimObjectIdentifier = this.securityService.getCurrentSystemUserIdentifier(boundAPIConnectionInfo);
			ISystemUser systemUser = this.systemUserSearch.lookup(itimObjectIdentifier, boundAPIConnectionInfo);
			UriFactory uriFactory = new UriFactory();
			// The returned link is built from the servlet base URI and the resolved system user.
			URI requestURL = uriFactory.getUriForChallengeResponse(uriFactory.getServletBaseUri(request), systemUser);

			// The response carries only a HAL link to the user's challenge response resource, not
			// the stored pairs.
			EntityBean returnBean =  new EntityBean(new HALLink(requestURL));
			
			// 201 Created, unlike the update endpoint, which returns 200.
			return Response.status(Response.Status.CREATED).entity(returnBean).build();
		} catch (ApplicationFailureException e) {
			RestException localEx = null;
			// A backend message ID gives 400 with that ID but without its message parameters;
			// otherwise the exception is wrapped whole.
			if (e.getMsgId() != null && !e.getMsgId().isEmpty()) {
				localEx = new RestException(Response.Status.BAD_REQUEST, e.getMsgId());
			} else {
				localEx = new RestException(e);
			}
			return localEx.getResponse(locale);
		} catch (Exception e) {
			// Any other failure, including in the user lookup or link building, is wrapped in a
			// RestException, which builds the response.
			RestException localEx = new RestException(e);
			return localEx.getResponse(request.getLocale());
		} 
		finally
		{
			// Releases the connection info on both success and error paths.
			securityService.removeItimApiConnectionInfo(boundAPIConnectionInfo);
		}
	}
	
	/** 
	 * Put  Change Challenge and Response question
	 * 
	 * @param request request context
	 * @param passwordBean
	 * @return A response linking to the challenge response resource of the current user
	 */
	@PUT
	@Path("challengeresponse")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@ApiOperation(value = "Forgotten Password Challenge Response Question Update", notes = "Specifies that the currently logged in user can update the forgotten password questions and answers. Users can modify the response for an existing challenge or create a new challenge response. \r\n \r\nNote : The \"password\" attribute of the request payload must contain the Identity Manager System account password of the current user.")
	@ApiResponses(value = { 
			@ApiResponse(code = 200, message = "Challenge response questions are submitted successfully.", examples = @Example(
				value = @ExampleProperty(
					mediaType = MediaType.APPLICATION_JSON,
					value = "{\r\n     \"_links\": {\r\n       \"self\": {\r\n         \"href\": \"/itim/rest/password/challengeresponse/jdoe\"\r\n       }\r\n     }\r\n   }"))),
			@ApiResponse(code = 400, message = "Bad Request. This might happen if challenges are empty, a response is not provided for a challenge, the password is invalid, and et cetera.\r\n", 
					examples = @Example( 
							value = @ExampleProperty( 
									mediaType = MediaType.APPLICATION_JSON, 
									value = " {\r\n    \"key\": \"com.ibm.itim.apps.ejb.organization.account.PasswordManagerBean.INVALID_ITIM_PASSWORD\",\r\n    \"text\": \"CTGIMH066E The value entered for Identity Manager Password field is not correct. Enter the correct password.\",\r\n    \"id\": \"CTGIMH066\",\r\n    \"severity\": \"E\"\r\n }"))) })

	@ApiImplicitParams({
		@ApiImplicitParam(dataType = "com.ibm.isim.rest.beans.ForgotPasswordSubmitResponseBeanSwagger", paramType = "body"),
		@ApiImplicitParam(name = "CSRFToken", value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", required = true, dataType = "string", paramType = "header")})					 
	public Response updateChallengeResponse(@Context HttpServletRequest request,
			@ApiParam(hidden = true) PasswordBean passwordBean) {
		Locale locale = request.getLocale();
		IAPIConnectionInfo boundAPIConnectionInfo = null;

		try {
			// With true, a question with a null or empty response is kept. Example:
			// [{"A","x"},{"B",""}] becomes {A=x, B=}, whereas create would send only {A=x}.
			Map<String, String> challengeResponses = getChallengeResponses(passwordBean, true);

			// The update call runs before the current user is resolved, in the same order as
			// create.
			passwordService.updateChallengeResponse(challengeResponses, passwordBean.getPassword(), locale);

			// Acquire the identifier of the current user to build the resource link.
			boundAPIConnectionInfo = this.securityService.getNewAPIConnectionInfo();
			IObjectIdentifier itimObjectIdentifier = this.securityService.getCurrentSystemUserIdentifier(boundAPIConnectionInfo);
			ISystemUser systemUser = this.systemUserSearch.lookup(itimObjectIdentifier, boundAPIConnectionInfo);
			UriFactory uriFactory = new UriFactory();
			// The link is built the same way as in createChallengeResponse.
			URI requestURL = uriFactory.getUriForChallengeResponse(uriFactory.getServletBaseUri(request), systemUser);

			EntityBean returnBean =  new EntityBean(new HALLink(requestURL));
			
			// 200 OK, unlike the 201 returned by create.
			return Response.status(Response.Status.OK).entity(returnBean).build();
		} catch (ApplicationFailureException e) {
			RestException localEx = null;
			if (e.getMsgId() != null && !e.getMsgId().isEmpty()) {
				// Unlike create, the backend message parameters are passed on with the ID.
				localEx = new RestException(Response.Status.BAD_REQUEST, e.getMsgId(), e.getMsgParam());
			} else {
				localEx = new RestException(e);
			}
			return localEx.getResponse(locale);
		} catch (Exception e) {
			RestException localEx = new RestException(e);
			return localEx.getResponse(request.getLocale());
		} 
		finally
		{
			// Releases the connection info on both success and error paths.
			securityService.removeItimApiConnectionInfo(boundAPIConnectionInfo);
		}
	}
	
	/**
	 * Reads the challenges stored in the HTTP session; a request is accepted only when
	 * challenges were requested in this session and every submitted challenge is one of them.
	 */
	private boolean validateChallengeRequest(HttpSession session, List<ChallengeResponseBean> challengeResponses) {
		// A missing session or a missing submitted list is rejected.
		if (session == null || challengeResponses == null) {
			return false;
		}
		Object stored = session.getAttribute("CHALLENGES");
		// A missing attribute, or one that is not a Collection, means no lookup was made in this
		// session, so the submit is rejected.
		if (!(stored instanceof Collection)) {
			return false;
		}
		// The stored collection is read as written by the lookup endpoints, a collection of maps.
		Collection< Map<String, String> > challenges = (Collection< Map<String, String> >) stored;
		// An empty stored collection is rejected, so a lookup that offered no questions cannot
		// lead to a valid submit.
		if (challenges.isEmpty()) {
			return false;
		}
		for (ChallengeResponseBean bean : challengeResponses) {
			// Null or blank questions are skipped rather than rejected; getChallengeResponses
			// drops them as well. A list made only of blank questions therefore passes this check.
			if (bean == null || bean.getChallenge() == null || bean.getChallenge().length() == 0) {
				continue;
			}
			// A single question that was not offered rejects the whole request. Example: stored
			// questions {Q1, Q2} with submitted {Q1, Q3} gives false.
			if (!isStoredChallenge(challenges, bean.getChallenge())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Scans each stored map and counts a match when the question equals any key or any value, so
	 * either side of a stored entry is accepted; null maps are skipped, and no stored maps means
	 * no match.
	 */
	private boolean isStoredChallenge(Collection< Map<String, String> > challenges, String challenge) {
		for (Map<String, String> entry : challenges) {
			if (entry != null && (entry.containsKey(challenge) || entry.containsValue(challenge))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Return a map where question is key and response is value. 
	 * Returns an empty map when no challenge qualifies.
	 */
	private Map<String, String> getChallengeResponses(PasswordBean passwordBean, boolean optionalQnA) {
		// Keyed by question text, so when a question appears twice in the body only its last pair
		// is kept.
		Map<String, String> challengeResponses = new HashMap<String, String>();
		for (ChallengeResponseBean bean : passwordBean.getchallengeResponses()) {
			// The question must be non-empty; the response must also be non-empty unless
			// optionalQnA is true. Example: {"","x"} is always dropped, while {"A",null} is kept
			// only when optionalQnA is true.
			if(bean.getChallenge() != null && bean.getChallenge().length() > 0 && 
					(optionalQnA || (bean.getResponse() != null && bean.getResponse().length() > 0))){
				challengeResponses.put(bean.getChallenge(), bean.getResponse());
			}
		}
		
		return challengeResponses;
	}
}
