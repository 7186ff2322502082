/*
 * Turns an IAccount into an EntityBean for the REST layer by passing it to a BeanFactory, together
 * with settings fixed when the factory is built: the base URI, the requested attributes, the
 * embedded parameter, the servlet request and, optionally, a form template and a non-compliant
 * object. Each create overload ends in the two-argument form, so every account built by one
 * instance shares those settings.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IAccount;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

public class AccountBeanFactory implements IBeanFactory<EntityBean, IAccount> {

	private BeanFactory factory;
	private URI baseUri;
	private AttributesParameter attributes;
	private EmbeddedParameter embedded;
	private HttpServletRequest request;
	/**
	 * Opaque values passed through to the bean factory untouched; they stay null unless one of the
	 * longer constructors supplies them.
	 */
	private Object formTemplate;
	private Object nonCompliant;

	public AccountBeanFactory(URI baseUri, AttributesParameter attributes, EmbeddedParameter embedded,
			HttpServletRequest request) {
		// Each instance owns its own BeanFactory, which does the actual bean building.
		factory = new BeanFactory();
		this.baseUri = null;
		this.attributes = null;
		this.embedded = null;
		this.request = null;
		this.formTemplate = null;
		this.nonCompliant = null;

		this.baseUri = baseUri;
		this.attributes = attributes;
		this.embedded = embedded;
		this.request = request;
	}

	/**
	 * Same as the four-argument form plus a form template; nonCompliant stays null.
	 */
	public AccountBeanFactory(URI baseUri, AttributesParameter attributes, EmbeddedParameter embedded,
			HttpServletRequest request, Object formTemplate) {
		factory = new BeanFactory();
		this.baseUri = null;
		this.attributes = null;
		this.embedded = null;
		this.request = null;
		this.formTemplate = null;
		this.nonCompliant = null;

		this.baseUri = baseUri;
		this.attributes = attributes;
		this.embedded = embedded;
		this.request = request;
		this.formTemplate = formTemplate;
	}

	/**
	 * Fullest form: supplies every value later passed to createAccountBean.
	 */
	public AccountBeanFactory(URI baseUri, AttributesParameter attributes, EmbeddedParameter embedded,
			HttpServletRequest request, Object formTemplate, Object nonCompliant) {
		factory = new BeanFactory();
		this.baseUri = null;
		this.attributes = null;
		this.embedded = null;
		this.request = null;
		this.formTemplate = null;
		this.nonCompliant = null;

		this.baseUri = baseUri;
		this.attributes = attributes;
		this.embedded = embedded;
		this.request = request;
		this.formTemplate = formTemplate;
		this.nonCompliant = nonCompliant;
	}
	
	@Override
	public EntityBean create(final IAccount entity) throws ConnectionException, SearchFailureException {
		// No connection info is available here, so null is passed on to the bean factory as the
		// connection.
		return create(entity, null);
	}
	
	@Override
	public EntityBean create(final IAccount entity, IAPIConnectionInfo connectionInfo, boolean invalidHandle)
			throws ConnectionException, SearchFailureException {
		// The invalidHandle flag has no effect in this factory; the result is the same as the
		// two-argument call.
		return create(entity, connectionInfo);
	}

	@Override
	public EntityBean create(final IAccount entity, IAPIConnectionInfo connectionInfo)
			throws ConnectionException, SearchFailureException {
		// The literal true is passed for every account this factory builds, whichever overload was
		// called.
		return factory.createAccountBean(connectionInfo, baseUri, entity, attributes, embedded, true, request,
				formTemplate, nonCompliant);
	}

}
