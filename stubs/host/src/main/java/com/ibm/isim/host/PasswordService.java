// Stand-in: the host's password service (system-user, account and forgotten passwords), working on the store.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.IPasswordService;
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
import com.ibm.isim.services.api.model.constraints.IPasswordConstraint;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Passwords of system users and accounts, checked against the store.
 */
public class PasswordService implements IPasswordService {

	/** The system-user attribute that tells a password change is required at the next sign-in. */
	static final String CHANGE_REQUIRED = "erchangepswdrequired";

	@Override
	public IChangePasswordResult validatePassword(AccountUpdateRequest request) throws ConnectionException, ApplicationFailureException {
		return AccountPasswords.validate(request);
	}

	@Override
	public IChangePasswordResult changePassword(AccountUpdateRequest request) throws ConnectionException, ApplicationFailureException {
		return AccountPasswords.change(request);
	}

	@Override
	public IChangePasswordResult cumulatePasswordRules(AccountUpdateRequest request) throws ConnectionException, ApplicationFailureException {
		return AccountPasswords.rules(request);
	}

	@Override
	public IChangePasswordResult validateAccessPassword(AccountUpdateRequest request) throws ConnectionException, ApplicationFailureException {
		return AccountPasswords.validate(request);
	}

	@Override
	public IChangePasswordResult changeAccessPassword(AccountUpdateRequest request) throws ConnectionException, ApplicationFailureException {
		return AccountPasswords.change(request);
	}

	@Override
	public IChangePasswordResult cumulateAccessPasswordRules(AccountUpdateRequest request) throws ConnectionException, ApplicationFailureException {
		return AccountPasswords.rules(request);
	}

	@Override
	public IRequest changeExpiredPassword(ISystemUser systemUser, String oldPassword, String newPassword, long pollingTime, long maxWaitTime, IAPIConnectionInfo connectionInfo) throws PasswordChangeFailureException, ConnectionException, ApplicationFailureException {
		// pollingTime and maxWaitTime are not read in this stub, whereas the public service polls
		// the request at that interval for up to that long.
		String dn = systemUser.getId().toString();
		try {
			if (!Store.checkPassword(dn, oldPassword)) {
				throw new PasswordChangeFailureException(2, null);
			}
			List<IPasswordConstraint> failed = new ArrayList<>();
			for (IPasswordConstraint rule : ConstraintService.check(ConstraintService.rules(systemUser), newPassword)) {
				if (!rule.passedValidation()) {
					failed.add(rule);
				}
			}
			if (!failed.isEmpty()) {
				throw new PasswordChangeFailureException(1, failed);
			}
			return Workflow.apply("MODIFY", Store.get().getEntry(dn, "owner").getAttributeValue("owner"), dn, null,
					() -> Store.get().modify(dn, new Modification(ModificationType.REPLACE, SystemUser.PASSWORD, newPassword),
							new Modification(ModificationType.REPLACE, CHANGE_REQUIRED)));
		} catch (LDAPException e) {
			throw new ConnectionException(e.getMessage(), e);
		}
	}

	@Override
	public boolean isChangePasswordRequired(ISystemUser systemUser, IAPIConnectionInfo connectionInfo) throws ConnectionException {
		try {
			Entry entry = Store.get().getEntry(systemUser.getId().toString());
			return entry != null && "true".equalsIgnoreCase(entry.getAttributeValue(CHANGE_REQUIRED));
		} catch (LDAPException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	@Override
	public boolean isChallengeResponseConfigured() throws ConnectionException, ApplicationFailureException {
		return ChallengeResponse.enabled();
	}

	@Override
	public Map<String, Object> getConfiguration() throws ConnectionException, ApplicationFailureException {
		return ChallengeResponse.configuration();
	}

	@Override
	public Collection<Map<String, String>> getSecretChallenge(String userId, Locale locale) throws ApplicationFailureException, ConnectionException {
		return ChallengeResponse.challenges(userId);
	}

	@Override
	public IChallengeResponseResult validateChallengeResponse(String userId, Map<String, String> challengeResponses) throws ApplicationFailureException, ConnectionException {
		return ChallengeResponse.validate(userId, challengeResponses);
	}

	@Override
	public Map<Object, Object> getChallenges(IAPIConnectionInfo connectionInfo, Locale locale) throws ConnectionException, ApplicationFailureException {
		return ChallengeResponse.stored(connectionInfo);
	}

	@Override
	public void createChallengeResponse(Map<String, String> challengeResponses, String password, Locale locale) throws ApplicationFailureException, ConnectionException {
		ChallengeResponse.set(challengeResponses, password, true);
	}

	@Override
	public void updateChallengeResponse(Map<String, String> challengeResponses, String password, Locale locale) throws ApplicationFailureException, ConnectionException {
		ChallengeResponse.set(challengeResponses, password, false);
	}

	@Override
	public void removeForgotPasswordAction(IObjectIdentifier<ISystemUser> systemUserId) throws ConnectionException, ApplicationFailureException {
		try {
			Store.get().modify(systemUserId.toString(), new Modification(ModificationType.REPLACE, SystemUser.FORGOT_PASSWORD_ACTION));
		} catch (LDAPException e) {
			throw new ApplicationFailureException(e.getMessage(), e);
		}
	}

	@Override
	public List<IPasswordRetrievalInfo> retrieveUserPassword(String sharedSecret, long transactionId) throws ConnectionException, ApplicationFailureException {
		return ChallengeResponse.retrieve(sharedSecret, transactionId);
	}

	@Override
	public boolean isPwdSynchEnabledNonAuthUser() throws ConnectionException, ApplicationFailureException {
		return enabled("password.synchEnabledNonAuthUser");
	}

	@Override
	public boolean isPasswordEditEnabled() throws ConnectionException, ApplicationFailureException {
		return enabled("password.editEnabled");
	}

	@Override
	public boolean isSSOEnable() throws ConnectionException, ApplicationFailureException {
		return enabled("sso.enabled");
	}

	@Override
	public boolean isOIDCEnable() throws ConnectionException, ApplicationFailureException {
		return enabled("oidc.enabled");
	}

	@Override
	public boolean isDeselectAllAccounts() throws ConnectionException, ApplicationFailureException {
		return enabled("password.deselectAllAccounts");
	}

	@Override
	public boolean isEnforceCRSetupOnLogin() throws ConnectionException, ApplicationFailureException {
		return enabled("challengeResponse.enforceSetupOnLogin");
	}

	/**
	 * @return the setting of that key when it is true or false, else false
	 */
	private static boolean enabled(String key) {
		return new ConfigurationService().getValue(key, false);
	}

	@Override
	public boolean isUserAuthenticated() throws ApplicationFailureException {
		return SecurityService.signedInUser() != null;
	}

	@Override
	public void auditAuthenticateEvent(String userName, boolean isFailure, boolean isSuccess, String jsonJobDetails, String authenticate) throws ApplicationFailureException, ConnectionException {
		Logger.getLogger(PasswordService.class.getName()).log(Level.INFO, "Audit: {0} {1} of {2}{3}",
				new Object[] {authenticate, isSuccess && !isFailure ? "succeeded" : "failed", userName, jsonJobDetails == null ? "" : " " + jsonJobDetails});
	}

	@Override
	public void logAuthenticationEvent(String userName, boolean authSuccess, String eventType, String sourceIPAddr, String port) throws ApplicationFailureException, ConnectionException {
		Logger.getLogger(PasswordService.class.getName()).log(authSuccess ? Level.INFO : Level.WARNING, "{0}: {1} from {2}, port {3}",
				new Object[] {eventType, userName, sourceIPAddr, port});
	}
}
