// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Map;

/**
 * Something the requester must (or may) supply for an access request to go through, as
 * reported by a validation.
 */
public interface IAccessRequestObligation {

	/**
	 * What the requester has to do.
	 */
	enum ActionCode {
		NEW_ACCOUNT, SELECT_ACCOUNTS, SET_SYNCPASSWORD
	}

	/**
	 * @return the action; a NEW_ACCOUNT obligation is a {@link NewAccountObligation}
	 */
	ActionCode getAction();

	/**
	 * @return whether the action is required rather than optional
	 */
	boolean isActionRequired();

	/**
	 * @return data for the client, or null. Known keys: "service" (a map with "dn", "name",
	 *         "serviceExcludedFromPasswordSynch"), "accounts" and "affectedAccounts" (maps with
	 *         "dn" and "uid"), "servicesForNewAccounts" (maps with "dn" and "name"),
	 *         "requiredAttributes" (attribute names), "defaultAttributeValues" and
	 *         "attributePermissions" (presence only; values come from
	 *         {@link NewAccountObligation}), "defaultSyncPassword", "passwordPermission",
	 *         "passwordRules" (an IPasswordRulesInfo)
	 */
	Map<String, Object> getSupportingData();

	/**
	 * The obligation to create an account.
	 */
	interface NewAccountObligation extends IAccessRequestObligation {

		/**
		 * @return default values of the new account, attribute name to a collection of values
		 */
		Map<String, Object> getAccountDefaults();

		/**
		 * @return the requester's permission (e.g. "rw") per attribute name
		 */
		Map<String, Object> getAttrPermissions();
	}
}
