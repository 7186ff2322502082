/*
 * Writes HAL beans through JSONBodyWriter.writeTo into memory and parses the bytes back with
 * Jackson. The tests check structure with JSON pointers, not by comparing text. The expected JSON
 * has links with optional titles and attributes with nulls and arrays. A relation or embedded name
 * used twice becomes an array. The writer accepts only JSON media types, including vendor "+json"
 * types.
 */
package com.ibm.isim.writer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.beans.HALLink;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.List;

import javax.ws.rs.core.MediaType;

import org.junit.jupiter.api.Test;

/**
 * The JSON the resources answer with: HAL beans with "_links" (href and title, a list where a
 * relation has several), "_attributes" and "_embedded".
 */
class JSONBodyWriterTest {
	/**
	 * JUnit Jupiter creates a fresh test instance per method by default, so each test gets its own
	 * writer.
	 */
	private final JSONBodyWriter writer = new JSONBodyWriter();

	@Test
	void halBeanIsWrittenWithLinksAttributesAndEmbedded() throws Exception {
		EntityBean person = new EntityBean(new HALLink(URI.create("/itim/rest/people/cA"), "Pat Doe"));
		// A relation given a list is written as an array, which is why the pointer below indexes
		// "/roles/1".
		person.addLink("roles", List.of(new HALLink(URI.create("/itim/rest/roles/r1")), new HALLink(URI.create("/itim/rest/roles/r2"))));
		person.addAttribute("cn", "Pat Doe");
		// A null attribute is kept as JSON null, not dropped, as checked below.
		person.addAttribute("manager", null);
		// A collection attribute becomes an array even with one element.
		person.addCollectionAttribute("mail", List.of("pat@example.com"));
		EntityBean manager = new EntityBean(URI.create("/itim/rest/people/bQ"));
		manager.addAttribute("cn", "Lee");
		person.addEmbedded("manager", manager);

		JsonNode json = write(person);
		assertEquals("/itim/rest/people/cA", json.at("/_links/self/href").asText());
		assertEquals("Pat Doe", json.at("/_links/self/title").asText());
		assertEquals("/itim/rest/roles/r2", json.at("/_links/roles/1/href").asText());
		// A link made without a title omits the key instead of writing null; "templated" is absent
		// too.
		assertFalse(json.at("/_links/roles/0").has("title"));
		assertFalse(json.at("/_links/roles/0").has("templated"));
		assertEquals("Pat Doe", json.at("/_attributes/cn").asText());
		assertTrue(json.at("/_attributes/manager").isNull());
		assertEquals("pat@example.com", json.at("/_attributes/mail/0").asText());
		assertEquals("Lee", json.at("/_embedded/manager/_attributes/cn").asText());
		assertEquals("/itim/rest/people/bQ", json.at("/_embedded/manager/_links/self/href").asText());
		// A bean with nothing added writes an empty object, so no "_links", "_attributes" or
		// "_embedded" keys appear.
		assertEquals(0, write(new EntityBean()).size());
	}

	@Test
	void embeddingTwiceMakesAList() throws Exception {
		EntityBean role = new EntityBean();
		role.addEmbedded("owner", new EntityBean(URI.create("/itim/rest/people/a")));
		// The second embed under "owner" turns the entry into an array, and index 1 holds this
		// bean.
		role.addEmbedded("owner", new EntityBean(URI.create("/itim/rest/people/b")));
		assertEquals("/itim/rest/people/b", write(role).at("/_embedded/owner/1/_links/self/href").asText());
	}

	@Test
	void writesForJsonMediaTypesOnly() {
		assertTrue(writer.isWriteable(EntityBean.class, null, null, MediaType.APPLICATION_JSON_TYPE));
		// A vendor subtype ending in "+json" is accepted like application/json.
		assertTrue(writer.isWriteable(EntityBean.class, null, null, new MediaType("application", "vnd.ibm.isim-v1+json")));
		assertFalse(writer.isWriteable(EntityBean.class, null, null, MediaType.TEXT_PLAIN_TYPE));
	}

	private JsonNode write(Object entity) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Annotations, generic type and headers are passed as null, and the writer must cope.
		writer.writeTo(entity, entity.getClass(), null, null, MediaType.APPLICATION_JSON_TYPE, null, out);
		return new ObjectMapper().readTree(out.toByteArray());
	}
}
