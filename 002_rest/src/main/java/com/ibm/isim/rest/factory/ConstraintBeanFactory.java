/*
 * Builds HAL-style REST beans that describe a system user's password constraints, either as a
 * constraints resource or as the outcome of validating a candidate password. The constructor loads
 * the constraint service and stores the base URI, embed parameter and locale that every builder
 * method reads. Both user-level builders get IPasswordConstraint lists from the service and pass
 * them to createPasswordRuleBeans, which turns each rule into localized PasswordRuleBean objects.
 * Pass/fail flags are copied only when includeResults is true.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.resources.api.IMessageDetails;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.beans.HALLink;
import com.ibm.isim.rest.beans.constraints.PasswordConstraintBean;
import com.ibm.isim.rest.beans.constraints.PasswordRuleBean;
import com.ibm.isim.rest.common.ResourceHelper;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.IConstraintService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.AuthorizationException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.ISystemUser;
import com.ibm.isim.services.api.model.constraints.IPasswordConstraint;
import com.ibm.isim.services.api.model.constraints.PasswordRuleType;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 *
 * Factory for creating Java beans implementing the REST interface contract.
 * Specifically we can create beans for server Constraints for a Password 
 * of a given user.
 * 
 */
public class ConstraintBeanFactory {

	private IConstraintService constraintService;
	private UriFactory uriFactory;
	
	private URI baseUri = null;
	private EmbeddedParameter embedded = null;
	private Locale locale = null;
	
	/**
	 * Creates a new factory using the specified URI as the base. 
	 * This should be the URI for the REST server.
	 * @param baseUri
	 * @param embedded 
	 */
	public ConstraintBeanFactory(URI baseUri, EmbeddedParameter embedded, Locale locale) {
		// The service is looked up once per factory, and every later call reuses it.
		this.constraintService = ServiceLoader.load(IConstraintService.class);
		this.uriFactory = new UriFactory();
		
		this.baseUri = baseUri;
		this.embedded = embedded;
		this.locale = locale;
	}

	/**
	 * The result has a self link, a systemuser link, and the password constraints either embedded
	 * or given as a link. Embedding is decided by the embedded parameter, which must not be null
	 * here.
	 */
	public EntityBean createSystemUserConstraintBean(ISystemUser systemUser) throws ConnectionException, ApplicationFailureException {
		URI currentUri = uriFactory.getURIForConstraints(this.baseUri, systemUser);
		URI uriForSystemUser= uriFactory.getUriForSystemUser(this.baseUri, systemUser);
		URI uriForPasswordConstraint = uriFactory.getURIForPasswordConstraints(this.baseUri, systemUser);
		HALLink passwordConstraintsLink = new HALLink(uriForPasswordConstraint, "Password Constraints");
		EntityBean bean = new EntityBean(new HALLink(currentUri, "Constraints"));
		
		bean.addLink("systemuser", new HALLink(uriForSystemUser, systemUser.getName()));
		
		// Determine whether to embed password constraints.
		if ( embedded.isEmbedded("passwordConstraints") ) {
			// The service is called only when embedding is requested, so the link-only response
			// needs no constraint lookup.
			List<IPasswordConstraint> passwordConstraints = constraintService.getPasswordConstraints(systemUser);
			// False because no password has been checked, so pass/fail flags carry no meaning
			// here.
			List<PasswordRuleBean> ruleBeans = createPasswordRuleBeans(passwordConstraints, false);
			bean.addEmbedded("passwordConstraints", new PasswordConstraintBean(passwordConstraintsLink, ruleBeans));
		} else {
			bean.addLink("passwordConstraints", passwordConstraintsLink);
		}
		
		return bean;
	}

	public EntityBean createSystemUserPasswordValidationBean(ISystemUser systemUser, String password) throws ConnectionException, ApplicationFailureException, AuthorizationException {
		return createSystemUserPasswordValidationBean(systemUser, password, null);
	}
	
	public EntityBean createSystemUserPasswordValidationBean(ISystemUser systemUser, String password, IAPIConnectionInfo connectionInfo) throws ConnectionException, ApplicationFailureException, AuthorizationException {
		URI currentUri = uriFactory.getURIForChangePassword(this.baseUri, systemUser);
		URI uriForSystemUser= uriFactory.getUriForSystemUser(this.baseUri, systemUser);
		// The returned rules carry the validation outcome, which is later read through
		// passedValidation.
		List<IPasswordConstraint> passwordConstraints = constraintService.validatePasswordAgainstConstraints(systemUser, password, connectionInfo);
		// The self link is the change-password URI, not the constraints URI.
		PasswordConstraintBean passwordConstraint = createPasswordConstraintBean(currentUri, passwordConstraints);
		passwordConstraint.addLink("systemuser", new HALLink(uriForSystemUser, systemUser.getName()));
		return passwordConstraint;
	}
	
	public PasswordConstraintBean createPasswordConstraintBean(URI uri, List<IPasswordConstraint> rules) throws ConnectionException {
		// True, so each rule bean records whether the password passed that rule.
		List<PasswordRuleBean> ruleBeans = createPasswordRuleBeans(rules, true);
		return new PasswordConstraintBean(new HALLink(uri), ruleBeans);
	}
	
	public List<PasswordRuleBean> createPasswordRuleBeans(List<IPasswordConstraint> rules, boolean includeResults) {
		List<PasswordRuleBean> ruleBeans = new ArrayList<PasswordRuleBean>();
		
		for (IPasswordConstraint rule : rules) {
			// The message key is the fixed prefix plus the rule type's name, and the rule's
			// parameters supply the inserts.
			IMessageDetails details =  ResourceHelper.getMessageDetails("com.ibm.isim.rest.passwordrules." + rule.getRuleType().getRuleName(), rule.getParameters());
			String ruleText = details.getText(this.locale);

			if (rule.getRuleType().equals(PasswordRuleType.PASSWORD_COMPLEXITY)) {
				// The combined text is the parent text, then " : ", then each composing rule's
				// text after a break tag and three em-space entities. The resulting HTML goes
				// straight into the bean.
				StringBuffer complexRuleText = new StringBuffer();
				complexRuleText.append(ruleText + " : ");

				for (IPasswordConstraint composingRule : rule.getComposingRules()) {
					// Composing rule texts are built from each composing rule's own parameters.
					IMessageDetails compDetails =  ResourceHelper.getMessageDetails("com.ibm.isim.rest.passwordrules." + composingRule.getRuleType().getRuleName(), composingRule.getParameters());
					String compRuleText = compDetails.getText(this.locale);
					complexRuleText.append("<br/>&emsp;&emsp;&emsp;" + compRuleText);
					// ruleText is replaced on each pass. With no composing rules it keeps the
					// plain parent text, without the " : " suffix.
					ruleText = complexRuleText.toString();
				}

				// One bean stands for the whole complexity rule. It uses the parent's key and
				// inserts, and an empty inserts array becomes null.
				PasswordRuleBean bean = new PasswordRuleBean(details.getKey(), ruleText, details.getInserts().length != 0 ? details.getInserts() : null);
				if (includeResults) bean.setPassedValidation(rule.passedValidation());
				ruleBeans.add(bean);

			} else if (rule.getRuleType().equals(PasswordRuleType.CUSTOM_RULE)) {
				//for custom rules and involve using Map object. 
				if(rule.getParameters().length > 0) {
					// The first parameter must be a Map, or the cast throws ClassCastException.
					// Each entry of the map yields its own bean.
					Map<String, Object> customRuleKeyValMap =  (Map)(rule.getParameters()[0]);
					Set setAttribute = customRuleKeyValMap.entrySet(); 
					Iterator itAttribute = setAttribute.iterator();
					while(itAttribute.hasNext()){
						Entry entryAttribute = (Entry)itAttribute.next();
						// The entry key is used directly as the message key, and all of the rule's
						// parameters are passed as inserts.
						IMessageDetails details1 =  ResourceHelper.getMessageDetails(entryAttribute.getKey().toString(), rule.getParameters());
						String ruleText1 = details1.getText(this.locale);
						PasswordRuleBean bean = new PasswordRuleBean(details1.getKey(), ruleText1, details1.getInserts().length != 0 ? details1.getInserts() : null);
						if (includeResults) {
							// A value that splits into at least two parts fails. For example,
							// "a:b" gives 2 parts and fails, while "ok" gives 1 part and passes.
							// "a:" also passes, because split drops trailing empty strings and
							// leaves 1 part.
							if( ((entryAttribute.getValue()).toString()).split(":").length >= 2) {
								bean.setPassedValidation(false);
							}else {
								bean.setPassedValidation(true);
							}
						}
						ruleBeans.add(bean);
					}
				}
			}else {
				// Every other rule type maps to exactly one bean, with the same
				// empty-inserts-to-null rule.
				PasswordRuleBean bean = new PasswordRuleBean(details.getKey(), ruleText, details.getInserts().length != 0 ? details.getInserts() : null);
				if (includeResults) bean.setPassedValidation(rule.passedValidation());
				ruleBeans.add(bean);
			}
		}
		
		return ruleBeans;
	}

}
