// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.List;
import java.util.Map;

/**
 * A lifecycle rule: an operation run on a schedule for the entities a filter selects. A rule
 * is identified by its id, rule type and type info together.
 */
public interface ILifecycleRule {

	/**
	 * @return the rule id; never null
	 */
	Long getRuleId();

	/**
	 * @return the rule type: CATEGORY_TYPE, PROFILE_TYPE or RECERT_POLICY_TYPE
	 */
	String getRuleType();

	/**
	 * @return what the type applies to: a category (Global, Account, Person, BPPerson), a
	 *         profile name or a recertification policy DN
	 */
	String getTypeInfo();

	/**
	 * @return the rule name
	 */
	String getName();

	/**
	 * @return the rule description
	 */
	String getDescription();

	/**
	 * @return the name of the operation run, e.g. "delete"
	 */
	String getOperation();

	/**
	 * @return the LDAP filter selecting the entities, or "" for none
	 */
	String getFilter();

	/**
	 * @return the schedules, each a map of its fields (hour, minute, month, dayOfMonth,
	 *         dayOfWeek, daysOfWeek, dayOfQuarter, dayOfSemiAnnual) to their values, as the rule
	 *         was given them; empty for none
	 */
	List<Map<String, Object>> getSchedules();
}
