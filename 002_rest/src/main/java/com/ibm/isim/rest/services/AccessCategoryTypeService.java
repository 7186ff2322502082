/*
 * Serves read-only REST endpoints under the accesscategories path. One lists the top-level access
 * categories, one lists the children of a given category, and one describes a single category. The
 * two list endpoints pick a locale from the request, query the access category service, and turn
 * each result into a bean through a factory seeded with the servlet base URI. Category identifiers
 * in the path are opaque strings that the shared identifier transformation turns back into a
 * distinguished name. Each endpoint catches exceptions, logs them, and returns the error response
 * a RestException builds for the request's primary locale.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.rest.beans.AccessCategoryTypeBean;
import com.ibm.isim.rest.beans.HALLink;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.AccessTypeCategoryBeanFactory;
import com.ibm.isim.rest.factory.UriFactory;
import com.ibm.isim.rest.utils.id.IIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IAccessCategoryTypeService;
import com.ibm.isim.services.api.model.IAccessCategoryType;
import com.ibm.isim.services.api.model.IObjectIdentifier;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Example;
import io.swagger.annotations.ExampleProperty;

import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * JAX-RS resource rooted at "accesscategories"; the two sub-resource paths below hang off an
 * opaque category identifier segment.
 */
@Path("accesscategories")
@Api
public class AccessCategoryTypeService {
	/**
	 * Passed to every log call together with the method name, so log records identify both the
	 * class and the failing endpoint.
	 */
	private static final String CLASSNAME = AccessCategoryTypeService.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

	/**
	 * Builds the servlet base URI that the list endpoints hand to the bean factory.
	 */
	private UriFactory uriFactory;
	/**
	 * Converts the opaque path identifier into the distinguished name the backend and the name
	 * extraction work with.
	 */
	private IIdentifierTransformation transformation;
	/**
	 * Backend lookup, resolved through the project's OSGi ServiceLoader rather than injected, so
	 * each instance holds whatever implementation was available when it was constructed.
	 */
	private IAccessCategoryTypeService accessCategoryTypeService;

	/**
	 * All three collaborators are obtained eagerly here, so a failure to resolve any of them
	 * surfaces at construction instead of inside a request.
	 */
	public AccessCategoryTypeService() {
		this.uriFactory = new UriFactory();
		this.transformation = IdentifierTransformationFactory.getTransformation();
		this.accessCategoryTypeService = ServiceLoader.load(IAccessCategoryTypeService.class);
	}

	/**
	 * Returns every top-level category as a JSON array of beans; an empty backend result yields a
	 * 200 with an empty array, not an error.
	 */
	@GET
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(
		value = "Access Categories Search",
		notes = "Returns all access categories defined in Identity Manager.",
		tags = "Access Management"
	)
	@ApiResponses(
		@ApiResponse(
			code = 200,
			message = "The request is successfully processed.",
			examples = @Example(
				@ExampleProperty(
					mediaType = "application/vnd.ibm.isim-v1+json",
					value = "[\r\n" + 
							"   {\r\n" + 
							"      \"_links\": {\r\n" + 
							"         \"self\": {\r\n" + 
							"            \"href\": \"/itim/rest/accesscategories/ZXJvYmplY3Rwcm9maWxlbmFtZT1BY2Nlc3NSb2xlLG91PWFjY2Vzc1R5cGUsb3U9aXRpbSxvdT1vcmcsZGM9Y29t\",\r\n" + 
							"            \"title\": \"Role\"\r\n" + 
							"         }\r\n" + 
							"      },\r\n" + 
							"      \"_attributes\": {\r\n" + 
							"         \"name\": \"Role\"\r\n" + 
							"      }\r\n" + 
							"   },\r\n" + 
							"   {\r\n" + 
							"      \"_links\": {\r\n" + 
							"         \"self\": {\r\n" + 
							"            \"href\": \"/itim/rest/accesscategories/ZXJvYmplY3Rwcm9maWxlbmFtZT1NYWlsR3JvdXAsb3U9YWNjZXNzVHlwZSxvdT1pdGltLG91PW9yZyxkYz1jb20\",\r\n" + 
							"            \"title\": \"E-mail group\"\r\n" + 
							"         }\r\n" + 
							"      },\r\n" + 
							"      \"_attributes\": {\r\n" + 
							"         \"name\": \"MailGroup\"\r\n" + 
							"      }\r\n" + 
							"   },\r\n" + 
							"   {\r\n" + 
							"      \"_links\": {\r\n" + 
							"         \"self\": {\r\n" + 
							"            \"href\": \"/itim/rest/accesscategories/ZXJvYmplY3Rwcm9maWxlbmFtZT1TaGFyZWRGb2xkZXIsb3U9YWNjZXNzVHlwZSxvdT1pdGltLG91PW9yZyxkYz1jb20\",\r\n" + 
							"            \"title\": \"Shared folder\"\r\n" + 
							"         }\r\n" + 
							"      },\r\n" + 
							"      \"_attributes\": {\r\n" + 
							"         \"name\": \"SharedFolder\"\r\n" + 
							"      }\r\n" + 
							"   },\r\n" + 
							"   {\r\n" + 
							"      \"_links\": {\r\n" + 
							"         \"self\": {\r\n" + 
							"            \"href\": \"/itim/rest/accesscategories/ZXJvYmplY3Rwcm9maWxlbmFtZT1BcHBsaWNhdGlvbixvdT1hY2Nlc3NUeXBlLG91PWl0aW0sb3U9b3JnLGRjPWNvbQ\",\r\n" + 
							"            \"title\": \"Application\"\r\n" + 
							"         }\r\n" + 
							"      },\r\n" + 
							"      \"_attributes\": {\r\n" + 
							"         \"name\": \"Application\"\r\n" + 
							"      }\r\n" + 
							"   },\r\n" + 
							"   {\r\n" + 
							"      \"_links\": {\r\n" + 
							"         \"self\": {\r\n" + 
							"            \"href\": \"/itim/rest/accesscategories/ZXJvYmplY3Rwcm9maWxlbmFtZT1CdXNpbmVzcyxvdT1hY2Nlc3NUeXBlLG91PWl0aW0sb3U9b3JnLGRjPWNvbQ\",\r\n" + 
							"            \"title\": \"Business\"\r\n" + 
							"         }\r\n" + 
							"      },\r\n" + 
							"      \"_attributes\": {\r\n" + 
							"         \"name\": \"Business\"\r\n" + 
							"      }\r\n" + 
							"   }\r\n" + 
							"]"
				)
			)
		)
	)
	public Response getAccessTypeCategories(
		@Context HttpServletRequest httpRequest
	) {
		// Resolved before the try block, so the locale lookup is the one step not covered by the
		// error handling below.
		Locale locale = this.getAccessTypeLocale(httpRequest);

		Response response;
		try {
			// The locale-only overload returns top-level categories, in contrast to the DN-taking
			// overload used for children.
			List<IAccessCategoryType> accessCategories = accessCategoryTypeService.getAccessCategories(locale);

			URI baseURI = uriFactory.getServletBaseUri(httpRequest);

			// Declared as a list of Object so the entity serializes as a plain JSON array of
			// whatever the factory produces.
			List<Object> accesscategorybeans = new ArrayList<Object>();
			// One factory per request, because its base URI comes from this request's servlet
			// context.
			AccessTypeCategoryBeanFactory accesstypecategorybeanfactory = new AccessTypeCategoryBeanFactory(baseURI);

			for (IAccessCategoryType accessCategory: accessCategories) {
				accesscategorybeans.add(accesstypecategorybeanfactory.create(accessCategory));
			}

			response = Response.ok().entity(accesscategorybeans).build();
		} catch (RestException e) {
			e.logException(AccessCategoryTypeService.LOGGER, AccessCategoryTypeService.CLASSNAME, "getAccessTypeCategories()");
			// The error body uses the request's primary locale from getLocale, not the locale
			// chosen by getAccessTypeLocale for the query.
			response = e.getResponse(httpRequest.getLocale());
		} catch (Exception e) {
			// Any other failure is wrapped into a RestException by logAppException, which also
			// logs it, so callers still receive a structured error response.
			RestException exception = RestException.logAppException(AccessCategoryTypeService.LOGGER, AccessCategoryTypeService.CLASSNAME, "getAccessTypeCategories()", e);
			response = exception.getResponse(httpRequest.getLocale());
		}
		return response;
	}

	/**
	 * Same flow as the top-level list, but the opaque path identifier is first turned into a DN
	 * and passed to the backend as the parent.
	 */
	@GET
	@Path("{accessCategoryID}/childaccesscategories")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(
		value = "Child Access Categories Lookup",
		notes = "Returns all sub-categories of a specified access category.",
		tags = "Access Management"
	)
	@ApiResponses(
		@ApiResponse(
			code = 200,
			message = "The request is successfully processed.",
			examples = @Example(
				@ExampleProperty(
					mediaType = "application/vnd.ibm.isim-v1+json",
					value = "[\r\n" + 
							"   {\r\n" + 
							"      \"_links\": {\r\n" + 
							"         \"self\": {\r\n" + 
							"            \"href\": \"/itim/rest/accesscategories/ZXJvYmplY3Rwcm9maWxlbmFtZT1BcHBsaWNhdGlvbkhpZXIxLGVyb2JqZWN0cHJvZmlsZW5hbWU9QXBwbGljYXRpb24sb3U9YWNjZXNzVHlwZSxvdT1pdGltLG91PW9yZyxkYz1jb20\",\r\n" + 
							"            \"title\": \"Finance\"\r\n" + 
							"         }\r\n" + 
							"      },\r\n" + 
							"      \"_attributes\": {\r\n" + 
							"         \"name\": \"Finance\"\r\n" + 
							"      }\r\n" + 
							"   },\r\n" + 
							"   {\r\n" + 
							"      \"_links\": {\r\n" + 
							"         \"self\": {\r\n" + 
							"            \"href\": \"/itim/rest/accesscategories/ZXJvYmplY3Rwcm9maWxlbmFtZT1BcHBsaWNhdGlvbjg3NjY4Um9sZTEsZXJvYmplY3Rwcm9maWxlbmFtZT1BcHBsaWNhdGlvbixvdT1hY2Nlc3NUeXBlLG91PWl0aW0sb3U9b3JnLGRjPWNvbQ\",\r\n" + 
							"            \"title\": \"HumanResource\"\r\n" + 
							"         }\r\n" + 
							"      },\r\n" + 
							"      \"_attributes\": {\r\n" + 
							"         \"name\": \"HumanResource\"\r\n" + 
							"      }\r\n" + 
							"   },\r\n" + 
							"   {\r\n" + 
							"      \"_links\": {\r\n" + 
							"         \"self\": {\r\n" + 
							"            \"href\": \"/itim/rest/accesscategories/ZXJvYmplY3Rwcm9maWxlbmFtZT1zdWJjYXRlZ29yeTEsZXJvYmplY3Rwcm9maWxlbmFtZT1BcHBsaWNhdGlvbixvdT1hY2Nlc3NUeXBlLG91PWl0aW0sb3U9b3JnLGRjPWNvbQ\",\r\n" + 
							"            \"title\": \"Marketing\"\r\n" + 
							"         }\r\n" + 
							"      },\r\n" + 
							"      \"_attributes\": {\r\n" + 
							"         \"name\": \"Marketing\"\r\n" + 
							"      }\r\n" + 
							"   }\r\n" + 
							"]"
				)
			)
		)
	)
	public Response getChildAccessCategories(
		@Context HttpServletRequest httpRequest,
		@ApiParam("Unique Identifier for an access category.")
		@PathParam("accessCategoryID") String accessCategoryId
	) {
		Locale locale = this.getAccessTypeLocale(httpRequest);

		Response response;
		try {
			// The transformation decodes the path segment; malformed identifiers fail here and
			// fall into one of the catch blocks.
			IObjectIdentifier accessCategoryDN = this.transformation.generateDistinguishedName(accessCategoryId);
			// The DN is passed as its string form, so the backend receives the same text that
			// getAccessCategory parses for its name.
			List<IAccessCategoryType> accessCategories = accessCategoryTypeService.getAccessCategories(accessCategoryDN.toString(), locale);

			List<Object> accesscategorybeans = new ArrayList<Object>();
			URI baseURI = uriFactory.getServletBaseUri(httpRequest);
			AccessTypeCategoryBeanFactory accesstypecategorybeanfactory = new AccessTypeCategoryBeanFactory(baseURI);
			for (IAccessCategoryType accessCategory: accessCategories) {
				accesscategorybeans.add(accesstypecategorybeanfactory.create(accessCategory));
			}

			response = Response.ok().entity(accesscategorybeans).build();
		} catch (RestException e) {
			e.logException(AccessCategoryTypeService.LOGGER, AccessCategoryTypeService.CLASSNAME, "getChildAccessCategories()");
			response = e.getResponse(httpRequest.getLocale());
		} catch (Exception e) {
			RestException exception = RestException.logAppException(AccessCategoryTypeService.LOGGER, AccessCategoryTypeService.CLASSNAME, "getChildAccessCategories()", e);
			response = exception.getResponse(httpRequest.getLocale());
		}
		return response;
	}

	/**
	 * Describes one category without calling the backend: the name is parsed out of the decoded
	 * DN, and the links are derived from the request URI itself.
	 */
	@GET
	@Path("{accessCategoryID}")
	@Produces("application/vnd.ibm.isim-v1+json")
	@ApiOperation(
		value = "Access Category Lookup",
		notes = "Returns information about a specified access category.",
		tags = "Access Management"
	)
	@ApiResponses(
		@ApiResponse(
			code = 200,
			message = "The request is successfully processed.",
			examples = @Example(
				@ExampleProperty(
					mediaType = "application/vnd.ibm.isim-v1+json",
					value = "{\r\n" + 
							"   \"_links\": {\r\n" + 
							"      \"self\": {\r\n" + 
							"         \"href\": \"/itim/rest/accesscategories/ZXJvYmplY3Rwcm9maWxlbmFtZT1BcHBsaWNhdGlvbixvdT1hY2Nlc3NUeXBlLG91PWl0aW0sb3U9b3JnLGRjPWNvbQ\"\r\n" + 
							"      },\r\n" + 
							"      \"children\": {\r\n" + 
							"         \"href\": \"/itim/rest/accesscategories/ZXJvYmplY3Rwcm9maWxlbmFtZT1BcHBsaWNhdGlvbixvdT1hY2Nlc3NUeXBlLG91PWl0aW0sb3U9b3JnLGRjPWNvbQ/childaccesscategories\"\r\n" + 
							"      }\r\n" + 
							"   },\r\n" + 
							"   \"_attributes\": {\r\n" + 
							"      \"name\": \"Application\"\r\n" + 
							"   }\r\n" + 
							"}"
				)
			)
		)
	)
	public Response getAccessCategory(
		@Context HttpServletRequest httpRequest,
		@ApiParam("Unique Identifier for an access category.")
		@PathParam("accessCategoryID") String accessCategoryId
	) {
		Response response;
		try {
			IObjectIdentifier accessCategoryDN = this.transformation.generateDistinguishedName(accessCategoryId);

			// Worked trace of the substring step below: for "erobjectprofilename=Sample,ou=x" the
			// first "=" is at index 19 and the first "," at 26, so substring(20, 26) gives
			// "Sample". A DN with no comma makes indexOf return -1 and substring throw, which the
			// generic catch turns into an error response.
			String accessCategoryName = accessCategoryDN.toString();

			//extract the name of the access category from the
			//first rdn of the distinguished name.
			//Example From: erobjectprofilename=Application,ou=accessType,ou=itim,ou=org,dc=com
			//To:  Application
			accessCategoryName = accessCategoryName.substring(accessCategoryName.indexOf("=")+1, accessCategoryName.indexOf(","));

			// The self link is the incoming request path as received, so it echoes the caller's
			// encoded identifier rather than rebuilding it from the DN.
			URI serviceUri = new URI(httpRequest.getRequestURI());
			AccessCategoryTypeBean accesscategorybean = new AccessCategoryTypeBean(new HALLink(serviceUri));

			// Appending "/childaccesscategories" points the children link at the sub-resource
			// served by getChildAccessCategories.
			URI childURi = new URI(serviceUri.toString() + "/childaccesscategories");
			accesscategorybean.addLink("children", new HALLink(childURi));
			accesscategorybean.addAttribute("name", accessCategoryName);

			response = Response.ok().entity(accesscategorybean).build();
		} catch (RestException e) {
			e.logException(AccessCategoryTypeService.LOGGER, AccessCategoryTypeService.CLASSNAME, "getAccessCategory()");
			response = e.getResponse(httpRequest.getLocale());
		} catch (Exception e) {
			RestException exception = RestException.logAppException(AccessCategoryTypeService.LOGGER, AccessCategoryTypeService.CLASSNAME, "getAccessCategory()", e);
			response = exception.getResponse(httpRequest.getLocale());
		}
		return response;
	}

	/**
	 * Picks the locale used for backend queries: the first entry of the request's locale
	 * enumeration, or the JVM default when the enumeration is empty.
	 */
	private Locale getAccessTypeLocale(final HttpServletRequest httpRequest) {
		Enumeration<Locale> enumeratorL =
			httpRequest.getLocales();

		Locale locale = null;

		// getLocales orders locales by client preference, so taking the first element selects the
		// most preferred one.
		if (enumeratorL.hasMoreElements()) {
			if (enumeratorL.hasMoreElements()) {
				locale = enumeratorL.nextElement();
			} 
		} else {
			// Fallback when the request offers no locale at all, so the backend always receives a
			// locale.
			locale = Locale.getDefault();
		}
		return locale;
	}
}
