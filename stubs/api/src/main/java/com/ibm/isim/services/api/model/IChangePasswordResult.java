// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.Date;
import java.util.List;

import com.ibm.isim.services.api.model.constraints.IPasswordConstraint;

/**
 * The outcome of validating or changing a password, or of gathering the password rules.
 */
public interface IChangePasswordResult {

	/**
	 * @return the id of the request started by a change, or -1 if none was
	 */
	long getRequestID();

	/**
	 * @return whether the new password is sent by mail as a retrieval URL
	 */
	boolean isPasswordRetrievalUrlInMail();

	/**
	 * @return when the new password expires, or null
	 */
	Date getPasswordExpirationDate();

	/**
	 * @return the generated password to show, or null
	 */
	String getPassword();

	/**
	 * @return the message key of the validation outcome, or null
	 */
	String getValidationMessageId();

	/**
	 * @return the mail address notified, or null
	 */
	String getNotificationEmailID();

	/**
	 * @return the rules that apply (the name's spelling is the API's); null or empty for none
	 */
	List<IPasswordConstraint> getPasswordConstrainsts();

	/**
	 * @return whether this is a validation, so rule results are included
	 */
	boolean isValidate();
}
