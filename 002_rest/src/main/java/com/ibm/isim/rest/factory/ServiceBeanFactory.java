/*
 * Turns IService objects into EntityBean representations by handing them to a BeanFactory, along
 * with the base URI, attribute selection and embedded parameters fixed at construction. Every
 * create overload ends in the same delegate call. The one-argument form passes a null connection
 * info, and the three-argument form drops its boolean.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IService;

import java.net.URI;

/**
 * Generate EntityBeans for Service queries
 * 
 */
public class ServiceBeanFactory implements IBeanFactory<EntityBean, IService> {

	/**
	 * A single BeanFactory is built per instance in the constructor and shared by every create
	 * call.
	 */
	private BeanFactory factory;
	private URI baseUri;
	private AttributesParameter attributes;
	private EmbeddedParameter embedded;

	/**
	 * Create an ServiceBeanFactory with parameters
	 * 
	 * @param baseuri
	 *            Base URI for request
	 */
	public ServiceBeanFactory(URI baseuri, AttributesParameter attributes, EmbeddedParameter embedded) {
		this.factory = new BeanFactory();
		this.baseUri = baseuri;
		this.attributes = attributes;
		this.embedded = embedded;
	}

	@Override
	public EntityBean create(IService service) throws ConnectionException, SearchFailureException {
		return create(service, null);
	}

	@Override
	public EntityBean create(IService service, IAPIConnectionInfo info) throws ConnectionException, SearchFailureException {
		// The trailing true is always passed, so the delegate is asked for embedded content
		// whatever the caller wanted.
		return this.factory.createServiceBean(info, baseUri, service, attributes, embedded, true);
	}

	@Override
	public EntityBean create(IService service, IAPIConnectionInfo info, boolean includeEmbedded) throws ConnectionException, SearchFailureException {
		// includeEmbedded is not used; the result matches the two-argument create.
		return create(service, info);
	}

}
