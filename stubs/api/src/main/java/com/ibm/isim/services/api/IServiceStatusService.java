// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IService;
import com.ibm.isim.services.api.model.IServiceStatusDetail;

/**
 * Health of the services (managed resources). Registered as an OSGi service.
 */
public interface IServiceStatusService {

	/**
	 * @return the current status of the service (reachable or failing, since when, last
	 *         message); null when the server keeps none for it
	 */
	IServiceStatusDetail getStatusDetails(IService service) throws SearchFailureException, ConnectionException;
}
