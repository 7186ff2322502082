/*
 * Checks SortParameter, which takes one attribute with an optional leading "-" for descending or
 * "+" for ascending. It also checks SortParameterMap, which takes comma-separated
 * "profile:attribute" entries whose shared order sign leads the whole value. A malformed value, or
 * an attribute outside the supported set, is a 400.
 */
package com.ibm.isim.rest.parameters;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.parameters.SortParameterSpecification.Order;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The sort query parameter: one attribute with its order, and the per-profile form "+name:attr,...".
 */
class SortParameterTest {

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = { "-cn|DESCENDING|cn", "+cn|ASCENDING|cn", "' cn'|ASCENDING|cn", "sn|ASCENDING|sn" })
	void oneSpecificationWithItsOrder(String value, Order order, String attribute) {
		SortParameterSpecification specification = new SortParameter(value).getSortParameterSpecifications().get(0);
		assertEquals(order, specification.getOrder());
		assertEquals(attribute, specification.getAttribute());
	}

	@ParameterizedTest
	@ValueSource(strings = { "cn,sn", "-", "," })
	void otherThanOneSpecificationIsABadRequest(String value) {
		assertBadRequest(() -> new SortParameter(value));
	}

	@Test
	void attributeMustBeSupported() {
		HashSet<String> supported = new HashSet<String>(Set.of("cn"));
		// The support check ignores case, and a parameter with no sort at all passes it.
		assertDoesNotThrow(() -> new SortParameter("-CN").checkAttributeSupported(supported));
		assertDoesNotThrow(() -> new SortParameter().checkAttributeSupported(supported));
		assertBadRequest(() -> new SortParameter("mail").checkAttributeSupported(supported));
	}

	@Test
	void profileSortsShareTheLeadingOrder() {
		// The leading "-" applies to every profile, so BPPerson's sn is descending too. The empty
		// entry from the double comma is skipped.
		SortParameterMap sort = new SortParameterMap("-Person:cn,,BPPerson:sn");
		Map<String, SortParameterSpecification> specifications = sort.getSortParameterMapSpecifications();
		assertEquals(Set.of("Person", "BPPerson"), specifications.keySet());
		// toString rebuilds a specification as its sign followed by the attribute.
		assertEquals("-cn", specifications.get("Person").toString());
		assertEquals(Order.DESCENDING, specifications.get("BPPerson").getOrder());
		// A profile without ":attribute" is a bad request.
		assertBadRequest(() -> new SortParameterMap("+Person"));
	}

	private static void assertBadRequest(Executable executable) {
		assertEquals(400, assertThrows(RestException.class, executable).getResponse().getStatus());
	}
}
