// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.ILifecycleRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle rules: scheduled operations run on the entities that match a filter. A rule
 * belongs to a rule type ("CATEGORY_TYPE", "PROFILE_TYPE" or "RECERT_POLICY_TYPE", any case)
 * and a type info (for CATEGORY_TYPE "Global", "Account", "Person" or "BPPerson"; for
 * PROFILE_TYPE a profile name such as "ADProfile"; for RECERT_POLICY_TYPE the DN of a
 * recertification policy), and has a number unique within them. Registered as an OSGi service.
 */
public interface ILifecycleRuleService {

	/**
	 * @return the names of the operations a rule of that type may run (lifecycle operations
	 *         of the category or profile)
	 */
	List<String> getOperations(String ruleType, String typeInfo) throws ConnectionException, ApplicationFailureException;

	/**
	 * @return the rules of that type
	 */
	ArrayList<ILifecycleRule> getLifecycleRules(String ruleType, String typeInfo) throws ConnectionException, ApplicationFailureException;

	/**
	 * @return the rule with that number
	 * @throws ApplicationFailureException caused by a java.util.NoSuchElementException when there
	 *             is no such rule
	 */
	ILifecycleRule getLifecycleRule(String ruleType, String typeInfo, long ruleId) throws ConnectionException, ApplicationFailureException;

	/**
	 * Adds a rule.
	 * @param attributes the rule's attributes: "name", "OperationName", "Filter", ...
	 * @param schedules when the rule runs, one map per schedule ("hour", "minute", "month",
	 *            "dayOfMonth", "dayOfWeek", "daysOfWeek", "dayOfQuarter", "dayOfSemiAnnual");
	 *            may be null
	 * @return the rule added, with its number
	 */
	ILifecycleRule addLifecycleRule(Map<String, Object> attributes, String ruleType, String typeInfo,
			List<Map<String, Object>> schedules) throws ConnectionException, ApplicationFailureException;

	/**
	 * Changes the given attributes and, when not null, the schedules of a rule.
	 * @throws ApplicationFailureException caused by a java.util.NoSuchElementException when there
	 *             is no such rule, or by an IllegalArgumentException for a bad schedule
	 */
	void modifyLifecycleRule(Map<String, Object> attributes, String ruleType, String typeInfo, long ruleId,
			List<Map<String, Object>> schedules) throws ConnectionException, ApplicationFailureException;

	/**
	 * Removes rules.
	 * @param ruleIds the numbers (Long) of the rules to remove
	 * @throws ApplicationFailureException caused by a java.util.NoSuchElementException when a rule
	 *             does not exist
	 */
	void removeLifecycleRule(Collection<Long> ruleIds, String ruleType, String typeInfo) throws ConnectionException, ApplicationFailureException;

	/**
	 * Opens a session for the current user; the caller hands it back with
	 * {@link #removeItimApiConnectionInfo}.
	 */
	IAPIConnectionInfo getNewAPIConnectionInfo() throws ConnectionException;

	/**
	 * Releases a session from {@link #getNewAPIConnectionInfo}; null is ignored.
	 */
	void removeItimApiConnectionInfo(IAPIConnectionInfo connectionInfo);
}
