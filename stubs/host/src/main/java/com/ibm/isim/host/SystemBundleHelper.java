// Stand-in: how the host's classes reach the OSGi registry: every class belongs to the framework's system bundle.
package com.ibm.isim.host;

import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Answers FrameworkUtil.getBundle for classes outside any bundle with the system bundle of the
 * running framework, so that their bundle context finds the stand-in services.
 */
public class SystemBundleHelper implements FrameworkUtilHelper {

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		return Optional.ofNullable(Host.framework());
	}
}
