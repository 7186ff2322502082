package com.ibm.isim.rest.utils.osgi;

import com.ibm.isim.services.api.search.ISearchService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Static utility to load OSGi services.
 * 
 */
public class ServiceLoader {	
	
	/**
	 * Given a class type, load the corresponding service reference.
	 * @param type class to be loaded
	 * @return found service or null if none found
	 */
	public static <T> T load (Class<T> type) {
		T s = null;
		// Only works when this class is loaded from an OSGi bundle; outside a framework getBundle
		// returns null.
		BundleContext bundleContext = FrameworkUtil.getBundle(ServiceLoader.class).getBundleContext();
		// If several services share this name, OSGi returns the one with the highest ranking, then
		// the lowest service id.
		ServiceReference reference = bundleContext.getServiceReference(type.getName());
		if (reference != null) {
			// type.cast throws ClassCastException if the registered object is not an instance of
			// the given class.
			s = type.cast(bundleContext.getService(reference));
		} else {
			System.err.println("WARNING: COULD NOT LOAD REFERNCE TO " + type.getName());
		}
		return s;
	}
	
	/**
	 * Load the single ISearchService registered with a target property matching the given type.
	 * @param type target class of the search service
	 * @return found search service, or null if none or more than one found
	 */
	public static <T> ISearchService<T> loadSearch (Class<T> type) {
		ISearchService<T> s = null;
		try {
			BundleContext bundleContext = FrameworkUtil.getBundle(ServiceLoader.class).getBundleContext();
			// LDAP filter matched against each registration's "target" property, holding the fully
			// qualified class name.
			String filter = "(target=" + type.getName() + ")";
			// The framework returns null, not an empty array, when nothing matches.
			ServiceReference[] references = bundleContext.getServiceReferences(ISearchService.class.getName(), filter);
			// Exactly one match is required, so an ambiguous registration yields null instead of
			// an arbitrary pick.
			if (references != null && references.length == 1) {
				s = (ISearchService<T>) bundleContext.getService(references[0]);
			} else if (references != null && references.length > 1) {
				System.err.println("WARNING: LOADED MULTIPLE SEARCH REFERNCES TO " + type.getName());
			} else {
				System.err.println("WARNING: COULD NOT LOAD SEARCH REFERNCE TO " + type.getName());
			}
		} catch (InvalidSyntaxException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	

}
