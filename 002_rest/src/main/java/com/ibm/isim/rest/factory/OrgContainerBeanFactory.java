/*
 * Turns organisation container model objects into REST entity beans. A category string fixed at
 * construction, along with the base URI and the attribute and embedded parameters, decides how
 * each bean is built. The single-argument and three-argument create overloads both funnel into the
 * two-argument one, which is the only place that calls the shared BeanFactory.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.model.OrgContainerCategory;

import java.net.URI;

/**
 * @see IBeanFactory
 */
public class OrgContainerBeanFactory implements IBeanFactory<EntityBean, IOrgContainer> {

	private BeanFactory factory = new BeanFactory();
	private URI baseUri = null;
	private AttributesParameter attributes = null;
	private EmbeddedParameter embedded = null;
	/**
	 * Compared case-insensitively on every create; it must not be null, since that comparison
	 * calls a method on it.
	 */
	String category = null;

	/**
	 * @see IBeanFactory
	 */
	public OrgContainerBeanFactory(URI baseUri, AttributesParameter attributes, EmbeddedParameter embedded, String category) {
		this.baseUri = baseUri;
		this.attributes = attributes;
		this.embedded = embedded;
		this.category = category;
	}

	/**
	 * @see IBeanFactory#create(Object)
	 */
	@Override
	public EntityBean create(IOrgContainer orgUnit) throws ConnectionException, SearchFailureException {
		// Delegates with null connection info, so the category check below still decides which
		// builder runs.
		return create(orgUnit, null);
	}

	/**
	 * @see IBeanFactory#create(Object, IAPIConnectionInfo)
	 */
	@Override
	public EntityBean create(IOrgContainer orgContainer, IAPIConnectionInfo connectionInfo) throws ConnectionException,
			SearchFailureException {
		EntityBean containerBean;
		// A category equal to the CONTAINER title, ignoring case, takes the shorter call without
		// embedded resources. Any other value takes the longer call, which also receives the
		// embedded parameter, a true flag and the category itself.
		if (category.equalsIgnoreCase(OrgContainerCategory.CONTAINER.getOrgContainerCategoryTitle())) {
			containerBean = factory.createOrgContainerBean(connectionInfo, baseUri, orgContainer, attributes);
		} else {
			containerBean = factory.createOrgContainerBean(connectionInfo, baseUri, orgContainer, attributes, embedded, true,
					category);
		}
		return containerBean;
	}

	/**
	 * @see IBeanFactory#create(Object, IAPIConnectionInfo, boolean)
	 */
	@Override
	public EntityBean create(IOrgContainer orgContainer, IAPIConnectionInfo connectionInfo,
			boolean includeCredentials) throws ConnectionException, SearchFailureException {
		return create(orgContainer, connectionInfo);
	}
}
