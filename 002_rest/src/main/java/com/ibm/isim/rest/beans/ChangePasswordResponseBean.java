package com.ibm.isim.rest.beans;

import com.ibm.isim.rest.beans.constraints.PasswordRuleBean;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The answer to a password change or validation: the request id and its "result" link when a
 * request was started, the password details, the validation messages and the password rules.
 */
public class ChangePasswordResponseBean extends HALBean {
	private String requestID;
	private Boolean passwordRetrievalUrlInMail;
	private Date passwordExpirationDate;
	private String password;
	private List<Map<String, Object>> results;
	private String notificationEmailID;
	private List<PasswordRuleBean> passwordRules;

	/**
	 * @return the id of the request the change started, or null when none was
	 */
	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(final String requestID) {
		this.requestID = requestID;
	}

	/**
	 * @return true when the password goes out by mail as a retrieval URL; null when not set
	 */
	public Boolean getPasswordRetrievalUrlInMail() {
		return passwordRetrievalUrlInMail;
	}

	public void setPasswordRetrievalUrlInMail(final boolean passwordRetrievalUrlInMail) {
		this.passwordRetrievalUrlInMail = passwordRetrievalUrlInMail;
	}

	public Date getPasswordExpirationDate() {
		return passwordExpirationDate;
	}

	public void setPasswordExpirationDate(final Date passwordExpirationDate) {
		this.passwordExpirationDate = passwordExpirationDate;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	/**
	 * @return the validation results, each holding "messages"; null when there are none
	 */
	public List<Map<String, Object>> getResults() {
		return results;
	}

	public void setResults(final List<Map<String, Object>> results) {
		this.results = results;
	}

	public String getNotificationEmailID() {
		return notificationEmailID;
	}

	public void setNotificationEmailID(final String notificationEmailID) {
		this.notificationEmailID = notificationEmailID;
	}

	public List<PasswordRuleBean> getPasswordRules() {
		return passwordRules;
	}

	public void setPasswordRules(final List<PasswordRuleBean> passwordRules) {
		this.passwordRules = passwordRules;
	}
}
