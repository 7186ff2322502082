/*
 * Serves, as a JSON GET resource, a table of named REST endpoints turned into absolute URIs for
 * the current request, and keeps a static lookup from relative path to key name. A static
 * initializer builds that lookup once, at class load, from two string tables. getDictionary hands
 * off to getEntriesForISIM, which resolves each row of the first table against the servlet base
 * URI supplied by a per-instance UriFactory. Any failure becomes an error response localized to
 * the request's locale through RestException.
 */
package com.ibm.isim.rest.services;

import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.UriFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

/**
 * The resource sits at the relative path "dictionary", and it has one GET method.
 */
@Path("dictionary")
public class DictionaryService {

	/**
	 * Created in the constructor and used only to derive the base URI that every dictionary path
	 * is resolved against.
	 */
	private UriFactory uriFactory;

	/**
	 * The fully qualified class name, passed to the logging calls as the source class.
	 */
	private static final String CLASSNAME = com.ibm.isim.rest.services.DictionaryService.class
			.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

	/** The key names and their paths. */
	private static final String[][] DICTIONARY_MEMBERS = new String[][] {

			new String[] { "ACCESS_CATEGORIES",
					"accesscategories" },

			new String[] { "CURRENT_PERSON",
					"people/me" },

			new String[] { "CURRENT_SYSTEMUSER",
					"systemusers/me" },
			new String[] {
					"REMOVE_CURRENT_SYSTEMUSER_FORGOT_PASSWORD_LAST_ACTION",
					"systemusers/me/removeforgotpasswordaction" },

			new String[] { "SERVICE_SEARCH",
					"services" },
			new String[] { "SEARCH_REQUESTS",
					"requests" },

			// Quick searches.
			new String[] { "SEARCH_REQUESTS_QUICKSEARCHES",
					"requests/quicksearches" },

			// POINTS TO ALL ACCOUNTS
			new String[] { "SEARCH_ALL_ACCOUNTS",
					"accounts" },
			new String[] { "ACCOUNT_CATEGORIES",
					"accounts/accountCategories" },
			new String[] { "CHANGE_ACCOUNT_CATEGORY",
					"accounts/changeaccountcategory" },
			new String[] {
					"EXCLUDED_ACCOUNT_CATEGORIES",
					"accounts/excludedAccountCategories" },
			// END POINTS TO ALL ACCOUNTS

			new String[] { "SEARCH_SERVICE",
					"services" },
			new String[] { "SEARCH_ACTIVITIES",
					"activities" },
			new String[] {
					"SEARCH_ACTIVITIES_USER_RECERT_DETAILS",
					"activities/userrecertdetails" },
			new String[] {
					"SEARCH_ACTIVITY_COMPLIANCE_DETAILS",
					"activities/complianceDetails" },
			new String[] {
					"SEARCH_ACTIVITY_RFI_FORM_DETAILS",
					"activities/rfiformdetails" },
			new String[] { "SEARCH_ACTIVITIES_QUICKSEARCHES",
					"activities/quicksearches" },
			new String[] { "ACTIVITIES_COUNT",
					"activities/count" },
			new String[] { "SEARCH_WORKITEMS",
					"workitems" },
			new String[] { "SEARCH_ACCESS",
					"access" },
			new String[] { "SEARCH_ACCESS_ASSIGNMENTS",
					"access/assignments" },

			new String[] { "SEARCH_ALL_PERSON",
					"people" },
			new String[] { "SEARCH_PERSON",
					"people/person" },
			new String[] { "SEARCH_BPPERSON",
					"people/bpperson" },

			new String[] { "SEARCH_LOCATION",
					"organizationcontainers/locations" },
			new String[] { "SEARCH_SECURITYDOMAIN",
					"organizationcontainers/admindomains" },
			new String[] { "SEARCH_ORGANIZATIONUNIT",
					"organizationcontainers/organizationunits" },
			new String[] { "SEARCH_BPORGANIZATION",
					"organizationcontainers/bporganizations" },
			new String[] { "SEARCH_BUSINESSPARTNERORGANIZATION",
					"organizationcontainers/bporganizations" },
			new String[] { "SEARCH_ORGANIZATION",
					"organizationcontainers/organizations" },

			new String[] { "SEARCH_ACCOUNT",
					"accounts" },
			new String[] { "SEARCH_SERVICE",
					"services" },
			new String[] { "SEARCH_ROLE",
					"roles/orgroles" },

			new String[] { "SEARCH_SYSTEMUSER",
					"systemusers" },
			new String[] { "SEARCH_SYSTEMROLE",
					"systemroles" },

			new String[] { "ATTRIBUTELIST_OBJECTCLASS",
					"entities/attributeslist" },
			new String[] { "LDAP_FILTER",
					"entities" },

			new String[] { "PASSWORD_CHALLENGERESPONSE",
					"password/challengeresponse" },

			new String[] { "PASSWORD_CONFIGURATION",
					"password/configuration" },

			new String[] { "PASSWORD_RETRIEVE",
					"password/retrieve" },

			new String[] { "CHANGE_PASSWORD",
					"accounts/password" },

			new String[] { "CHANGE_ACCESS_PASSWORD",
					"accounts/accessPassword" },

			new String[] { "PASSWORD_RULES",
					"accounts/password/rules" },

			new String[] { "ACCESS_ASSIGNMENTS_ANALYSIS",
					"access/assignments/childaccesscategories" },
			new String[] { "ACCESS_SEARCH",
					"access" },
			new String[] { "PERSON_SEARCH",
					"people" },
			new String[] { "CONTAINER_SEARCH_LOCATION",
					"organizationcontainers/locations" },
			new String[] { "CONTAINER_SEARCH_ADMINDOMAIN",
					"organizationcontainers/admindomains" },
			new String[] {
					"CONTAINER_SEARCH_ORGANIZATIONUNIT",
					"organizationcontainers/organizationunits" },
			new String[] { "CONTAINER_SEARCH_BPORGANIZATION",
					"organizationcontainers/bporganizations" },
			new String[] { "CONTAINER_SEARCH_ORGANIZATION",
					"organizationcontainers/organizations" },
			new String[] { "PEOPLE_SEARCH_PERSON",
					"people/search/person" },
			new String[] { "PEOPLE_SEARCH_BPPERSON",
					"people/search/bpperson" },

			// I18N SERVICE
			new String[] { "I18Service",
					"forms/nls" },

			// FORMS
			new String[] { "FORMS", "forms" },

			// IDENTITY_POLICY
			new String[] { "IDENTITY_POLICY",
					"identitypolicy" },

			// LIFECYCLE_RULE
			new String[] { "LIFECYCLE_RULE",
					"lifecyclerule" },

			// PASSWORD_POLICY
			new String[] { "PASSWORD_POLICY",
					"passwordpolicy" } };

	/**
	 * Additional members that have path params
	 */
	private static final String[][] EXTRA_MEMBERS = new String[][] {
			new String[] { "SEARCH_ACCESS_OWNERS",
					"access/{accessId}/owners" },
			new String[] { "SEARCH_PERSON_ACCOUNTS",
					"people/{personId}/accounts" },
			new String[] { "SEARCH_PERSON_EXCLUDED_ACCOUNTS",
					"people/{personId}/excludedAccounts" }

								};

	/** Map from the dictionary entry path to dictionary key. */
	public static final Map<String, String> DICTIONARY_KEY_TO_PATH;

	static {

		// Map for dereferencing paths to keys.

		Map<String, String> pathToKey = new HashMap<String, String>(
				DICTIONARY_MEMBERS.length);

		// Each row holds the key at index 0 and the relative path at index 1, and the loop stores
		// path as map key and name as value. Several rows share a path, so the last one wins:
		// "services" ends up mapped to SEARCH_SERVICE and "people" to PERSON_SEARCH.
		for (int i = 0; i < DICTIONARY_MEMBERS.length; i++) {

			pathToKey.put(DICTIONARY_MEMBERS[i][1],
					DICTIONARY_MEMBERS[i][0]);
		}

		// The path-parameter rows go only into this lookup, so their template paths such as
		// "people/{personId}/accounts" resolve to a name but never appear in the GET response.
		for (int i = 0; i < EXTRA_MEMBERS.length; i++) {

			pathToKey.put(EXTRA_MEMBERS[i][1],
					EXTRA_MEMBERS[i][0]);
		}

		// Wrapping the map makes the public field read-only for callers, and the static block runs
		// once per class load.
		DICTIONARY_KEY_TO_PATH = Collections
				.unmodifiableMap(pathToKey);
	}

	/** Construct the UriFactory. */
	public DictionaryService() {
		// Each resource instance gets its own factory, so there is no shared state between
		// instances apart from the static tables.
		this.uriFactory = new UriFactory();
	}

	/**
	 * Gets the list of URLs which build rest API for different ISIM modules.
	 * 
	 * @param servletRequest
	 * @return a response containing key values each having an URL that builds
	 *         the corresponding Module
	 */
	@GET
	@Produces("application/json")
	public Response getDictionary(@Context HttpServletRequest servletRequest) {

		// Stays null only if getEntriesForISIM returns null, which the shown helper never does
		// because it always returns a new map.
		Response result = null;

		try {
			// A URISyntaxException from building the URIs falls through to the generic Exception
			// handler below.
			Map<String, URI> entriesForISIM = getEntriesForISIM(servletRequest);
			if (entriesForISIM != null) {
				result = Response.status(Response.Status.OK)
						.entity(entriesForISIM).build();
			}
		} catch (RestException re) {
			// RestException carries its own response, so it is logged and then returned in the
			// request's locale instead of being wrapped.
			re.logException(LOGGER, CLASSNAME, "getDictionary()");
			return re.getResponse(servletRequest.getLocale());
		} catch (Exception e) {
			// Any other exception is wrapped by logAppException into a RestException, whose
			// response is rendered in the request locale.
			return RestException.logAppException(LOGGER, CLASSNAME,
					"getDictionary()", e).getResponse(
					servletRequest.getLocale());
		}

		return result;
	}

	/**
	 * Only DICTIONARY_MEMBERS are included, keyed by name. The duplicate SEARCH_SERVICE row maps
	 * to the same "services" path both times, so the overwrite changes nothing.
	 */
	private Map<String, URI> getEntriesForISIM(
			HttpServletRequest servletRequest) throws URISyntaxException {
		Map<String, URI> dictionaryMap = new HashMap<String, URI>();

		// All entries share this base, so every URI in the response points at the same host and
		// context as the incoming request.
		URI baseIsimuri = this.uriFactory.getServletBaseUri(servletRequest);

		for (int i = 0; i < DICTIONARY_MEMBERS.length; i++) {
			// A fresh builder per row keeps paths from piling up. Reusing one builder would turn
			// the second entry into base/accesscategories/people/me instead of base/people/me.
			UriBuilder uBuilder = UriBuilder.fromUri(baseIsimuri);
			uBuilder.path(DICTIONARY_MEMBERS[i][1]);
			// build() takes no template values here, which holds because no row in this table
			// contains a path parameter.
			dictionaryMap.put(DICTIONARY_MEMBERS[i][0], uBuilder.build());
		}
		return dictionaryMap;
	}

}
