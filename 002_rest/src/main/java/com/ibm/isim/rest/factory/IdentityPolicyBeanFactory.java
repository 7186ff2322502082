/*
 * Turns identity policy model objects into EntityBean instances by handing each create call to a
 * BeanFactory, along with the base URI and the attribute and embedded parameters fixed at
 * construction. The three create overloads differ only in the connection info they pass on: null,
 * or the caller's. The sorting methods required by ISortBeanFactory do nothing: the sort map is
 * discarded and getSortedResults returns null.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.rest.parameters.SortParameterMap;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IIdentityPolicy;

import java.net.URI;
import java.util.Collection;

public class IdentityPolicyBeanFactory implements ISortBeanFactory<EntityBean, IIdentityPolicy> {

	/**
	 * One helper is created per instance, and every create overload goes through it.
	 */
	private BeanFactory factory;
	private URI baseUri;
    private AttributesParameter attributes;
    private EmbeddedParameter embedded;

	/**
	 * The three arguments are kept for the life of the object and reused by every create call, so
	 * each instance produces beans with the same URI base and parameter settings.
	 */
	public IdentityPolicyBeanFactory(final URI baseUri, final AttributesParameter attributes, final EmbeddedParameter embedded) {
		factory = new BeanFactory();
		this.baseUri = null;
		this.attributes = null;
		this.embedded = null;
		this.baseUri = baseUri;
		this.attributes = attributes;
		this.embedded = embedded;
	}

	/* (non-Javadoc)
	 * @see com.ibm.isim.rest.factory.IBeanFactory#create(java.lang.Object)
	 */
	@Override
	public EntityBean create(IIdentityPolicy bean) throws ConnectionException, SearchFailureException {
		// Passes null as the connection info argument.
		return factory.createIdentityPolicyBean(baseUri, bean, attributes, embedded, null);
	}

	/* (non-Javadoc)
	 * @see com.ibm.isim.rest.factory.IBeanFactory#create(java.lang.Object, com.ibm.isim.services.api.IAPIConnectionInfo)
	 */
	@Override
	public EntityBean create(IIdentityPolicy bean, IAPIConnectionInfo connectionInfo)
			throws ConnectionException, SearchFailureException {
		return factory.createIdentityPolicyBean(baseUri, bean, attributes, embedded, connectionInfo);
	}

	/* (non-Javadoc)
	 * @see com.ibm.isim.rest.factory.IBeanFactory#create(java.lang.Object, com.ibm.isim.services.api.IAPIConnectionInfo, boolean)
	 */
	@Override
	public EntityBean create(IIdentityPolicy bean, IAPIConnectionInfo connectionInfo, boolean b)
			throws ConnectionException, SearchFailureException {
		// The boolean flag is not consulted, so this gives the same result as the two-argument
		// overload for the same inputs.
		return factory.createIdentityPolicyBean(baseUri, bean, attributes, embedded, connectionInfo);
	}

	/* (non-Javadoc)
	 * @see com.ibm.isim.rest.factory.ISortBeanFactory#setSortMap(com.ibm.isim.rest.parameters.SortParameterMap)
	 */
	@Override
	public void setSortMap(SortParameterMap sortMap) {
		// Method not supported
	}

	/* (non-Javadoc)
	 * @see com.ibm.isim.rest.factory.ISortBeanFactory#getSortedResults()
	 */
	@Override
	public Collection<EntityBean> getSortedResults() {
		// Method not supported
		return null;
	}

}
