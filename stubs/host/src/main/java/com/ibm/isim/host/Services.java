// Stand-in: the host's services, registered in the OSGi registry where 002_rest's ServiceLoader finds them.
package com.ibm.isim.host;

import com.ibm.isim.config.api.IConfigurationService;
import com.ibm.isim.config.api.IResourceBundleService;
import com.ibm.isim.resources.api.ILabelLoader;
import com.ibm.isim.resources.api.IMessageLoader;
import com.ibm.isim.services.api.IEncryptionService;
import com.ibm.isim.services.api.IGenericObjectIdentifierFactory;
import com.ibm.isim.services.api.II18NService;
import com.ibm.isim.services.api.IObjectCompositeIdentifierFactory;
import com.ibm.isim.services.api.IObjectIdentifierFactory;
import com.ibm.isim.services.api.IPasswordService;
import com.ibm.isim.services.api.ISecurityService;
import com.ibm.isim.services.api.model.ISystemUser;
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
