/*
 * Turns lifecycle rule model objects into REST entity beans by handing each one to a shared
 * BeanFactory, together with a base URI and the attribute and embedded parameters fixed at
 * construction. Every create overload ends in the same createLifecycleRuleBean call and differs
 * only in the connection info it passes. As a result, one instance can be reused for every rule
 * built with the same request parameters.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.beans.IRestBean;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.ILifecycleRule;

import java.net.URI;

/**
 * @see IBeanFactory
 */
public class LifecycleRuleBeanFactory implements IBeanFactory<IRestBean, ILifecycleRule> {

	/**
	 * Owned by this instance and used by every create call, so beans from one factory share its
	 * conversion logic.
	 */
	private BeanFactory factory = new BeanFactory();
	private URI baseUri = null;
	private AttributesParameter attributes = null;
	private EmbeddedParameter embedded = null;

	/**
	 * @see IBeanFactory
	 */
	public LifecycleRuleBeanFactory(URI baseUri, AttributesParameter attributes, EmbeddedParameter embedded) {
		this.baseUri = baseUri;
		this.attributes = attributes;
		this.embedded = embedded;
	}

	/**
	 * @see IBeanFactory#create(Object)
	 */
	@Override
	public EntityBean create(ILifecycleRule lifecycleRule) throws ConnectionException, SearchFailureException {
		// Passes null for the connection info, so the bean is built without a connection supplied
		// by the caller.
		return factory.createLifecycleRuleBean(baseUri, lifecycleRule, attributes, embedded, null);
	}

	/**
	 * @see IBeanFactory#create(Object, IAPIConnectionInfo)
	 */
	@Override
	public EntityBean create(ILifecycleRule lifecycleRule, IAPIConnectionInfo connectionInfo) throws ConnectionException,
			SearchFailureException {
		return factory.createLifecycleRuleBean(baseUri, lifecycleRule, attributes, embedded, connectionInfo);
	}
	
	/**
	 * @see IBeanFactory#create(Object, IAPIConnectionInfo, boolean)
	 */
	@Override
	public EntityBean create(ILifecycleRule lifecycleRule, IAPIConnectionInfo connectionInfo, boolean includeCredentials) throws ConnectionException, SearchFailureException {
		return factory.createLifecycleRuleBean(baseUri, lifecycleRule, attributes, embedded, connectionInfo);
	}
}
