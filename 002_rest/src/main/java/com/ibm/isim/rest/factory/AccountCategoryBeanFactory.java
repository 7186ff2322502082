/*
 * Turns an IAccountCategory into an AccountCategoryBean through a BeanFactory, using a base URI
 * and locale fixed at construction. Each create overload ends in the two-argument form, which does
 * the single call to the bean factory.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.AccountCategoryBean;
import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IAccountCategory;

import java.net.URI;
import java.util.Locale;

public class AccountCategoryBeanFactory implements IBeanFactory<AccountCategoryBean, IAccountCategory> {

	private BeanFactory factory;
	private URI baseUri;
	private Locale locale;

	public AccountCategoryBeanFactory(URI baseUri, Locale locale) {
		factory = new BeanFactory();
		this.baseUri = null;
		this.locale = null;

		this.baseUri = baseUri;
		this.locale = locale;
	}


	@Override
	public AccountCategoryBean create(final IAccountCategory entity) throws ConnectionException {
		// No connection info is available here, so null is passed on as the connection.
		return create(entity, null);
	}

	
	@Override
	public AccountCategoryBean create(final IAccountCategory entity, IAPIConnectionInfo connectionInfo)
			throws ConnectionException {
		// The locale captured at construction applies to every category this instance builds.
		return factory.createAccountCategoryBean(connectionInfo, baseUri, entity, locale);
	}

	
	@Override
	public AccountCategoryBean create(IAccountCategory entity, IAPIConnectionInfo connectionInfo, boolean invalidHandle)
			throws ConnectionException, SearchFailureException {
		// The invalidHandle flag has no effect here; this is the same as the two-argument call.
		return create(entity, connectionInfo);
	}

}
