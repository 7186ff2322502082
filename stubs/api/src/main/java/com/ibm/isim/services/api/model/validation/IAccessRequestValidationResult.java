// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model.validation;

import com.ibm.isim.services.api.model.IAccessAssignment;
import com.ibm.isim.services.api.model.IAccessCatalogItem;
import com.ibm.isim.services.api.model.IAccessRequestObligation;

import java.util.Collection;

/**
 * The outcome of validating (or submitting) one requested access for one requestee, one of
 * the results of an IAccessPostResult.
 */
public interface IAccessRequestValidationResult {

	/** How the validation went. */
	enum AccessRequestStatusCode {
		SUCCESS,
		WARNING,
		ERROR
	}

	/**
	 * @return how the validation went
	 */
	AccessRequestStatusCode getStatus();

	/**
	 * @return the accesses the result is about, or null
	 */
	Collection<IAccessCatalogItem> getTargets();

	/**
	 * @return the existing assignment the result is about, or null (then the targets are used)
	 */
	IAccessAssignment getAccessAssignment();

	/**
	 * @return the result's message text, or null if it has none
	 */
	String getMessage();

	/**
	 * @return the key of that message, or null
	 */
	String getMessageKey();

	/**
	 * @return the inserts of that message, or null
	 */
	Object[] getMsgParams();

	/**
	 * @return what the requester must still supply (e.g. a new account's form), or null or
	 *         empty if nothing
	 */
	Collection<IAccessRequestObligation> getObligations();
}
