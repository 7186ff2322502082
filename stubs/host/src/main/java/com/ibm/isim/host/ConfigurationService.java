// Stand-in: the host's settings, read from settings.properties; a system property of the same name overrides a setting.
package com.ibm.isim.host;

import com.ibm.isim.config.api.ConfigurationCategory;
import com.ibm.isim.config.api.IBuildVersionInfo;
import com.ibm.isim.config.api.IConfigurationProperties;
import com.ibm.isim.config.api.IConfigurationService;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The settings (all in the category REST) and the build information.
 */
public class ConfigurationService implements IConfigurationService, IConfigurationProperties, IBuildVersionInfo {

	/** The settings file, read once: each service that reads a setting makes its own instance. */
	private static final Properties SETTINGS = load();

	private static Properties load() {
		Properties settings = new Properties();
		try (InputStream in = ConfigurationService.class.getResourceAsStream("/settings.properties")) {
			settings.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return settings;
	}

	@Override
	public IConfigurationProperties getConfig(ConfigurationCategory category) {
		return this;
	}

	@Override
	public IBuildVersionInfo getBuildVersionInfo() {
		return this;
	}

	@Override
	public String getStringValue(String key) {
		return System.getProperty(key, SETTINGS.getProperty(key));
	}

	@Override
	public String getValue(String key, String defaultValue) {
		String value = getStringValue(key);
		return value != null ? value : defaultValue;
	}

	@Override
	public boolean getValue(String key, boolean defaultValue) {
		String value = getStringValue(key);
		return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false"))
				? Boolean.parseBoolean(value.trim()) : defaultValue;
	}

	@Override
	public int getValue(String key, int defaultValue) {
		try {
			return Integer.parseInt(getStringValue(key).trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	@Override
	public long getValue(String key, long defaultValue) {
		try {
			return Long.parseLong(getStringValue(key).trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	@Override
	public String getBuildDate() {
		return getStringValue("build.date");
	}

	@Override
	public String getBuildNumber() {
		return getStringValue("build.number");
	}

	@Override
	public String getBuildTime() {
		return getStringValue("build.time");
	}

	@Override
	public String getProductVersion() {
		return getStringValue("build.productVersion");
	}

	@Override
	public String getBundleVersion() {
		return getStringValue("build.bundleVersion");
	}

	@Override
	public String getMaintenanceLevel() {
		return getStringValue("build.maintenanceLevel");
	}
}
