// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.resources.api;

/**
 * Looks up messages in the server's text bundles. Registered as an OSGi service.
 */
public interface IMessageLoader {

	/**
	 * @param bundle the bundle to read, e.g. {@link ResourceBundleEnum#REST_TMS}
	 * @param key the message key
	 * @return the message without inserts; an unknown key gives details whose text is the key
	 */
	IMessageDetails getMessage(ResourceBundleEnum bundle, String key);

	/**
	 * @param bundle the bundle to read
	 * @param key the message key
	 * @param inserts values for the message's {0}, {1}, ... placeholders; may be null
	 * @return the message with the inserts bound; an unknown key gives details whose text is the key
	 */
	IMessageDetails getMessage(ResourceBundleEnum bundle, String key, Object[] inserts);
}
