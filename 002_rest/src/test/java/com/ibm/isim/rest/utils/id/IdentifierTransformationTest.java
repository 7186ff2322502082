/*
 * Checks the transformations that IdentifierTransformationFactory hands out. They turn DNs,
 * numbers and lists of parts into the identifiers used in resource URIs, and back again, including
 * reading an identifier from the last segment of an href. Identifiers that cannot be decoded
 * become 400 RestExceptions. TestHost.start runs once first.
 */
package com.ibm.isim.rest.utils.id;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.utils.osgi.TestHost;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * The identifiers in the resources' URIs: DNs as URL-safe Base64, numbers as they are, composite
 * identifiers as their parts joined with ':' in Base64, and the last path segment of an href.
 */
class IdentifierTransformationTest {
	/**
	 * A multi-component DN. The "?" appended below is a URI delimiter, which the identifier must
	 * still carry.
	 */
	private static final String DN = "erglobalid=123,ou=0,ou=people,erglobalid=00000000000000000000,ou=org,dc=com";

	@BeforeAll
	static void host() throws Exception {
		TestHost.start();
	}

	@Test
	void distinguishedNameRoundTripsThroughAUriSafeId() {
		IIdentifierTransformation transformation = IdentifierTransformationFactory.getTransformation();
		String id = transformation.generateIdentifier(DN + "?");
		// Only letters, digits, "_" and "-" may appear, with no "=" padding, so the DN's "=", ","
		// and "?" never reach the URI as they are.
		assertTrue(id.matches("[A-Za-z0-9_-]+"), id);
		assertEquals(DN + "?", transformation.generateDistinguishedName(id).toString());
		assertEquals(DN + "?", transformation.generateString(id));
		// Going from the id to the DN object and back gives the same id.
		assertEquals(id, transformation.generateIdentifier(transformation.generateDistinguishedName(id)));
		// "!" lies outside the identifier alphabet, so this is a 400.
		assertBadRequest(() -> transformation.generateDistinguishedName("!!!!"));
	}

	@Test
	void hrefEndsInTheIdentifier() {
		IGenericIdentifierTransformation<?> strings = IdentifierTransformationFactory.getStringTransformation();
		String id = IdentifierTransformationFactory.getTransformation().generateIdentifier(DN);
		// Only the last path segment is read, so scheme, host and the path prefix do not matter.
		assertEquals(DN, strings.generateDNIdentifierFromHref("http://localhost:9080/itim/rest/people/" + id).toString());
		assertEquals("1234", IdentifierTransformationFactory.getLongTransformation().generateLongIdentifierFromHref("/itim/rest/requests/1234").toString());
		// A Long is written as its decimal digits.
		assertEquals("77", strings.generateIdentifier(77L).toString());
	}

	@Test
	void compositeIdentifierJoinsItsParts() {
		ICompositeIdentifierTransformation composite = IdentifierTransformationFactory.getListTransformation();
		assertEquals("YTpi", composite.encodeIdentifier(List.of("a", "b")));
		assertEquals(List.of(DN, "42"), composite.decodeIdentifierFromHref("/itim/rest/access/assignments/" + composite.encodeIdentifier(List.of(DN, "42"))).getIdentifierList());
		// A null list encodes to null rather than failing.
		assertNull(composite.encodeIdentifier(null));
		// "Ojo" uses only Base64 characters yet is still a 400, so the check goes beyond the
		// alphabet.
		assertBadRequest(() -> composite.decodeIdentifier("Ojo"));
		assertBadRequest(() -> composite.decodeIdentifier("!!!!"));
	}

	@Test
	void generatedTokensComeBack() {
		// tokenize gives back the tokens passed to generate, including one that contains a space.
		// Generating from no tokens gives the empty string.
		assertArrayEquals(new String[] { "a", "b c" }, IndentifierGenerator.tokenize(IndentifierGenerator.generate("a", "b c")));
		assertEquals("", IndentifierGenerator.generate());
	}

	private static void assertBadRequest(Executable executable) {
		assertEquals(400, assertThrows(RestException.class, executable).getResponse().getStatus());
	}
}
