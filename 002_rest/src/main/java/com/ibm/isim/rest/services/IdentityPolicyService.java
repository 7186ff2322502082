/*
 * Exposes identity policies as a JAX-RS resource under the identitypolicy path, with endpoints to
 * create, modify, delete, look up one policy, and search all of them. Each endpoint turns the
 * identifier text a client sends into a distinguished name through the shared identifier
 * transformation. It then hands the work to the loaded identity policy service or the search
 * service and answers with a fixed HTTP status. The read endpoints shape results through
 * IdentityPolicyBeanFactory, and the search endpoint passes paging, sorting, limits and caching to
 * SearchAdapter. Every endpoint ends the same way: a RestException keeps its own status, any other
 * exception is logged and wrapped, and the message is localized to the request's locale.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.aspects.tracing.MethodTrace;
import com.ibm.isim.rest.beans.CreateIdentityPolicyRequestBean;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.beans.EntityRequestBean;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.IdentityPolicyBeanFactory;
import com.ibm.isim.rest.factory.UriFactory;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.CacheControlRequestParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.rest.parameters.RangeParameter;
import com.ibm.isim.rest.parameters.SearchFilterParameter;
import com.ibm.isim.rest.parameters.SearchLimitParameter;
import com.ibm.isim.rest.parameters.SortParameter;
import com.ibm.isim.rest.search.SearchAdapter;
import com.ibm.isim.rest.utils.id.IIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.IIdentityPolicyService;
import com.ibm.isim.services.api.model.IIdentityPolicy;
import com.ibm.isim.services.api.model.IObjectIdentifier;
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
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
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
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

/************************************************************************
 * OBJECT    IdentityPolicyService.java
 *
 * PURPOSE
 *      Implements Identity Policy rest services 
 *
 *******************************************************************************/

@Path("identitypolicy")
@Api(value = "/Identity Policy Management")
public class IdentityPolicyService
{     
    /**
     * Fully qualified class name, used as the logger name and as the class label passed to every
     * exception logging call below.
     */
    private static final String CLASSNAME = IdentityPolicyService.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
    
    /**
     * Used only to get the servlet base URI on which the links in lookup and search results are
     * built.
     */
    private UriFactory uriFactory;
    /**
     * Performs create, modify and delete, and also releases the connection info opened during a
     * lookup.
     */
    private IIdentityPolicyService idpolicyService;
    /**
     * Search service typed to identity policies; it opens connection info and does the single
     * lookup, and it backs the SearchAdapter in the search-all endpoint.
     */
    private ISearchService<IIdentityPolicy> idPolicySearch;
    /**
     * Converts the identifier strings clients send, either a path segment or an orgID, into
     * distinguished names; every endpoint shares it.
     */
    private IIdentifierTransformation transformation;

    /**
     * Intialize uri factory objects to get the base URI.
     */
    public IdentityPolicyService()
    {
        // All four collaborators are assigned here once per resource instance and never reassigned
        // in this class, so every endpoint depends on this constructor having run.
        uriFactory = new UriFactory();
        idpolicyService = ServiceLoader.load(IIdentityPolicyService.class);
        idPolicySearch = ServiceLoader.loadSearch(IIdentityPolicy.class);
        transformation = IdentifierTransformationFactory.getTransformation();
    }

    /**
     * Creates a policy in the organization container named by orgID and answers 201 Created. Both
     * orgID and a non-empty attribute collection are required before any service call is made. The
     * CSRF header declared below is part of the API description; the method body does not read it.
     */
    @POST     
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(
            value = "Identity Policy Create",
            notes = "Creates a new Identity Policy with the given attributes. \r\n" + 
                    "orgID : The ID of the Organization container in which this Identity Policy is to be created. This parameter is required. \r\n" + 
                    "_attributes : JSON representation of the Identity Policy attributes to be set. \r\n")
    @ApiResponses(value = {
            @ApiResponse(code = 201, message = "Created")
        })
    @ApiImplicitParams({
        // The body is documented by a class other than the hidden CreateIdentityPolicyRequestBean
        // the request is bound to, so a change to the accepted fields has to be made in both.
        @ApiImplicitParam( dataType = "com.ibm.isim.rest.beans.CreateIdentityPolicyRequestBeanSwagger", paramType = "body" ),
        @ApiImplicitParam(
                name = "CSRFToken",
                value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.",
                required = true,
                dataType = "string",
                paramType = "header")
    })
    public Response createIdentityPolicy( @Context HttpServletRequest httpRequest, @ApiParam(hidden = true) CreateIdentityPolicyRequestBean requestBean )
    {
        // Each of the three branches below assigns this exactly once before it is returned.
        Response response = null;
        try 
        {       
          IObjectIdentifier dn = null;
          
          // A blank value counts as missing. For example, an orgID of three spaces trims to length
          // 0 and yields 400 with the MISSING_DATA_FOR message naming orgID, before the attributes
          // are checked at all.
          if((requestBean.getOrgID() == null) || (requestBean.getOrgID().trim().length()<=0))
          {
              throw new RestException(Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", new Object[] {"orgID"} );
          }

          // A null collection and an empty one get the same 400 response, with the message naming
          // attributes.
          if((requestBean.get_attributes() == null) || (requestBean.get_attributes().size() == 0))
          {
              throw new RestException(Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", new Object[] {"attributes"} );
          }
          // The orgID is converted only after both checks pass, so rejected input never reaches
          // the transformation. The resulting DN is the second argument to createIdentityPolicy.
          dn = transformation.generateDistinguishedName(requestBean.getOrgID()) ;

          idpolicyService.createIdentityPolicy(requestBean.get_attributes(), dn);

          // The 201 response carries neither an entity nor a Location header.
          response = Response.status( Status.CREATED ).build();
        } 
        catch( RestException e ) 
        {
          // Validation failures arrive here with the status they were thrown with, such as the
          // 400s above. The exception logs itself under this method's name and builds its body in
          // the request's locale.
          e.logException( LOGGER, CLASSNAME, "createIdentityPolicy()" );
          response = e.getResponse(httpRequest.getLocale());
        }
        catch( Exception e )
        {
          // Any other failure, such as one raised by the identity policy service, is logged and
          // turned by logAppException into a RestException, whose response is then localized the
          // same way. RestException is caught first so that validation errors keep their own
          // status.
          response = RestException.logAppException( LOGGER, CLASSNAME, "createIdentityPolicy()", e ).getResponse(httpRequest.getLocale());
        }
        return response;
    }
    
    /**
     * Changes attributes of the policy named in the path and answers 202 Accepted with no body.
     */
    @PUT
    @Path("{identityPolicyId}")
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(
            value = "Identity Policy Modify",
            notes = "Modifies information for the specified Identity Policy.")
    @ApiResponses(value = {
        @ApiResponse(code = 202, message = "OK. The request was successful.")
    })
    @ApiImplicitParams({
        // As with create, the documented body class differs from the EntityRequestBean the request
        // is bound to.
        @ApiImplicitParam( dataType = "com.ibm.isim.rest.beans.ModifyIdentityPolicyBeanSwagger", paramType = "body" ),
        @ApiImplicitParam(
                name = "CSRFToken",
                value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.",
                required = true,
                dataType = "string",
                paramType = "header")
    })
    public Response modifyIdentityPolicy( @Context HttpServletRequest httpRequest, @ApiParam(value = "Unique identifier for a Identity Policy." )  @PathParam( "identityPolicyId" ) String identityPolicyId,
                    @ApiParam(hidden = true) EntityRequestBean requestBean )
    { 
      Response response = null;
      try 
      {   
          uriFactory.getServletBaseUri(httpRequest);
          
          // The path segment has the same form as the encoded identifiers in the self links of the
          // lookup example; converting it gives the DN the service acts on.
          IObjectIdentifier dn = transformation.generateDistinguishedName(identityPolicyId);
          // An identifier that converts to an empty DN is treated as a bad URI and rejected with
          // 400, so modifyIdentityPolicy is never called with an empty DN.
          if(dn.toString().isEmpty()){
            throw new RestException(Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
          }
          
          // The attribute collection from the request bean is handed to the service as it is.
          idpolicyService.modifyIdentityPolicy(dn, requestBean.get_attributes());     
          
          // 202 is sent as soon as the service call returns without throwing; a failure inside it
          // takes one of the catch branches instead.
          response = Response.status( Status.ACCEPTED ).build();
      } 
      catch( RestException e ) 
      {
          // Here this is the 400 thrown for an empty DN, logged under this method's name.
          e.logException( LOGGER, CLASSNAME, "modifyIdentityPolicy()" );
          response = e.getResponse(httpRequest.getLocale());
        
      }
      catch( Exception e )
      {
          // Service failures are wrapped and localized the same way as in create.
          response = RestException.logAppException( LOGGER, CLASSNAME, "modifyIdentityPolicy()", e ).getResponse(httpRequest.getLocale());
      }
      return response;
    }
    
    /**
     * Deletes the policy named in the path and answers 204 No Content. The identifier goes through
     * the same conversion and empty-DN check as modify and lookup.
     */
    @DELETE
    @Path("{identityPolicyId}")
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(
            value = "Identity Policy Delete",
            notes = "Deletes the specified Identity Policy.")
    @ApiResponses(value = {
        @ApiResponse(code = 204, message = "No Content." )
    })
    @ApiImplicitParams({
        @ApiImplicitParam(
                name = "CSRFToken",
                value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API.",
                required = true,
                dataType = "string",
                paramType = "header")
    })
    public Response deleteIdentityPolicy( @Context HttpServletRequest httpRequest , @ApiParam(value = "Unique identifier for a Identity Policy." ) @PathParam( "identityPolicyId" ) String identityPolicyId )
    { 
      Response response = null;
      try 
      {   
          uriFactory.getServletBaseUri(httpRequest);
          
          IObjectIdentifier dn = transformation.generateDistinguishedName(identityPolicyId);
          // Same guard as modify: an empty DN gives 400 INVALID_URI_REFERENCE, and
          // deleteIdentityPolicy is not reached.
          if(dn.toString().isEmpty()){
            throw new RestException(Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
          }
          // 204 is built only when the delete returns normally; any exception from it goes to the
          // general branch below.
          idpolicyService.deleteIdentityPolicy(dn);
          response = Response.status( Status.NO_CONTENT ).build();  
      } 
      catch( RestException e ) 
      {
          // Handles the 400 from the empty-DN check.
          e.logException( LOGGER, CLASSNAME, "deleteIdentityPolicy()" );
          response = e.getResponse(httpRequest.getLocale());
      }
      catch( Exception e )
      {
          // Failures from the delete itself are wrapped and localized here.
          response = RestException.logAppException( LOGGER, CLASSNAME, "deleteIdentityPolicy()", e ).getResponse(httpRequest.getLocale());
      }
      return response;
    }
    
    /**
     * Returns one policy as an EntityBean with links and attributes, answering 200. Unlike the
     * write endpoints, it opens an API connection from the search service, and that connection has
     * to be released on every exit, which is why there is a finally block.
     */
    @GET
    @Path("{identityPolicyId}")
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(
            value = "Identity Policy Lookup",
            notes = "Returns information about the specified Identity Policy.")
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "OK. The request was successful.",
                examples = @Example( { @ExampleProperty(mediaType = "application/vnd.ibm.isim-v1+json",
                        value = "{\r\n"
                                + "   \"_links\": {\r\n"
                                + "      \"erparent\": {\r\n"
                                + "         \"href\": \"/itim/rest/organizationcontainers/organizations/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9RGl2eWE\",\r\n"
                                + "         \"title\": \"Organization\"\r\n"
                                + "      },\r\n"
                                + "      \"self\": {\r\n"
                                + "         \"href\": \"/itim/rest/identitypolicy/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwNixvdT1wb2xpY2llcyxlcmdsb2JhbGlkPTAwMDAwMDAwMDAwMDAwMDAwMDAwLG91PW9yZyxkYz1EaXZ5YQ\",\r\n"
                                + "         \"title\": \"Default identity policy for ITIM (Person)\"\r\n"
                                + "      }\r\n"
                                + "   },\r\n"
                                + "   \"_attributes\": {\r\n"
                                + "      \"erpolicytarget\": \"2;*\",\r\n"
                                + "      \"eruserclass\": \"Person\",\r\n"
                                + "      \"erpolicyitemname\": \"Default identity policy for ITIM (Person)\"\r\n"
                                + "   }\r\n"
                                + "}" ) } ))
    })
    public Response getIdentityPolicy( @Context HttpServletRequest httpRequest, @Context UriInfo uriInfo, 
                                       @ApiParam(value = "Unique Identifier for a Identity Policy." ) @PathParam( "identityPolicyId" ) String identityPolicyId, 
                                       @ApiParam(value = "Specifies the comma-separated attributes to return for the identity policy. The specified attributes are returned in the \"_attributes\" section of the response. Specifying a value of \"*\" returns all attributes. By default, all the attributes are returned. Example - ?attributes=erscope,erlabel")  @QueryParam ("attributes") String attributes, 
                                       @ApiParam(hidden = true) @QueryParam ("embedded") String embedded )
    {
      // Declared outside the try so the finally block can reach it. It stays null if anything
      // throws before the connection is opened.
      IAPIConnectionInfo connectionInfo = null;
      Response response = null;
      try 
      {
          // Both parameter objects are passed to the bean factory, which uses them to choose the
          // attributes and embedded parts in the result.
          AttributesParameter attrParams = new AttributesParameter(attributes);
          EmbeddedParameter embeddedParams = new EmbeddedParameter(embedded);
          
          // Base URI the factory builds the result links on, such as the self and erparent hrefs
          // in the example above.
          URI baseUri = uriFactory.getServletBaseUri(httpRequest);
          
          IObjectIdentifier dn = transformation.generateDistinguishedName(identityPolicyId);
          // Same empty-DN guard as modify and delete. Because it runs before the connection is
          // opened, a bad identifier never opens one.
          if(dn.toString().isEmpty()){
            throw new RestException(Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
          }
          // The same connection info is passed to both the lookup and the bean creation that
          // follows it.
          connectionInfo = idPolicySearch.getNewAPIConnectionInfo();
          IIdentityPolicy IdentityPolicy = idPolicySearch.lookup(dn, connectionInfo);
          
         // A new factory is built for each request because it holds this request's base URI and
         // parameters.
         IdentityPolicyBeanFactory beanFactory = new IdentityPolicyBeanFactory( baseUri, attrParams, embeddedParams );
         EntityBean resultBean = beanFactory.create(IdentityPolicy, connectionInfo );
         // 200 with the bean as the entity, sent as the vendor JSON media type declared on this
         // method.
         response = Response.ok().entity( resultBean ).build();
      } 
      catch( RestException e ) 
      {
          e.logException( LOGGER, CLASSNAME, "getIdentityPolicy()" );
          response = e.getResponse(httpRequest.getLocale());
      }
      catch( Exception e )
      {
          response = RestException.logAppException( LOGGER, CLASSNAME, "getIdentityPolicy()", e ).getResponse(httpRequest.getLocale());
      }
      finally
      {
        // Runs on success and on both failure branches. It releases, through the identity policy
        // service, the connection opened by the search service. When the failure came before the
        // connection was opened, the initial null is what gets passed.
        idpolicyService.removeItimApiConnectionInfo( connectionInfo );
      }
      return response;
    }
    
    /**
     * Lists all identity policies. Headers and query parameters control caching, item range,
     * attribute selection, result limit and sort order, and SearchAdapter carries out the search.
     */
    @GET
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(
            value = "Search All Identity Policies",
            notes = "Returns list of all the Identity Policies.",
            tags = {"Search"})
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "OK. The request was successful",
                examples = @Example( { @ExampleProperty( mediaType = "application/vnd.ibm.isim-v1+json"  ,
                        value = "[\r\n" + 
                                "   {\r\n" + 
                                "      \"_links\": {\r\n" + 
                                "         \"self\": {\r\n" + 
                                "            \"href\": \"/itim/rest/identitypolicy/ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwNixvdT1wb2xpY2llcyxlcmdsb2JhbGlkPTAwMDAwMDAwMDAwMDAwMDAwMDAwLG91PW9yZyxkYz1EaXZ5YQ\",\r\n" + 
                                "            \"title\": \"Default identity policy for ITIM (Person)\"\r\n" + 
                                "         }\r\n" + 
                                "      },\r\n" + 
                                "      \"_attributes\": {\r\n" + 
                                "         \"erpolicytarget\": \"2;*\",\r\n" + 
                                "         \"eruserclass\": \"Person\",\r\n" + 
                                "         \"erenabled\": \"true\",\r\n" + 
                                "         \"erkeywords\": \"Person\",\r\n" + 
                                "         \"erparent\": \"erglobalid=00000000000000000000,ou=org,dc=example\",\r\n" + 
                                "         \"erlabel\": \"ITIM's default identity policy (Person)\",\r\n" + 
                                "         \"erscope\": \"2\",\r\n" + 
                                "         \"objectclass\": [\r\n" + 
                                "            \"top\",\r\n" + 
                                "            \"erIdentityPolicy\",\r\n" + 
                                "            \"erPolicyBase\",\r\n" + 
                                "            \"erPolicyItemBase\",\r\n" + 
                                "            \"erManagedItem\"\r\n" + 
                                "         ],\r\n" + 
                                "         \"erjavascript\": \"function createIdentity() { \\n var EXISTING_CASE=0; \\n var UPPER_CASE=1; \\n var LOWER_CASE=2; \\n var tf = false; \\n var identity = \\\"\\\"; \\n var baseidentity = \\\"\\\"; \\n var counter = 0; \\n var locale = subject.getProperty(\\\"erlocale\\\"); \\n var fAttrKey = \\\"uid\\\"; \\n var sAttrKey = \\\"\\\"; \\n var idx1 = 0; \\n var idx2 = 0; \\n var fCase = 2; \\n var sCase = 2; \\n if ((locale != null) && (locale.length > 0)) { \\n locale = locale[0]; \\n }\\n if (locale == null || locale.length == 0)\\n locale = \\\"\\\"; \\n var firstAttribute = \\\"\\\"; \\n var secondAttribute = \\\"\\\"; \\n if (((fAttrKey != null) && (fAttrKey.length > 0)) || ((sAttrkey != null) && (sAttrkey.length > 0))) {\\n if ((fAttrKey != null) && (fAttrKey.length > 0)) { \\n firstAttribute = subject.getProperty(fAttrKey); \\n if (((firstAttribute != null) && (firstAttribute.length > 0))) \\n firstAttribute = firstAttribute[0]; \\n if (firstAttribute == null || firstAttribute.length == 0) \\n firstAttribute = \\\"\\\"; \\n else { \\n firstAttribute=IdentityPolicy.resolveAttribute(fAttrKey,firstAttribute); \\n if ((idx1>firstAttribute.length) || (idx1==0)) \\n idx1=firstAttribute.length; \\n firstAttribute = firstAttribute.substring(0,idx1); \\n } \\n if (fCase == UPPER_CASE) \\n firstAttribute = firstAttribute.toUpperCase(locale); \\n else if (fCase == LOWER_CASE) \\n firstAttribute = firstAttribute.toLowerCase(locale); \\n } \\n if ((sAttrKey != null) && (sAttrKey.length > 0)) { \\n secondAttribute = subject.getProperty(sAttrKey); \\n if (((secondAttribute != null) && (secondAttribute.length > 0))) \\n secondAttribute = secondAttribute[0]; \\n if (secondAttribute == null || secondAttribute.length == 0) \\n secondAttribute = \\\"\\\"; \\n else { \\n secondAttribute=IdentityPolicy.resolveAttribute(sAttrKey,secondAttribute); \\n if ((idx2>secondAttribute.length) || (idx2==0)) \\n idx2=secondAttribute.length; \\n secondAttribute = secondAttribute.substring(0,idx2); \\n } \\n if (sCase == UPPER_CASE) \\n secondAttribute = secondAttribute.toUpperCase(locale); \\n else if (sCase == LOWER_CASE) \\n secondAttribute = secondAttribute.toLowerCase(locale); \\n } \\n baseidentity = firstAttribute + secondAttribute; \\n } \\n if ((baseidentity == null) || (baseidentity.length == 0)) { \\n var givenname = subject.getProperty(\\\"givenname\\\"); \\n if (((givenname != null) && (givenname.length > 0))) \\n givenname = givenname[0]; \\n if(givenname == null || givenname.length == 0) \\n givenname = \\\"\\\"; \\n else \\n givenname = givenname.substring(0,1); \\n baseidentity = givenname + subject.getProperty(\\\"sn\\\")[0]; \\n } \\n if (baseidentity == null) {\\n baseidentity = \\\"\\\";\\n }\\n tf = IdentityPolicy.userIDExists(baseidentity, false, false); \\n if (!tf) \\n return baseidentity; \\n while (tf) { \\n counter+=1; \\n identity = baseidentity + counter; \\n tf = IdentityPolicy.userIDExists(identity, false, false); \\n } \\n return identity; \\n } \\n \\n return createIdentity();\",\r\n" + 
                                "         \"erglobalid\": \"00000000000000000006\",\r\n" + 
                                "         \"description\": \"Default identity policy for all services and for Person class.\",\r\n" + 
                                "         \"erpolicyitemname\": \"Default identity policy for ITIM (Person)\"\r\n" + 
                                "      }\r\n" + 
                                "   }\r\n" + 
                                "]" ) } ) ) })
    public Response getAllIdentityPolicies( @Context HttpServletRequest httpRequest, @Context UriInfo uriInfo,
                                            @ApiParam(value = "Specifies caching options. By default, search results are cached for each client so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The 'no-cache' option performs the search without referencing any cache. The 'delete-cache' option deletes the cache. In this case, empty search results are returned. Example - Cache-Control = no-cache ") @HeaderParam( "Cache-Control" ) String cacheControl,
                                            @ApiParam(value = "Specifies the range of items to return. Note: The range uses a zero-based index. Example - items=0-99") @HeaderParam( "Range" ) String range,
                                            @ApiParam(value = "Specifies the comma-separated attributes to return for each identity policy. By default, no attributes are returned. The client must specify the \"attributes\" query parameter to request the attributes to be returned in the \"_attributes\" property of each identity policy. A requested attribute is returned if the client does not have permission to retrieve the attribute or if the value of the attribute is null. Specifying a value of \"*\" will return all of the attributes. Example. ?attributes=l") @QueryParam ("attributes") String attributes,
                                            @ApiParam(value = "Specifies the maximum number of items for the search to return. Example - ?limit=1000") @QueryParam("limit") String limit,
                                            @ApiParam(value = "Specifies the attribute and order (\"+\" for ascending, \"-\" for descending) by which to sort the returned users. Note: The client is responsible for performing URL encoding if necessary. Example - ?sort=%2Berpolicyitemname (%2B is UTF-8 encoding for + sign)") @QueryParam("sort") String sort )
    {
      Response response = null;  
      try 
      {
          // Each header and query value is wrapped in its parameter type before the search. Per
          // the API notes, Cache-Control picks a cached, uncached or cache-deleting search, and
          // Range is a zero-based item range such as items=0-99.
          CacheControlRequestParameter cacheControlHint = new CacheControlRequestParameter( cacheControl );
          RangeParameter rangeReqParams = new RangeParameter( range );
          // Built with an extra true argument, unlike in lookup. The same object goes both to the
          // factory and to performSearch.
          AttributesParameter attrParams = new AttributesParameter( attributes, true );
          SearchLimitParameter limitParams = new SearchLimitParameter( limit );
          SortParameter sortParams = new SortParameter( sort );
          
          URI baseUri = uriFactory.getServletBaseUri(httpRequest);
          // No embedded parameter is given here, and this endpoint accepts no embedded query
          // value, unlike lookup.
          IdentityPolicyBeanFactory beanFactory = new IdentityPolicyBeanFactory( baseUri, attrParams, null);
          
          // The adapter pairs the search service with this factory, so each matching policy is
          // turned into a bean built on this request's base URI.
          SearchAdapter<IIdentityPolicy> search = new SearchAdapter<IIdentityPolicy>(idPolicySearch, beanFactory);
          // The filter is fixed to the erIdentityPolicy object class in LDAP filter syntax, so
          // clients cannot narrow the results beyond range, limit and sort. The whole response,
          // status included, is built by performSearch.
          response = search.performSearch(null, httpRequest, cacheControlHint, rangeReqParams, limitParams, new SearchFilterParameter("(objectclass=erIdentityPolicy)"), sortParams, attrParams, "IdentityPolicy" );
      } 
      catch( RestException e ) 
      {
          // Parameter parsing or the search can throw a RestException; it keeps its own status and
          // is localized to the request.
          e.logException( LOGGER, CLASSNAME, "getAllIdentityPolicies()" );
          response = e.getResponse(httpRequest.getLocale());
      }
      catch( Exception e )
      {
          // Any other exception from the search is wrapped and localized the same way as in the
          // other endpoints.
          response = RestException.logAppException( LOGGER, CLASSNAME, "getAllIdentityPolicies()", e ).getResponse(httpRequest.getLocale());
      }
      return response;
    }
}
