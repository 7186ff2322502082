// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.PasswordChangeFailureException;
import com.ibm.isim.services.api.model.AccountUpdateRequest;
import com.ibm.isim.services.api.model.IChallengeResponseResult;
import com.ibm.isim.services.api.model.IChangePasswordResult;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IPasswordRetrievalInfo;
import com.ibm.isim.services.api.model.IRequest;
import com.ibm.isim.services.api.model.ISystemUser;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Passwords: account password changes, the forgotten-password questions (challenge/response),
 * the password settings, and the audit of logins. Registered as an OSGi service.
 */
public interface IPasswordService {

	// --- account passwords (body of /accounts/password...) ---

	/**
	 * Checks the new password of the request against the password rules of its accounts,
	 * without changing anything.
	 */
	IChangePasswordResult validatePassword(AccountUpdateRequest request) throws ConnectionException, ApplicationFailureException;

	/**
	 * Changes the password of the request's accounts (a new one is generated when the request
	 * asks for it); the result tells the submitted request or the rules broken.
	 */
	IChangePasswordResult changePassword(AccountUpdateRequest request) throws ConnectionException, ApplicationFailureException;

	/**
	 * Gathers the password rules that a new password must meet for the request's accounts, or
	 * for the accounts of its requestee, or of its transaction when it names only a transaction
	 * id; no password is needed.
	 */
	IChangePasswordResult cumulatePasswordRules(AccountUpdateRequest request) throws ConnectionException, ApplicationFailureException;

	/** As {@link #validatePassword}, for the accounts of access (group) assignments. */
	IChangePasswordResult validateAccessPassword(AccountUpdateRequest request) throws ConnectionException, ApplicationFailureException;

	/** As {@link #changePassword}, for the accounts of access (group) assignments. */
	IChangePasswordResult changeAccessPassword(AccountUpdateRequest request) throws ConnectionException, ApplicationFailureException;

	/** As {@link #cumulatePasswordRules}, for the accounts of access (group) assignments. */
	IChangePasswordResult cumulateAccessPasswordRules(AccountUpdateRequest request) throws ConnectionException, ApplicationFailureException;

	/**
	 * Changes the expired password of a system user, who gives the old one.
	 * @param pollingTime milliseconds between checks whether the request completed; -1 for none
	 * @param maxWaitTime milliseconds to wait for the request to complete; -1 for none
	 * @return the request submitted (status 2 = succeeded; see IRequest.isChangeComplete)
	 * @throws PasswordChangeFailureException when the old password is wrong or the new one
	 *             breaks the password rules
	 */
	IRequest changeExpiredPassword(ISystemUser systemUser, String oldPassword, String newPassword, long pollingTime,
			long maxWaitTime, IAPIConnectionInfo connectionInfo)
			throws PasswordChangeFailureException, ConnectionException, ApplicationFailureException;

	/**
	 * @return true when the system user's password has expired and must be changed at login
	 */
	boolean isChangePasswordRequired(ISystemUser systemUser, IAPIConnectionInfo connectionInfo) throws ConnectionException;

	// --- forgotten password (challenge/response) ---

	/**
	 * @return true when forgotten-password questions are enabled on the server
	 */
	boolean isChallengeResponseConfigured() throws ConnectionException, ApplicationFailureException;

	/**
	 * @return the forgotten-password settings (e.g. number of questions, whether users define
	 *         their own questions), setting name to value
	 * @throws ConnectionException when no user is logged in
	 */
	Map<String, Object> getConfiguration() throws ConnectionException, ApplicationFailureException;

	/**
	 * Starts a forgotten-password reset for a user who is not logged in.
	 * @param userId the user's system account name
	 * @return the questions to answer, one map per question holding the question text (as a
	 *         key or a value); the REST layer keeps them in the session to check the answers
	 * @throws ApplicationFailureException when the user is unknown or has no questions set up
	 *             (with the message id saying which)
	 */
	Collection<Map<String, String>> getSecretChallenge(String userId, Locale locale) throws ApplicationFailureException, ConnectionException;

	/**
	 * Checks the answers of a user who is not logged in to the forgotten-password questions.
	 * @param challengeResponses question text to answer
	 * @return the outcome (e.g. the password was reset)
	 * @throws ApplicationFailureException when the answers are wrong (with a message id)
	 */
	IChallengeResponseResult validateChallengeResponse(String userId, Map<String, String> challengeResponses)
			throws ApplicationFailureException, ConnectionException;

	/**
	 * @return the logged-in user's questions with their stored (hashed) answers, question text
	 *         to answer
	 */
	Map<Object, Object> getChallenges(IAPIConnectionInfo connectionInfo, Locale locale) throws ConnectionException, ApplicationFailureException;

	/**
	 * Sets the logged-in user's questions and answers.
	 * @param password the user's current password, which must be right
	 * @throws ApplicationFailureException when the password is wrong or the answers are not
	 *             accepted (with a message id)
	 */
	void createChallengeResponse(Map<String, String> challengeResponses, String password, Locale locale)
			throws ApplicationFailureException, ConnectionException;

	/**
	 * As {@link #createChallengeResponse}, replacing the answers of the given questions (a null
	 * or empty answer keeps the stored one).
	 */
	void updateChallengeResponse(Map<String, String> challengeResponses, String password, Locale locale)
			throws ApplicationFailureException, ConnectionException;

	/**
	 * Removes the "set up your forgotten-password questions" action pending for a system user.
	 */
	void removeForgotPasswordAction(IObjectIdentifier<ISystemUser> systemUserId) throws ConnectionException, ApplicationFailureException;

	/**
	 * Gives out the passwords of a password-retrieval transaction (a new account's generated
	 * passwords) to the holder of the shared secret.
	 * @return the accounts and their passwords; empty when the secret is wrong
	 */
	List<IPasswordRetrievalInfo> retrieveUserPassword(String sharedSecret, long transactionId)
			throws ConnectionException, ApplicationFailureException;

	// --- password settings ---

	/** @return true when password synchronization is on for users who are not logged in */
	boolean isPwdSynchEnabledNonAuthUser() throws ConnectionException, ApplicationFailureException;

	/** @return true when users may edit (type) new passwords rather than only have them generated */
	boolean isPasswordEditEnabled() throws ConnectionException, ApplicationFailureException;

	/** @return true when single sign-on is configured */
	boolean isSSOEnable() throws ConnectionException, ApplicationFailureException;

	/** @return true when OpenID Connect login is configured */
	boolean isOIDCEnable() throws ConnectionException, ApplicationFailureException;

	/** @return true when the change-password page starts with no account selected */
	boolean isDeselectAllAccounts() throws ConnectionException, ApplicationFailureException;

	/** @return true when users must set up their forgotten-password questions at login */
	boolean isEnforceCRSetupOnLogin() throws ConnectionException, ApplicationFailureException;

	// --- login audit ---

	/**
	 * @return true when a user is logged in for the current request
	 */
	boolean isUserAuthenticated() throws ApplicationFailureException;

	/**
	 * Records an authentication event in the audit trail.
	 * @param jsonJobDetails details of the event as JSON text
	 * @param authenticate the kind of event, e.g. "Authenticate"
	 */
	void auditAuthenticateEvent(String userName, boolean isFailure, boolean isSuccess, String jsonJobDetails,
			String authenticate) throws ApplicationFailureException, ConnectionException;

	/**
	 * Writes a login (success or failure) to the server's authentication log.
	 * @param sourceIPAddr the client's address
	 * @param port the client's port
	 */
	void logAuthenticationEvent(String userName, boolean authSuccess, String eventType, String sourceIPAddr,
			String port) throws ApplicationFailureException, ConnectionException;
}
