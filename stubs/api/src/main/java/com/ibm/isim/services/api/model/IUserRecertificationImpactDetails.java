// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.List;

/**
 * The impact of a user recertification's decisions: the roles and accounts it would remove,
 * and why (IWorkItemService.checkRecertificationImpact).
 */
public interface IUserRecertificationImpactDetails {

	/**
	 * @return the roles affected
	 */
	List<RecertificationTodoImpactTarget> getRolesImpactTarget();

	/**
	 * @return the accounts affected
	 */
	List<RecertificationTodoImpactTarget> getAccountsImpactTarget();
}
