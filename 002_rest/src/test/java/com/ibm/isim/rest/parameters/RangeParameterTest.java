/*
 * Checks RangeParameter, which parses a Range header "items=first-last" with both ends included,
 * and ContentRangeParameter, which writes the matching Content-Range header. Malformed ranges
 * become 400 RestExceptions. The header helper stands a proxy in for the servlet response and
 * keeps only the values given to addHeader under the Content-Range name.
 */
package com.ibm.isim.rest.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.isim.rest.common.RestException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The Range request header of a paged search and the Content-Range header of its answer.
 */
class RangeParameterTest {

	@Test
	void rangeBoundsAreInclusive() {
		// "items=0-9" covers ten items, indexes 0 through 9, so 9 is in range and 10 is not.
		RangeParameter range = new RangeParameter("items=0-9");
		assertEquals(0, range.getFirstIndex());
		assertEquals(9, range.getLastIndex());
		assertTrue(range.isInRange(9));
		assertFalse(range.isInRange(10));
		// The unit name matches without case, and a one-item range has equal ends.
		assertTrue(new RangeParameter("ITEMS=4-4").isInRange(4));
		// No header means no bounds, so any index is in range.
		assertTrue(new RangeParameter(null).isInRange(10000));
	}

	@ParameterizedTest
	@ValueSource(strings = { "items=5-2", "items=-1-5", "rows=0-9", "items=3", "items=a-b", "items=0-9=1" })
	void malformedRangeIsABadRequest(String value) {
		assertEquals(400, assertThrows(RestException.class, () -> new RangeParameter(value)).getResponse().getStatus());
	}

	@Test
	void contentRangeShowsUnknownPartsAsStar() {
		// The constructor used decides which parts are known. First, last and total give "0-9/66".
		// First and last alone show the total as "*". A total alone shows the range as "*". No
		// arguments leave both as "*".
		assertEquals(List.of("items 0-9/66"), header(new ContentRangeParameter(0, 9, 66)));
		assertEquals(List.of("items 4-4/*"), header(new ContentRangeParameter(4, 4)));
		assertEquals(List.of("items */0"), header(new ContentRangeParameter(0)));
		assertEquals(List.of("items */*"), header(new ContentRangeParameter()));
	}

	// The values the parameter adds to a servlet response under its name.
	private static List<Object> header(ResponseHeaderParameter parameter) {
		List<Object> values = new ArrayList<Object>();
		parameter.addToResponse((HttpServletResponse) Proxy.newProxyInstance(RangeParameterTest.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
					// Other methods, and headers under other names, are ignored and answer null.
					if (method.getName().equals("addHeader") && args[0].equals(ContentRangeParameter.NAME)) {
						values.add(args[1]);
					}
					return null;
				}));
		return values;
	}
}
