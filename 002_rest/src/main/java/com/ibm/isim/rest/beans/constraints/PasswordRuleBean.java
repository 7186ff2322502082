package com.ibm.isim.rest.beans.constraints;

import com.ibm.isim.rest.beans.LabelBean;

import java.util.List;

/**
 * A password rule as its localized text, e.g. {"key": "com.ibm.isim.rest.passwordrules.MIN_LENGTH",
 * "text": "...", "inserts": ["1"], "passedValidation": true}. "passedValidation" is written only
 * after a validation; "composedRules" holds the parts of a composite rule.
 */
public class PasswordRuleBean extends LabelBean {
	private Boolean passedValidation;
	private List<PasswordRuleBean> composedRules;

	public PasswordRuleBean(final String key, final String text, final Object[] inserts) {
		super(key, text, inserts);
	}

	/**
	 * @return whether the password met the rule, or null when it was not validated
	 */
	public Boolean getPassedValidation() {
		return passedValidation;
	}

	public void setPassedValidation(final boolean passedValidation) {
		this.passedValidation = passedValidation;
	}

	public List<PasswordRuleBean> getComposedRules() {
		return composedRules;
	}

	public void setComposedRules(final List<PasswordRuleBean> composedRules) {
		this.composedRules = composedRules;
	}
}
