// Stand-in: the host's directory schema: the object classes of schema.ldif and the attributes each may have.
package com.ibm.isim.host;

import com.ibm.isim.services.api.ISchemaService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.model.IAttributeSchema;
import com.unboundid.ldap.sdk.schema.ObjectClassDefinition;
import com.unboundid.ldap.sdk.schema.Schema;
import com.unboundid.ldif.LDIFException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The attributes of an object class are its required and optional ones and those of its
 * superclasses, by lower case name.
 */
public class FormsSchema implements ISchemaService {

	private final Schema schema;

	public FormsSchema() {
		try (InputStream in = FormsSchema.class.getResourceAsStream("/schema.ldif")) {
			schema = Schema.getSchema(in);
		} catch (IOException | LDIFException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Set<IAttributeSchema> getAttributeSchema(String objectClassName) throws ApplicationFailureException {
		Set<String> names = new LinkedHashSet<>();
		if (!collect(objectClassName, names)) {
			throw new ApplicationFailureException(null, 404, "com.ibm.isim.ui.servlet.NOT_FOUND", objectClassName);
		}
		return names.stream().map(name -> (IAttributeSchema) () -> name).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	private boolean collect(String objectClassName, Set<String> names) {
		ObjectClassDefinition objectClass = schema.getObjectClass(objectClassName);
		if (objectClass == null) {
			return false;
		}
		for (String[] attributes : Arrays.asList(objectClass.getRequiredAttributes(), objectClass.getOptionalAttributes())) {
			for (String attribute : attributes) {
				names.add(attribute.toLowerCase());
			}
		}
		for (String superior : objectClass.getSuperiorClasses()) {
			collect(superior, names);
		}
		return true;
	}
}
