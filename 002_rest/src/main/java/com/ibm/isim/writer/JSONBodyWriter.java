package com.ibm.isim.writer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Locale;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * Writes the entities the resources return as JSON: beans through their getters (a bean's
 * "_links", "_embedded" and "_attributes" come from get_links, get_embedded and get_attributes),
 * maps and collections as JSON objects and lists, strings and URIs as JSON strings, dates as
 * milliseconds since the epoch and enums by name. Bean members that are null are left out; null
 * values inside maps and lists are written. A bean with no members is written as {}.
 */
@Provider
@Produces({ MediaType.APPLICATION_JSON, JSONBodyWriter.ISIM_V1_JSON })
public class JSONBodyWriter implements MessageBodyWriter<Object> {
	/**
	 * The media type of this API's resources.
	 */
	public static final String ISIM_V1_JSON = "application/vnd.ibm.isim-v1+json";

	/**
	 * Thread-safe once configured, so one mapper serves every request. Null bean members are left
	 * out but null map entries kept (content inclusion ALWAYS). It must not close the container's
	 * stream.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.setDefaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.ALWAYS))
			.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
			.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);

	/**
	 * Any entity, for a JSON media type (application/json or any "+json" type).
	 */
	@Override
	public boolean isWriteable(final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType) {
		return mediaType != null && ("json".equalsIgnoreCase(mediaType.getSubtype()) || mediaType.getSubtype().toLowerCase(Locale.ROOT).endsWith("+json"));
	}

	/**
	 * @return -1: the length is not known before writing
	 */
	@Override
	public long getSize(final Object entity, final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType) {
		return -1;
	}

	/**
	 * Writes the entity as UTF-8 JSON. The stream is left open for the container.
	 */
	@Override
	public void writeTo(final Object entity, final Class<?> type, final Type genericType, final Annotation[] annotations, final MediaType mediaType,
			final MultivaluedMap<String, Object> httpHeaders, final OutputStream entityStream) throws IOException {
		MAPPER.writeValue(entityStream, entity);
	}
}
