/*
 * Checks how SearchFilterParameter splits a client LDAP filter into the search filter and the
 * organization container to search. The container and searchEntireOrg terms are removed from the
 * top-level and, and the and itself goes when only one term is left. A container term makes the
 * parameter look the container up through an ISearchService. One test therefore registers a
 * failing service for its duration, to see the lookup failure become a 500. TestHost.start runs
 * once first.
 */
package com.ibm.isim.rest.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.rest.utils.osgi.TestHost;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.search.ISearchService;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

/**
 * The filter query parameter: an LDAP filter whose container term (the organization to search)
 * and searchEntireOrg term are taken out of the filter.
 */
class SearchFilterParameterTest {

	@BeforeAll
	static void host() throws Exception {
		TestHost.start();
	}

	@Test
	void filterWithoutContainerIsKept() {
		// Without a container term, the filter is returned unchanged and no logical context is
		// set.
		SearchFilterParameter filter = new SearchFilterParameter("(&(cn=a*)(sn=b))");
		assertEquals("(&(cn=a*)(sn=b))", filter.getFilter());
		assertNull(filter.getLogicalContext());
	}

	@Test
	void containerTermsAreTakenOut() {
		String container = "(container;x-link=/itim/rest/x/eHk)(searchEntireOrg;x-property=false)";
		// With both container terms removed, only (cn=a) remains, so the and wrapper is dropped.
		// With (cn=a)(sn=b) left, the and is kept around them.
		assertEquals("(cn=a)", new SearchFilterParameter("(&(cn=a)" + container + ")").getFilter());
		assertEquals("(&(cn=a)(sn=b))", new SearchFilterParameter("(&(cn=a)(sn=b)" + container + ")").getFilter());
	}

	@ParameterizedTest
	@ValueSource(strings = { "(cn=a", "cn=a", "(&(cn=a)(container;x-link=/x/a)(container;x-link=/x/b))" })
	void invalidFilterIsABadRequest(String value) {
		assertEquals(400, assertThrows(RestException.class, () -> new SearchFilterParameter(value)).getResponse().getStatus());
	}

	@Test
	void failedContainerLookupIsAnError() {
		// Every call on this service throws ConnectionException, so any container lookup fails.
		ISearchService<?> unreachable = (ISearchService<?>) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ISearchService.class },
				(proxy, method, args) -> {
					throw new ConnectionException("directory unreachable");
				});
		// Registering it through the bundle context of ServiceLoader's bundle, with a target
		// property naming IOrgContainer, is what lets the container lookup reach this failing
		// service.
		ServiceRegistration<?> registration = FrameworkUtil.getBundle(ServiceLoader.class).getBundleContext().registerService(ISearchService.class,
				unreachable, new Hashtable<>(Map.of("target", IOrgContainer.class.getName())));
		try {
			String filter = "(&(cn=a)(container;x-link=/itim/rest/organizationcontainers/organizations/eHk))";
			assertEquals(500, assertThrows(RestException.class, () -> new SearchFilterParameter(filter)).getResponse().getStatus());
		} finally {
			// Unregistering in finally keeps the failing service away from later tests on the
			// shared host, even when the assertion fails.
			registration.unregister();
		}
	}

	@Test
	void addedTermIsAndedInFront() {
		// The added term goes first, inside a new and with the existing filter.
		assertEquals("(&(a=1)(b=2))", new SearchFilterParameter("(b=2)").addToSearchFilter("(a=1)"));
		SearchFilterParameter absent = new SearchFilterParameter();
		// With no filter, the added term becomes the whole filter, and the parameter counts as
		// specified afterwards.
		assertEquals("(a=1)", absent.addToSearchFilter("(a=1)"));
		assertTrue(absent.isSpecified());
	}
}
