// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.config.api;

import com.ibm.isim.config.api.exception.ResourceBundleException;

import java.util.List;
import java.util.Locale;

/**
 * Loads the server's form label bundle. Registered as an OSGi service.
 */
public interface IResourceBundleService {

	/**
	 * Loads the label bundle for the first of the locales that the server has (falling back to
	 * the default bundle).
	 * @param locales the client's locales, in order of preference
	 * @return the labels; never null
	 * @throws ResourceBundleException when the bundle cannot be loaded
	 */
	IResourceBundleProperties getResourceBundleProperties(List<Locale> locales) throws ResourceBundleException;
}
