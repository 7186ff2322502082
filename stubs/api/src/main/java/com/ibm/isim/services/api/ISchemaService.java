// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.IAttributeSchema;

import java.util.Set;

/**
 * The directory schema the server knows. Registered as an OSGi service.
 */
public interface ISchemaService {

	/**
	 * @param objectClassName an object class, e.g. "erPersonItem"
	 * @return the attributes the class (with its superclasses) may have
	 */
	Set<IAttributeSchema> getAttributeSchema(String objectClassName) throws ConnectionException, ApplicationFailureException;
}
