package com.ibm.isim.rest.beans.constraints;

import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.beans.HALLink;

import java.util.List;

/**
 * The password constraints of a system user: its links and the rules under "passwordRules".
 */
public class PasswordConstraintBean extends EntityBean {
	private final List<PasswordRuleBean> passwordRules;

	/**
	 * @param selfLink
	 *            link to these constraints, stored under "self"
	 * @param passwordRules
	 *            the rules, kept as given
	 */
	public PasswordConstraintBean(final HALLink selfLink, final List<PasswordRuleBean> passwordRules) {
		super(selfLink);
		this.passwordRules = passwordRules;
	}

	public List<PasswordRuleBean> getPasswordRules() {
		return passwordRules;
	}
}
