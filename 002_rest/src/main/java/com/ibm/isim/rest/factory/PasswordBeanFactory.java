/*
 * Builds the HAL-style beans returned by the forgot-password and challenge-response REST
 * resources, filling them from API models, configuration flags and the servlet request. The two
 * constructors fill different state. The first sets the configuration flags and the attribute
 * filter that create(IPassword) reads. The second sets the request and the secret questions that
 * the challenge, generate-password and validation builders read. Each builder makes a fresh bean
 * whose links point at baseUri; the overloads that take a connection build nothing themselves.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.resources.api.IMessageDetails;
import com.ibm.isim.rest.beans.AccountBean;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.beans.HALLink;
import com.ibm.isim.rest.beans.MessageBean;
import com.ibm.isim.rest.beans.PasswordBean;
import com.ibm.isim.rest.beans.ServiceBean;
import com.ibm.isim.rest.common.ResourceHelper;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IChallengeResponseResult;
import com.ibm.isim.services.api.model.IPassword;
import com.ibm.isim.services.api.model.IPasswordRetrievalInfo;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * This factory class is used to create bean object for Forgot Password rest api.
 *
 */
public class PasswordBeanFactory implements IBeanFactory<EntityBean, IPassword>{

    /**
     * Used as the href of every bean this factory builds; the generate-password builder appends a
     * query string to it.
     */
    private URI baseUri = null;
    /**
     * These names serve both as attribute keys in the output bean and as the keys looked up in
     * configsParam, so the two must match exactly.
     */
    private String FORGOT_PASSWORD_URL = "/itim/self/Login/ChallengeResponse.do";
    private String APPLICATION_URL = "applicationURL";
    private String CHALLENGE_RESPONSE_ENABLED_ATTR = "challengeResponseEnabled";
    private String PASSWORD_SYNCH_ENABLED_ATTR = "isSynchPassword";
    private static final String EDIT_PASSWORD_ATTRIBUTE = "isEditPassword";
    private static final String DESELECTALLACCOUNTS_CHANGEPASSWORD = "isDeselectAllAccounts";
    private String IS_SSO_ENABLE = "isSSOEnabled";
    
    private String IS_OIDC_ENALBE = "isOIDCEnabled";

    private static final String ENFORCE_CR_SETUP_ON_LOGIN = "enforceCRSetupOnLogin";
    /**
     * Appended to baseUri with the transaction id, so a base of ".../password" and id "42" give
     * ".../password?transactionid=42".
     */
    private static String RETRIEVE_URL = "?transactionid=";
    /**
     * Set only by the first constructor, while request and secretQuestions are set only by the
     * second, so a factory built one way leaves the other fields null.
     */
    private AttributesParameter attributes = null;
    private Collection<?> secretQuestions = null;
    private boolean forgotPasswordConfigStatus = false;
    private HashMap<String, Boolean> configsParam;
    private HttpServletRequest request;

    /**
     * Constructor for the factory class
     * @param baseUri
     * @param forgotPasswordConfigStatus
     */
    public PasswordBeanFactory(URI baseUri, boolean forgotPasswordConfigStatus, 
    		HashMap<String, Boolean> configsParam, AttributesParameter attributes) {
        this.baseUri = baseUri;
        this.forgotPasswordConfigStatus = forgotPasswordConfigStatus;
        this.configsParam = configsParam;
        this.attributes = attributes;

    }
      
    /**
     * Constructor for the factory class
     * @param baseUri
     * @param secretQuestions
     */
    public PasswordBeanFactory(URI baseUri, HttpServletRequest request, Collection<?> secretQuestions) {
        // With attributes and configsParam left null, create(IPassword) from this factory emits
        // only the enabled flag and the application URL.
        this.baseUri = baseUri;
        this.secretQuestions = secretQuestions;
        this.request = request;
    }

    @Override
    public EntityBean create(IPassword iModel) throws ConnectionException, SearchFailureException {
        // The enabled flag and the fixed application URL are always added; each optional flag is
        // added only when both the filter and the map are present and that name is requested, and
        // a name missing from the map is passed on as null.
        EntityBean configBean = new EntityBean(new HALLink(baseUri, "Challenge response configuration resource"));
        configBean.addAttribute(CHALLENGE_RESPONSE_ENABLED_ATTR, forgotPasswordConfigStatus);
        configBean.addAttribute(APPLICATION_URL, FORGOT_PASSWORD_URL);
        
        if(attributes != null && configsParam != null){
        	if(attributes.isIncluded(PASSWORD_SYNCH_ENABLED_ATTR)){  		
        		configBean.addAttribute(PASSWORD_SYNCH_ENABLED_ATTR, configsParam.get(PASSWORD_SYNCH_ENABLED_ATTR));
        	}
        	if(attributes.isIncluded(EDIT_PASSWORD_ATTRIBUTE)){  		
        		configBean.addAttribute(EDIT_PASSWORD_ATTRIBUTE, configsParam.get(EDIT_PASSWORD_ATTRIBUTE));
        	}
        	if(attributes.isIncluded(IS_SSO_ENABLE)){  		
    			configBean.addAttribute(IS_SSO_ENABLE, configsParam.get(IS_SSO_ENABLE));
    		}
        	if(attributes.isIncluded(IS_OIDC_ENALBE)){  		
    			configBean.addAttribute(IS_OIDC_ENALBE, configsParam.get(IS_OIDC_ENALBE));
    		}
            if(attributes.isIncluded(DESELECTALLACCOUNTS_CHANGEPASSWORD)){
                configBean.addAttribute(DESELECTALLACCOUNTS_CHANGEPASSWORD, configsParam.get(DESELECTALLACCOUNTS_CHANGEPASSWORD));
            }
            if(attributes.isIncluded(ENFORCE_CR_SETUP_ON_LOGIN)){
                configBean.addAttribute(ENFORCE_CR_SETUP_ON_LOGIN, configsParam.get(ENFORCE_CR_SETUP_ON_LOGIN));
            }
        }
 
        return configBean;
    }
    
    /**
     * Create PasswordBean from IPassword model
     * @param iModel
     * @return PasswordBean
     */
    public PasswordBean createChallengeResponseBean(IPassword iModel) {
    	// The questions come from the constructor; iModel is not read.
    	PasswordBean configBean = new PasswordBean(new HALLink(baseUri, "Secret Questions"));
        configBean.addLink("self", new HALLink(baseUri));
        configBean.setchallenge(this.secretQuestions);

        return configBean;
    }

    /**
     * Generate password bean form the API response
     * @param iModel
     * @param accountsList
     * @param transactionId
     * @return PasswordBean
     */
    public PasswordBean createGeneratePasswordBean(IPassword iModel, List<IPasswordRetrievalInfo> accountsList, String transactionId) {
        // Concatenates the string form of baseUri with the query part; a transactionId with
        // characters that are not valid in a URI makes the URI constructor below throw.
        String urlString = baseUri + RETRIEVE_URL + transactionId;
        UriFactory factory = new UriFactory();
		URI servletUri = null;
		// If the servlet base URI cannot be built, servletUri stays null and is still passed to
		// getAccountHref for each account.
		try {
			servletUri = factory.getServletBaseUri(request);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
        PasswordBean configBean = null;
		// A URISyntaxException here skips bean creation, so the method then returns null.
		try {
			URI uri = new URI(urlString);
	        configBean = new PasswordBean(new HALLink(uri, "Retrieve Password"));
	        List<AccountBean> accountsBeanList = new ArrayList<AccountBean>();
	        configBean.addLink("self", new HALLink(uri));
	        String password = null;
	        // Each entry becomes an account bean with its own link and an embedded service bean;
	        // password is overwritten on every pass.
	        for(IPasswordRetrievalInfo retrieveInfo: accountsList){
	        	password = retrieveInfo.accountPwd();
	        	URI accUri = factory.getAccountHref(servletUri, retrieveInfo.getaccountDN());
	        	AccountBean accountBean = new AccountBean(new HALLink(accUri));
	        	ServiceBean serviceBean = new ServiceBean();
        		// The attribute names come from the model, so the keys differ from one service to
        		// another.
        		accountBean.addAttribute(retrieveInfo.getaccountNameAttr(), retrieveInfo.getaccountName());//Account name attribute added here
        		serviceBean.addAttribute(retrieveInfo.getServiceNameAttr(), retrieveInfo.getserviceName());
        		serviceBean.addAttribute("description", retrieveInfo.getserviceDesc());
        		accountBean.addEmbedded("service", serviceBean);
	        	accountsBeanList.add(accountBean);
	        }
	        // Holds the password of the last entry in the list, or null when the list is empty.
	        configBean.addAttribute("password", password);
	        configBean.addEmbedded("accounts", accountsBeanList);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

        return configBean;
    }

    /**
     * Create PasswordBean from the response of IChallengeResponseResult model
     * @param iChallengeResponseResultModel
     * @return PasswordBean
     */
    public PasswordBean createChallengeResponseValidationBean(IChallengeResponseResult iChallengeResponseResultModel) {
        PasswordBean configBean = new PasswordBean(new HALLink(baseUri, "Secret Questions"));
        // The status is always SUCCESS; failures are reported only through the message set below.
        configBean.addAttribute("status", "SUCCESS");
        configBean.addLink("self", new HALLink(baseUri));
        long transactionID = iChallengeResponseResultModel.getTransactionID();
        // A transaction id of zero counts as no transaction and the attribute is left out.
        if(transactionID!= 0){
        	configBean.addAttribute("transactionid", String.valueOf(transactionID));
        }
        String messageKey = iChallengeResponseResultModel.getMessageKey();
        
        // Resolving the message reads request.getLocale(), so this path needs a factory built with
        // the request constructor.
        if(messageKey != null && !messageKey.isEmpty()){
        	// Add the message details
            IMessageDetails messageDetails = ResourceHelper
                    .getMessageDetails(iChallengeResponseResultModel.getMessageKey(), iChallengeResponseResultModel.getMessageTokens());
        
            configBean.setMessages(
                    new MessageBean(messageDetails.getKey(), messageDetails.getId(), null, messageDetails.getText(request.getLocale()), messageDetails.getInserts()));
        }

        return configBean;
    }


	@Override
	public EntityBean create(IPassword iModel, IAPIConnectionInfo connection) throws ConnectionException,
			SearchFailureException {
		// Returns null; no bean is built from the connection.
		return null;
	}


	@Override
	public EntityBean create(IPassword iModel, IAPIConnectionInfo connection, boolean criteria)
			throws ConnectionException, SearchFailureException {
		// The criteria flag is ignored and the call goes to the two-argument overload, so the
		// result is null.
		return this.create(iModel, connection);
	}

}
