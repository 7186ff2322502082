// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.resources.api;

/**
 * Looks up labels in the server's text bundles. Registered as an OSGi service.
 */
public interface ILabelLoader {

	/**
	 * @param bundle the bundle to read, {@link ResourceBundleEnum#LABEL} or
	 *            {@link ResourceBundleEnum#CUSTOM_LABEL}
	 * @param key the label key
	 * @return the label, never null; an unknown key is reported only when its text is read
	 *         ({@link ILabelDetails#getText} throws MissingResourceException)
	 */
	ILabelDetails getLabel(ResourceBundleEnum bundle, String key);

	/**
	 * @param bundle the bundle to read
	 * @param key the label key
	 * @param inserts values for the label's {0}, {1}, ... placeholders; may be null
	 * @return the label with the inserts bound, as {@link #getLabel(ResourceBundleEnum, String)}
	 */
	ILabelDetails getLabel(ResourceBundleEnum bundle, String key, Object[] inserts);
}
