package com.ibm.isim.rest.beans;

import java.util.Collection;

/**
 * The answer to an access assignment request. A submission carries the request id, a "result"
 * link, the overall status and the results; a validation carries the status and results under
 * "_embedded" instead.
 */
public class AccessAssignmentsResponseBean extends HALBean {
	private String requestID;
	private String overallStatus;
	private Collection<Object> results;

	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(final String requestID) {
		this.requestID = requestID;
	}

	/**
	 * @return the overall status, e.g. SUBMITTED or ERROR
	 */
	public String getOverallStatus() {
		return overallStatus;
	}

	public void setOverallStatus(final String overallStatus) {
		this.overallStatus = overallStatus;
	}

	/**
	 * @return one entry per requested assignment
	 */
	public Collection<Object> getResults() {
		return results;
	}

	public void setResults(final Collection<Object> results) {
		this.results = results;
	}
}
