// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * One change an activity proposes to correct a non-compliant account attribute: a value
 * to remove (old) or to add (new).
 */
public interface IComplianceIssueAttributeCorrection {

	/**
	 * @return the attribute name
	 */
	String getName();

	/**
	 * @return the attribute's label
	 */
	String getLabel();

	/**
	 * @return the value to remove, or null
	 */
	String getOldValues();

	/**
	 * @return the value to add, or null
	 */
	String getNewValues();
}
