// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model.validation;

import java.util.Collection;

/**
 * A validation result telling that form data of the request (e.g. a new account's attributes)
 * is not valid.
 */
public interface IFormViolationError extends IAccessRequestValidationResult {

	/**
	 * @return one message per invalid form field
	 */
	Collection<String> getViolations();
}
