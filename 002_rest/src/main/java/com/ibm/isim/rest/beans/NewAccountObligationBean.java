package com.ibm.isim.rest.beans;

import com.ibm.json.java.JSONObject;

/**
 * The obligation to create an account: besides the account's values in the attributes, the form
 * of the new account under "form", its labels localized.
 */
public class NewAccountObligationBean extends ObligationBean {
	private JSONObject form;

	public JSONObject getForm() {
		return form;
	}

	public void setForm(final JSONObject form) {
		this.form = form;
	}
}
