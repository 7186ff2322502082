// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import com.ibm.isim.services.api.model.validation.IAccessRequestValidationResult;

/**
 * The outcome of validating or submitting an access request.
 */
public interface IAccessPostResult {

	/**
	 * Overall and per-access statuses; the JSON shows their names.
	 */
	enum Status {
		SUBMITTED, SUCCESS, WARNING, ERROR
	}

	/**
	 * @return the id of the request started by a submission, or null/empty if none was
	 */
	String getWorkflowId();

	/**
	 * @return the name of the overall {@link Status}
	 */
	String getOverallStatus();

	/**
	 * @return one result per requested access; may be empty
	 */
	Collection<IAccessRequestValidationResult> getResults();

	/**
	 * @return the locales the result messages are in
	 */
	List<Locale> getLocales();
}
