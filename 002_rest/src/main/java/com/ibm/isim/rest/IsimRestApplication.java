package com.ibm.isim.rest;

import com.ibm.isim.config.api.IBuildVersionInfo;
import com.ibm.isim.config.api.IConfigurationService;
import com.ibm.isim.rest.services.AccessCatalogService;
import com.ibm.isim.rest.services.AccessCategoryTypeService;
import com.ibm.isim.rest.services.AccountsService;
import com.ibm.isim.rest.services.ActivitiesService;
import com.ibm.isim.rest.services.DictionaryService;
import com.ibm.isim.rest.services.FormService;
import com.ibm.isim.rest.services.GenericEntitesService;
import com.ibm.isim.rest.services.IdentityPolicyService;
import com.ibm.isim.rest.services.LifecycleRuleService;
import com.ibm.isim.rest.services.LoginService;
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
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.writer.JSONBodyWriter;

import io.swagger.jaxrs.config.BeanConfig;
import io.swagger.jaxrs.listing.ApiListingResource;
import io.swagger.jaxrs.listing.SwaggerSerializers;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Application;

/**
 * This class is used to define the REST Resources and providers that the application uses.
 */
public class IsimRestApplication extends Application {
	private final static String CLASSNAME = IsimRestApplication.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

	/**
	 * Builds the Swagger description of the API. The BeanConfig is not stored in a field; its
	 * effect comes from the scan started at the end of this constructor.
	 */
	public IsimRestApplication() {
		BeanConfig beanConfig = new BeanConfig();
		beanConfig.setBasePath("/itim/rest");
		beanConfig.setTitle("IBM Security Verify Governance - REST APIs");
		beanConfig.setVersion("1.0.0");
		beanConfig.setDescription("IBM Security Verify Governance - Identity Manager version 10.0.1 provides a set of REST APIs for the following administration or management tasks.\r\n" + 
				"\r\n" + 
				"Person Management \r\n" + 
				"Password Management \r\n" + 
				"Access Management \r\n" + 
				"Access Administration Batch Submit \r\n" + 
				"Activity Management \r\n" + 
				"Identity Policy Management \r\n" + 
				"LifecycleRule Management \r\n" + 
				"Organizational Management API \r\n" + 
				"Password Policy Management \r\n" + 
				"Service Management \r\n" + 
				"System User Management \r\n" + 
				"Delegation Management \r\n" + 
				"Search \r\n" + 
				"\r\n" + 
				"Expand the items in each section to find documentation for specific administration or management tasks.\r\n" + 
				"");
		// Only resource classes under this package are scanned for Swagger annotations, so a
		// service moved out of it would vanish from the generated description.
		beanConfig.setResourcePackage("com.ibm.isim.rest.services");
		beanConfig.setLicense("\u00a9 IBM Corporation, 2023. All rights reserved");
		beanConfig.setLicenseUrl("");
		beanConfig.setPrettyPrint(true);
		// Setting scan to true starts the scan at once, so it must stay after every other setting
		// or the generated document misses them.
		beanConfig.setScan(true);
		// Both http and https are listed as schemes in the generated document.
		beanConfig.setSchemes(new String[]{"http","https"});
	}

	/**
	 * This method registers various API services with a Set containing all root resources for IBM Identity Manager REST APIs.
	 * <p>
	 * By default, ActivitiesService, WorkItemsService, SystemUsersService, RequestsService, OrganizationContainer services,
	 * Service services, AccountsService, SystemRolesService, RolesService, PasswordService, JSONBodyWriter
	 * have been registered with this class.
	 * <p>
	 * 
	 * @see Application#getClasses()
	 */
	public Set<Class<?>> getClasses() {
		// Build details are logged on every call, so once each time the runtime asks for the
		// classes.
		logEBAVersion();
		// A set, so a class added both here and in getServices is registered once. Iteration order
		// carries no meaning.
		Set<Class<?>> services = new HashSet<Class<?>>();
		// Application resources and providers come from getServices. The two Swagger classes are
		// added only here, not in getServices.
		services.addAll(getServices());
		// Register the Swagger API listing resource.
		services.add(ApiListingResource.class);
		// Register the Swagger serializers.
		services.add(SwaggerSerializers.class);
		return services;
	}

	/**
	 * This method registers various API services with a Set containing all root resources for IBM Identity Manager REST APIs.
	 * <p>
	 * By default, ActivitiesService, WorkItemsService, SystemUsersService, RequestsService, OrganizationContainer services,
	 * Service services, AccountsService, SystemRolesService, RolesService, PasswordService, JSONBodyWriter
	 * have been registered with this class.
	 * <p>
	 * 
	 * @see Application#getClasses()
	 */
	public static Set<Class<?>> getServices() {
		// Static so the same list can be reused without an Application instance. It holds both
		// root resources and the JSON body writer provider. A new service stays unreachable until
		// it is added here.
		Set<Class<?>> services = new HashSet<Class<?>>();
		services.add(ActivitiesService.class);
		services.add(WorkItemsService.class);
		services.add(PeopleService.class);
		services.add(TasksService.class);
		services.add(AccessCatalogService.class);
		services.add(DictionaryService.class);
		services.add(FormService.class);
		services.add(SystemUsersService.class);
		services.add(RequestsService.class);
		services.add(OrganizationContainersService.class);
		services.add(ServicesService.class);
		services.add(AccountsService.class);
		services.add(SystemRolesService.class);
		services.add(AccessCategoryTypeService.class);
		services.add(GenericEntitesService.class);
		services.add(RolesService.class);
		services.add(PasswordService.class);
		services.add(JSONBodyWriter.class);
		services.add(IdentityPolicyService.class);
		services.add(LifecycleRuleService.class);
		services.add(PasswordPolicyService.class);
		services.add(LoginService.class);
		return services;
	}

	/**
	 * Logs the build version information.
	 */
	private void logEBAVersion(){
		// Looked up on every call rather than cached.
		IConfigurationService configService = ServiceLoader.load(IConfigurationService.class);
		IBuildVersionInfo buildVersionInfo = configService.getBuildVersionInfo();
		LOGGER.log(Level.INFO,"Identity Manager Service Center Build Information\n" +
				"\tBuild Date: "+buildVersionInfo.getBuildDate()+"\n" +
				"\tBuild Number: "+buildVersionInfo.getBuildNumber()+"\n" +
				"\tBuild Time: "+buildVersionInfo.getBuildTime()+"\n" +
				"\tProduct Version: "+buildVersionInfo.getProductVersion()+"\n" +
				"\tBundle Version: "+buildVersionInfo.getBundleVersion()+"\n" +
				"\tMaintenance Level: "+buildVersionInfo.getMaintenanceLevel()
				);
	}

}
