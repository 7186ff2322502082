/*
 * Checks how the attributes and embedded parameters choose what a response bean shows.
 * AttributesParameter reads a comma-separated list of names, matched without case, in which "*"
 * selects every attribute and exclusions win over the wildcard. When the parameter is absent, the
 * one-argument form (the lookup case) selects all attributes, while the form with true as its
 * second argument (the search case) selects none. EmbeddedParameter reads "reference.attribute"
 * entries into one AttributesParameter per reference.
 */
package com.ibm.isim.rest.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.isim.rest.common.RestException;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The attributes and embedded query parameters: which attributes a bean shows, and which
 * references it embeds with which attributes.
 */
class AttributesParameterTest {

	@Test
	void absentSelectsAllOnLookupAndNoneOnSearch() {
		// The cast chooses the String overload among the one-argument constructors, which a bare
		// null could not do.
		assertTrue(new AttributesParameter((String) null).isIncluded("cn"));
		assertTrue(new AttributesParameter((String) null).isWildcard());
		assertFalse(new AttributesParameter(null, true).isIncluded("cn"));
		assertFalse(new AttributesParameter(null, true).isWildcard());
	}

	@Test
	void namesAreTrimmedAndMatchedWithoutCase() {
		// Surrounding spaces are trimmed and the empty entry after the trailing comma is dropped,
		// so " cn , sn ," yields exactly cn then sn.
		AttributesParameter attributes = new AttributesParameter(" cn , sn ,", true);
		assertEquals(List.of("cn", "sn"), List.copyOf(attributes.getIncludedAttributes()));
		assertTrue(attributes.isIncluded("CN"));
		assertFalse(attributes.isIncluded("mail"));
		assertFalse(attributes.isWildcard());
		// On a search, "*" still selects everything.
		assertTrue(new AttributesParameter("*", true).isIncluded("mail"));
	}

	@Test
	void exclusionWinsOverWildcard() {
		AttributesParameter attributes = new AttributesParameter("*");
		// The exclusion is added in place to this parameter, and it still holds under the
		// wildcard.
		attributes.addExcludedAttribute(Set.of("erPassword"));
		assertFalse(attributes.isIncluded("ERPASSWORD"));
		assertTrue(attributes.isIncluded("cn"));
	}

	@Test
	void addedAttributeExtendsACopy() {
		AttributesParameter asked = new AttributesParameter("cn", true);
		// The asked names plus the added one go into a new parameter, and the argument stays
		// unchanged. A null argument starts from no names. A wildcard parameter comes back as the
		// same object, since it already includes "uid".
		AttributesParameter extended = AttributesParameter.addAttributeToParameter(asked, "uid");
		assertTrue(extended.isIncluded("uid") && extended.isIncluded("cn"));
		assertFalse(asked.isIncluded("uid"));
		AttributesParameter none = AttributesParameter.addAttributeToParameter(null, "uid");
		assertTrue(none.isIncluded("uid"));
		assertFalse(none.isIncluded("cn"));
		AttributesParameter all = new AttributesParameter((String) null);
		assertSame(all, AttributesParameter.addAttributeToParameter(all, "uid"));
	}

	@Test
	void embeddedReferencesCarryTheirAttributes() {
		// Entries are split on commas and trimmed. manager gathers cn and sn, while the bare
		// passwordConstraints embeds that reference with all attributes, as its mail check shows.
		EmbeddedParameter embedded = new EmbeddedParameter("manager.cn, manager.sn,passwordConstraints");
		assertTrue(embedded.isEmbedded("MANAGER"));
		assertFalse(embedded.isEmbedded("owner"));
		AttributesParameter manager = embedded.getIncludedAttributes("manager");
		assertTrue(manager.isIncluded("sn"));
		assertFalse(manager.isIncluded("mail"));
		// Reference names are matched without case, so "passwordconstraints" finds
		// "passwordConstraints".
		assertTrue(embedded.getIncludedAttributes("passwordconstraints").isIncluded("mail"));
		// With no parameter, nothing is embedded.
		assertTrue(new EmbeddedParameter(null).getEmbeddedAttributes().isEmpty());
	}

	@ParameterizedTest
	@ValueSource(strings = { ".cn", "manager." })
	void embeddedEntryWithoutBothPartsIsABadRequest(String value) {
		assertEquals(400, assertThrows(RestException.class, () -> new EmbeddedParameter(value)).getResponse().getStatus());
	}
}
