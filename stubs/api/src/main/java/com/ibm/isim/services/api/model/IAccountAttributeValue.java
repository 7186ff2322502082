// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Collection;

/**
 * An account attribute value checked against the provisioning policies.
 */
public interface IAccountAttributeValue {

	/**
	 * @return the attribute and its checked values
	 */
	IAttributeValue getAttributeValue();

	/**
	 * @return whether the values comply with the policies
	 */
	boolean isCompliance();

	/**
	 * @return whether non-compliant values must be corrected before submitting
	 */
	boolean mustCorrect();

	/**
	 * @return compliant values to offer instead, or null
	 */
	Collection<String> getSuggestedValues();
}
