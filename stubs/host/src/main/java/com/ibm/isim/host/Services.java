// Stand-in: the host's services, registered in the OSGi registry where 002_rest's ServiceLoader finds them.
package com.ibm.isim.host;

import com.ibm.isim.config.api.IConfigurationService;
import com.ibm.isim.config.api.IResourceBundleService;
import com.ibm.isim.resources.api.ILabelLoader;
import com.ibm.isim.resources.api.IMessageLoader;
import com.ibm.isim.services.api.IAccessCatalogService;
import com.ibm.isim.services.api.IAccessCategoryTypeService;
import com.ibm.isim.services.api.IAccountCategoryService;
import com.ibm.isim.services.api.IAttributePermissionService;
import com.ibm.isim.services.api.IConstraintService;
import com.ibm.isim.services.api.IDelegationService;
import com.ibm.isim.services.api.IEncryptionService;
import com.ibm.isim.services.api.IFormService;
import com.ibm.isim.services.api.IGenericObjectIdentifierFactory;
import com.ibm.isim.services.api.II18NService;
import com.ibm.isim.services.api.IIdentityPolicyService;
import com.ibm.isim.services.api.ILifecycleRuleService;
import com.ibm.isim.services.api.IObjectCompositeIdentifierFactory;
import com.ibm.isim.services.api.IObjectFactory;
import com.ibm.isim.services.api.IObjectIdentifierFactory;
import com.ibm.isim.services.api.IOrgContainerManagerService;
import com.ibm.isim.services.api.IPasswordService;
import com.ibm.isim.services.api.IPeopleService;
import com.ibm.isim.services.api.IRequestService;
import com.ibm.isim.services.api.ISchemaService;
import com.ibm.isim.services.api.ISecurityService;
import com.ibm.isim.services.api.IServiceService;
import com.ibm.isim.services.api.IServiceStatusService;
import com.ibm.isim.services.api.IWorkItemService;
import com.ibm.isim.services.api.model.IAccount;
import com.ibm.isim.services.api.model.IDirectoryObject;
import com.ibm.isim.services.api.model.IIdentityPolicy;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.model.IPasswordPolicy;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.model.IRole;
import com.ibm.isim.services.api.model.IService;
import com.ibm.isim.services.api.model.ISystemRole;
import com.ibm.isim.services.api.model.ISystemUser;
import com.ibm.isim.services.api.search.IAccessCatalogSearchService;
import com.ibm.isim.services.api.search.IAccountSearchService;
import com.ibm.isim.services.api.search.IActivitySearchService;
import com.ibm.isim.services.api.search.IRequestSearchService;
import com.ibm.isim.services.api.search.ISearchService;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpressionFactory;
import com.ibm.isim.services.api.search.filterparser.ISearchFilterParserFactory;

import java.util.Arrays;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;

/**
 * Registers every stand-in service.
 */
final class Services {

	private Services() {
	}

	static void register(BundleContext context) {
		add(context, new ConfigurationService(), IConfigurationService.class);
		add(context, new SecurityService(), ISecurityService.class);
		add(context, new PasswordService(), IPasswordService.class);
		add(context, new EncryptionService(), IEncryptionService.class);
		add(context, new TextService(), IMessageLoader.class, ILabelLoader.class, II18NService.class, IResourceBundleService.class);
		add(context, new LdapFilters(), ISearchFilterParserFactory.class, ISearchFilterExpressionFactory.class);
		add(context, new Identifiers(), IObjectIdentifierFactory.class, IGenericObjectIdentifierFactory.class,
				IObjectCompositeIdentifierFactory.class);
		search(context, ISystemUser.class, new SystemUser.Search());
		// Access: the access catalog and its categories, access requests, account attribute compliance
		add(context, new AccessSearch(), IAccessCatalogSearchService.class);
		add(context, new AccessCategories(), IAccessCategoryTypeService.class);
		add(context, new AccessRequests(), IAccessCatalogService.class, IObjectFactory.class);
		// People: the person search, creating and changing people
		search(context, IPerson.class, new Person.Search());
		add(context, new PeopleService(), IPeopleService.class);
		// System users: system roles, delegations, password constraints
		search(context, ISystemRole.class, new SystemRole.Search());
		add(context, new DelegationService(), IDelegationService.class);
		add(context, new ConstraintService(), IConstraintService.class);
		// Policies: identity policies, lifecycle rules, password policies
		add(context, new IdentityPolicy.Manager(), IIdentityPolicyService.class);
		search(context, IIdentityPolicy.class, new IdentityPolicy.Search());
		add(context, new LifecycleRule.Manager(), ILifecycleRuleService.class);
		search(context, IPasswordPolicy.class, new PasswordPolicy.Search());
		// Organization: containers, moving them, roles
		search(context, IOrgContainer.class, new OrgContainer.Search());
		add(context, new OrgContainerManager(), IOrgContainerManagerService.class);
		search(context, IRole.class, new OrgRole.Search());
		// Forms and entities: form templates and their labels, attribute permissions, the schema, the generic entity search
		add(context, new FormsService(), IFormService.class, IAttributePermissionService.class);
		add(context, new FormsSchema(), ISchemaService.class);
		search(context, IDirectoryObject.class, new FormsEntity.Search());
		// Accounts and services: the account and service searches, account categories, service changes and status
		search(context, IAccount.class, new Account.Search(false));
		add(context, new Account.Search(true), IAccountSearchService.class);
		search(context, IService.class, new Service.Search());
		add(context, new AccountCategories(), IAccountCategoryService.class);
		add(context, new ServiceManager(), IServiceService.class, IServiceStatusService.class);
		// Requests: requests, activities and work items, and the seed's requests
		add(context, new Requests(), IRequestService.class, IRequestSearchService.class);
		add(context, new Activities(), IActivitySearchService.class);
		add(context, new WorkItems(), IWorkItemService.class);
		Requests.seed();
	}

	private static void add(BundleContext context, Object service, Class<?>... types) {
		context.registerService(Arrays.stream(types).map(Class::getName).toArray(String[]::new), service, null);
	}

	/**
	 * Registers a search service for a model type, as ServiceLoader.loadSearch looks it up.
	 */
	private static void search(BundleContext context, Class<?> model, ISearchService<?> service) {
		Hashtable<String, Object> properties = new Hashtable<>();
		properties.put("target", model.getName());
		context.registerService(ISearchService.class.getName(), service, properties);
	}
}
