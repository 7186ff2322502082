package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.ISystemUser;
import com.ibm.isim.services.api.model.TaskCategory;

import java.net.URI;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Factory to create a bean to represent an user.
 * 
 */
public class SystemUserBeanFactory implements IBeanFactory<EntityBean, ISystemUser> {

	// the instance of BeanFactory
	private BeanFactory factory;

	// the base URI
	private URI baseUri;

	// the target attributes
	private AttributesParameter attributes;

	// the targets to embed
	private EmbeddedParameter embedded;

	// the optional task categories
	private Set<TaskCategory> taskCategories;

	// the http request info
	private HttpServletRequest request;

	/**
	 * Constructor.
	 * 
	 * @param baseUri
	 *            the base URI
	 * @param attributes
	 *            the target attributes
	 * @param embedded
	 *            the targets to embed
	 * @param taskCategories
	 *            the task categories
	 * @param request
	 *            the request information
	 */
	public SystemUserBeanFactory(
			URI baseUri, AttributesParameter attributes, EmbeddedParameter embedded, Set<TaskCategory> taskCategories,
			HttpServletRequest request) {

		// initialize the instance of BeanFactory
		this.factory = new BeanFactory();

		// initialize the object fields
		this.baseUri = null;
		this.attributes = null;
		this.embedded = null;
		this.taskCategories = null;
		this.request = null;

		// save the information
		this.baseUri = baseUri;
		// Values are stored as passed with no null check, so a null here reaches
		// createSystemUserBean unchanged.
		this.attributes = attributes;
		this.embedded = embedded;
		// The set is held by reference, not copied, so changes the caller makes to it later appear
		// in beans built afterwards.
		this.taskCategories = taskCategories;
		this.request = request;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EntityBean create(ISystemUser systemUser) throws ConnectionException, SearchFailureException {

		// Delegates with null connection info; use the two-argument form to supply a connection.
		return this.create(systemUser, null);
	}

	/**
	 * Creates the bean object for an user.
	 * 
	 * @param systemUser
	 *            the user to be used to create an bean object
	 * @param connInfo
	 *            the connection information
	 * @return the EntityBean for the user
	 * @throws ConnectionException
	 * @throws SearchFailureException
	 */
	@Override
	public EntityBean create(ISystemUser systemUser, IAPIConnectionInfo connInfo) throws ConnectionException,
			SearchFailureException {

		// The same base URI, attributes, embedded targets, task categories and servlet request
		// apply to every call. One instance therefore serves one request and should not be used
		// after that request ends.
		return factory.createSystemUserBean(
				connInfo, this.baseUri, systemUser, this.attributes, this.embedded, true, this.taskCategories,
				this.request);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EntityBean create(ISystemUser systemUser, IAPIConnectionInfo connInfo, boolean encrypt)
			throws ConnectionException, SearchFailureException {

		return this.create(systemUser, connInfo);
	}

}
