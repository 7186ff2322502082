/*
 * Checks SearchLimitParameter against system limits read from TestHost.SETTINGS, falling back to
 * 1000 when "search.limit" is unset. The settings map is shared by all tests on the host, so clear
 * removes both limit keys after each test to restore the defaults.
 */
package com.ibm.isim.rest.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.utils.osgi.TestHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The limit query parameter: at most the configured system limit ("search.limit", 1000 by
 * default), which is also the limit when none is asked; a system limit of 0 means unlimited.
 */
class SearchLimitParameterTest {

	@BeforeAll
	static void host() throws Exception {
		TestHost.start();
	}

	@AfterEach
	void clear() {
		TestHost.SETTINGS.remove("search.limit");
		TestHost.SETTINGS.remove("people.limit");
	}

	@Test
	void absentLimitIsTheSystemLimit() {
		// No setting and no request give the default of 1000.
		assertEquals(1000, new SearchLimitParameter().getLimit());
		TestHost.SETTINGS.put("search.limit", "50");
		assertEquals(50, new SearchLimitParameter(null).getLimit());
		TestHost.SETTINGS.put("people.limit", "7");
		// The two-argument constructor takes its system limit from the named setting instead of
		// "search.limit".
		assertEquals(7, new SearchLimitParameter(null, "people.limit").getLimit());
		// A requested limit equal to the system limit is accepted.
		assertEquals(50, new SearchLimitParameter("50").getLimit());
	}

	@ParameterizedTest
	@ValueSource(strings = { "51", "-1", "ten", "" })
	void limitOutsideZeroToSystemLimitIsABadRequest(String value) {
		TestHost.SETTINGS.put("search.limit", "50");
		assertEquals(400, assertThrows(RestException.class, () -> new SearchLimitParameter(value)).getResponse().getStatus());
	}

	@Test
	void zeroSystemLimitAcceptsAnyCount() {
		TestHost.SETTINGS.put("search.limit", "0");
		// A system limit of 0 removes the ceiling. No request, or a request for 0, means
		// unlimited, and 5000 is accepted, but a negative count is still a 400.
		assertTrue(new SearchLimitParameter(null).isUnlimited());
		assertEquals(5000, new SearchLimitParameter("5000").getLimit());
		assertTrue(new SearchLimitParameter("0").isUnlimited());
		assertEquals(400, assertThrows(RestException.class, () -> new SearchLimitParameter("-1")).getResponse().getStatus());
	}
}
