package com.ibm.isim.rest.utils.osgi;

import com.ibm.isim.config.api.ConfigurationCategory;
import com.ibm.isim.config.api.IBuildVersionInfo;
import com.ibm.isim.config.api.IConfigurationProperties;
import com.ibm.isim.config.api.IConfigurationService;
import com.ibm.isim.resources.api.IMessageDetails;
import com.ibm.isim.resources.api.IMessageLoader;
import com.ibm.isim.resources.api.ResourceBundleEnum;
import com.ibm.isim.services.api.IGenericObjectIdentifierFactory;
import com.ibm.isim.services.api.IObjectCompositeIdentifierFactory;
import com.ibm.isim.services.api.IObjectIdentifierFactory;
import com.ibm.isim.services.api.model.IObjectCompositeIdentifier;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpressionFactory;
import com.ibm.isim.services.api.search.filterparser.ISearchFilterParserFactory;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;

/**
 * The host as the tests see it: an embedded framework whose system bundle answers
 * FrameworkUtil.getBundle (this class is declared in META-INF/services), with small stand-ins of
 * the host services the tested classes load. Several classes keep what they load in static
 * fields, so the stand-ins are registered once and shared; tests change {@link #SETTINGS}.
 */
public class TestHost implements FrameworkUtilHelper {
	/**
	 * The REST settings that the configuration service hands out.
	 */
	public static final Map<String, String> SETTINGS = new ConcurrentHashMap<String, String>();

	private static Framework framework;

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		return Optional.ofNullable(framework);
	}

	/**
	 * Starts the framework and registers the stand-ins, once.
	 */
	public static synchronized void start() throws Exception {
		if (framework != null) {
			return;
		}
		Framework osgi = new FrameworkFactory().newFramework(Map.of(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString(),
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
		osgi.start();
		framework = osgi;
		register(IConfigurationService.class, new Settings());
		register(IObjectIdentifierFactory.class, (IObjectIdentifierFactory<Object>) dn -> new Id(dn == null ? "" : dn));
		register(IGenericObjectIdentifierFactory.class, new IGenericObjectIdentifierFactory<Object>() {
			public IObjectIdentifier<Object> fromString(String id) {
				return new Id(id);
			}

			public IObjectIdentifier<Object> fromLong(long id) {
				return new Id(Long.toString(id));
			}
		});
		register(IObjectCompositeIdentifierFactory.class, Parts::new);
		register(ISearchFilterParserFactory.class, type -> TestFilters::parse);
		register(ISearchFilterExpressionFactory.class, (type, operator) -> new TestFilters.Logical(operator));
		register(IMessageLoader.class, new IMessageLoader() {
			public IMessageDetails getMessage(ResourceBundleEnum bundle, String key) {
				return new Message(key, new Object[0]);
			}

			public IMessageDetails getMessage(ResourceBundleEnum bundle, String key, Object[] inserts) {
				return new Message(key, inserts == null ? new Object[0] : inserts);
			}
		});
	}

	private static <T> void register(Class<T> type, T service) {
		framework.getBundleContext().registerService(type, service, null);
	}

	/**
	 * An identifier whose text is given.
	 */
	record Id(String text) implements IObjectIdentifier<Object> {
		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * An identifier made of parts.
	 */
	record Parts(List<String> getIdentifierList) implements IObjectCompositeIdentifier {
		@Override
		public String toString() {
			return String.join(":", getIdentifierList);
		}
	}

	/**
	 * A message whose text is its key followed by its inserts; every message is an error.
	 */
	record Message(String getKey, Object[] getInserts) implements IMessageDetails {
		public String getId() {
			return "TST0000E";
		}

		public Severity getSeverity() {
			return Severity.ERROR;
		}

		public Level getLevel() {
			return Level.FINE;
		}

		public String getText() {
			return getKey + Arrays.toString(getInserts);
		}

		public String getText(Locale locale) {
			return getText();
		}
	}

	/**
	 * The settings service, reading {@link TestHost#SETTINGS} for every category.
	 */
	static class Settings implements IConfigurationService, IConfigurationProperties {
		public IConfigurationProperties getConfig(ConfigurationCategory category) {
			return this;
		}

		public IBuildVersionInfo getBuildVersionInfo() {
			return null;
		}

		public String getStringValue(String key) {
			return SETTINGS.get(key);
		}

		public String getValue(String key, String defaultValue) {
			return SETTINGS.getOrDefault(key, defaultValue);
		}

		public boolean getValue(String key, boolean defaultValue) {
			return SETTINGS.containsKey(key) ? Boolean.parseBoolean(SETTINGS.get(key)) : defaultValue;
		}

		public int getValue(String key, int defaultValue) {
			return (int) getValue(key, (long) defaultValue);
		}

		public long getValue(String key, long defaultValue) {
			return SETTINGS.containsKey(key) ? Long.parseLong(SETTINGS.get(key)) : defaultValue;
		}
	}
}
