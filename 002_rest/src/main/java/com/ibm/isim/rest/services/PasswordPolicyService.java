/*
 * Serves the password policy REST resource: a lookup of one policy by its identifier and a search
 * over all policies. Both request methods first turn the header and query values into parameter
 * objects, so a bad value ends the request before any directory access. Each maps a RestException
 * to its own localized response and wraps any other exception with logAppException. The lookup
 * converts the identifier to a distinguished name, fetches the policy over a connection that its
 * finally block releases, and renders it through the inner bean factory. The search hands a fixed
 * objectclass filter and the parsed parameters to a SearchAdapter, which builds each result with
 * the same kind of bean factory.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.IBeanFactory;
import com.ibm.isim.rest.factory.UriFactory;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.CacheControlRequestParameter;
import com.ibm.isim.rest.parameters.RangeParameter;
import com.ibm.isim.rest.parameters.SearchFilterParameter;
import com.ibm.isim.rest.parameters.SearchLimitParameter;
import com.ibm.isim.rest.parameters.SortParameter;
import com.ibm.isim.rest.search.SearchAdapter;
import com.ibm.isim.rest.utils.id.IIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IPasswordPolicy;
import com.ibm.isim.services.api.search.ISearchService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.net.URI;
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
import javax.ws.rs.core.Response.Status;

/************************************************************************
 * OBJECT    PasswordPolicyService.java
 *
 * PURPOSE
 *      Implements the Password Policy rest services: lookup and search
 *
 *******************************************************************************/

@Path("passwordpolicy")
@Api(value = "/Password Policy Management")
public class PasswordPolicyService
{
    private static final String CLASSNAME = PasswordPolicyService.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

    /**
     * Set once in the constructor and read by both request methods.
     */
    private UriFactory uriFactory;
    private ISearchService<IPasswordPolicy> passwordPolicySearch;
    private IIdentifierTransformation transformation;

    /**
     * Initialize the uri factory, the search service and the identifier transformation.
     */
    public PasswordPolicyService()
    {
        uriFactory = new UriFactory();
        // Search service for password policies; the lookup also takes its connections from here
        // and returns them.
        passwordPolicySearch = ServiceLoader.loadSearch(IPasswordPolicy.class);
        transformation = IdentifierTransformationFactory.getTransformation();
    }

    @GET
    @Path("{passwordPolicyId}")
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(
            value = "Password Policy Lookup",
            notes = "Returns information about the specified Password Policy.")
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "OK. The request was successful."),
        @ApiResponse(code = 404, message = "Not Found.")
    })
    public Response getPasswordPolicy( @Context HttpServletRequest httpRequest,
                                       @ApiParam(value = "Unique Identifier for a Password Policy." ) @PathParam( "passwordPolicyId" ) String passwordPolicyId,
                                       @ApiParam(value = "Specifies the comma-separated attributes to return for the password policy. The specified attributes are returned in the \"_attributes\" section of the response. Specifying a value of \"*\" returns all attributes. By default, all the attributes are returned. Example - ?attributes=erpolicyitemname")  @QueryParam ("attributes") String attributes )
    {
      // Stays null when a step before the connection is taken throws; the finally block passes it
      // on whatever its value.
      IAPIConnectionInfo connectionInfo = null;
      Response response = null;
      try
      {
          // The one-argument form is used here, while the search passes true, which its comment
          // ties to returning no attribute unless one is requested.
          AttributesParameter attrParams = new AttributesParameter(attributes);
          URI baseUri = uriFactory.getServletBaseUri(httpRequest);

          // An identifier that transforms to an empty name is rejected as BAD_REQUEST with
          // INVALID_URI_REFERENCE instead of being looked up.
          IObjectIdentifier dn = transformation.generateDistinguishedName(passwordPolicyId);
          if(dn.toString().isEmpty()){
            throw new RestException(Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
          }
          connectionInfo = passwordPolicySearch.getNewAPIConnectionInfo();
          IPasswordPolicy passwordPolicy = passwordPolicySearch.lookup(dn, connectionInfo);
          // A lookup that finds no policy answers 404 with no body.
          if (passwordPolicy == null)
          {
              response = Response.status( Status.NOT_FOUND ).build();
          }
          else
          {
              // The two-argument create ignores the connection, so the bean depends only on the
              // policy, the base URI and the attributes.
              EntityBean resultBean = new PasswordPolicyBeanFactory( baseUri, attrParams ).create( passwordPolicy, connectionInfo );
              response = Response.ok().entity( resultBean ).build();
          }
      }
      catch( RestException e )
      {
          // The exception carries its own status, such as the BAD_REQUEST thrown above, and its
          // response text follows the request locale.
          e.logException( LOGGER, CLASSNAME, "getPasswordPolicy()" );
          response = e.getResponse(httpRequest.getLocale());
      }
      catch( Exception e )
      {
          // Any other failure is logged and wrapped as an application RestException, and that
          // exception's localized response is returned.
          response = RestException.logAppException( LOGGER, CLASSNAME, "getPasswordPolicy()", e ).getResponse(httpRequest.getLocale());
      }
      finally
      {
          // Runs on every path, after a successful lookup, a 404, or an exception.
          passwordPolicySearch.removeItimApiConnectionInfo( connectionInfo );
      }
      return response;
    }

    @GET
    @Produces("application/vnd.ibm.isim-v1+json")
    @ApiOperation(
            value = "Search All Password Policies",
            notes = "Returns list of all the Password Policies.",
            tags = {"Search"})
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "OK. The request was successful")
    })
    public Response getAllPasswordPolicies( @Context HttpServletRequest httpRequest,
                                            @ApiParam(value = "Specifies caching options. By default, search results are cached for each client so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The 'no-cache' option performs the search without referencing any cache. The 'delete-cache' option deletes the cache. In this case, empty search results are returned. Example - Cache-Control = no-cache ") @HeaderParam( "Cache-Control" ) String cacheControl,
                                            @ApiParam(value = "Specifies the range of items to return. Note: The range uses a zero-based index. Example - items=0-99") @HeaderParam( "Range" ) String range,
                                            @ApiParam(value = "Specifies the comma-separated attributes to return for each password policy. By default, no attributes are returned. Specifying a value of \"*\" will return all of the attributes. Example - ?attributes=erpolicyitemname") @QueryParam ("attributes") String attributes,
                                            @ApiParam(value = "Specifies the maximum number of items for the search to return. Example - ?limit=1000") @QueryParam("limit") String limit,
                                            @ApiParam(value = "Specifies the attribute and order (\"+\" for ascending, \"-\" for descending) by which to sort the returned policies. Note: The client is responsible for performing URL encoding if necessary. Example - ?sort=%2Berpolicyitemname (%2B is UTF-8 encoding for + sign)") @QueryParam("sort") String sort )
    {
      Response response = null;
      try
      {
          // Each header and query value is parsed into its parameter object; the first value that
          // fails throws a RestException, and no search runs.
          CacheControlRequestParameter cacheControlHint = new CacheControlRequestParameter( cacheControl );
          RangeParameter rangeReqParams = new RangeParameter( range );
          // As for the other searches, no attribute is returned unless requested.
          AttributesParameter attrParams = new AttributesParameter( attributes, true );
          SearchLimitParameter limitParams = new SearchLimitParameter( limit );
          SortParameter sortParams = new SortParameter( sort );

          URI baseUri = uriFactory.getServletBaseUri(httpRequest);
          // Built once per request and handed to the adapter, which uses it for every policy the
          // search returns.
          PasswordPolicyBeanFactory beanFactory = new PasswordPolicyBeanFactory( baseUri, attrParams );

          // performSearch receives the cache, range, limit, sort and attribute parameters together
          // with the fixed objectclass filter, so the client cannot choose the filter.
          SearchAdapter<IPasswordPolicy> search = new SearchAdapter<IPasswordPolicy>(passwordPolicySearch, beanFactory);
          // The filter is fixed to password policy entries.
          response = search.performSearch(null, httpRequest, cacheControlHint, rangeReqParams, limitParams, new SearchFilterParameter("(objectclass=erPasswordPolicy)"), sortParams, attrParams, "PasswordPolicy" );
      }
      catch( RestException e )
      {
          // Same handling as in the lookup, with the method name of the search in the log entry.
          e.logException( LOGGER, CLASSNAME, "getAllPasswordPolicies()" );
          response = e.getResponse(httpRequest.getLocale());
      }
      catch( Exception e )
      {
          response = RestException.logAppException( LOGGER, CLASSNAME, "getAllPasswordPolicies()", e ).getResponse(httpRequest.getLocale());
      }
      return response;
    }

    /**
     * Builds the entity bean of a password policy: its self link, titled with the policy name,
     * and the selected attributes.
     */
    private class PasswordPolicyBeanFactory implements IBeanFactory<EntityBean, IPasswordPolicy>
    {
        /**
         * Each bean factory of this service has its own BeanFactory, which builds the beans for
         * the policies of one request.
         */
        private final BeanFactory factory = new BeanFactory();
        private final URI baseUri;
        private final AttributesParameter attributes;

        private PasswordPolicyBeanFactory(URI baseUri, AttributesParameter attributes)
        {
            this.baseUri = baseUri;
            this.attributes = attributes;
        }

        /**
         * The two other create overloads delegate here, ignoring the connection and the boolean
         * flag, so a lookup and a search build the same bean for the same policy and attributes.
         */
        @Override
        public EntityBean create(IPasswordPolicy policy)
        {
            return factory.createPasswordPolicyBean(baseUri, policy, attributes);
        }

        @Override
        public EntityBean create(IPasswordPolicy policy, IAPIConnectionInfo connectionInfo)
        {
            return create(policy);
        }

        @Override
        public EntityBean create(IPasswordPolicy policy, IAPIConnectionInfo connectionInfo, boolean b)
        {
            return create(policy);
        }
    }
}
