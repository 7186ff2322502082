/*
 * Builds the REST response bean for a change-password result. It fills in the request id and its
 * HAL link, the retrieval-mail flag, expiration date and password, one validation message wrapped
 * as results, and localized password-rule beans. The three-argument create is the main path; the
 * other two create overloads delegate to it, and the connection argument is never read.
 * createPasswordRuleBeans turns each constraint into beans, using createComposingRuleBeans for
 * complexity sub-rules and addConflictingPasswordInfo for conflicting-password constraints. All
 * message text uses the locale set at construction, and all account and request links use the base
 * URI set there.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.resources.api.IMessageDetails;
import com.ibm.isim.rest.beans.ChangePasswordResponseBean;
import com.ibm.isim.rest.beans.HALBean;
import com.ibm.isim.rest.beans.HALLink;
import com.ibm.isim.rest.beans.constraints.ConflictingPasswordRuleBean;
import com.ibm.isim.rest.beans.constraints.PasswordRuleBean;
import com.ibm.isim.rest.common.ResourceHelper;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IChangePasswordResult;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.constraints.IConflictingPassword;
import com.ibm.isim.services.api.model.constraints.IConflictingPasswordConstraint;
import com.ibm.isim.services.api.model.constraints.IPasswordConstraint;
import com.ibm.isim.services.api.model.constraints.PasswordRuleType;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ChangePasswordResponseBeanFactory implements IBeanFactory<ChangePasswordResponseBean, IChangePasswordResult> {

	/**
	 * Shared builder for the request link; addConflictingPasswordInfo makes its own UriFactory for
	 * account links.
	 */
	private UriFactory uriFactory;
	private URI baseUri = null;
	private Locale locale = null;

	/**
	 * Base URI and locale are fixed for the factory's lifetime, so one instance serves one request
	 * context.
	 */
	public ChangePasswordResponseBeanFactory(URI baseUri, Locale locale) {
		uriFactory = new UriFactory();
		this.baseUri = baseUri;
		this.locale = locale;
	}

	/**
	 * Passes a null connection, which the main create accepts because it never reads the
	 * connection.
	 */
	@Override
	public ChangePasswordResponseBean create(IChangePasswordResult changePasswordInfo) throws ConnectionException, SearchFailureException {
		return this.create(changePasswordInfo, null);
	}

	@Override
	public ChangePasswordResponseBean create(IChangePasswordResult changePasswordResult, IAPIConnectionInfo connection, boolean option) throws ConnectionException,
			SearchFailureException {
		// The boolean option has no effect for this bean type
		return this.create(changePasswordResult, connection);
	}

	/**
	 * Fills the bean field by field from the result. Fields the result leaves empty stay at the
	 * bean's defaults, except results, which can be set to null.
	 */
	@Override
	public ChangePasswordResponseBean create(IChangePasswordResult changePasswordResult, IAPIConnectionInfo connection) throws ConnectionException,
			SearchFailureException {

		ChangePasswordResponseBean changePasswordResponseBean = new ChangePasswordResponseBean();

		// Add the request ID
		long requestID = changePasswordResult.getRequestID();

		// A request id of -1 means no request was submitted. In that case neither the id nor the
		// _links map is set on the bean.
		if (requestID != -1L) {
			changePasswordResponseBean.setRequestID(String.valueOf(requestID));

			// Add the HAL-Link to the request bean
			changePasswordResponseBean.set_links(createLinks(uriFactory.getUriForRequest(baseUri, String.valueOf(requestID)).toString(), "result"));
		}

		// Add password retrieval
		if (changePasswordResult.isPasswordRetrievalUrlInMail()) {
			// Only a true flag is copied, so a false result leaves the bean's own default in
			// place.
			changePasswordResponseBean.setPasswordRetrievalUrlInMail(changePasswordResult.isPasswordRetrievalUrlInMail());
		}

		// Add password expiration date
		changePasswordResponseBean.setPasswordExpirationDate((changePasswordResult.getPasswordExpirationDate()));
		changePasswordResponseBean.setPassword(changePasswordResult.getPassword());

		// Null when the result carries no validation message id, in which case results is set to
		// null rather than an empty list.
		List<Map<String, Object>> listOfMap = addResult(changePasswordResult.getValidationMessageId());

		changePasswordResponseBean.setResults(listOfMap);

		changePasswordResponseBean.setNotificationEmailID(changePasswordResult.getNotificationEmailID());

		// With a null or empty constraint list, passwordRules is never set.
		if (changePasswordResult.getPasswordConstrainsts() != null && (changePasswordResult.getPasswordConstrainsts().size() > 0)) {
			List<IPasswordConstraint> passwordRules = changePasswordResult.getPasswordConstrainsts();
			// The validate flag only decides whether each rule's passedValidation outcome is
			// copied into the beans.
			if (changePasswordResult.isValidate()) {
				changePasswordResponseBean.setPasswordRules(createPasswordRuleBeans(passwordRules, true));
			} else {
				changePasswordResponseBean.setPasswordRules(createPasswordRuleBeans(passwordRules, false));
			}
		}

		return changePasswordResponseBean;
	}

	/**
	 * Produces one bean per constraint, with one exception: a custom rule yields one bean per key
	 * in its first parameter map, which can be zero beans. Output order follows input order.
	 */
	public List<PasswordRuleBean> createPasswordRuleBeans(List<IPasswordConstraint> passwordRules, boolean validate) {

		List<PasswordRuleBean> rules = new ArrayList<PasswordRuleBean>();

		for (IPasswordConstraint rule : passwordRules) {

			PasswordRuleBean passwordRule = null;

			// The message key is the fixed prefix plus the rule type's name, and the rule
			// parameters become the message inserts.
			IMessageDetails parentDetails = ResourceHelper.getMessageDetails("com.ibm.isim.rest.passwordrules." + rule.getRuleType().getRuleName(), rule.getParameters());

			// Conflicting constraints never carry a pass or fail result, and their composed rules
			// are built with validate false whatever the caller passed.
			if (rule instanceof IConflictingPasswordConstraint) {

				ConflictingPasswordRuleBean conflictingPasswordRule = null;

				// Add composed rules for password complexity composite rule
				if (rule.getRuleType().equals(PasswordRuleType.PASSWORD_COMPLEXITY)) {
					ArrayList<PasswordRuleBean> composed = createComposingRuleBeans(rule, false, parentDetails);

					// An empty inserts array is sent as null, so the bean holds either no inserts
					// or a non-empty array.
					conflictingPasswordRule = new ConflictingPasswordRuleBean(parentDetails.getKey(), parentDetails.getText(locale), (parentDetails.getInserts().length != 0 ? parentDetails.getInserts()
							: null));
					conflictingPasswordRule.setComposedRules(composed);
				}

				else {
					conflictingPasswordRule = new ConflictingPasswordRuleBean(parentDetails.getKey(), parentDetails.getText(locale), (parentDetails.getInserts().length != 0 ? parentDetails.getInserts()
							: null));
				}

				// Add the conflicting password information
				addConflictingPasswordInfo(conflictingPasswordRule, (IConflictingPasswordConstraint) rule);

				rules.add(conflictingPasswordRule);
			} else {
				// Both complexity variants carry sub-rules here, and the validate flag reaches the
				// sub-rules as well as the parent.
				if (rule.getRuleType().equals(PasswordRuleType.PASSWORD_COMPLEXITY) || rule.getRuleType().equals(PasswordRuleType.PASSWORD_COMPLEXITY_WITH_CONDITIONS)) {
					ArrayList<PasswordRuleBean> composed = createComposingRuleBeans(rule, validate, parentDetails);

					passwordRule = new PasswordRuleBean(parentDetails.getKey(), parentDetails.getText(locale), (parentDetails.getInserts().length != 0 ? parentDetails.getInserts() : null));

					if (validate) {
						passwordRule.setPassedValidation(rule.passedValidation());
					}

					passwordRule.setComposedRules(composed);

					rules.add(passwordRule);
				} else if (rule.getRuleType().getRuleName().equalsIgnoreCase("CUSTOM_RULE")) {
					// A custom rule with null parameters adds no beans at all.
					if (rule.getParameters() != null) {
						// The first parameter maps each message key to its validation result
						@SuppressWarnings("unchecked")
						Map<Object, Object> messageKeyMap = (Map<Object, Object>) rule.getParameters()[0];
						Set<Object> messageKeySet = messageKeyMap.keySet();
						Iterator<Object> itr = messageKeySet.iterator();
						while (itr.hasNext()) {
							Object key = itr.next();

							// Each map key becomes a message key, while the full parameter array,
							// including the map itself, is passed as inserts.
							IMessageDetails messageDetails = ResourceHelper.getMessageDetails(key.toString(), rule.getParameters());
							PasswordRuleBean customPasswordRule = new PasswordRuleBean(messageDetails.getKey(), messageDetails.getText(locale), (messageDetails.getInserts().length != 0 ? messageDetails
									.getInserts() : null));

							if (validate) {
								// The map value is parsed through its string form, so "TRUE" gives
								// true and "yes" gives false. A null value throws
								// NullPointerException.
								customPasswordRule.setPassedValidation(Boolean.valueOf(messageKeyMap.get(key).toString()));
							}

							rules.add(customPasswordRule);
						}
					}

				} else {
					passwordRule = new PasswordRuleBean(parentDetails.getKey(), parentDetails.getText(locale), (parentDetails.getInserts().length != 0 ? parentDetails.getInserts() : null));

					if (validate) {
						passwordRule.setPassedValidation(rule.passedValidation());
					}

					rules.add(passwordRule);
				}
			}
		}

		return rules;
	}

	/**
	 * Builds one flat bean per composing rule without recursing, so sub-rules of sub-rules are not
	 * represented.
	 */
	private ArrayList<PasswordRuleBean> createComposingRuleBeans(IPasswordConstraint parent, boolean validate, IMessageDetails parentDetails) {
		PasswordRuleBean passwordRule = null;
		ArrayList<PasswordRuleBean> rules = new ArrayList<PasswordRuleBean>();

		for (IPasswordConstraint rule : parent.getComposingRules()) {
			IMessageDetails details = ResourceHelper.getMessageDetails("com.ibm.isim.rest.passwordrules." + rule.getRuleType().getRuleName(), rule.getParameters());

			passwordRule = new PasswordRuleBean(details.getKey(), details.getText(locale), (details.getInserts().length != 0 ? details.getInserts() : null));

			if (validate) {
				passwordRule.setPassedValidation(rule.passedValidation());
			}

			rules.add(passwordRule);
		}

		return rules;
	}

	/**
	 * Wraps a single href into a HAL _links map. With a relation name the link is stored under
	 * that name; the only caller passes "result".
	 */
	private Map<String, Object> createLinks(String href, String rel) {

		HALBean thisBean = null;
		Map<String, String> linkMap = new HashMap<String, String>();
		linkMap.put("href", href);
		HALLink thisLink = new HALLink(linkMap);

		if (rel != null) {
			thisBean = new HALBean();
			thisBean.addLink(rel, thisLink);
		} else {
			thisBean = new HALBean(thisLink);
		}

		return thisBean.get_links();
	}

	/**
	 * For id "X" the result is [{"messages":[{"key":"X","text":<localized text of X>}]}]. A null
	 * or empty id gives null.
	 */
	private List<Map<String, Object>> addResult(String validationMessageId) {
		List<Map<String, Object>> listOfMap = null;

		if (validationMessageId != null && !validationMessageId.isEmpty()) {

			Map<String, Object> messageMap = new HashMap<String, Object>();
			messageMap.put("key", validationMessageId);
			messageMap.put("text", ResourceHelper.getMessageDetails(validationMessageId).getText(locale));

			List<Map<String, Object>> listOfMessages = new ArrayList<Map<String, Object>>();
			listOfMessages.add(messageMap);

			Map<String, Object> mapOfMessage = new HashMap<String, Object>();
			mapOfMessage.put("messages", listOfMessages);

			listOfMap = new ArrayList<Map<String, Object>>();

			listOfMap.add(mapOfMessage);
		}
		return listOfMap;
	}

	/**
	 * Fills in two levels of account links. The first level is every account the whole constraint
	 * conflicts on. The second level is one child bean per conflicting password, each with its own
	 * rule message and accounts.
	 */
	private void addConflictingPasswordInfo(ConflictingPasswordRuleBean conflictingPasswordRule, IConflictingPasswordConstraint constraint) {
		// Set the list of hal links to accounts for the whole rule
		List<HALLink> accountLinks = new ArrayList<HALLink>();
		UriFactory linkFactory = new UriFactory();
		// Account link order follows the set's iteration order, which the set implementation
		// decides.
		Set<IObjectIdentifier> acctIds = constraint.getConflictingPasswordAccounts();
		for (IObjectIdentifier acctId : acctIds) {
			accountLinks.add(new HALLink(linkFactory.getUriForAccount(baseUri, acctId)));
		}
		conflictingPasswordRule.setAccounts(accountLinks);

		// Add a ConflictingPasswordBean for each conflicting password
		List<IConflictingPassword> conflictingPasswords = constraint.getConflictingPasswords();

		// Create a list of the new ConflictingPasswordBeans
		List<ConflictingPasswordRuleBean> conflictingPasswordList = new ArrayList<ConflictingPasswordRuleBean>();

		ConflictingPasswordRuleBean subConflict = null;

		for (IConflictingPassword conflict : conflictingPasswords) {

			// The constraint will hold details such as the rule type and message
			// key and parameters that will be read into the one of the
			// ConflictPasswordBeans
			IPasswordConstraint conflictingRule = conflict.getPasswordConstraint();

			// Child beans use the same key prefix scheme as top-level rules, but with the
			// conflicting rule's own type and parameters.
			IMessageDetails details = ResourceHelper.getMessageDetails("com.ibm.isim.rest.passwordrules." + conflictingRule.getRuleType().getRuleName(), conflictingRule.getParameters());

			// As at top level, only PASSWORD_COMPLEXITY gets sub-rules here, and they never carry
			// validation results.
			if (conflictingRule.getRuleType().equals(PasswordRuleType.PASSWORD_COMPLEXITY)) {
				ArrayList<PasswordRuleBean> composed = createComposingRuleBeans(conflictingRule, false, details);

				subConflict = new ConflictingPasswordRuleBean(details.getKey(), details.getText(locale), (details.getInserts().length != 0 ? details.getInserts() : null));
				subConflict.setComposedRules(composed);
			} else {
				subConflict = new ConflictingPasswordRuleBean(details.getKey(), details.getText(locale), (details.getInserts().length != 0 ? details.getInserts() : null));
			}

			// Read the accounts that the conflicting password applies to and
			// add
			// the links to the current ConflictingPasswordBean
			List<HALLink> accountLinks2 = new ArrayList<HALLink>();

			// These accounts are only those tied to this one conflicting password, so the list can
			// be shorter than the rule-level list.
			Set<IObjectIdentifier> acctIds2 = conflict.getAccounts();
			for (IObjectIdentifier acctId : acctIds2) {
				accountLinks2.add(new HALLink(linkFactory.getUriForAccount(baseUri, acctId)));
			}
			subConflict.setAccounts(accountLinks2);

			// Add the current ConflictingPasswordBean to the list of new
			// ConflictingPasswordBeans
			conflictingPasswordList.add(subConflict);
		}

		// Add the list of ConflictingPasswordBeans to the current
		// ConflictingPasswordBean
		conflictingPasswordRule.setConflictingRules(conflictingPasswordList);

	}
}
