// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;

import java.util.Locale;

/**
 * Localizes texts that the server stores with embedded label references. Registered as an
 * OSGi service.
 */
public interface II18NService {

	/**
	 * @param serviceProfileName the service profile whose labels hold the name (for a group
	 *            profile, the profile of its service; may be null)
	 * @param profileName the profile to name, e.g. "PosixLinuxProfile" or "PosLnxGroupProfile"
	 * @return the localized name of the profile, or profileName when it has no label
	 */
	String getProfileNameLabel(String serviceProfileName, String profileName, Locale locale)
			throws ApplicationFailureException, ConnectionException;

	/**
	 * Parses text written in the server's translatable-text XML (e.g. a work item's
	 * instructions) and returns it in the given locale.
	 * @throws ApplicationFailureException when the text cannot be parsed
	 */
	String getXTTLParsedText(String xmlText, Locale locale) throws ApplicationFailureException, ConnectionException;
}
