// Stand-in: the start of the host server: OSGi registry, store, and the web container with 002_rest at /itim/rest.
package com.ibm.isim.host;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.eclipse.jetty.security.authentication.FormAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.session.DefaultSessionIdManager;
import org.eclipse.jetty.webapp.WebAppContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Starts the stand-in server: {@code java com.ibm.isim.host.Host}. The port is the setting
 * {@code isim.port} (system property, or environment ISIM_PORT), 9080 by default; the web app's
 * folder is the setting {@code isim.webapp}, by default 002_rest/src/main/webapp under the
 * working folder.
 */
public final class Host {

	/** The container's logout path, relative to the web app. */
	static final String LOGOUT_PATH = "/ibm_security_logout";

	private static Framework framework;

	private static Server server;

	private Host() {
	}

	public static void main(String[] args) throws Exception {
		int port = start(Integer.parseInt(setting("isim.port", "9080")));
		System.out.println("Started on http://127.0.0.1:" + port + "/itim/rest");
		server.join();
	}

	/**
	 * Starts the framework, the store, the stand-in services and the web container, once.
	 * @param port the port, 0 for a free one
	 * @return the bound port
	 */
	public static synchronized int start(int port) throws Exception {
		if (server == null) {
			Store.start();
			Map<String, String> config = new HashMap<>();
			config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
			config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
			Framework osgi = new FrameworkFactory().newFramework(config);
			osgi.start();
			framework = osgi;
			Services.register(osgi.getBundleContext());

			WebAppContext app = new WebAppContext();
			app.setContextPath("/itim/rest");
			app.setResourceBase(new File(setting("isim.webapp", "002_rest/src/main/webapp")).getAbsolutePath());
			app.setParentLoaderPriority(true);
			app.setThrowUnavailableOnStartupException(true);
			app.getSecurityHandler().setLoginService(new StoreLoginService());
			app.getSecurityHandler().setAuthenticator(new FormLogin());
			// An unsigned call is forwarded to the sign-in page, which answers 401.
			app.getSecurityHandler().setInitParameter(FormAuthenticator.__FORM_DISPATCH, "true");
			app.addServlet(ContainerServlet.class, "/login");
			app.addServlet(ContainerServlet.class, LOGOUT_PATH);
			Server jetty = new Server(new InetSocketAddress("127.0.0.1", port));
			// Session ids without a worker suffix: the id the client sends is the session's id.
			DefaultSessionIdManager sessionIds = new DefaultSessionIdManager(jetty);
			sessionIds.setWorkerName("");
			jetty.setSessionIdManager(sessionIds);
			// The UI's web module, empty: 002_rest looks for its UI settings through
			// ServletContext.getContext("/itim/ui") (ISCPropertyUtil), and finds none there.
			jetty.setHandler(new ContextHandlerCollection(app, new ContextHandler("/itim/ui")));
			jetty.start();
			server = jetty;
		}
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/**
	 * @return the running framework (its system bundle), or null before the start
	 */
	static Framework framework() {
		return framework;
	}

	private static String setting(String name, String fallback) {
		String value = System.getProperty(name, System.getenv(name.toUpperCase().replace('.', '_')));
		return value != null ? value : fallback;
	}
}
