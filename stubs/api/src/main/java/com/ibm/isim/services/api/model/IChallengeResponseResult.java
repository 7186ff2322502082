// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * The outcome of checking a user's answers to the password challenge questions.
 */
public interface IChallengeResponseResult {

	/**
	 * @return the password transaction opened by correct answers, or 0 for none
	 */
	long getTransactionID();

	/**
	 * @return the key of a message for the user, or null/empty for none
	 */
	String getMessageKey();

	/**
	 * @return the inserts of that message, or null
	 */
	Object[] getMessageTokens();
}
