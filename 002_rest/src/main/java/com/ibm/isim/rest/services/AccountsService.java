/*
 * Serves account operations over JAX-RS under the accounts path: search, single lookup, password
 * rule gathering, validation and submission for both account and access passwords, and listing and
 * changing account categories. The constructor fills the service fields once. Each endpoint turns
 * identifiers or filters into directory forms, calls a backend service, and converts the result
 * through a bean factory into a Response. Every endpoint handles errors the same way: a
 * RestException is logged and rendered with the request locale, and any other exception is first
 * wrapped by RestException.logAppException. getAccounts can hand off to searchBasedOnDN, and the
 * validate and submit endpoints share validateRequest.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.rest.annotation.Cumulate;
import com.ibm.isim.rest.annotation.SubmitInBatch;
import com.ibm.isim.rest.annotation.ValidateErrorCheckOnly;
import com.ibm.isim.rest.beans.AccountUpdateBean;
import com.ibm.isim.rest.beans.ChangePasswordResponseBean;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.beans.HALLink;
import com.ibm.isim.rest.common.CSRFToken;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.AccountBeanFactory;
import com.ibm.isim.rest.factory.AccountCategoryBeanFactory;
import com.ibm.isim.rest.factory.ChangePasswordResponseBeanFactory;
import com.ibm.isim.rest.factory.UriFactory;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.CacheControlRequestParameter;
import com.ibm.isim.rest.parameters.ContentRangeParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.rest.parameters.FormRequestParameter;
import com.ibm.isim.rest.parameters.LanguageHeaderParameter;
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
import com.ibm.isim.services.api.IAccessCatalogService;
import com.ibm.isim.services.api.IAccountCategoryService;
import com.ibm.isim.services.api.IFormService;
import com.ibm.isim.services.api.IPasswordService;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.AccountUpdateRequest;
import com.ibm.isim.services.api.model.IAccount;
import com.ibm.isim.services.api.model.IAccountCategory;
import com.ibm.isim.services.api.model.IChangePasswordResult;
import com.ibm.isim.services.api.model.IFormTemplate;
import com.ibm.isim.services.api.model.IObjectCompositeIdentifier;
import com.ibm.isim.services.api.model.IObjectIdentifier;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Consumes;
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

/*
 AccountsService.java - Class implementation for web service 
    /{contextRoot}/rest/accounts
    
   This web service provides access to ISIM account information.
*/

@Path("accounts")
@Api
public class AccountsService 
{
	/**
	 * Fully qualified class name, passed with the method name to every log call in the error
	 * handlers.
	 */
	private final static String CLASSNAME = AccountsService.class.getName();
	private final static Logger LOGGER = Logger.getLogger(CLASSNAME);
	/**
	 * Category passed to every performSearch call in getAccounts, alongside the optional profile
	 * taken from the filter.
	 */
	public static final String ACCOUNT_CATEGORY = "Account";//default account category value
	
	// utilities
	private UriFactory               uriFactory;
	/**
	 * Converts between the identifier used in REST paths and the distinguished name objects the
	 * backend looks up; getAccount and searchBasedOnDN depend on it.
	 */
	private IIdentifierTransformation transformation;
	
	// ISIM services
	private ISearchService<IAccount> accountSearch;
	/**
	 * Used only in the constructor, to create ldapParser.
	 */
	private ISearchFilterParserFactory filterParserFactory;
	/**
	 * Built once for the LDAP filter type and reused by getAccounts; it is also passed into
	 * searchBasedOnDN to parse the profile and distinguished-name comparisons.
	 */
	private ISearchFilterParser      ldapParser;
	private IFormService             formService;
	private IPasswordService         passwordService;
	private IAccountCategoryService  acccountCategoryService;
	private IAccessCatalogService    accessService;
	
	
	// Default Constructor
    public AccountsService()
    {
    	// Every service the endpoints use is obtained here, so an exception thrown while loading
    	// happens outside every endpoint's try block.
    	this.uriFactory = new UriFactory();
    	this.transformation = IdentifierTransformationFactory.getTransformation();
    	
    	accountSearch = ServiceLoader.loadSearch(IAccount.class);  
    	filterParserFactory = ServiceLoader.load(ISearchFilterParserFactory.class);
    	// Reads filterParserFactory from the line above, so these two assignments must stay in
    	// this order.
    	ldapParser = filterParserFactory.createParser(ISearchFilterExpression.FilterType.LDAP);
    	formService   = ServiceLoader.load(IFormService.class);
    	passwordService = ServiceLoader.load(IPasswordService.class);
    	acccountCategoryService = ServiceLoader.load(IAccountCategoryService.class);
        accessService = ServiceLoader.load(IAccessCatalogService.class);
    }
    
	/**
	 * Searches accounts using the filter that SearchConfig derives from the request, applying the
	 * cache, range, limit, sort, attribute and embedded options. A filter that mentions
	 * distinguishedName;x-property is answered instead by one lookup in searchBasedOnDN. A single
	 * profile;x-property comparison is removed from the filter and passed to the search as the
	 * profile, so the directory filter no longer contains it. Returns the adapter's Response, or
	 * an error Response built with the request locale.
	 */
	@GET @Produces({"application/vnd.ibm.isim-v1+json"})
	@ApiOperation(value="Account Search", tags={"Search"},
				  notes="Returns information about accounts that match the specified search criteria if there are any. \n" +
			            "By default, no attributes are returned. The client must specify the \"attributes\" query parameter to request the attributes to be returned in the \"_attributes\" property of each account. \n"+
			            "If wild-card is used, the list of returned attributes is different for different account profiles. \n"+
				        "If a particular type is searched, the client knows the exact value to pass so that a profile can be searched(Ex.PosixLinuxAccount, ITIMAccount etc.). \n")
	@ApiResponses(value = {@ApiResponse(code = 200, message = "OK. The request was successful",
			examples = @Example(value = {
					@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "[\n" + 
							"   {\n" + 
							"      \"_links\": {\n" + 
							"         \"self\": {\n" + 
							"            \"href\": \"/itim/rest/accounts/ZXJ1aWQ9Y3JpZWdsZSxvdT1zeXN0ZW1Vc2VyLG91PWl0aW0sb3U9b3Jn" + 
							"LGRjPWNvbQ\",\n" + 
							"            \"title\": \"criegle\"\n" + 
							"         }\n" + 
							"      },\n" + 
							"      \"_attributes\": {\n" + 
							"         \"eruid\": \"criegle\"\n" + 
							"      }\n" + 
							"   },\n" + 
							"   {\n" + 
							"      \"_links\": {\n" + 
							"         \"self\": {\n" + 
							"            \"href\": \"/itim/rest/accounts/ZXJ1aWQ9YWF1c3RpbixvdT1zeXN0ZW1Vc2VyLG91PWl0aW0sb3U9b3Jn" + 
							"LGRjPWNvbQ\",\n" + 
							"            \"title\": \"aaustin\"\n" + 
							"         }\n" + 
							"      },\n" + 
							"      \"_attributes\": {\n" + 
							"         \"eruid\": \"aaustin\"\n" + 
							"      }\n" + 
							"   }\n" + 
							"]")}))})
	public Response getAccounts
		(	@Context HttpServletRequest request,
		    @ApiParam("Specifies caching options. By default, search results are cached for each client so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The 'no-cache' option performs the search without referencing any cache. The 'delete-cache' option deletes the cache. In this case, empty search results are returned. Example - Cache-Control = no-cache ")
				@HeaderParam("Cache-Control")   String cacheControl,  
			@ApiParam("Specifies the range of items to return. Note: The range uses a zero-based index. Example - items=0-99")
				@HeaderParam("Range")           String range,  
			@ApiParam("Specifies the comma-separated attributes that are returned for each account. The specified attributes are returned in the \"_attributes\" property of each account. Specifying a value of \"*\" returns all attributes. Example - ?attributes=owner,eraccountstatus,eruid,eraccountownershiptype")
				@QueryParam("attributes")       String attributes,
			@ApiParam("Specifies the comma-separated attributes to return for reference attributes of accounts (eg. erservice). The specified attributes are returned in the \"_embedded\" section of the response. Specifying a value of '*' after reference attribute returns all the properties of the reference attribute. Example - ?embedded=erservice.erservicename.")
				@QueryParam("embedded")         String embedded,
			@Context UriInfo info,	
			@ApiParam("Specifies the maximum number of items that the search returns. Example - ?limit=1000")
				@QueryParam("limit")            String limit,           // max number of search results to return
			@ApiParam("Specifies the attribute and order (\"+\" for ascending, \"-\" for descending) for sorting the returned account. Note: The client is responsible for performing URL encoding if necessary. Example - ?sort=%2Deruid (%2D is UTF-8 encoding for - sign)")
				@QueryParam("sort")             String sort             // attribute and order by which to sort search results
		)
    {
		Response returnResponse;
		
		try 
		{
			String filter = null;
			
			// The filter comes from SearchConfig rather than straight from a query parameter. It
			// may be null, in which case the profile logic is skipped and a null filter is passed
			// on.
			filter = SearchConfig.getInstance().provideFilter(request, info, accountSearch);
			
			CacheControlRequestParameter cacheParam = new CacheControlRequestParameter(cacheControl);
			RangeParameter               rangeParam = new RangeParameter(range);
			// Built with a second true argument, unlike the single-argument form used in
			// getAccount; the API notes say searches return no attributes unless the client asks
			// for them.
			AttributesParameter			attrParam   = new AttributesParameter(attributes, true);
			EmbeddedParameter			embeddedParam   = new EmbeddedParameter(embedded);		
			
			SearchLimitParameter         limitParam = new SearchLimitParameter(limit);
			SortParameter                sortParam  = new SortParameter(sort);
			
			String profile = null;
			String filterWithoutProfile = filter;
			
			// Base URI handed to every bean factory in this request, including the one in
			// searchBasedOnDN.
			URI baseUri = uriFactory.getServletBaseUri(request);

			// Example: for the filter (&(profile;x-property=P)(eruid=a*)), the helper finds one
			// profile comparison. profile becomes P, and filterWithoutProfile is the full
			// expression with that comparison removed.
			if(filter != null){
				ISearchFilterExpression fullExpression = ldapParser.parse(filter);
				
				//If search is done on distinguishedName;x-property then filter should be passed on to create search based on DN.
				//Otherwise the account profile filter is treated as profile and removed from the filter.
				if(filter.contains("distinguishedName;x-property"))
				{
					// The test above is a plain substring check on the raw filter text, so any
					// mention of that property routes here. Profile handling is skipped, and only
					// the attribute and range options reach the lookup; cache, limit, sort and
					// embedded have no effect.
					return searchBasedOnDN(baseUri, fullExpression, attrParam, rangeParam, ldapParser);
				}
				 
				// Returns the comparison strings that use profile;x-property. With none, no
				// profile is set; with one, it is lifted out below; with several, the request is
				// rejected. Because the result is a Set, two identical comparison strings count as
				// one.
				Set<String> profileFilters = LdapFilterHelper.searchFilterForParameter(fullExpression, "profile;x-property");
				
				//If more than one profileX-Property filter passed, throw exception
				if(profileFilters.size() == 1){
					// The single string is parsed again on its own and cast to a comparison so
					// getParameterValue can read the profile name. A string that does not parse to
					// a comparison fails the cast and reaches the generic Exception handler.
					String profileExpression = profileFilters.iterator().next();
					
					//Parse profileExpression
					IComparisonExpression profileFilterExpression = (IComparisonExpression) ldapParser.parse(profileExpression);
					 							
					//Determine profile name supplied
					profile = profileFilterExpression.getParameterValue();
					
					//Remove profile expression from original full expression
					filterWithoutProfile = LdapFilterHelper.removeExpressionFromFilter(fullExpression, profileFilterExpression);
				}
				else if(profileFilters.size() > 1) { //If multiple profile filter, throw error
					// The original filter text is passed as the message argument.
					throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM", filter);
				}
			}
			
			// Holds the filter without any profile comparison, or null when no filter was
			// supplied.
			SearchFilterParameter		filterParam = new SearchFilterParameter(filterWithoutProfile);
			// The factory receives attrParam and embeddedParam exactly as the client requested
			// them, while the search below uses a widened attribute list.
			AccountBeanFactory        factory    = new AccountBeanFactory(baseUri, attrParam, embeddedParam, null);	
			SearchAdapter<IAccount>   adapter    = new SearchAdapter<IAccount>(accountSearch, factory);				

			// Passed to performSearch as an empty raw list; this endpoint supplies no extra
			// factories.
			List additionalFactory = new ArrayList();
						
			// Copies the included attributes, then appends each embedded reference property, so
			// the search also fetches the reference values that the _embedded section needs.
			AttributesParameter modifiedAttrParamForSearch = new AttributesParameter(attrParam.getIncludedAttributes());
			// Skipped when the embedded query parameter is absent.
			if(embedded != null){
				for(String property:embeddedParam.getEmbeddedAttributes()){
					modifiedAttrParamForSearch.addParameter(property);
				}
			}
			
			// One performSearch call receives every parsed option, the fixed category and the
			// extracted profile, and its Response is returned unchanged.
			returnResponse = 
					adapter.performSearch
						(null, 
						   request,
						   cacheParam,
						   rangeParam, 
						   limitParam, 
						   filterParam, 
						   sortParam,   
						   modifiedAttrParamForSearch,
						   ACCOUNT_CATEGORY,
						   profile,
						   additionalFactory);
			
		} catch (RestException e) { 
		    // A RestException carries its own status; here it is logged and rendered in the
		    // request locale.
		    e.logException(LOGGER, CLASSNAME, "getAccounts()");
		    returnResponse = e.getResponse(request.getLocale());
		    	
		} catch (Exception e) {
			// Any other failure, including parse and cast errors from the filter handling above,
			// is logged and converted by logAppException.
			returnResponse = RestException.  logAppException(LOGGER, CLASSNAME, "getAccounts()", e).
					getResponse(request.getLocale()); 
		}
		
		return returnResponse;		
    } 
	
	
    /**
     * Looks up one account by its REST identifier, which transformation turns into a distinguished
     * name. When the hidden Form header asks for it, the form template for the account's service
     * and owner is fetched in the caller's locales and given to the bean factory. When automatic
     * non-compliance checking is enabled, the account's attribute non-compliances are computed and
     * passed in as well. Returns 200 with the account bean, or an error Response.
     */
    @GET @Path("{accountId}") @Produces({"application/vnd.ibm.isim-v1+json"})
    @ApiOperation(value="Account Lookup", tags={"Search"},
    			  notes="Returns information about the specified account.")
	@ApiResponses(value = {@ApiResponse(code = 200, message = "OK. The request was successful",
			examples = @Example(value = {
					@ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json", value = "{\n" + 
							"   \"_links\": {\n" + 
							"      \"owner\": {\n" + 
							"         \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD02ODkyNzY3NDYwMzI3MDc1MzQ5LG91PTAsb3U9cGVvcGxlLGVy" + 
							"Z2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\n" + 
							"      },\n" + 
							"      \"erservice\": {\n" + 
							"         \"href\": \"/itim/rest/services/ZXJnbG9iYWxpZD02ODkyNzU3NDc4MTk3Nzk1MzA2LG91PXNlcnZpY2VzLGVyZ2xv" + 
							"YmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\n" + 
							"      },\n" + 
							"      \"self\": {\n" + 
							"         \"href\": \"/itim/rest/accounts/ZXJnbG9iYWxpZD02ODkyNzY3NjE1NTUxODgzNjQzLG91PTAsb3U9YWNjb3VudHMs" + 
							"ZXJnbG9MDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t\",\n" + 
							"         \"title\": \"asmith\"\n" + 
							"      }\n" + 
							"   },\n" + 
							"   \"_attributes\": {\n" + 
							"      \"eraccountstatus\": \"0\",\n" + 
							"      \"owner\": \"erglobalid=6892767460327075,ou=0,ou=people,erglobalid=00000000000000000000,ou=org,dc=com\",\n" + 
							"      \"eruid\": \"asmith\",\n" + 
							"      \"erservice\": \"erglobalid=6892757478197795,ou=services,erglobalid=00000000000000000000,ou=org,dc=com\"\n" + 
							"   }\n" + 
							"}")}))})
	public Response getAccount
		(   @Context HttpServletRequest request, 
			@ApiParam("Unique Identifier for an account.")
				@PathParam("accountId")   String accountId,
			@ApiParam("Specifies the comma-separated attributes to return for the account. The specified attributes are returned in the \"_attributes\" section of the response. Specifying a value of \"*\" returns all attributes. By default, all the attributes are returned. Example - ?attributes=owner,eraccountstatus,eruid,eraccountownershiptype")
				@QueryParam("attributes") String attributes,
			@ApiParam("Specifies the comma-separated attributes to return for reference attributes of accounts (eg. erservice). The specified attributes are returned in the \"_embedded\" section of the response. Specifying a value of '*' after reference attribute returns all the properties of the reference attribute. Example - ?embedded=erservice.erservicename.")
				@QueryParam("embedded")   String embedded,
			@ApiParam(hidden=true)
				@HeaderParam("Form")      String form
		)
	{
		Response returnResponse;
	
		try {
			// Single-argument form; the API notes say this lookup returns all attributes by
			// default.
			AttributesParameter      attrParam   = new AttributesParameter(attributes);
			EmbeddedParameter		embeddedParam   = new EmbeddedParameter(embedded);
			FormRequestParameter     formParam   = new FormRequestParameter(form);		
	
			URI baseUri = uriFactory.getServletBaseUri(request);
			
			// Find the account to perform operation on.
			IObjectIdentifier oid     = transformation.generateDistinguishedName(accountId);
			// The returned account is used directly below for its owner and service id and for
			// building the bean.
			IAccount          account = accountSearch.lookup(oid);
			
			IFormTemplate     template = null;
			
            // Only FormRequestParameter decides whether a template is loaded; otherwise template
            // stays null and the factory receives null.
            if(formParam.isFormDisplayed())
            {
            	String ownerId = account.getOwner().toString();
            	// Passes all of the request's locales, whereas the category endpoints use only the
            	// first one.
            	LanguageHeaderParameter languageParam = new LanguageHeaderParameter(request.getLocales());
	            template = formService.searchFormTemplateByService( 
	            		account.getServiceId().toString(),
	            		ownerId,
	            		languageParam.getLocales(),
	            		true); 
             } 
            
            AccountBeanFactory factory;
            // This check reads a backend setting, not a request option. When it is off, the
            // factory overload without a non-compliance list is used.
            if(accessService.isAutoNonComplianceChecked()){
            	List nonCompliances =
                		accessService.checkAccountAttributeCompliance(account);
            	factory = new AccountBeanFactory(baseUri, attrParam, embeddedParam, request, template,nonCompliances);
            }
            else{
            	factory = new AccountBeanFactory(baseUri, attrParam, embeddedParam, request, template);
            }
            
            EntityBean accountBean = factory.create(account);
                  
            // 200 with the bean as the body; no range or cache headers are set for a single
            // lookup.
            returnResponse = Response.ok().entity(accountBean).build();
                
		} catch (RestException e) {
		    e.logException(LOGGER, CLASSNAME, "getAccount()");
		    
		    returnResponse = e.getResponse(request.getLocale());
		    	
		} catch (Exception e) {
			returnResponse = RestException.logAppException(LOGGER, CLASSNAME, "getAccount()", e).getResponse(request.getLocale()); 
		}
		
		return returnResponse;
	}
	
	/**
	 * Checks a proposed password against the password rules without submitting it. validateRequest
	 * runs first, so a malformed body gets 400 before the password service is called. The
	 * password, password/rules and accessPassword endpoints have no standard verb annotation here;
	 * on each path they are told apart by the Cumulate, SubmitInBatch and ValidateErrorCheckOnly
	 * annotations, which match the X-HTTP-Method-Override values documented below.
	 */
	@ValidateErrorCheckOnly
	@Path("password")
	@Consumes("application/json")
	@Produces("application/vnd.ibm.isim-v1+json")
	@io.swagger.annotations.ApiOperation(
			value = "Get Password Rules/Submit Change Password/Validate Change Password", httpMethod = "PUT", 
			notes = "This endpoint can be used to perform following operations:\n\n"
					+"[Get Password Rules](/itim/swaggerdoc/Get_Password_Rules.html) - Retrieve password policies that tell users how to create a compliant password. \n"
					+"[Submit Change Password](/itim/swaggerdoc/Submit_Change_Password.html) - Submit a password to update it. \n"
					+"[Validate Change Password](/itim/swaggerdoc/Validate_Change_Password.html) - Validate whether the provided password complies with password rules. \n\n"
					+"Click link to see more details for each request", 
		  tags = "Password Management")
	@ApiResponses(value = {@io.swagger.annotations.ApiResponse(code = 200, message = "OK. The request was successful")})
	@ApiImplicitParams(value = {@ApiImplicitParam(name = "X-HTTP-Method-Override", 
	value = "Use 'cumulate' to gather password rules. Example - X-HTTP-Method-Override = cumulate \n"+
			 "Use 'submit-in-batch' to set new password. Example - X-HTTP-Method-Override = submit-in-batch \n"+
			 "Use 'validate-error-check-only' to validate the password against rules. Example - X-HTTP-Method-Override = validate-error-check-only ", dataType = "string", paramType = "header"),
			 @ApiImplicitParam(name = "CSRFToken", 
					 value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is "
					 		+ "received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.", dataType = "string", paramType = "header", required = true),
	@ApiImplicitParam(dataType = "com.ibm.isim.rest.beans.AccountUpdateBeanSwagger", paramType = "body")
	})
	public Response validatePassword(@Context HttpServletRequest request, @ApiParam(hidden=true) AccountUpdateBean bean) 
	{
		Response returnResponse;
				
		try{			
			// The bean converts its JSON fields into the backend AccountUpdateRequest, which every
			// later check reads.
			AccountUpdateRequest updateRequest = bean.getAccountUpdateRequest();
			validateRequest(updateRequest);
			IChangePasswordResult result = passwordService.validatePassword(updateRequest);
			URI baseUri = uriFactory.getServletBaseUri(request);

			ChangePasswordResponseBeanFactory factory = new ChangePasswordResponseBeanFactory(baseUri, request.getLocale());
			ChangePasswordResponseBean responseBean = factory.create(result);
			
			// The status is 200 whatever the result contains; any findings travel in the response
			// bean.
			returnResponse = Response.status(Response.Status.OK).entity(responseBean).build();
			
		}catch (RestException e) {
			e.logException(LOGGER, CLASSNAME, "validatePassword");
		    returnResponse = e.getResponse(request.getLocale());
		    
		}catch(Exception e){
			returnResponse = RestException.logAppException(LOGGER, CLASSNAME, "validatePassword", e).getResponse(request.getLocale());
		}
					
		return returnResponse;
	}
	
	/**
	 * Submits the password change once validateRequest accepts the body. The response bean's
	 * request ID decides the status: a bean with a request ID gives 202 Accepted, and one with a
	 * null ID gives 400 with the same bean as the body.
	 */
	@SubmitInBatch
	@Path("password")
	@Consumes("application/json")
	@Produces("application/vnd.ibm.isim-v1+json")
	public Response submitPasswordInBatch(@Context HttpServletRequest request, AccountUpdateBean bean) {				
		Response returnResponse;	
		
		try{
			AccountUpdateRequest updateRequest = bean.getAccountUpdateRequest();
			validateRequest(updateRequest);
			// Reached only after validateRequest has passed, so the body already holds exactly one
			// password source and one target.
			IChangePasswordResult result = passwordService.changePassword(updateRequest);
			URI baseUri = uriFactory.getServletBaseUri(request);
			ChangePasswordResponseBeanFactory factory = new ChangePasswordResponseBeanFactory(baseUri, request.getLocale());
			ChangePasswordResponseBean responseBean = factory.create(result);
			
			// A present request ID is the only sign of success checked here.
			if(responseBean.getRequestID() != null){
				returnResponse = Response.status(Response.Status.ACCEPTED).entity(responseBean).build();
			}else{
				returnResponse = Response.status(Response.Status.BAD_REQUEST).entity(responseBean).build();
			}	
		}catch(RestException e){
			e.logException(LOGGER, CLASSNAME, "submitPasswordInBatch");
		    returnResponse = e.getResponse(request.getLocale());
		    
		}catch(Exception e){
			returnResponse = RestException.logAppException(LOGGER, CLASSNAME, "submitPasswordInBatch", e).getResponse(request.getLocale());
		}
		
		return returnResponse;
	}	
	
	/**
	 * Gathers the password rules that apply to the accounts or requestee named in the body.
	 * validateRequest is not called, so no password or transaction checks apply; only the account
	 * and requestee check below runs. A result is always returned with 200.
	 */
	@Cumulate
	@Path("password")
	@Consumes("application/json")
	@Produces("application/vnd.ibm.isim-v1+json")
	public Response CumulatePassword(@Context HttpServletRequest request, AccountUpdateBean bean) {
		Response returnResponse;
		
		try{
			AccountUpdateRequest updateRequest = bean.getAccountUpdateRequest();
			
			// If the request body comes without password and the cumulate is supposed to get the password rules,
			// the request body must have either accountIDs or requesteeID.
			List<String> accountIDs = updateRequest.getAccountIDs();
			String requesteeID = updateRequest.getRequesteeID();
			// The check runs only when requesteeID is present. When requesteeID is null, the
			// request goes to the service even if accountIDs is empty or missing.
			if(requesteeID != null){
				// Rejects bodies that name both targets or neither. Example: accountIDs [a1] with
				// requesteeID "" passes; [] with "" fails; [a1] with "r" fails. An empty
				// requesteeID string counts as absent here.
				if( ((accountIDs == null || accountIDs.isEmpty()) && (requesteeID.equals(""))) || 
						((accountIDs != null && (!accountIDs.isEmpty())) && (!requesteeID.equals(""))) ) 
				{
					throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_REQUEST_BODY");
				}			
			}
			
			// The cumulate call receives the whole request, including any password or transaction
			// id the body carries.
			IChangePasswordResult result = passwordService.cumulatePasswordRules(updateRequest);
			URI baseUri = uriFactory.getServletBaseUri(request);			
			ChangePasswordResponseBeanFactory factory = new ChangePasswordResponseBeanFactory(baseUri, request.getLocale()); 
			ChangePasswordResponseBean responseBean = factory.create(result);
			
		    returnResponse = Response.status(Response.Status.OK).entity(responseBean).build();
			
		}catch(RestException e){
			e.logException(LOGGER, CLASSNAME, "CumulatePassword");
		    returnResponse = e.getResponse(request.getLocale());
		    
		}catch(Exception e){
			returnResponse = RestException.logAppException(LOGGER, CLASSNAME, "CumulatePassword", e).getResponse(request.getLocale());
		}
		
		return returnResponse;		
	}
	
	/**
	 * Same flow as validatePassword, but for the access password: validateRequest, then
	 * validateAccessPassword on the service, and the converted result is returned with 200.
	 */
	@ValidateErrorCheckOnly
	@Path("accessPassword")
	@Consumes("application/json")
	@Produces("application/vnd.ibm.isim-v1+json")
	public Response validateAccessPassword(@Context HttpServletRequest request, AccountUpdateBean bean) {	
		Response returnResponse;
		
		try{
			AccountUpdateRequest updateRequest = bean.getAccountUpdateRequest();
			validateRequest(updateRequest);
			IChangePasswordResult result = passwordService.validateAccessPassword(updateRequest);
			URI baseUri = uriFactory.getServletBaseUri(request);
			
			ChangePasswordResponseBeanFactory factory = new ChangePasswordResponseBeanFactory(baseUri, request.getLocale());
			ChangePasswordResponseBean responseBean = factory.create(result);
			
			returnResponse = Response.status(Response.Status.OK).entity(responseBean).build();
			
		}catch(RestException e){
			e.logException(LOGGER, CLASSNAME, "validateAccessPassword");
			returnResponse = e.getResponse(request.getLocale());
			
		}catch(Exception e){
			returnResponse = RestException.logAppException(LOGGER, CLASSNAME, "validateAccessPassword", e).getResponse(request.getLocale());
		}
		
		return returnResponse;
	}		
	
	/**
	 * Access-password counterpart of submitPasswordInBatch, with the same choice between 202 and
	 * 400 based on the response bean's request ID.
	 */
	@SubmitInBatch
	@Path("accessPassword")
	@Consumes("application/json")
	@Produces("application/vnd.ibm.isim-v1+json")
	public Response submitAccessPasswordInBatch(@Context HttpServletRequest request, AccountUpdateBean bean){
		Response returnResponse;
		
		try{
			AccountUpdateRequest updateRequest = bean.getAccountUpdateRequest();
			validateRequest(updateRequest);
			IChangePasswordResult result = passwordService.changeAccessPassword(updateRequest);
			URI baseUri = uriFactory.getServletBaseUri(request);
			
			ChangePasswordResponseBeanFactory factory = new ChangePasswordResponseBeanFactory(baseUri, request.getLocale());
			ChangePasswordResponseBean responseBean = factory.create(result);
			
			if(responseBean.getRequestID() != null){
				returnResponse = Response.status(Response.Status.ACCEPTED).entity(responseBean).build();
			}else{
				returnResponse = Response.status(Response.Status.BAD_REQUEST).entity(responseBean).build();
			}				
			
		}catch(RestException e){
			e.logException(LOGGER, CLASSNAME, "submitAccessPasswordInBatch");
			returnResponse = e.getResponse(request.getLocale());
		
		}catch(Exception e){
			returnResponse = RestException.logAppException(LOGGER, CLASSNAME, "submitAccessPasswordInBatch", e).getResponse(request.getLocale());
		}			
		
		return returnResponse;		
	}		
	
	/**
	 * Access-password counterpart of CumulatePassword, with the same requestee and account check
	 * and no call to validateRequest.
	 */
	@Cumulate
	@Path("accessPassword")
	@Consumes("application/json")
	@Produces("application/vnd.ibm.isim-v1+json")
	public Response CumulateAccessPassword(@Context HttpServletRequest request, AccountUpdateBean bean){
		Response returnResponse;
		
		try{
			AccountUpdateRequest updateRequest = bean.getAccountUpdateRequest();
			
			// If the request body comes without password and cumulate is supposed to get the password rules,  
			// the request body must have either accountIDs or requesteeID.
			List<String> accountIDs = updateRequest.getAccountIDs();
			String requesteeID = updateRequest.getRequesteeID();
			// Same rules as the check in CumulatePassword; a change to one should be made to the
			// other so both paths accept the same bodies.
			if(requesteeID != null){
				if( ((accountIDs == null || accountIDs.isEmpty()) && (requesteeID.equals(""))) || 
						((accountIDs != null && (!accountIDs.isEmpty())) && (!requesteeID.equals(""))) ) 
				{
					throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_REQUEST_BODY");
				}			
			}
			
			IChangePasswordResult result = passwordService.cumulateAccessPasswordRules(updateRequest);
			URI baseUri = uriFactory.getServletBaseUri(request);			
			ChangePasswordResponseBeanFactory factory = new ChangePasswordResponseBeanFactory(baseUri, request.getLocale()); 
			ChangePasswordResponseBean responseBean = factory.create(result);
			
		    returnResponse = Response.status(Response.Status.OK).entity(responseBean).build();
			
		}catch(RestException e){
			e.logException(LOGGER, CLASSNAME, "CumulateAccessPassword");
		    returnResponse = e.getResponse(request.getLocale());
		    
		}catch(Exception e){
			returnResponse = RestException.logAppException(LOGGER, CLASSNAME, "CumulateAccessPassword", e).getResponse(request.getLocale());
		}		
		
		return returnResponse;	
	}
	
	/**
	 * Gathers password rules for an existing transaction only. A fresh AccountUpdateBean carries
	 * just the incoming transaction id, so any password, account IDs or requestee in the body are
	 * ignored. When the caller already has an HTTP session, a new CSRF token is generated, stored
	 * in the session and sent back in the response header; without a session, no token is issued.
	 */
	@Cumulate
	@Path("password/rules")
	@Consumes("application/json")
	@Produces("application/vnd.ibm.isim-v1+json")
	public Response passwordRule(@Context HttpServletRequest request, AccountUpdateBean bean)
	{
		Response returnResponse;
		
		// Gathers the password rules using only the transaction id of the incoming request.
		AccountUpdateBean PasswordRule = new AccountUpdateBean();
		// Copies only the transaction id; every other field of the new bean keeps its default
		// value.
		PasswordRule.setTransactionid(bean.getTransactionid());
  
		try{
		    IChangePasswordResult result = passwordService.cumulatePasswordRules(PasswordRule.getAccountUpdateRequest());
		
		    URI baseUri = uriFactory.getServletBaseUri(request);
		    ChangePasswordResponseBeanFactory factory = new ChangePasswordResponseBeanFactory(baseUri, request.getLocale());
		    ChangePasswordResponseBean responseBean = factory.create(result); 
            // getSession(false) never creates a session, so a caller without a session gets the
            // rules but no token.
            HttpSession session = request.getSession(false);
            if(session != null){
                String tokenString = CSRFToken.generate();
                // The same generated string is stored under HTTP_SESSION_ATTR_NAME and returned
                // under HTTP_HEADER_NAME, replacing any value the session held before.
                session.setAttribute(CSRFToken.HTTP_SESSION_ATTR_NAME, tokenString);
                returnResponse = Response.ok().entity(responseBean).header(CSRFToken.HTTP_HEADER_NAME, tokenString).build();
            
            }else{
                returnResponse = Response.status(Response.Status.OK).entity(responseBean).build();
            }
	    
		}catch(RestException e){
			e.logException(LOGGER, CLASSNAME, "passwordRule");
		    returnResponse = e.getResponse(request.getLocale());
		   
	     }catch (Exception e) {
			returnResponse = RestException.logAppException(LOGGER, CLASSNAME, "passwordRule", e).
					getResponse(request.getLocale());
		}
     return returnResponse;
	}
			
	/**
	 * Looks up one account from the distinguished name given in the filter. The result is wrapped
	 * as a one-element array so it has the same shape as a search result.
	 */
	private Response searchBasedOnDN(URI baseUri, ISearchFilterExpression fullExpression, AttributesParameter attrParam, RangeParameter range,
			ISearchFilterParser parser) throws RestException, SearchFailureException, ConnectionException 
	{
		Response returnResponse;
		// Searches the parsed expression again, because getAccounts only tested the raw text for
		// the property name.
		Set<String> dnFilters = LdapFilterHelper.searchFilterForParameter(fullExpression, "distinguishedName;x-property");
		
		//Throw exception unless exactly one distinguishedName;x-property filter is given
		if(dnFilters.size() != 1){
			// Covers both the case of no matching comparison and the case of several, so the
			// lookup below always works from exactly one distinguished name.
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM");
		}
		
		String searchString = dnFilters.iterator().next();
		
		//Parse Ldap Filter
		IComparisonExpression expression = (IComparisonExpression) parser.parse(searchString);
		
		//Perform lookup on IAccount object by Obtained DN
		String dnValue = expression.getParameterValue();
		// The filter value is a distinguished name. It is turned into the REST identifier form
		// and back, as in the other services' DN lookups.
		String encodedId = transformation.generateIdentifier(dnValue);
		IObjectIdentifier oid = transformation.generateDistinguishedName(encodedId);
		// An empty result from the round trip is reported as an invalid reference instead of being
		// looked up.
		if(oid.toString().isEmpty()){
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
		}
		IAccount account = accountSearch.lookup(oid);
		// The embedded parameter and the fourth argument are null here, so the embedded query
		// parameter has no effect on this path.
		AccountBeanFactory   factory  = new AccountBeanFactory(baseUri, attrParam, null, null);
        EntityBean entityBean = factory.create(account);
        
        //Return Object as Array
        Collection<EntityBean> response = new ArrayList<EntityBean>();
        // Wrapping the single bean keeps the response shape the same as a search result, so
        // clients read both the same way.
        response.add(entityBean);
        
        returnResponse = Response.ok().entity(response).build();
        // A Content-Range is added only when the client sent a Range header, using the values 0, 0
        // and 1 for the one-element array.
        if(range.isSpecified()){
            returnResponse = new ContentRangeParameter(0, 0, 1).setResponse(returnResponse);
        }
		return returnResponse;
	}
	
	/**
	 * Enforces the body rules shared by the validate and submit endpoints. For a new request
	 * (transaction id 0), exactly one of password or autoGeneratePassword must be given, and
	 * exactly one of a non-empty accountIDs list or a requesteeID. For a request on an existing
	 * transaction (non-zero id), accountIDs and requesteeID must both be absent, and the password
	 * fields are not checked. Any breach throws a 400 RestException with INVALID_REQUEST_BODY.
	 */
	private void validateRequest(AccountUpdateRequest updateRequest) throws RestException
	{
		String password = updateRequest.getPassword();
		boolean autoGeneratePassword = updateRequest.isAutoGeneratePassword();
		List<String> accountIDs = updateRequest.getAccountIDs();
		String requesteeID = updateRequest.getRequesteeID();
		
		if(updateRequest.getTransactionID() == 0){
			// Example: password "p" with autoGeneratePassword false passes; a null password with
			// false fails; password "p" with true also fails.
			if( ((password == null) && (!autoGeneratePassword))
				|| ((password != null) && (autoGeneratePassword)) ){
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_REQUEST_BODY");
			}
		
			// An empty accountIDs list counts as absent, but any non-null requesteeID counts as
			// present, even an empty string, unlike the cumulate endpoints. Example: [a1] with
			// null passes; [] with null fails; [a1] with "r" fails.
			if( ((accountIDs == null || accountIDs.isEmpty()) && (requesteeID == null))
					|| (((accountIDs != null) && (!accountIDs.isEmpty())) && (requesteeID != null)) ){ 
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_REQUEST_BODY");
			}
		}else if( (accountIDs != null && accountIDs.size() != 0) || (requesteeID != null) ){
			// Example: transaction id 7 with accountIDs [] and requesteeID null passes; the same
			// id with requesteeID "r" fails.
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_REQUEST_BODY");
		}
	}
	
	
	/**
	    Retrieves a list of account categories known by ISIM.
	    
	    @param request Incoming servlet request
	    
	    @return Response list of account categories.
	 */
	
	@GET @Path("accountCategories")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(hidden = true,value="")
	public Response getAccountCategories(@Context HttpServletRequest request) {
		Response returnResponse;
		
		try{
			// Each category is turned into a bean in the order the service returns them, all in
			// the single locale chosen by getAccountCategoryLocale.
			List<IAccountCategory> accountCategories = acccountCategoryService.getAccountCategories();
			URI baseUri = uriFactory.getServletBaseUri(request);
			
			List<Object> beans = new ArrayList<Object>();
			
			AccountCategoryBeanFactory accountCategoryBeanFactory = new AccountCategoryBeanFactory(baseUri, this.getAccountCategoryLocale(request));
			
			for(IAccountCategory ac:accountCategories){
				beans.add(accountCategoryBeanFactory.create(ac));
			}
			// An empty category list gives 200 with an empty array.
			returnResponse = Response.ok().entity(beans).build();
		} catch (RestException e) {
			e.logException(LOGGER, CLASSNAME, "getAccountCategories()");
		    returnResponse = e.getResponse(request.getLocale());	    	
		}catch (Exception e) {
			returnResponse = RestException.logAppException(LOGGER, CLASSNAME, "getAccountCategories()", e).
					getResponse(request.getLocale());
		}

		return returnResponse;
	}
	
	/*
	 * Returns the locale for account categories: the first locale of the request,
	 * or the default locale if the request has none.
	 */
	@SuppressWarnings("unchecked")
	private Locale getAccountCategoryLocale(HttpServletRequest request) {
			
		Enumeration<Locale> userLocales = request.getLocales();
		Locale allowedLocale = null;
		
		if(!userLocales.hasMoreElements()) { //Enumeration does not always return locale. If not then use default locale.
			allowedLocale = Locale.getDefault();
		}else{
			// Only the first and most preferred locale is used; the rest are ignored.
			allowedLocale = userLocales.nextElement();
		}
		
		return allowedLocale;
	}

	/**
     Changes the account category of the given accounts.

     @param request HTTP request
     @param bean Specifies the accounts and the new account category.

     @return OK if request was successfully executed.
     */
    @POST @Path("changeaccountcategory") @Consumes("application/json") @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(hidden = true,value="")
    public Response changeAccountCategory
        ( @Context HttpServletRequest  request, AccountUpdateBean bean ) {
    	
    	Response returnResponse;
    	
        try{
        	
        	// The list transformation decodes each HAL link's href into a composite identifier. A
        	// null result becomes an empty string, which is still passed to the category service.
        	// The calls run one at a time; if one fails, the loop ends and the error is returned,
        	// and changes already made for earlier links are not reverted here.
        	for(HALLink accountLink: bean.getAccounts()){
	        	 IObjectCompositeIdentifier compositeId =
						( IdentifierTransformationFactory.getListTransformation().
							decodeIdentifierFromHref(accountLink.getHref().toString()) );
				 
				String accountIdString = (compositeId != null) ? compositeId.toString() : "";
				 
				acccountCategoryService.changeAccountCategory(accountIdString, bean.getAccountCategory());
        	}
    	
        	// 200 with no body, once every link has been processed.
        	returnResponse = Response.ok().build();
        }
        catch (RestException e) {
       	    e.logException(LOGGER, CLASSNAME, "changeaccountcategory()");
       	    returnResponse = e.getResponse(request.getLocale());	    	
       	}catch (Exception e) {
       			returnResponse = RestException.logAppException(LOGGER, CLASSNAME, "changeaccountcategory()", e).
       						getResponse(request.getLocale());
       	}

        return returnResponse;
    }
   
    /**
	    Retrieves the list of excluded account categories.
	    
	    @param request Incoming servlet request
	    
	    @return Response list of account categories.
	 */
	
	@GET @Path("excludedAccountCategories")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(hidden = true,value="")
	public Response getExcludedCategories(@Context HttpServletRequest request) {
		Response returnResponse;
		try{
			// Same bean-building steps as getAccountCategories, applied to the excluded
			// categories.
			List<IAccountCategory> accountCategories = acccountCategoryService.getExcludedCategories();
			URI baseUri = uriFactory.getServletBaseUri(request);
			
			List<Object> beans = new ArrayList<Object>();
			
			AccountCategoryBeanFactory accountCategoryBeanFactory = new AccountCategoryBeanFactory(baseUri, this.getAccountCategoryLocale(request));
			
			for(IAccountCategory ac:accountCategories){
				beans.add(accountCategoryBeanFactory.create(ac));
			}
			
			returnResponse = Response.ok().entity(beans).build();
		}catch (RestException e) {
			e.logException(LOGGER, CLASSNAME, "getExcludedCategories()");
		    returnResponse = e.getResponse(request.getLocale());
		}catch (Exception e) {
			returnResponse = RestException.logAppException(LOGGER, CLASSNAME, "getExcludedCategories()", e).
					getResponse(request.getLocale());
		}

		return returnResponse;
	}

}
