// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * A subject (an access, or a service) named by activity quick search data.
 */
public interface IRequestAuditActivitySubject {

	/**
	 * @return the access's id, or 0 (or less) if the subject is a service
	 */
	long getAccessID();

	/**
	 * @return the service's DN when the subject is a service, else null
	 */
	IObjectIdentifier<IService> getServiceId();

	/**
	 * @return the access's or service's name
	 */
	String getName();
}
