// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.List;

/**
 * A password change (or password rules query) for accounts: either the listed accounts or
 * all accounts of the requestee, or an earlier transaction (such as one opened by correct
 * challenge answers).
 */
public class AccountUpdateRequest {
	private final String password;
	private final boolean autoGeneratePassword;
	private final List<String> accountIDs;
	private final String requesteeID;
	private final long transactionID;

	/**
	 * @param password the new password, or null
	 * @param autoGeneratePassword whether the host generates the password
	 * @param accountIDs DNs of the accounts, or null
	 * @param requesteeID DN of the person whose accounts change, or null
	 * @param transactionID an earlier transaction's id, or 0 for a new one
	 */
	public AccountUpdateRequest(String password, boolean autoGeneratePassword, List<String> accountIDs,
			String requesteeID, long transactionID) {
		this.password = password;
		this.autoGeneratePassword = autoGeneratePassword;
		this.accountIDs = accountIDs;
		this.requesteeID = requesteeID;
		this.transactionID = transactionID;
	}

	/**
	 * @return the new password, or null
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return whether the host generates the password
	 */
	public boolean isAutoGeneratePassword() {
		return autoGeneratePassword;
	}

	/**
	 * @return DNs of the accounts, or null
	 */
	public List<String> getAccountIDs() {
		return accountIDs;
	}

	/**
	 * @return DN of the person whose accounts change, or null
	 */
	public String getRequesteeID() {
		return requesteeID;
	}

	/**
	 * @return an earlier transaction's id, or 0 for a new one
	 */
	public long getTransactionID() {
		return transactionID;
	}
}
