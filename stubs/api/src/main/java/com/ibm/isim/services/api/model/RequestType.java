// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * The ways an access request can be handled, named as the HTTP method override of each
 * ("validate", "validate-full", "submit-in-batch", "check-compliance"); 002_rest passes that
 * name (toString()) to IAccessCatalogService.getIAccessPostRequest.
 */
public enum RequestType {
	/** Check the request for errors only. */
	VALIDATE("validate"),
	/** Check the request fully (including obligations and password rules). */
	VALIDATE_FULL("validate-full"),
	/** Submit several requests at once. */
	BATCH_SUBMIT("submit-in-batch"),
	/** Check the request against the separation of duty policies. */
	CHECK_COMPLIANCE("check-compliance");

	private final String value;

	private RequestType(String value) {
		this.value = value;
	}

	/**
	 * @return the type's name, e.g. "validate-full"
	 */
	@Override
	public String toString() {
		return value;
	}
}
