/*
 * Checks FilterDataSanitizer's escaping of user values for LDAP filters and DNs, and the undoing
 * of filter escapes.
 */
package com.ibm.isim.rest.utils.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Escaping of user values placed in LDAP filters (RFC 4515) and in DNs (RFC 1779).
 */
class FilterDataSanitizerTest {

	@Test
	void filterValueSpecialsAreEscaped() {
		// With false, each filter special, "*" included, becomes a backslash and two lowercase hex
		// digits. With true, "*" stays a wildcard.
		assertEquals("a\\2a\\28b\\29\\5c\\00", FilterDataSanitizer.sanitizeValue("a*(b)\\\0", false));
		assertEquals("a*\\28b\\29", FilterDataSanitizer.sanitizeValue("a*(b)", true));
		// sanitizeWildCard escapes only the asterisk, leaving parentheses and backslash as they
		// were.
		assertEquals("a\\2a(b)\\", FilterDataSanitizer.sanitizeWildCard("a*(b)\\"));
		assertNull(FilterDataSanitizer.sanitizeValue(null, false));
	}

	@Test
	void escapesAreUndoneWithoutFormingNewOnes() {
		assertEquals("a*(b)\\", FilterDataSanitizer.replaceFilterEscapeSequences(FilterDataSanitizer.sanitizeValue("a*(b)\\\0", false)));
		// Escapes are undone in a single pass. "\5c2a" gives a backslash followed by "2a", and
		// that pair is not decoded again into "*".
		assertEquals("\\2a", FilterDataSanitizer.replaceFilterEscapeSequences("\\5c2a"));
	}

	@Test
	void distinguishedNameSpecialsAreEscaped() {
		// A leading "#" and a trailing space are escaped along with the special characters, while
		// inner spaces stay as they are.
		assertEquals("\\#a\\,b\\+c\\<\\>\\;\\\"\\\\ d\\ ", FilterDataSanitizer.sanitizeDN("#a,b+c<>;\"\\ d "));
		assertEquals("\\ a", FilterDataSanitizer.sanitizeDN(" a"));
		// A single space counts as leading, so it is escaped.
		assertEquals("\\ ", FilterDataSanitizer.sanitizeDN(" "));
	}
}
