package com.ibm.isim.rest.beans.constraints;

import com.ibm.isim.rest.beans.HALLink;

import java.util.List;

/**
 * A password rule that conflicts between accounts: links to the accounts concerned and, for each
 * conflicting password, the rule that applies to it.
 */
public class ConflictingPasswordRuleBean extends PasswordRuleBean {
	private List<HALLink> accounts;
	private List<ConflictingPasswordRuleBean> conflictingRules;

	public ConflictingPasswordRuleBean(final String key, final String text, final Object[] inserts) {
		super(key, text, inserts);
	}

	public List<HALLink> getAccounts() {
		return accounts;
	}

	public void setAccounts(final List<HALLink> accounts) {
		this.accounts = accounts;
	}

	public List<ConflictingPasswordRuleBean> getConflictingRules() {
		return conflictingRules;
	}

	public void setConflictingRules(final List<ConflictingPasswordRuleBean> conflictingRules) {
		this.conflictingRules = conflictingRules;
	}
}
