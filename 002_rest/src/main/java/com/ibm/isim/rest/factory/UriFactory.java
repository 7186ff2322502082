package com.ibm.isim.rest.factory;

import com.ibm.isim.config.api.ConfigurationCategory;
import com.ibm.isim.config.api.IConfigurationService;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.services.AccessCatalogService;
import com.ibm.isim.rest.services.AccessCategoryTypeService;
import com.ibm.isim.rest.services.AccountsService;
import com.ibm.isim.rest.services.ActivitiesService;
import com.ibm.isim.rest.services.IdentityPolicyService;
import com.ibm.isim.rest.services.LifecycleRuleService;
import com.ibm.isim.rest.services.OrganizationContainersService;
import com.ibm.isim.rest.services.PasswordPolicyService;
import com.ibm.isim.rest.services.PasswordService;
import com.ibm.isim.rest.services.PeopleService;
import com.ibm.isim.rest.services.RequestsService;
import com.ibm.isim.rest.services.RolesService;
import com.ibm.isim.rest.services.ServicesService;
import com.ibm.isim.rest.services.SystemRolesService;
import com.ibm.isim.rest.services.SystemUsersService;
import com.ibm.isim.rest.services.TasksService;
import com.ibm.isim.rest.services.WorkItemsService;
import com.ibm.isim.rest.utils.id.IIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.model.IAccessAssignment;
import com.ibm.isim.services.api.model.IAccessCatalogItem;
import com.ibm.isim.services.api.model.IAccessCategoryType;
import com.ibm.isim.services.api.model.IAccessRequestAuditDataAccess;
import com.ibm.isim.services.api.model.IAccount;
import com.ibm.isim.services.api.model.IAccountCategory;
import com.ibm.isim.services.api.model.IActivityQuickSearchData;
import com.ibm.isim.services.api.model.IIdentityPolicy;
import com.ibm.isim.services.api.model.ILifecycleRule;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.model.IPasswordPolicy;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.model.IRequest;
import com.ibm.isim.services.api.model.IRequestQuickSearchData;
import com.ibm.isim.services.api.model.IRole;
import com.ibm.isim.services.api.model.IService;
import com.ibm.isim.services.api.model.ISystemRole;
import com.ibm.isim.services.api.model.ISystemUser;
import com.ibm.isim.services.api.model.OrgContainerCategory;
import com.ibm.isim.services.api.model.TaskCategory;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.UriBuilder;

public class UriFactory {

	private static final String SEPARATOR = "/";
	private static final String BASE_URI_KEY = "baseUri";
	
	private IConfigurationService configService;
	private IIdentifierTransformation transformation;
	/**
	 * Stays null until setUriBuilder is called. When set, only the getUriForPerson overloads use
	 * it, and they then ignore their baseUri argument.
	 */
	private UriBuilder uriBuilder = null;
	
	public UriFactory() {
		// Both collaborators are resolved once, when the factory is constructed, and kept for its
		// lifetime.
		this.configService = ServiceLoader.load(IConfigurationService.class);		
		this.transformation = IdentifierTransformationFactory.getTransformation();
	}
	
	/**
	 * Set the UriBuilder to programmatically build up URIs 
	 * @param uriBuilder
	 */
	public void setUriBuilder(UriBuilder uriBuilder) {
		this.uriBuilder = uriBuilder;
	}
		
	public URI getServletBaseUri(HttpServletRequest request) throws URISyntaxException {
		
		String baseUri = null;
		baseUri = configService.getConfig(ConfigurationCategory.REST).getValue(BASE_URI_KEY, null);
		
		// A missing or blank configured value falls back to the servlet's own location. That
		// result is relative, with no scheme or host: a context path "/app" and servlet path
		// "/rest" give "/app/rest".
		if (baseUri == null || baseUri.trim().length() <= 0) {
			return new URI(request.getServletContext().getContextPath() + request.getServletPath());
		}else {
			// The configured value is trimmed first, and URISyntaxException propagates if it still
			// does not parse.
			return new URI(baseUri.trim());
		}
		
	}
	
	public URI getUriForPerson(URI baseUri, IPerson person) {
		return this.getUriForPerson(baseUri, person.getId());
	}
	
	public URI getUriForPerson(URI baseUri, IObjectIdentifier<IPerson> personId) {
		UriBuilder theBuilder;
		
		if (this.uriBuilder == null) {
			theBuilder = UriBuilder.fromUri(baseUri);
		}else {
			// The shared template is cloned because path() mutates the builder. Without the clone,
			// each call would keep adding segments to the same builder, and the next person URI
			// would carry the previous one's path.
			theBuilder = this.uriBuilder.clone();
		}
		
		theBuilder.path(PeopleService.class);
		theBuilder.path(transformation.generateIdentifier(personId));
		
		return theBuilder.build();
	}

	public URI getUriForPerson(URI baseUri, String personId) {
		UriBuilder theBuilder;
		
		if (this.uriBuilder == null) {
			theBuilder = UriBuilder.fromUri(baseUri);
		}else {
			theBuilder = this.uriBuilder.clone();
		}
		
		theBuilder.path(PeopleService.class);
		theBuilder.path(transformation.generateIdentifier(personId));
		
		return theBuilder.build();
	}

	public URI getUriForSystemUser(URI baseUri, ISystemUser systemUser) {
		return getUriForSystemUser(baseUri, systemUser.getId());
	}

	/**
	 * Get the URI for the given tasks category
	 * @param baseUri base application Uri for the associated servlet
	 * @param taskCategory the task category
	 * @return a URI the task category
	 */
	public URI getURIForTaskCategory(URI baseUri, TaskCategory taskCategory,
			HttpServletRequest request) {
		// The request must have path info, or the substring below throws NullPointerException.
		// Only the text after the last "/" is kept: "/x/y/pending" gives "pending". With no "/" at
		// all, lastIndexOf is -1, so the whole string is kept.
		final String pathInfo = request.getPathInfo();
		final UriBuilder uriBuilder = UriBuilder.fromUri(baseUri);
		uriBuilder.path(TasksService.class);
		/* Add the last segment of the request path
		 */
		uriBuilder.path(pathInfo.substring(pathInfo.lastIndexOf(SEPARATOR) + 1));

		/* Add the task category value
		 */
		uriBuilder.path(taskCategory.toString());
		
		/*
		 * Build the URI
		 */
		return uriBuilder.build();
	}

	public URI getURIForConstraints(URI baseUri, ISystemUser systemUser) {
		UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(SystemUsersService.class);
		builder.path(transformation.generateIdentifier(systemUser.getId()));
		builder.path("constraints");
		return builder.build();
	}

	public URI getURIForPasswordConstraints(URI baseUri, ISystemUser systemUser) {
		// Builds on the constraints URI, so the result ends in ".../constraints/password".
		UriBuilder builder = UriBuilder.fromUri(this.getURIForConstraints(baseUri, systemUser));
		builder.path("password");
		return builder.build();
	}

	public URI getURIForDelegates(URI baseUri, ISystemUser systemUser) {
		return getURIForDelegates(baseUri, systemUser.getId());
	}
	
	public URI getURIForDelegates(URI baseUri, IObjectIdentifier<ISystemUser> systemUserId) {
		UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(SystemUsersService.class);
		builder.path(transformation.generateIdentifier(systemUserId));
		builder.path("delegations");
		return builder.build();
	}

	public URI getURIForChangePassword(URI baseUri, ISystemUser systemUser) {
		UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(SystemUsersService.class);
		builder.path(transformation.generateIdentifier(systemUser.getId()));
		builder.path("password");
		return builder.build();
	}
	
	public URI getUriForPasswordRule(URI baseUri, String key,
			Object[] messageInserts) {
		UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path("messages");
		builder.path(key);
		// Each insert becomes its own repeated "inserts" query parameter, in array order. An empty
		// array adds no query, and a null array throws NullPointerException.
		for (Object message : messageInserts) {
			builder.queryParam("inserts", message);
		}
		return builder.build();
	}
	
	public URI getUriForOrgContainer(URI baseUri, IOrgContainer orgContainer, String contextPath) {
		UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(OrganizationContainersService.class);
		// The context path sits between the service path and the container id and may itself
		// contain several segments.
		builder.path(contextPath);
		builder.path(transformation.generateIdentifier(orgContainer.getId()));
		return builder.build();
	}
	
	/**
	 * Get the URI for the OrgContainer with the given container id and profile name
	 * @param baseUri base application Uri for the associated servlet
	 * @param containerId the id of the OrgContainer
	 * @param profileName the name of the OrgContainer Category
	 * @return a URI pointing to a OrgContainer
	 */
	public URI getUriForOrgContainer(URI baseUri, String containerId, String profileName) {
		UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(OrganizationContainersService.class);
		/*
		 * Use the category title for the profile, or the generic
		 * container path if the profile is unknown
		 */
		final OrgContainerCategory container = OrgContainerCategory.getOrgContainerCategoryForProfileName(profileName);
		if (container != null) {
			// The category title becomes the path segment that stands for the profile.
			builder.path(container.getOrgContainerCategoryTitle());
		}else {
			builder.path("organizationcontainers");
		}
		
		/*
		 * Add the container identifier value
		 */
		builder.path(transformation.generateIdentifier(containerId));

		/*
		 * Build the URI
		 */
		return builder.build();
	}
	
	public URI getURIForServiceStatus(URI baseUri, IService service) {
		UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(ServicesService.class);
		builder.path(transformation.generateIdentifier(service.getId()));
		builder.path("statusdetails");
		return builder.build();
	}

	public URI getUriForService(URI baseUri, IService service) {
		UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(ServicesService.class);
		builder.path(transformation.generateIdentifier(service.getId()));
		return builder.build();
	}
	
	/**
	 * Get the URI for the Service with the given service id
	 * @param baseUri base application Uri for the associated servlet
	 * @param serviceId the id of the Service
	 * @return a URI pointing to a Service
	 */
	public URI getServiceHref(URI baseUri, String serviceId) {
		// The transformation is looked up again here rather than taken from the field set in the
		// constructor.
		final String serviceIdComponent = IdentifierTransformationFactory.getTransformation()
			.generateIdentifier(serviceId);
		final UriBuilder builder = UriBuilder.fromUri(baseUri);
		
		builder.path(ServicesService.class);
		/*
		 * Add the service identifier value
		 */
		builder.path(serviceIdComponent);

		/*
		 * Build the URI
		 */
		return builder.build();
	}

	public URI getUriForAccount(URI baseUri, IAccount account) {
		return this.getUriForAccount(baseUri, account.getId());
	}
	
	public URI getUriForAccount(URI baseUri, IObjectIdentifier<IAccount> accountId) {
		final UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(AccountsService.class);
		builder.path(transformation.generateIdentifier(accountId));

		return builder.build();
	}
	
	/**
	 * Get the URI for the Account with the given Account ID.
	 * @param baseUri base application Uri for the associated servlet
	 * @param accountId the id of the Account
	 * @return a URI pointing to a Account
	 */
	public URI getUriForAccount(URI baseUri, String accountId) {
		final UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(AccountsService.class);
		builder.path(transformation.generateIdentifier(accountId));
			
		return builder.build();
	}	
	
	/**
	 * Get the URI for the Account with the given Account ID.
	 * @param baseUri base application Uri for the associated servlet
	 * @param accountId the id of the Account
	 * @return a URI pointing to a Account
	 */
	public URI getAccountHref(URI baseUri, String accountId) {
		// The transformation is looked up again here rather than taken from the field set in the
		// constructor.
		final String accountIdComponent = IdentifierTransformationFactory.getTransformation()
			.generateIdentifier(accountId);
		final UriBuilder builder = UriBuilder.fromUri(baseUri);
		
		builder.path(AccountsService.class);
		/*
		 * Add the account identifier value
		 */
		builder.path(accountIdComponent);
		
		/*
		 * Build the URI
		 */
		return builder.build();
	}

	public URI getUriForSystemRole(URI baseUri, ISystemRole role) {
		UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(SystemRolesService.class);
		builder.path(transformation.generateIdentifier(role.getId()));
		return builder.build();
	}

	public URI getUriForRequest(URI baseUri, IRequest request) {
		return getUriForRequest(baseUri, request.getRequestId());
	}

	public URI getUriForRequest(URI baseUri, String requestId) {
		UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(RequestsService.class);
		// Request ids are appended as they are, without the identifier transformation that most
		// other resources get.
		builder.path(requestId);
		return builder.build();
	}

	public URI getUriForRequestQuickSearch(URI baseUri, IRequestQuickSearchData requestQuickSearchData) {
		UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(RequestsService.class);
		builder.path("quicksearches");
		// The filter is added only when non-null and non-empty, while the limit is always added.
		if (requestQuickSearchData.getSearchFilter() != null && !requestQuickSearchData.getSearchFilter().isEmpty()) {
			builder.queryParam("filter", requestQuickSearchData.getSearchFilter());
		}
		builder.queryParam("limit", requestQuickSearchData.getSearchLimit());
		return builder.build();
	}

	public URI getUriForRole(URI baseUri, IRole role) {
		UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(RolesService.class);
		builder.path(transformation.generateIdentifier(role.getId()));
		return builder.build();
	}
	
	public URI getUriForRole(URI baseUri, String role) {
		UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(RolesService.class);
		builder.path(transformation.generateIdentifier(role));
		return builder.build();
	}
	
	public URI getUriForAccessType(URI baseUri, IAccessCategoryType accessCategoryType) {
		final UriBuilder uriBuilder = UriBuilder.fromUri(baseUri);
		uriBuilder.path(AccessCategoryTypeService.class);
		uriBuilder.path(transformation.generateIdentifier(accessCategoryType.getId()));
		return uriBuilder.build();
	}
	
	public URI getUriForAccessChildren(URI baseUri, IAccessCategoryType accessCategoryType)
	{
		final UriBuilder uriBuilder = UriBuilder.fromUri(baseUri);
		uriBuilder.path(AccessCategoryTypeService.class);
		// The suffix contains "/", so the id is followed by a separate childaccesscategories
		// segment, e.g. ".../X/childaccesscategories".
		uriBuilder.path(transformation.generateIdentifier(accessCategoryType.getId()) + "/childaccesscategories");
		return uriBuilder.build();
	}
	
	/**
	 * Get the URI for the model with the title segment <code>workItemId</code>.
	 * Allowing the path to be set to an arbitrary string containing one or more path segments, which
	 * will be appended to the host, port, and context-root components of the service's base URI.
	 * @param baseUri base application Uri for the associated servlet
	 * @param workItemId the title segment or segments representing the base URI plus additional segments.
	 * @return a URI pointing to a model with the given title segment
	 */
	public URI getUriForWorkItems(URI baseUri, String workItemId) {
		final UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(WorkItemsService.class);
		// The id is appended raw and may hold several "/"-separated segments, each becoming its
		// own path segment.
		builder.path(workItemId);
		
		return builder.build();
	}
	
	public URI getUriForForm(URI baseUri, String access, String requestee) {
		final UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path("forms");
		
		try {
			// If both access and requestee are null this branch runs with a null requestee, which
			// UriBuilder.queryParam rejects with IllegalArgumentException. So callers must supply
			// at least one of them.
			if ((requestee != null) && (access != null)) {
				// When both values are present, the access URI is URL-encoded here with US-ASCII
				// before being added. When access comes alone, it is handed to queryParam without
				// that step.
				String accessUri = getUriForAccess(baseUri, access).toString();
				builder.queryParam("requestee", requestee);
				builder.queryParam("access", URLEncoder.encode(accessUri, "US-ASCII"));
			}else if (access != null) {
				String accessUri = getUriForAccess(baseUri, access).toString();
				builder.queryParam("access", accessUri);
			} else {
				builder.queryParam("requestee", requestee);
			}
			
			builder.queryParam("filterId", "formSearch");
			
			return builder.build();
		} catch (UnsupportedEncodingException e) {
			throw new RestException(e);
		}
	}
	
	public URI getUriForResourceBundle(URI baseUri, String bundlePath) {
		final UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(bundlePath);
		return builder.build();
	}
	
	public URI getUriForAccess(URI baseUri, IAccessCatalogItem access) {
		return this.getUriForAccess(baseUri, access.getId());
	}

	/**
	 * Get the URI for the AccessCatalogEntries with the given Id
	 * @param baseUri base application Uri for the associated servlet
	 * @param accessId the id of the AccessCatalogEntry
	 * @return a URI pointing to a AccessCatalogEntry
	 */
	public URI getUriForAccess(URI baseUri, IObjectIdentifier<IAccessCatalogItem> accessId) {
		// The identifier goes in through toString(), not through the identifier transformation
		// used for the other object identifiers.
		return this.getUriForAccess(baseUri, accessId.toString());
	}
	
	/**
	 * Get the URI for the AccessCatalogEntries with the given Id
	 * @param baseUri base application Uri for the associated servlet
	 * @param accessId the id of the AccessCatalogEntry
	 * @return a URI pointing to a AccessCatalogEntry
	 */
	public URI getUriForAccess(URI baseUri, String accessId) {
		final UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(AccessCatalogService.class);
		
		/*
		 * Add the access identifier value
		 */
		builder.path(accessId);

		/*
		 * Build the URI
		 */
		return builder.build();
	}
	
	public URI getUriForAccessIcon(URI baseUri, IAccessCatalogItem access) throws URISyntaxException {
		return this.getUriForAccessIcon(baseUri, access.getCategory(), access.getIconURL());
	}
	
	public URI getUriForAccessIcon(URI baseUri, IAccessRequestAuditDataAccess access) throws URISyntaxException {
		return this.getUriForAccessIcon(baseUri, access.getAccessCatalogCategory(), access.getAccessCatalogIconURL());
	}
	
	public URI getUriForAccessOwners(URI baseUri, IAccessCatalogItem access) {
		final UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(AccessCatalogService.class);
		// The access id is appended via String.valueOf, without the identifier transformation.
		builder.path(String.valueOf(access.getId()));
		builder.path("owners");
		return builder.build();
	}
	
	public URI getUriForAccessAssignments(URI baseUri, IAccessCatalogItem access) {
		final UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(AccessCatalogService.class);
		builder.path("assignments");
		return builder.build();
	}
	
	public URI getUriForAccessAssignments(URI baseUri, IAccessAssignment assignment) {
		final UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(AccessCatalogService.class);
		builder.path("assignments");
		
		/*
		 * The assignment id is person:access[:account][:request]
		 */
		String assignmentId = assignment.getPersonId().toString() + ":" + assignment.getAccessId();
		IObjectIdentifier<?> accountId = assignment.getAccountId();
		if (accountId != null) {
			assignmentId = assignmentId + ":" + accountId.toString();
		}
		IRequest request = assignment.getRequest();
		if (request != null) {
			assignmentId = assignmentId + ":" + request.getRequestId();
		}
		builder.path(transformation.generateIdentifier(assignmentId));
		return builder.build();
	}
	
	public URI getUriForAccessIcon(URI baseUri, String categoryName, String iconUrl) throws URISyntaxException {
		
		final URI uri;
		// A non-blank icon URL is used as given, untrimmed. It wins over the category, and
		// URISyntaxException propagates if it does not parse.
		if ((iconUrl != null) && (iconUrl.trim().length() > 0)) {
			uri = new URI(iconUrl);
		} else {
			if ((categoryName == null) || (categoryName.trim().length() == 0)) {
				categoryName = "Default";
			}
			// This branch ignores baseUri and yields a relative path under custom/ui/images.
			final UriBuilder builder = UriBuilder.fromPath("custom/ui/images"); //do not begin with a leading"/", otherwise it starts from the root of the container
			builder.path(AccessCatalogService.class);
			// Colons in the category become "~" in the file name: category "A:B" gives
			// "iconA~BAccess.gif", and a blank category gives "iconDefaultAccess.gif".
			categoryName = categoryName.replaceAll(":", "~");
			builder.path("icon" + categoryName + "Access.gif");
			uri = builder.build();
		}
		return uri;
	}
	
	public URI getUriForChallengeResponse(URI baseUri, ISystemUser user) {	
		final UriBuilder uriBuilder = UriBuilder.fromUri(baseUri);
		uriBuilder.path(PasswordService.class);
		uriBuilder.path("challengeresponse");
		// The user name itself forms the last segment, not a transformed identifier.
		uriBuilder.path(user.getName());
		
		return uriBuilder.build();
	}
	
	public URI getUriForIdentityPolicy(URI baseUri, IIdentityPolicy policy) {
		final UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(IdentityPolicyService.class);
		builder.path(transformation.generateIdentifier(policy.getId()));
		return builder.build();
	}

	public URI getUriForLifecycleRule(URI baseUri, ILifecycleRule policy) {
		final UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(LifecycleRuleService.class);
		// The identifier combines three fields with "|" before transformation: rule id 12, rule
		// type 1 and type info "abc" give "12|1|abc". A null rule id throws NullPointerException
		// here.
		builder.path(transformation.generateIdentifier(Long.toString(policy.getRuleId().longValue()) + "|" + policy.getRuleType() + "|" + policy.getTypeInfo()));
		return builder.build();
	}

	public URI getUriForPasswordPolicy(URI baseUri, IPasswordPolicy policy) {
		final UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(PasswordPolicyService.class);
		builder.path(transformation.generateIdentifier(policy.getId()));
		return builder.build();
	}

	/**
	 * The activity id is appended raw, without the identifier transformation.
	 */
	public URI getUriForActivities(URI baseUri, String activityId) {
		final UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(ActivitiesService.class);
		builder.path(activityId);
		return builder.build();
	}

	public URI getUriForAccountCategory(URI baseUri,
			IAccountCategory accountCategory) {
		final UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(AccountsService.class);
		// Account categories share the accounts service path, with the category key as the
		// transformed identifier.
		builder.path(transformation.generateIdentifier(accountCategory.getAccountCategoryKey()));
		return builder.build();
	}

	public URI getUriForActivityQuickSearch(URI baseUri, IActivityQuickSearchData activitiesQuickSearchData) {
		UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(ActivitiesService.class);
		builder.path("quicksearches");
		// The filter is added only when non-null and non-empty, while the limit is always added.
		if (activitiesQuickSearchData.getSearchFilter() != null && !activitiesQuickSearchData.getSearchFilter().isEmpty()) {
			builder.queryParam("filter", activitiesQuickSearchData.getSearchFilter());
		}
		builder.queryParam("limit", activitiesQuickSearchData.getSearchLimit());
		return builder.build();
	}
	
	/**
	 * Get the URI for the SystemUsers with the given Id
	 * @param baseUri base application Uri for the associated servlet
	 * @param systemUserId the id of the SystemUser
	 * @return a URI pointing to a SystemUser
	 */
	public URI getUriForSystemUser(URI baseUri, IObjectIdentifier<ISystemUser> systemUserId) {
		final UriBuilder builder = UriBuilder.fromUri(baseUri);
		builder.path(SystemUsersService.class);
		builder.path(transformation.generateIdentifier(systemUserId));
		
		/*
		 * Build the URI
		 */
		 return builder.build();
	}
	
}
