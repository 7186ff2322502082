/*
 * Serves the REST "forms" resource: it returns a form template for an access or a person, a
 * localized bundle of attribute labels, and labels for a list of attribute names. The constructor
 * fetches the backing services once, and every endpoint reuses those fields. getFormTemplate
 * parses the request's LDAP filter, takes its "access" or "requestee" term, turns that term into
 * an access id or person DN with the private helpers, fetches the template, can merge resource
 * bundle labels into it, and wraps the result in a FormBean. The person-profile and
 * resource-bundle endpoints repeat the locale, bundle and bean-building steps without a filter.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.config.api.IResourceBundleProperties;
import com.ibm.isim.config.api.IResourceBundleService;
import com.ibm.isim.config.api.exception.ResourceBundleException;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.beans.FormBean;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.FormBeanFactory;
import com.ibm.isim.rest.factory.FormResourceBundleBeanFactory;
import com.ibm.isim.rest.factory.UriFactory;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.rest.parameters.LanguageHeaderParameter;
import com.ibm.isim.rest.parameters.SearchFilterParameter;
import com.ibm.isim.rest.search.LdapFilterPreprocessingVisitor;
import com.ibm.isim.rest.utils.config.SearchConfig;
import com.ibm.isim.rest.utils.filter.LdapFilterHelper;
import com.ibm.isim.rest.utils.id.IIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.IFormService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.FilterParsingException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IFormTemplate;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.search.ISearchService;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;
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
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

/**
 * This is a resource class representing collection of forms which can be used
 * to create entities. A form is looked up either through the access and
 * requestee given in the search filter, or through a person profile name.
 */
@Path(value = "forms")
@Api
@SuppressWarnings("restriction")
public class FormService {

	/**
	 * CLASSNAME and LOGGER are passed to every RestException.logAppException call, so each logged
	 * failure names this class together with the method string given at that call.
	 */
	private static final String CLASSNAME = FormService.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
	/**
	 * Produces the servlet base URI; it is the root for links in the returned beans and the value
	 * an access URI in a filter must match.
	 */
	private UriFactory uriFactory;
	/**
	 * Gives the global label properties for a list of locales; per-access entries from formService
	 * are added on top of them.
	 */
	private IResourceBundleService resourceBundleService;
	/**
	 * Supplies form templates by access, by person and by profile name, per-access resource bundle
	 * entries, and single attribute labels.
	 */
	private IFormService formService;
	private ISearchFilterParserFactory filterParserFactory;
	/**
	 * Used three ways: building the request filter, looking up a person by DN, and creating and
	 * releasing the API connection info around that lookup.
	 */
	private ISearchService<IPerson> personSearch;
	/**
	 * Turns the last path segment of a requestee URI into the distinguished name used for the
	 * person lookup.
	 */
	private IIdentifierTransformation transformation;

	/**
	 * All services are obtained here, once per instance, and no method replaces them, so every
	 * request handled by an instance uses the same service objects.
	 */
	public FormService() {
		uriFactory = new UriFactory();
		resourceBundleService = ServiceLoader
				.load(IResourceBundleService.class);
		formService = ServiceLoader.load(IFormService.class);
		filterParserFactory = ServiceLoader
				.load(ISearchFilterParserFactory.class);
		personSearch = ServiceLoader.loadSearch(IPerson.class);
		transformation = IdentifierTransformationFactory.getTransformation();
	}

	/**
	 * Look up forms of entities of a person.
	 * 
	 * @param request
	 *            the HTTP servlet request.
	 * @param uriInfo
	 *            the URI information of the HTTP request.
	 * 
	 * @return A response object that contains the form template, or an error
	 *         response when the lookup fails.
	 */
	@GET
	@Produces({ "application/vnd.ibm.isim-v1+json" })
	@ApiOperation(value = "Form Template Lookup", tags = "Search", notes = "Returns the form of the specified entity.")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "requestee", required = true, value = "Specifies the unique identifier of the person for whom the form must be looked up.", dataType = "string", paramType = "query"),
			@ApiImplicitParam(name = "access", required = false, value = "Specifies the unique identifier of the access. Use this attribute with the requestee parameter to return the form of the account.", dataType = "string", paramType = "query") })
	@ApiResponses(@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example({ @ExampleProperty(value = "{\r\n"
			+ "   \"_links\": {\r\n"
			+ "      \"resourcebundle\": {\r\n"
			+ "         \"href\": \"/itim/rest/forms/resourcebundle\"\r\n"
			+ "      },\r\n"
			+ "      \"self\": {\r\n"
			+ "         \"href\": \"/itim/rest/forms?access=/itim/rest/access/6892757478197795306&filterId=formSearch\"\r\n"
			+ "      }\r\n"
			+ "   },\r\n"
			+ "   \"template\": {\r\n"
			+ "      \"page\": {\r\n"
			+ "         \"body\": {\r\n"
			+ "            \"tabbedForm\": {\r\n"
			+ "               \"tab\": [\r\n"
			+ "                  {\r\n"
			+ "                     \"index\": \"0\",\r\n"
			+ "                     \"title\": \"Account information\",\r\n"
			+ "                     \"formElement\": [\r\n"
			+ "                        {\r\n"
			+ "                           \"editable\": true,\r\n"
			+ "                           \"label\": \"User ID\",\r\n"
			+ "                           \"input\": {\r\n"
			+ "                              \"size\": \"50\",\r\n"
			+ "                              \"type\": \"text\",\r\n"
			+ "                              \"name\": \"data.eruid\"\r\n"
			+ "                           },\r\n"
			+ "                           \"name\": \"data.eruid\",\r\n"
			+ "                           \"constraint\": [\r\n"
			+ "                              {\r\n"
			+ "                                 \"parameter\": \"true\",\r\n"
			+ "                                 \"type\": \"REQUIRED\"\r\n"
			+ "                              },\r\n"
			+ "                              {\r\n"
			+ "                                 \"type\": \"INVALID_CHARS\"\r\n"
			+ "                              },\r\n"
			+ "                              {\r\n"
			+ "                                 \"parameter\": \"true\",\r\n"
			+ "                                 \"type\": \"NO_WHITE_SPACE\"\r\n"
			+ "                              }\r\n"
			+ "                           ],\r\n"
			+ "                           \"required\": \"true\"\r\n"
			+ "                        },\r\n"
			+ "                        {\r\n"
			+ "                           \"editable\": true,\r\n"
			+ "                           \"label\": \"Gecos (comments)\",\r\n"
			+ "                           \"input\": {\r\n"
			+ "                              \"size\": \"50\",\r\n"
			+ "                              \"type\": \"text\",\r\n"
			+ "                              \"name\": \"data.erposixgecos\"\r\n"
			+ "                           },\r\n"
			+ "                           \"name\": \"data.erposixgecos\"\r\n"
			+ "                        },\r\n"
			+ "                        {\r\n"
			+ "                           \"editable\": true,\r\n"
			+ "                           \"label\": \"UID number\",\r\n"
			+ "                           \"input\": {\r\n"
			+ "                              \"size\": \"50\",\r\n"
			+ "                              \"type\": \"text\",\r\n"
			+ "                              \"name\": \"data.erposixuid\"\r\n"
			+ "                           },\r\n"
			+ "                           \"name\": \"data.erposixuid\",\r\n"
			+ "                           \"constraint\": [\r\n"
			+ "                              {\r\n"
			+ "                                 \"parameter\": \"true\",\r\n"
			+ "                                 \"type\": \"INTEGER_ONLY\"\r\n"
			+ "                              },\r\n"
			+ "                              {\r\n"
			+ "                                 \"parameter\": \"0\",\r\n"
			+ "                                 \"type\": \"MIN_VALUE\"\r\n"
			+ "                              }\r\n"
			+ "                           ]\r\n"
			+ "                        },\r\n"
			+ "                        {\r\n"
			+ "                           \"checkbox\": {\r\n"
			+ "                              \"value\": \"false\",\r\n"
			+ "                              \"name\": \"checkbox\"\r\n"
			+ "                           },\r\n"
			+ "                           \"editable\": true,\r\n"
			+ "                           \"label\": \"Allow duplicate UIDs?\",\r\n"
			+ "                           \"name\": \"data.erposixdupuid\"\r\n"
			+ "                        },\r\n"
			+ "                        {\r\n"
			+ "                           \"checkbox\": {\r\n"
			+ "                              \"value\": \"false\",\r\n"
			+ "                              \"name\": \"checkbox\"\r\n"
			+ "                           },\r\n"
			+ "                           \"editable\": true,\r\n"
			+ "                           \"label\": \"Do Not Create User Private Group\",\r\n"
			+ "                           \"name\": \"data.erposixprivategroup\",\r\n"
			+ "                           \"isHiddenOnModify\": \"true\"\r\n"
			+ "                        },\r\n"
			+ "                        {\r\n"
			+ "                           \"editable\": true,\r\n"
			+ "                           \"label\": \"sudo privileges\",\r\n"
			+ "                           \"isReadOnlyOnModify\": \"true\",\r\n"
			+ "                           \"name\": \"data.erposixsudoprivileges\",\r\n"
			+ "                           \"editableTextList\": {\r\n"
			+ "                              \"comboItem\": {\r\n"
			+ "                                 \"size\": true,\r\n"
			+ "                                 \"label\": \"sudo privileges\",\r\n"
			+ "                                 \"width\": \"300\",\r\n"
			+ "                                 \"name\": \"data.erposixsudoprivileges\"\r\n"
			+ "                              }\r\n"
			+ "                           },\r\n"
			+ "                           \"direction\": \"inherit\"\r\n"
			+ "                        }\r\n"
			+ "                     ],\r\n"
			+ "                     \"image\": true,\r\n"
			+ "                     \"selected\": \"true\",\r\n"
			+ "                     \"url\": \"javascript:switchTabs (document.forms['body'],0);\"\r\n"
			+ "                  },\r\n"
			+ "                  {\r\n"
			+ "                     \"index\": \"1\",\r\n"
			+ "                     \"title\": \"Access information\",\r\n"
			+ "                     \"formElement\": [],\r\n"
			+ "                     \"image\": true,\r\n"
			+ "                     \"selected\": \"false\",\r\n"
			+ "                     \"url\": \"javascript:switchTabs (document.forms['body'],1 );\"\r\n"
			+ "                  },\r\n"
			+ "                  {\r\n"
			+ "                     \"index\": \"3\",\r\n"
			+ "                     \"title\": \"Pre Exec and Post Exec Choices\",\r\n"
			+ "                     \"formElement\": [],\r\n"
			+ "                     \"image\": true,\r\n"
			+ "                     \"selected\": \"false\",\r\n"
			+ "                     \"url\": \"javascript:switchTabs (document.forms['body'],3 );\"\r\n"
			+ "                  }\r\n" + "               ]\r\n"
			+ "            }\r\n" + "         }\r\n" + "      }\r\n" + "   }\r\n"
			+ "}", mediaType = "application/vnd.ibm.isim-v1+json") })))
	public Response getFormTemplate(@Context HttpServletRequest request,
			@Context UriInfo uriInfo,
			@ApiParam(value = "Specifies caching options. By default, search results are cached for each client so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The 'no-cache' option performs the search without referencing any cache. The 'delete-cache' option deletes the cache. In this case, empty search results are returned. Example - Cache-Control = no-cache") @HeaderParam("Cache-Control") String cacheControl,
			@ApiParam(value = "Specifies the comma-separated attributes to return for reference attributes of forms. The parameter allows user to read the resource bundle details. Example - ?embedded=form.resourcebundle") @QueryParam("embedded") String embedded) {

		// Build the search filter from the request
		String filter = SearchConfig.getInstance().provideFilter(request,
				uriInfo, personSearch);
		// The servlet API gives the request locales in Accept-Language preference order, or the
		// server default when the header is absent; this list localizes both the template and its
		// labels.
		LanguageHeaderParameter langParam = new LanguageHeaderParameter(
				request.getLocales());
		List<Locale> locales = langParam.getLocales();
		// Both start null and at most one is set below: the access branch fills accessUid, the
		// requestee branch fills requesteeUri. Both go to FormBeanFactory, so the bean reflects
		// which kind of lookup was done.
		String accessUid = null;
		String requesteeUri = null;

		try {
			// A URISyntaxException from here reaches the outer catch; the string form of this URI
			// is also what getAccessUid compares the access URI against.
			URI servletBaseUri = uriFactory.getServletBaseUri(request);
			// filter is a mandatory parameter
			if (filter == null) {
				// This RestException, like the others thrown inside this outer try, is not caught
				// by the outer catch, which handles only URISyntaxException, so it leaves the
				// method as thrown.
				throw new RestException(Response.Status.BAD_REQUEST,
						"com.ibm.isim.rest.request.MISSING_QUERY_PARAM",
						"filter");
			}

			// The filter is parsed as LDAP and run through LdapFilterPreprocessingVisitor; if
			// filterParam reports it as not specified, lFilter stays null and the parameter
			// searches below receive null.
			SearchFilterParameter filterParam = new SearchFilterParameter(
					filter);
			ISearchFilterExpression lFilter = null;
			try {
				if ((filter != null) && filterParam.isSpecified()) {
					filterParam.getFilter();
					ISearchFilterExpression filterExpr = filterParserFactory
							.createParser(ISearchFilterExpression.FilterType.LDAP)
							.parse(filter);
					lFilter = (ISearchFilterExpression) new LdapFilterPreprocessingVisitor()
							.visit(filterExpr);
				}
			} catch (FilterParsingException e) {
				// A parse failure becomes a 400 response whose message carries the filter text as
				// given.
				throw new RestException(e, Response.Status.BAD_REQUEST,
						"com.ibm.isim.rest.search.INVALID_FILTER_PARAM",
						filterParam.getFilter());
			}

			IFormTemplate formTemplate = null;
			// Both terms are read up front, but access takes precedence: when a filter names both
			// access and requestee, only access is used and requestee is ignored.
			Set<String> value = LdapFilterHelper.searchFilterForParameter(
					lFilter, "access");
			Set<String> requesteeValue = LdapFilterHelper
					.searchFilterForParameter(lFilter, "requestee");
			if (value != null && !value.isEmpty()) {
				// Only the first element of the set is used; with several access terms, which one
				// that is depends on the set's iteration order.
				String searchValue = value.iterator().next();
				// getAccessUid sits outside the inner try, so a base URI mismatch leaves as its
				// 400 RestException instead of being turned into one of the 404 responses below.
				accessUid = getAccessUid(searchValue, servletBaseUri.toString());
				try {
					// Each failure is logged first. SearchFailureException and
					// ApplicationFailureException give 404 GENERAL_SEARCH_FAILURE,
					// ConnectionException gives 404 CONNECTION_ERROR, and any other exception
					// gives the response logAppException builds from it.
					formTemplate = formService.searchFormTemplateByAccess(
							accessUid, locales, lFilter);
				} catch (SearchFailureException ex) {
					RestException restEx = new RestException(
							Status.NOT_FOUND,
							"com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
					RestException.logAppException(LOGGER, CLASSNAME,
							"getFormTemplate()", ex);
					return restEx.getResponse(request.getLocale());
				} catch (ConnectionException ex) {
					RestException restEx = new RestException(Status.NOT_FOUND,
							"com.ibm.isim.rest.server.CONNECTION_ERROR");
					RestException.logAppException(LOGGER, CLASSNAME,
							"getFormTemplate()", ex);
					return restEx.getResponse(request.getLocale());
				} catch (ApplicationFailureException ex) {
					RestException restEx = new RestException(
							Status.NOT_FOUND,
							"com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
					RestException.logAppException(LOGGER, CLASSNAME,
							"getFormTemplate()", ex);
					return restEx.getResponse(request.getLocale());
				} catch (Exception ex) {
					return RestException.logAppException(LOGGER, CLASSNAME,
							"getFormTemplate()", ex).getResponse(
							request.getLocale());
				}
			} else {
				// With no access term a requestee term is required; a filter with neither is
				// rejected as 400 INVALID_FILTER_PARAM.
				if (requesteeValue == null || requesteeValue.isEmpty()) {
					throw new RestException(Response.Status.BAD_REQUEST,
							"com.ibm.isim.rest.search.INVALID_FILTER_PARAM",
							filterParam.getFilter());
				}
				// Example with base URI B: the term "(requestee=B/people/abc)" gives requesteeUri
				// "B/people/abc" from getRequesteeUri, then "abc" from getPersonIdStr, which the
				// transformation turns into the DN for the lookup.
				String rSearchValue = requesteeValue.iterator().next();
				requesteeUri = getRequesteeUri(rSearchValue,
						servletBaseUri.toString());
				String personIdStr = getPersonIdStr(requesteeUri);
				IObjectIdentifier requesteeDN = transformation
						.generateDistinguishedName(personIdStr);
				// An empty DN means the id could not be mapped; the request ends with 400
				// INVALID_URI_REFERENCE before any connection info is created.
				if (requesteeDN.toString().isEmpty()) {
					RestException restEx = new RestException(
							Status.BAD_REQUEST,
							"com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
					return restEx.getResponse(request.getLocale());
				}

				IAPIConnectionInfo connInfo = null;
				IPerson person = null;
				formTemplate = null;
				// The person is looked up by DN with a fresh connection info, then the template is
				// searched for that person; unlike the access branch, every failure here goes
				// through logAppException with no 404 mapping.
				try {
					connInfo = personSearch.getNewAPIConnectionInfo();
					person = personSearch.lookup(requesteeDN,
							connInfo);
					formTemplate = formService.searchFormTemplateByPerson(locales,
							lFilter, person);
				} catch (SearchFailureException ex) {
					return RestException.logAppException(LOGGER, CLASSNAME,
							"getFormTemplate()", ex).getResponse(
							request.getLocale());
				} catch (ConnectionException ex) {
					return RestException.logAppException(LOGGER, CLASSNAME,
							"getFormTemplate()", ex).getResponse(
							request.getLocale());
				} catch (Exception ex) {
					return RestException.logAppException(LOGGER, CLASSNAME,
							"getFormTemplate()", ex).getResponse(
							request.getLocale());
				} finally {
					// Runs on every exit from the try, including the returns in the catch blocks,
					// so the connection info is released per request; connInfo is still null if
					// getNewAPIConnectionInfo itself threw.
					personSearch.removeItimApiConnectionInfo(connInfo);
				}
			}

			IResourceBundleProperties rbp = null;
			Map<String, String> form = null;
			// Only the "form" part of the embedded parameter counts. A null attribute set gives
			// 400 INVALID_QUERY_PARAM, and only the first attribute is checked,
			// case-insensitively, against "resourcebundle"; any other value leaves rbp and form
			// null and the bean is built without labels.
			if (embedded != null) {
				EmbeddedParameter embeddedParam = new EmbeddedParameter(
						embedded);
				Set<String> includedAttr = embeddedParam
						.getIncludedAttributes("form").getIncludedAttributes();
				if (includedAttr == null) {
					throw new RestException(Response.Status.BAD_REQUEST,
							"com.ibm.isim.rest.request.INVALID_QUERY_PARAM",
							"embedded=" + embedded);
				}

				String attribute = includedAttr.iterator().next();
				if ((attribute != null)
						&& attribute.equalsIgnoreCase("resourcebundle")) {
					// The global properties are loaded first, then the per-access entries; in the
					// requestee branch accessUid is null at this point, so the per-access search
					// receives null.
					LanguageHeaderParameter rbpParam = new LanguageHeaderParameter(
							request.getLocales());
					try {
						rbp = resourceBundleService
								.getResourceBundleProperties(rbpParam
										.getLocales());
						form = formService.searchResourceBundleByAccess(
								accessUid, rbpParam.getLocales());
					} catch (Exception ex) {
						// A failure loading either bundle ends the request with logAppException's
						// response, even though a template was already found.
						return RestException.logAppException(LOGGER, CLASSNAME,
								"getFormTemplate()", ex).getResponse(
								request.getLocale());
					}
				}
			}

			// rbp is never null when form is set, because form is assigned only after rbp in the
			// same try; the per-access entries are added into the global properties before the
			// bean is built.
			if(form != null)
				rbp.add(form);
			
			// The factory gets the base URI, whichever of accessUid or requesteeUri was set, and
			// rbp, which is null unless resourcebundle was embedded; create then turns the
			// template into the bean.
			FormBeanFactory beanFactory = new FormBeanFactory(servletBaseUri,
					accessUid, requesteeUri, rbp);
			FormBean bean = null;
			Response result = null;

			try {
				bean = beanFactory.create(formTemplate);
				result = Response.ok().entity(bean).build();
			} catch (Exception ex) {
				// A bean-building failure becomes 404 GENERAL_SEARCH_FAILURE here, while the
				// person-profile endpoint returns logAppException's response for the same case.
				RestException restEx = new RestException(Status.NOT_FOUND,
						"com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
				RestException.logAppException(LOGGER, CLASSNAME,
						"getFormTemplate()", ex);
				result = restEx.getResponse(request.getLocale());
			}

			return result;
		} catch (URISyntaxException ex) {
			// Only a URISyntaxException from getServletBaseUri reaches this catch.
			return RestException.logAppException(LOGGER, CLASSNAME,
					"getFormTemplate()", ex).getResponse(request.getLocale());
		}

	}

	/**
	 * Returns the form template for the person profile named in the path. No filter is read:
	 * accessUid and requesteeUri stay null throughout, so FormBeanFactory receives neither, and
	 * the per-access resource bundle search receives a null accessUid. The embedded parameter is
	 * hidden from the API docs but handled the same way as in getFormTemplate.
	 */
	@GET
	@Path("people/{profileName}")
	@Produces({ "application/vnd.ibm.isim-v1+json" })
	@ApiOperation(value = "Form Template Person Profile Lookup", tags = "Search", notes = "Returns the form of the specified person profile")
	@ApiResponses(@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example({ @ExampleProperty(value = "{\r\n"
			+ "   \"_links\": {\r\n"
			+ "      \"resourcebundle\": {\r\n"
			+ "         \"href\": \"/itim/rest/forms/resourcebundle\"\r\n"
			+ "      }\r\n"
			+ "   },\r\n"
			+ "   \"template\": {\r\n"
			+ "      \"page\": {\r\n"
			+ "         \"body\": {\r\n"
			+ "            \"tabbedForm\": {\r\n"
			+ "               \"tab\": [\r\n"
			+ "                  {\r\n"
			+ "                     \"index\": \"0\",\r\n"
			+ "                     \"title\": \"Account information\",\r\n"
			+ "                     \"formElement\": [\r\n"
			+ "                        {\r\n"
			+ "                           \"editable\": true,\r\n"
			+ "                           \"label\": \"User ID\",\r\n"
			+ "                           \"input\": {\r\n"
			+ "                              \"size\": \"50\",\r\n"
			+ "                              \"type\": \"text\",\r\n"
			+ "                              \"name\": \"data.eruid\"\r\n"
			+ "                           },\r\n"
			+ "                           \"name\": \"data.eruid\",\r\n"
			+ "                           \"constraint\": [\r\n"
			+ "                              {\r\n"
			+ "                                 \"parameter\": \"true\",\r\n"
			+ "                                 \"type\": \"REQUIRED\"\r\n"
			+ "                              },\r\n"
			+ "                              {\r\n"
			+ "                                 \"type\": \"INVALID_CHARS\"\r\n"
			+ "                              },\r\n"
			+ "                              {\r\n"
			+ "                                 \"parameter\": \"true\",\r\n"
			+ "                                 \"type\": \"NO_WHITE_SPACE\"\r\n"
			+ "                              }\r\n"
			+ "                           ],\r\n"
			+ "                           \"required\": \"true\"\r\n"
			+ "                        },\r\n"
			+ "                        {\r\n"
			+ "                           \"editable\": true,\r\n"
			+ "                           \"label\": \"Gecos (comments)\",\r\n"
			+ "                           \"input\": {\r\n"
			+ "                              \"size\": \"50\",\r\n"
			+ "                              \"type\": \"text\",\r\n"
			+ "                              \"name\": \"data.erposixgecos\"\r\n"
			+ "                           },\r\n"
			+ "                           \"name\": \"data.erposixgecos\"\r\n"
			+ "                        },\r\n"
			+ "                        {\r\n"
			+ "                           \"editable\": true,\r\n"
			+ "                           \"label\": \"UID number\",\r\n"
			+ "                           \"input\": {\r\n"
			+ "                              \"size\": \"50\",\r\n"
			+ "                              \"type\": \"text\",\r\n"
			+ "                              \"name\": \"data.erposixuid\"\r\n"
			+ "                           },\r\n"
			+ "                           \"name\": \"data.erposixuid\",\r\n"
			+ "                           \"constraint\": [\r\n"
			+ "                              {\r\n"
			+ "                                 \"parameter\": \"true\",\r\n"
			+ "                                 \"type\": \"INTEGER_ONLY\"\r\n"
			+ "                              },\r\n"
			+ "                              {\r\n"
			+ "                                 \"parameter\": \"0\",\r\n"
			+ "                                 \"type\": \"MIN_VALUE\"\r\n"
			+ "                              }\r\n"
			+ "                           ]\r\n"
			+ "                        },\r\n"
			+ "                        {\r\n"
			+ "                           \"checkbox\": {\r\n"
			+ "                              \"value\": \"false\",\r\n"
			+ "                              \"name\": \"checkbox\"\r\n"
			+ "                           },\r\n"
			+ "                           \"editable\": true,\r\n"
			+ "                           \"label\": \"Allow duplicate UIDs?\",\r\n"
			+ "                           \"name\": \"data.erposixdupuid\"\r\n"
			+ "                        },\r\n"
			+ "                        {\r\n"
			+ "                           \"checkbox\": {\r\n"
			+ "                              \"value\": \"false\",\r\n"
			+ "                              \"name\": \"checkbox\"\r\n"
			+ "                           },\r\n"
			+ "                           \"editable\": true,\r\n"
			+ "                           \"label\": \"Do Not Create User Private Group\",\r\n"
			+ "                           \"name\": \"data.erposixprivategroup\",\r\n"
			+ "                           \"isHiddenOnModify\": \"true\"\r\n"
			+ "                        },\r\n"
			+ "                        {\r\n"
			+ "                           \"editable\": true,\r\n"
			+ "                           \"label\": \"sudo privileges\",\r\n"
			+ "                           \"isReadOnlyOnModify\": \"true\",\r\n"
			+ "                           \"name\": \"data.erposixsudoprivileges\",\r\n"
			+ "                           \"editableTextList\": {\r\n"
			+ "                              \"comboItem\": {\r\n"
			+ "                                 \"size\": true,\r\n"
			+ "                                 \"label\": \"sudo privileges\",\r\n"
			+ "                                 \"width\": \"300\",\r\n"
			+ "                                 \"name\": \"data.erposixsudoprivileges\"\r\n"
			+ "                              }\r\n"
			+ "                           },\r\n"
			+ "                           \"direction\": \"inherit\"\r\n"
			+ "                        }\r\n"
			+ "                     ],\r\n"
			+ "                     \"image\": true,\r\n"
			+ "                     \"selected\": \"true\",\r\n"
			+ "                     \"url\": \"javascript:switchTabs (document.forms['body'],0);\"\r\n"
			+ "                  },\r\n"
			+ "                  {\r\n"
			+ "                     \"index\": \"1\",\r\n"
			+ "                     \"title\": \"Access information\",\r\n"
			+ "                     \"formElement\": [],\r\n"
			+ "                     \"image\": true,\r\n"
			+ "                     \"selected\": \"false\",\r\n"
			+ "                     \"url\": \"javascript:switchTabs (document.forms['body'],1 );\"\r\n"
			+ "                  },\r\n"
			+ "                  {\r\n"
			+ "                     \"index\": \"3\",\r\n"
			+ "                     \"title\": \"Pre Exec and Post Exec Choices\",\r\n"
			+ "                     \"formElement\": [],\r\n"
			+ "                     \"image\": true,\r\n"
			+ "                     \"selected\": \"false\",\r\n"
			+ "                     \"url\": \"javascript:switchTabs (document.forms['body'],3 );\"\r\n"
			+ "                  }\r\n" + "               ]\r\n"
			+ "            }\r\n" + "         }\r\n" + "      }\r\n" + "   }\r\n"
			+ "}", mediaType = "application/vnd.ibm.isim-v1+json") })))
	public Response getFormTemplateForPersonProfile(
			@Context HttpServletRequest request,
			@PathParam("profileName") String profileName,
			@ApiParam(hidden = true) @QueryParam("embedded") String embedded,
			@ApiParam(value = "Specifies caching options. By default, search results are cached for each client so that subsequent requests by the client that specify the same search criteria are satisfied via the cache. The 'no-cache' option performs the search without referencing any cache. The 'delete-cache' option deletes the cache. In this case, empty search results are returned. Example - Cache-Control = no-cache ") @HeaderParam("Cache-Control") String cacheControl) {

		LanguageHeaderParameter langParam = new LanguageHeaderParameter(
				request.getLocales());
		List<Locale> locales = langParam.getLocales();
		String accessUid = null;
		String requesteeUri = null;
		// Declared outside the inner try so the finally block can release it whether the template
		// fetch succeeds or throws.
		IAPIConnectionInfo connInfo = null;
		try {
			URI servletBaseUri = uriFactory.getServletBaseUri(request);
			IFormTemplate formTemplate = null;
			try {
				connInfo = personSearch.getNewAPIConnectionInfo();
				// ConnectionException and every other exception both end in logAppException's
				// response; this endpoint has no 404 mapping.
				formTemplate = formService.getPersonFormTemplate(locales,
						profileName);
			} catch (ConnectionException ex) {
				return RestException.logAppException(LOGGER, CLASSNAME,
						"getFormTemplateForPersonProfile()", ex).getResponse(
						request.getLocale());
			} catch (Exception ex) {
				return RestException.logAppException(LOGGER, CLASSNAME,
						"getFormTemplateForPersonProfile()", ex).getResponse(
						request.getLocale());
			} finally {
				personSearch.removeItimApiConnectionInfo(connInfo);
			}

			IResourceBundleProperties rbp = null;
			Map<String, String> form = null;
			// Same embedded handling as in getFormTemplate: a null attribute set gives 400 and
			// only the first attribute is checked against "resourcebundle".
			if (embedded != null) {
				EmbeddedParameter embeddedParam = new EmbeddedParameter(
						embedded);
				Set<String> includedAttr = embeddedParam
						.getIncludedAttributes("form").getIncludedAttributes();
				if (includedAttr == null) {
					throw new RestException(Response.Status.BAD_REQUEST,
							"com.ibm.isim.rest.request.INVALID_QUERY_PARAM",
							"embedded=" + embedded);
				}

				String attribute = includedAttr.iterator().next();
				if ((attribute != null)
						&& attribute.equalsIgnoreCase("resourcebundle")) {
					LanguageHeaderParameter rbpParam = new LanguageHeaderParameter(
							request.getLocales());
					try {
						rbp = resourceBundleService
								.getResourceBundleProperties(rbpParam
										.getLocales());
						// accessUid is always null in this method, so only what
						// searchResourceBundleByAccess returns for null is merged.
						form = formService.searchResourceBundleByAccess(
								accessUid, rbpParam.getLocales());
					} catch (Exception ex) {
						return RestException.logAppException(LOGGER, CLASSNAME,
								"getFormTemplateForPersonProfile()", ex)
								.getResponse(request.getLocale());
					}
				}
			}

			// rbp is assigned before form in the same try, so it is never null here when form is
			// set.
			if(form != null)
				rbp.add(form);
			FormBeanFactory beanFactory = new FormBeanFactory(servletBaseUri,
					accessUid, requesteeUri, rbp);
			FormBean bean = null;
			Response result = null;

			try {
				bean = beanFactory.create(formTemplate);
				result = Response.ok().entity(bean).build();
			} catch (Exception ex) {
				// A bean-building failure returns logAppException's response for the exception.
				return RestException.logAppException(LOGGER, CLASSNAME,
						"getFormTemplateForPersonProfile()", ex).getResponse(
						request.getLocale());
			}

			return result;
		} catch (URISyntaxException ex) {
			return RestException.logAppException(LOGGER, CLASSNAME,
					"getFormTemplateForPersonProfile()", ex).getResponse(
					request.getLocale());
		}
	}

	/**
	 * Retrieves label information for specified attributes.
	 * 
	 * @param request
	 *            - the HTTP servlet request.
	 * @param attributes
	 *            - A comma separated list of attribute names to be looked up.
	 * 
	 * @return A Response object that contains the labels of the attributes;
	 *         an attribute without a label is returned as its name.
	 */
	@Produces({ "application/vnd.ibm.isim-v1+json" })
	@POST
	@ApiOperation(value = "Label Lookup", tags = { "Search" }, notes = "Returns label information about an attribute. For example - label of attribute \"cn\" is \"Full Name\".")
	@ApiResponses({
			@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(value = { @ExampleProperty(value = "[\r\n"
					+ "  \"Full name\",\r\n"
					+ "  \"Last name\",\r\n"
					+ "  \"E-mail address\"\r\n" + "  ]", mediaType = "application/vnd.ibm.isim-v1+json") })) })
	@ApiImplicitParams(@ApiImplicitParam(name = "CSRFToken", dataType = "string", required = true, paramType = "header", value = "To prevent cross-site request forgery (CSRF) attacks, a user must pass the valid CSRF token in the request header. When a new PUT, POST, or DELETE request is created, the request header must contain CSRF token that is received to the authorized user. Authorized users must get the valid CSRF token in the response header by running the \"Current System User Lookup\" REST API."))
	public Response getLabels(
			@Context HttpServletRequest request,
			@ApiParam(defaultValue = "cn,sn,mail") String attributes) {
		// One label per token, in input order and with duplicates kept; when the service has no
		// label for a name (null), the name itself is returned in its place.
		List<String> labels = new ArrayList<String>();

		LanguageHeaderParameter lang = new LanguageHeaderParameter(
				request.getLocales());
		List<Locale> locales = lang.getLocales();
		// StringTokenizer drops empty tokens and does not trim: "cn,,sn" yields "cn" and "sn",
		// while "cn, sn" yields "cn" and " sn", and the leading space reaches getAttributeLabel.
		StringTokenizer st = new StringTokenizer(attributes, ",");
		while (st.hasMoreTokens()) {
			String attr = st.nextToken();
			String label = formService.getAttributeLabel(attr, locales);
			labels.add(label == null ? attr : label);
		}

		return Response.ok().entity(labels).build();
	}

	/**
	 * Returns the last path segment, ignoring one trailing slash: "B/people/abc/" becomes
	 * "B/people/abc" and then "abc". A string without a slash is returned whole, since lastIndexOf
	 * gives -1 and substring(0) keeps everything; only one trailing slash is stripped, so
	 * "x/abc//" yields an empty string.
	 */
	private String getPersonIdStr(String requesteeUri) {
		int lastSlash = requesteeUri.lastIndexOf("/");
		// strip a trailing slash before taking the last path segment
		if (lastSlash >= 0 && lastSlash == requesteeUri.length() - 1) {
			requesteeUri = requesteeUri.substring(0, lastSlash);
		}
		int idStart = requesteeUri.lastIndexOf("/");
		return requesteeUri.substring(idStart + 1);
	}

	/**
	 * Lookup resource bundle for labels.
	 * 
	 * @param request
	 *            the HTTP servlet request.
	 * @param uriInfo
	 *            the URI information of the HTTP request.
	 * @return A response object that contains the resource bundle, or an
	 *         error response when the lookup fails.
	 */
	@GET
	@Path("resourcebundle")
	@Produces({ "application/vnd.ibm.isim-v1+json" })
	@ApiOperation(value = "Resource Bundle Lookup", tags = "Search", notes = "Returns resource bundle which contains all the labels for Identity Manager attributes.")
	@ApiResponses(@ApiResponse(code = 200, message = "OK. The request was successful", examples = @Example(@ExampleProperty(value = "{\r\n"
			+ "     \"_links\": {\r\n"
			+ "       \"self\": {\r\n"
			+ "         \"href\": \"/itim/rest/forms/resourcebundle\"\r\n"
			+ "       }\r\n"
			+ "     },\r\n"
			+ "     \"_attributes\": {\r\n"
			+ "       \"0\": \"Active\",\r\n"
			+ "       \"1\": \"Inactive\",\r\n"
			+ "       \"reconciliation.monthly\": \"Monthly\",\r\n"
			+ "       \"street\": \"Street\",\r\n"
			+ "       \"erservicepassword\": \"Administrator password\",\r\n"
			+ "       \"erlastoperation\": \"Last Operation\",\r\n"
			+ "       \"eraccessoption\": \"Access Options\"\r\n"
			+ "     }\r\n" + "   }", mediaType = "application/vnd.ibm.isim-v1+json"))))
	public Response getResourceBundle(@Context HttpServletRequest request,
			@Context UriInfo uriInfo) {

		// Builds the full label bundle: the global properties for the request locales plus
		// whatever searchResourceBundleByAccess returns for a null accessUid, merged only when
		// that map is non-null.
		IResourceBundleProperties rbp = null;
		String filter = SearchConfig.getInstance().provideFilter(request,
				uriInfo, personSearch);
		LanguageHeaderParameter rbpParam = new LanguageHeaderParameter(
				request.getLocales());
		SearchFilterParameter filterParam = new SearchFilterParameter(filter);

		String accessUid = null;

		try {
			URI servletBaseUri = uriFactory.getServletBaseUri(request);
			// Every exception in this try, RestException included, becomes a logged, localized
			// error response, so this endpoint answers with a Response on every failure.
			rbp = resourceBundleService.getResourceBundleProperties(rbpParam
					.getLocales());
			Map<String, String> resourceBundlebyAccess = formService
					.searchResourceBundleByAccess(accessUid,
							rbpParam.getLocales());

			if(resourceBundlebyAccess != null)
				rbp.add(resourceBundlebyAccess);
			// The self link "forms/resourcebundle" is given relative to the servlet base URI.
			FormResourceBundleBeanFactory beanFactory = new FormResourceBundleBeanFactory(
					servletBaseUri, "forms/resourcebundle");
			EntityBean bean = null;
			Response result = null;

			try {
				bean = beanFactory.create(rbp);
				result = Response.ok().entity(bean).build();
			} catch (Exception ex) {
				return RestException.logAppException(LOGGER, CLASSNAME,
						"getResourceBundle(HttpServletRequest)", ex)
						.getResponse(request.getLocale());
			}

			return result;
		} catch (URISyntaxException ex) {
			return RestException.logAppException(LOGGER, CLASSNAME,
					"getResourceBundle(HttpServletRequest)", ex).getResponse(
					request.getLocale());
		} catch (ResourceBundleException ex) {
			return RestException.logAppException(LOGGER, CLASSNAME,
					"getResourceBundle(HttpServletRequest)", ex).getResponse(
					request.getLocale());
		} catch (Exception ex) {
			return RestException.logAppException(LOGGER, CLASSNAME,
					"getResourceBundle(HttpServletRequest)", ex).getResponse(
					request.getLocale());
		}
	}

	/**
	 * Validate the filter value for path and parse out the accessUid.
	 * 
	 * @param filterVal
	 *            - filter value (value of accessUid in URI).
	 * @param baseUri
	 *            - the servlet base URI the access URI must belong to.
	 * 
	 * @return the accessUid.
	 * @throws RestException
	 *             when the access URI does not belong to the base URI.
	 */
	private String getAccessUid(String filterVal, String baseUri)
			throws RestException {
		// The term is expected to be wrapped in one character at each end. Example with base URI
		// B: "(access=B/access/42)" becomes "access=B/access/42", lDN becomes "B/access/42",
		// accessUid becomes "42", and the URI minus its last two segments, "B", is compared
		// case-insensitively with baseUri; a mismatch gives 400 INVALID_FILTER_PARAM with the
		// unwrapped text.
		filterVal = filterVal.substring(1, filterVal.length() - 1);
		int index = filterVal.indexOf("=");
		String lDN = null;

		if (index > 0) {
			// Everything after the first "=" is kept, so any further "=" characters in the URI
			// stay in lDN.
			lDN = filterVal.substring(index + 1, filterVal.length());
		}

		// split to get accessUid from URI
		index = lDN.lastIndexOf("/");
		String accessUid = lDN.substring(index + 1);
		String uri = lDN.substring(0, index);
		index = uri.lastIndexOf("/");
		uri = uri.substring(0, index);
		if (!uri.equalsIgnoreCase(baseUri)) {
			throw new RestException(Response.Status.BAD_REQUEST,
					"com.ibm.isim.rest.search.INVALID_FILTER_PARAM", filterVal);
		}

		return accessUid;
	}

	/**
	 * Unwraps the term the same way as getAccessUid and returns everything after the first "=",
	 * e.g. "(requestee=B/people/abc)" gives "B/people/abc". The result is not checked against
	 * baseUri, and it is null when no "=" appears after the first character.
	 */
	private String getRequesteeUri(String filterVal, String baseUri)
			throws RestException {
		filterVal = filterVal.substring(1, filterVal.length() - 1);
		int index = filterVal.indexOf("=");
		String requesteeUri = null;
		if (index > 0) {
			requesteeUri = filterVal.substring(index + 1,
					filterVal.length());
		}
		return requesteeUri;
	}
}
