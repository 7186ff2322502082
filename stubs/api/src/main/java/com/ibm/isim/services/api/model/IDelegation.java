// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Date;

/**
 * A delegation of a system user's work items to another user for a period. 002_rest also
 * implements it (an anonymous class), so it must keep exactly these three methods.
 */
public interface IDelegation {

	/**
	 * @return the start of the period
	 */
	Date getStartDate();

	/**
	 * @return the end of the period
	 */
	Date getEndDate();

	/**
	 * @return the DN of the system user delegated to
	 */
	IObjectIdentifier<ISystemUser> getDelegate();
}
