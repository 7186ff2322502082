// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;

/**
 * Requests (submitted changes). Registered as an OSGi service.
 */
public interface IRequestService {

	/**
	 * Cancels a request that has not completed.
	 * @param requestId the request's number
	 */
	void cancelRequest(IAPIConnectionInfo connectionInfo, long requestId) throws ConnectionException, ApplicationFailureException;

	/**
	 * @param filter a parsed search filter, e.g. of an access search
	 * @return the DN of the person its "requestee" term names (the value may be a person's
	 *         href); null when it names none
	 */
	String getRequesteeDN(ISearchFilterExpression filter) throws ConnectionException;
}
