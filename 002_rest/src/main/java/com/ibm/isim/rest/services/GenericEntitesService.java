/*
 * Serves two GET endpoints under "entities" that back form widgets. One runs a directory search
 * whose filter, scope and returned attributes come from an encrypted access token. The other lists
 * an object class's attribute schemas sorted by localized label. The constructor resolves the
 * collaborators through the service loader; each handler then decrypts the token header, builds
 * parameter objects and passes them to a search adapter or a bean factory. The search combines the
 * token's filter, the rest of the request's container filter and, for contextual searches, an
 * erParent clause. Errors become a localized error response.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.aspects.tracing.MethodTrace;
import com.ibm.isim.rest.beans.AttributeSchemaBean;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.AttributeSchemaBeanFactory;
import com.ibm.isim.rest.factory.DirectoryObjectBeanFactory;
import com.ibm.isim.rest.factory.UriFactory;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.CacheControlRequestParameter;
import com.ibm.isim.rest.parameters.LanguageHeaderParameter;
import com.ibm.isim.rest.parameters.ObjectClassParameter;
import com.ibm.isim.rest.parameters.RangeParameter;
import com.ibm.isim.rest.parameters.SearchBase;
import com.ibm.isim.rest.parameters.SearchFilterParameter;
import com.ibm.isim.rest.parameters.SearchFilterToken;
import com.ibm.isim.rest.parameters.SearchLimitParameter;
import com.ibm.isim.rest.parameters.SortParameter;
import com.ibm.isim.rest.parameters.SortParameterSpecification;
import com.ibm.isim.rest.search.SearchAdapter;
import com.ibm.isim.rest.utils.config.SearchConfig;
import com.ibm.isim.rest.utils.filter.LdapFilterHelper;
import com.ibm.isim.rest.utils.id.IGenericIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IEncryptionService;
import com.ibm.isim.services.api.IFormService;
import com.ibm.isim.services.api.IOrgContainerManagerService;
import com.ibm.isim.services.api.ISchemaService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.IAttributeSchema;
import com.ibm.isim.services.api.model.IDirectoryObject;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.model.IService;
import com.ibm.isim.services.api.search.ISearchService;
import com.ibm.isim.services.api.search.filter.IComparisonExpression;
import com.ibm.isim.services.api.search.filter.ILogicalExpression;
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
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 *         REST Interface for getting generic objects.
 */
@Path("entities")
@Api
public class GenericEntitesService{
	
	/**
	 * Passed to every RestException logging call so entries name this class together with the
	 * failing handler.
	 */
	private static final String CLASSNAME = GenericEntitesService.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
	
	//URI bean factory
	private UriFactory uriFactory = null;
	
	// Search Filter Parser Factory
    private ISearchFilterParserFactory filterParserFactory = null;
    
    /**
     * Used twice per search: SearchConfig derives the request's container filter from it, and the
     * SearchAdapter runs the final query against it.
     */
    private ISearchService<IDirectoryObject> dirObjSearch = null;
    private ISchemaService schemaService = null;
    /**
     * Turns the container href taken from the request filter into a DN identifier, for both
     * setLogicalContext and getParentDn.
     */
    private IGenericIdentifierTransformation transformation;
    /**
     * This search, the org container search and the org manager service are used only by
     * setLogicalContext, to walk from a service or container up to its parent organization.
     */
    private ISearchService<IService> serviceSearch;
    private ISearchService<IOrgContainer> orgContainerSearch;
    private IOrgContainerManagerService orgManagerService;
    /**
     * Decrypts the access token header in both handlers; the plaintext is a search token in one
     * and an object class name in the other.
     */
    private IEncryptionService encryptionService;
    /**
     * Supplies the resource bundles from which attribute labels are localized before sorting.
     */
    private IFormService formService;
    
    /**
     * Create a new instance.
     */
    public GenericEntitesService() {
    	
    	//create uri factory
    	uriFactory = new UriFactory();
    	
    	// Get Filter Parser Factory
    	filterParserFactory = ServiceLoader.load(ISearchFilterParserFactory.class);
    	
    	// Get Search Interface
        dirObjSearch = ServiceLoader.loadSearch(IDirectoryObject.class);
        
        // Get Schema Service Interface for attribute schema service
        schemaService = ServiceLoader.load(ISchemaService.class);	
        
        transformation = IdentifierTransformationFactory.getStringTransformation();
        serviceSearch = ServiceLoader.loadSearch(IService.class);
        orgContainerSearch = ServiceLoader.loadSearch(IOrgContainer. class);
        orgManagerService = ServiceLoader.load(IOrgContainerManagerService.class);	
        encryptionService  = ServiceLoader.load(IEncryptionService.class);
        formService  = ServiceLoader.load(IFormService.class);	
        
    }
	
    /**
     * GET method to retrieve directory objects using search criteria configured for form element.
     * A subset of the entities can be requested by specifying the Range header parameter passed in the GET request.
     *
     * @param httpRequest The current HTTP servlet request.
     * @param cacheControlHeader Contains the values of the 'Cache-Control' HTTP header. 
     * @param uriInfoParam Contains the values of the query parameters of the request URI.
     * @param rangeHeader Contains the values of the 'Range' HTTP header. Generally this header is used when the search results are split across multiple pages. In this case, the client iteratively performs the search, each time requesting a successive 'Range' of results.
     * @param limitQuery Contains the values of the ?limit query parameter of the request URI to be used to specify the maximum number of entities that the search will return.
     * @param accessTokenHeader Contains the token that identifies the search filter configured for form element.
     * @return response.
     * 
     */
	@GET
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Widget Filter Search", 
	tags="Search", 
	notes = "Returns the search results that are based on the filter configured for a widget . This API is used with the form template REST API. Identity Manager forms consist of some widgets that contain an LDAP search filter that is configured by System Administrator. \r\n"
			+ "This configured search filter is returned by \"form tempalate\" REST API in an encrypted format. The LDAP search API decrypts this filter and returns the search result. \r\n")
	@ApiResponses(
		value = { 
	          @ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(
	  			value = @ExampleProperty(
	  				mediaType = "application/vnd.ibm.isim-v1+json", 
						value="[\r\n" + 
						"   {\r\n" + 
						"      \"_attributes\": {\r\n" + 
						"         \"cn\": \"Jordan Sample\"\r\n" + 
						"      },\r\n" + 
						"      \"_id\": \"ZXJnbG9iYWxpZD0yNDk5MjUzNTY5NjU4OTcxMTg1LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\r\n" + 
						"   },\r\n" + 
						"   {\r\n" + 
						"      \"_attributes\": {\r\n" + 
						"         \"cn\": \"Casey Example\"\r\n" + 
						"      },\r\n" + 
						"      \"_id\": \"ZXJnbG9iYWxpZD0yNDk5MjUzNTc0NjU3MTkyNzM2LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\r\n" + 
						"   },\r\n" + 
						"   {\r\n" + 
						"      \"_attributes\": {\r\n" + 
						"         \"cn\": \"Morgan Test\"\r\n" + 
						"      },\r\n" + 
						"      \"_id\": \"ZXJnbG9iYWxpZD0yNDk5MjU0NjU2NjczNDE2OTMwLG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\r\n" + 
						"   },\r\n" + 
						"   {\r\n" + 
						"      \"_attributes\": {\r\n" + 
						"         \"cn\": \"Riley Demo\"\r\n" + 
						"      },\r\n" + 
						"      \"_id\": \"ZXJnbG9iYWxpZD0yNDk5MjU0OTg3MjMzOTU0NjEyLG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\r\n" + 
						"   }\r\n" + 
						"]" ) ) )
	      })
	@ApiImplicitParams(
	      value = { 
	              @ApiImplicitParam(
	          			name = "attributes", 
	          			value = "Specifies the attribute that must be returned as part of search. Only one attribute can be specified. If you specify a comma-separated list of attributes, then no attributes are returned. Example - ?attributes=cn",
	          			dataType = "string", 
	          			paramType="query" )
	      })	
	public Response getAttributes (@Context HttpServletRequest httpRequest,      
	         @ApiParam(value="Specifies caching options. By default, search results are cached for each client so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The 'no-cache' option performs the search without referencing any cache. The 'delete-cache' option deletes the cache. In this case, empty search results are returned. Example - Cache-Control=no-cache ") @HeaderParam("Cache-Control") String cacheControlHeader,
	         @Context UriInfo uriInfoParam,
	         @ApiParam(value="Specifies the range of items to be returned. Note : The range uses a zero-based index. Example - items=0-99 ") @HeaderParam("Range") String rangeHeader,
	         @ApiParam(value="Specifies the maximum number of items that the search returns. Example. ?limit=1000") @QueryParam("limit") String limitQuery,
	         @ApiParam(value="This mandatory header parameter contains the encrypted filter on which search is executed. This token is generated by the \"form template\" REST API.", required=true) @HeaderParam("com.ibm.isim.rest.accesstoken") String accessTokenHeader){
		
	    // Assigned either by the search or by one of the catch blocks, so exceptions never escape
	    // the handler.
	    Response response = null;	            
		
	    try {	    	
	    	// Checked before any decryption, so a request without the token gets a 400 naming the
	    	// header rather than a decryption error.
	    	if(accessTokenHeader == null){
	    		throw new RestException(Response.Status.BAD_REQUEST,"com.ibm.isim.rest.request.MISSING_HEADER_PARAM","com.ibm.isim.rest.accesstoken");
	    	}	    	
	    	// The container filter comes from the request through SearchConfig; a null result is
	    	// reported as a missing container;x-link query parameter.
	    	String searchBaseFilter = SearchConfig.getInstance().provideFilter(httpRequest, uriInfoParam, dirObjSearch);
	    	if(searchBaseFilter == null){
	    		throw new RestException(Response.Status.BAD_REQUEST,"com.ibm.isim.rest.request.MISSING_QUERY_PARAM","container;x-link");
	    	}    	
	    	// The decrypted plaintext is split by SearchFilterToken into base scope, filter and
	    	// the primary, secondary and source attribute names used below.
	    	String decryptedToken = encryptionService.decryptString(accessTokenHeader);	    	
	    	SearchFilterToken searchFilterToken = new SearchFilterToken(decryptedToken);
	    	SearchBase searchBase = SearchBase.getSearchBase(searchFilterToken.getBase());	    		    		    	
	    	String primaryAttribute = searchFilterToken.getAttribute();
	    	// A comma-separated primary attribute such as "cn,sn" becomes null, so it neither
	    	// selects returned attributes nor drives sorting, as the API notes describe.
	    	if (null != primaryAttribute && primaryAttribute.contains(",")) {
				primaryAttribute = null;
			}
	    	
	    	String secondaryAttribute = searchFilterToken.getSecondaryAttribute();
	    	String srcAttribute = searchFilterToken.getSourceAttribute();	    			    	
	    	
	    	// Parses the Cache-Control header, which the search adapter uses to decide whether
	    	// cached results are reused, bypassed or deleted.
	    	CacheControlRequestParameter cacheControlParam = new CacheControlRequestParameter(cacheControlHeader);
	         
	        // Parses the Range header, e.g. "items=0-99", which selects a zero-based slice of the
	        // results.
	        RangeParameter rangeParam = new RangeParameter(rangeHeader);
	         
	    	AttributesParameter attrListParam = null;        
	         
	        //Attribute list for search
	        if(secondaryAttribute == null && srcAttribute == null){
	        	// With no secondary or source attribute, the primary name on its own (possibly
	        	// null) makes up the attribute list.
	        	attrListParam = new AttributesParameter(primaryAttribute, true);
	        }else{
	        	// A set is used so repeated names collapse; for example primary "cn" and source
	        	// "cn" yield just {cn}.
	        	Set<String> attrListSet = new HashSet<String>();
	        	attrListSet.add(primaryAttribute);
	        	if(secondaryAttribute != null){
	        		attrListSet.add(secondaryAttribute);
	        	}
	        	if(srcAttribute != null){
	        		attrListSet.add(srcAttribute);
	        	}
	        	attrListParam = new AttributesParameter(attrListSet);
	        }
	        
	        // The limit query value caps how many entries the search returns.
	        SearchLimitParameter searchLimit= new SearchLimitParameter(limitQuery);
		
	        SortParameter sortParam = null;
	        // Sorting happens only when a single primary attribute survived the comma check, and
	        // it is ascending by that attribute.
	        if (null != primaryAttribute) { //sort if and only one valid attribute name was given
	    		SortParameterSpecification spec = new SortParameterSpecification(SortParameterSpecification.Order.ASCENDING, primaryAttribute);
	    		sortParam = new SortParameter(spec.toString());
	    	}	        
	        
	        //intermediate base filter from the request's container filter
			ISearchFilterParser parser = null;
			ISearchFilterExpression exp = null;
			IComparisonExpression contextDn = null;
	        // One LDAP parser handles the request filter, the extracted container clause, the
	        // token filter, the remainder and the erParent clause.
	        parser = filterParserFactory.createParser(ISearchFilterExpression.FilterType.LDAP);
	        exp = parser.parse(searchBaseFilter);
	        // Exactly one container;x-link clause must appear in the request filter; zero or
	        // several are rejected with a 400 invalid-parameter error.
	        Set<String> search = LdapFilterHelper.searchFilterForParameter(exp, "container;x-link");
	        if (search.size() != 1) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_QUERY_PARAM", "container;x-link");
			}
	        // The extracted clause is re-parsed and cast to a comparison, whose value is the
	        // container href used for scope and parent lookups.
	        contextDn = (IComparisonExpression) parser.parse(search.iterator().next());
	        // Removing the container clause leaves the request's other criteria; the null check
	        // below covers the case where no remainder is returned.
	        String intermediateBaseFilter = LdapFilterHelper.removeExpressionFromFilter(exp, contextDn);
	        // Resolved before the filter is assembled; lookup failures here go to the generic
	        // exception handler below.
	        List <IObjectIdentifier<IOrgContainer>> contextList = setLogicalContext(contextDn, searchBase);
	        
	        //start search filter from the filter inside the access token
	        ISearchFilterExpression intermediateFilterFromToken = parser.parse(searchFilterToken.getFilter());	
	        // The token filter alone is used when the request adds nothing besides the container
	        // clause; otherwise it is ANDed with the remainder.
	        ISearchFilterExpression startFilter = intermediateFilterFromToken;
	        if (null != intermediateBaseFilter) {
				ISearchFilterExpression intermediateExpression = parser.parse(intermediateBaseFilter);
				startFilter = LdapFilterHelper.appendFilter(intermediateFilterFromToken, intermediateExpression, ILogicalExpression.LogicalOperator.AND);
			}

			// Restrict contextual searches to children of the container, unless it is a service
			if (searchBase.equals(SearchBase.CONTEXTUAL)) {
				// For contextual scope the container's own DN is read from the href; containers
				// whose DN text includes "services" get no erParent restriction.
				String contextDnString = getParentDn(contextDn);
				if (!contextDnString.contains("services")) {
					// The DN is escaped before it goes into the filter, so characters such as
					// parentheses or asterisks in it cannot change the filter's structure.
					ISearchFilterExpression searchExpression = parser.parse("(" + "erParent" + "=" + escapeFilterValue(contextDnString) + ")");
					startFilter = LdapFilterHelper.appendFilter(startFilter, searchExpression , ILogicalExpression.LogicalOperator.AND); 				
				}
			}
			// The combined expression is rendered to its LDAP string form for
			// SearchFilterParameter.
			String filter = startFilter.toString();
			
	         //create search filter parameter	         	         
	        SearchFilterParameter searchFilter =  new SearchFilterParameter(filter);
	        // After the filter parameter is built, each "^#SP#^" marker is replaced with a space.
	        // The adapter then receives this filter, the sort, the context list and the attribute
	        // list "*".
	        String decodedFilter = searchFilter.getFilter().replace("^#SP#^", " ");
	        searchFilter.setFilter(decodedFilter);
	        
	        //Create URI
	  		URI baseUri = uriFactory.getServletBaseUri(httpRequest);
	  		
	  		//Create the bean factory
	  		DirectoryObjectBeanFactory beanFactory = new DirectoryObjectBeanFactory(baseUri, attrListParam);
	  		
	  		//create search adapter
	  		SearchAdapter<IDirectoryObject> searchAdapter = new SearchAdapter<IDirectoryObject>(dirObjSearch, beanFactory);
			
	  		//perform search
	        response = searchAdapter.performSearch(null, httpRequest, cacheControlParam, rangeParam, searchLimit, searchFilter, sortParam, new AttributesParameter("*",false),null, null, contextList);
			  
	    }catch(RestException e){
	    	//Log the exception
			e.logException(LOGGER, CLASSNAME, "getAttributes()"); 
			
			//Format the response exception    	
	    	response = e.getResponse(httpRequest.getLocale());
		}catch(Exception e ){
			//Log the exception
	    	RestException re = RestException.logAppException(LOGGER, CLASSNAME, "getAttributes()", e);
	    	
	    	//Format the response exception   	        		        		        	
	    	response = re.getResponse(httpRequest.getLocale());
		}
	        	
		// Holds either the search adapter's result or the localized error response built in a
		// catch block.
		return response;
	}
	
	/**
	 * GET method to get the attributes configured for form element
	 * 
	 * @param httpRequest
	 *            The current HTTP servlet request.	
	 * @param accessTokenHeader
	 *            Contains the encrypted object class whose attributes are returned.
	 * @return response - HTTP response.
	 * 
	 */
	@GET
	@Path("attributeslist")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(value = "Attribute Names Lookup",  
	tags = "Search", 
	notes = "Returns the list of attributes configured for an objectclass . This API is used in conjunction with form template REST API. ISIM forms contains widgets in which the object class is configured by System Administrator. \r\n"
			+ "This object class is returned by \"form tempalate\" REST API in an encrypted format. The API decrypts this object class and returns the list of attributes.\r\n")
	@ApiResponses(
			value = { 
			          @ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(
			  			value = @ExampleProperty(
			  				mediaType = "application/vnd.ibm.isim-v1+json", 
								value=" [\r\n" + 
								"     {\r\n" + 
								"       \"_attributes\": {\r\n" + 
								"         \"label\": \"Administrative assistant\",\r\n" + 
								"         \"name\": \"secretary\"\r\n" + 
								"       },\r\n" + 
								"       \"attributeLabel\": \"Administrative assistant\"\r\n" + 
								"     },\r\n" + 
								"     {\r\n" + 
								"       \"_attributes\": {\r\n" + 
								"         \"label\": \"Business category\",\r\n" + 
								"         \"name\": \"businesscategory\"\r\n" + 
								"       },\r\n" + 
								"       \"attributeLabel\": \"Business category\"\r\n" + 
								"     },\r\n" + 
								"     {\r\n" + 
								"       \"_attributes\": {\r\n" + 
								"         \"label\": \"E-mail address\",\r\n" + 
								"         \"name\": \"mail\"\r\n" + 
								"       },\r\n" + 
								"       \"attributeLabel\": \"E-mail address\"\r\n" + 
								"     },\r\n" + 
								"     {\r\n" + 
								"       \"_attributes\": {\r\n" + 
								"          \"label\": \"Employee number\",\r\n" + 
								"          \"name\": \"employeenumber\"\r\n" + 
								"       },\r\n" + 
								"       \"attributeLabel\": \"Employee number\"\r\n" + 
								"     }\r\n" + 
								"   ]\r\n" )
			  				
			  				) )
			      })
	public Response getAttributesNamesForObjectClass (@Context HttpServletRequest httpRequest,           		         
     	 @ApiParam(value="This mandatory header parameter contains the encrypted object class whose attributes are to be listed. This token will be generated by the \"form template\" REST API.", required=true) @HeaderParam("com.ibm.isim.rest.accesstoken") String accessTokenHeader){

		Response response = null;
		// Built outside the try block from the request's accepted locales; it drives bundle
		// lookup, label creation and the sort locale.
		LanguageHeaderParameter langParam = new LanguageHeaderParameter(httpRequest.getLocales());
	
		try {
			// Same guard as the search endpoint: a missing token is reported as a missing header
			// before any decryption.
			if(accessTokenHeader == null){
				throw new RestException(Response.Status.BAD_REQUEST,"com.ibm.isim.rest.request.MISSING_HEADER_PARAM","com.ibm.isim.rest.accesstoken");
			}
			
			// Here the decrypted token is just the object class name whose attribute schemas are
			// listed.
			String objectClassName = encryptionService.decryptString(accessTokenHeader);
			ObjectClassParameter objectClassParam = new ObjectClassParameter(objectClassName);
	   
			//get the schema for the object class
			Set<IAttributeSchema> schemas = schemaService.getAttributeSchema(objectClassParam.getObjectClassName());
	   
			// Resource bundles are fetched for the requested locales so the bean factory can turn
			// attribute names into localized labels.
			Map resourceBundles = formService.searchResourceBundleByAccess(null, langParam.getLocales());
	   
			//Create the bean factory
			AttributeSchemaBeanFactory beanFactory = new AttributeSchemaBeanFactory(langParam.getLocales(), resourceBundles);
	   
			//Create a list of attribute schema beans
			List<AttributeSchemaBean> beans = new ArrayList<AttributeSchemaBean>();
			// Each schema is turned into one bean; the set's iteration order does not matter
			// because the list is sorted next.
			for(IAttributeSchema schema : schemas){
				beans.add(beanFactory.create(schema));
			}
		
			// Only the first requested locale is used for collation; if that locale is null, the
			// comparator uses plain String ordering.
			Collections.sort(beans, new AttributeSortByLabel(langParam.getLocales().iterator().next()));
		     
			//create response
			response = Response.ok().entity(beans).build();
      
		} catch(RestException e){
			//Log the exception
			e.logException(LOGGER, CLASSNAME, "getAttributeNamesForObjectClass()"); 
		
			//Format the response exception    	
			response = e.getResponse(httpRequest.getLocale());
				
		}       
		catch (Exception e){

			// Any other failure is logged and wrapped as an application error so the client still
			// gets a formatted, localized response.
			RestException re = RestException.logAppException(LOGGER, CLASSNAME, "getAttributeNamesForObjectClass()", e);    	
			response = re.getResponse(httpRequest.getLocale());
		}
   
		// Holds either the sorted bean list with status 200 or the error response.
		return response;
		}
	
	 /**
	  * Builds the org-container scope for the search. GLOBAL gives an empty list. A contextual
	  * search whose container DN text contains "services" uses the container's own identifier.
	  * Every other case resolves the container, or a service's parent container, to its parent
	  * organization, giving a single entry.
	  */
	 private List<IObjectIdentifier<IOrgContainer>> setLogicalContext(IComparisonExpression contextDn, SearchBase searchBase) throws ConnectionException, ApplicationFailureException {
		 List <IObjectIdentifier<IOrgContainer>> contextList = new ArrayList<IObjectIdentifier<IOrgContainer>>();
		 if (!searchBase.equals(SearchBase.GLOBAL)) {
			 String container = contextDn.getParameterValue();
			 IObjectIdentifier id = transformation.generateDNIdentifierFromHref(container);
			 // True for every non-contextual scope, and for contextual scope when the container is
			 // not a service container.
			 if (!searchBase.equals(SearchBase.CONTEXTUAL) || !container.contains("services")) {
				if (container.contains("services")) {
					// When the href names a service, the service is looked up and its parent is
					// used in place of the service for the container lookup.
					IService service = serviceSearch.lookup(id);
					id = service.getParent();
				}
				IOrgContainer parent = orgContainerSearch.lookup(id);
				// The scope entry is the parent organization of the resolved container, not the
				// container itself.
				contextList.add(orgManagerService.getParentOrganizationDn(parent));
			 } else {
				 //Service container
				 contextList.add(id);
			 }
		 }
		 return contextList;
	 }
	 
	 /**
	  * Returns the DN string of the container named in the container;x-link clause, which becomes
	  * the erParent value.
	  */
	 private String getParentDn(IComparisonExpression contextDn) {
		 String container = contextDn.getParameterValue();
		 return transformation.generateDNIdentifierFromHref(container).toString();
	 }
	 
	 /**
	  * Escapes backslash, asterisk, parentheses and NUL as backslash plus two hex digits,
	  * following the LDAP filter string rules; other characters are copied as they are. Example:
	  * "ou=a(b)" becomes "ou=a\28b\29".
	  */
	 private static String escapeFilterValue(String value) {
		 StringBuilder sb = new StringBuilder(value.length());
		 for (char c : value.toCharArray()) {
			 switch (c) {
			 // A backslash already in a DN is escaped too, so "cn=x\,y" becomes "cn=x\5c,y".
			 case '\\': sb.append("\\5c"); break;
			 case '*': sb.append("\\2a"); break;
			 case '(': sb.append("\\28"); break;
			 case ')': sb.append("\\29"); break;
			 case '\0': sb.append("\\00"); break;
			 default: sb.append(c);
			 }
		 }
		 return sb.toString();
	 }
	 
	 /**
	  * Orders attribute beans by display label. It is used only by
	  * getAttributesNamesForObjectClass with the first requested locale.
	  */
	 private class AttributeSortByLabel implements Comparator<AttributeSchemaBean>{
		 
		 /**
		  * May be null, which switches compare to code-point ordering.
		  */
		 private Locale locale = null;
			
		 public AttributeSortByLabel(Locale locale){
			this.locale = locale;
		 }
			
		 @Override
		 public int compare(AttributeSchemaBean o1, AttributeSchemaBean o2) {
			//If locale is null, then perform a simple sort
			if (locale == null){
				// Plain String comparison is case-sensitive and ordered by UTF-16 code unit, so
				// for example "Zip" sorts before "address".
				return o1.getAttributeLabel().compareTo(o2.getAttributeLabel());
			}
			
			//perform a locale sensitive sort
			Collator collator = Collator.getInstance(locale);
			// PRIMARY strength compares base letters only, so labels that differ only in case or
			// accents, such as "Resume" and "résumé", compare as equal.
			collator.setStrength(Collator.PRIMARY);
			return collator.compare(o1.getAttributeLabel(), o2.getAttributeLabel());
		}

	}
	
}
