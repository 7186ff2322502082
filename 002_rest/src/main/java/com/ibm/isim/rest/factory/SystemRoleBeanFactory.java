package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.ISystemRole;

import java.net.URI;

/**
 * Builds system role beans with the base URI, attribute selection and embedded targets fixed at
 * construction, so every create call on one instance shares them.
 */
public class SystemRoleBeanFactory implements IBeanFactory<EntityBean, ISystemRole> {

	// the instance of bean factory
	private BeanFactory factory;

	// the base url
	private URI baseUri;

	// the target attributes
	private AttributesParameter attributes;

	// targets to be embedded inside the bean
	private EmbeddedParameter embedded;

	/**
	 * Constructor.
	 * 
	 * @param baseUri
	 *            the base URI
	 * @param attributes
	 *            the target attributes
	 * @param embedded
	 *            the targets to embed
	 */
	public SystemRoleBeanFactory(
			URI baseUri, AttributesParameter attributes, EmbeddedParameter embedded) {

		// initialize the instance of BeanFactory
		this.factory = new BeanFactory();

		// initialize the object fields
		this.baseUri = null;
		this.attributes = null;
		this.embedded = null;

		// save the information
		this.baseUri = baseUri;
		// References are kept as passed, with no null check, so beans see each argument's state at
		// the time of the create call.
		this.attributes = attributes;
		this.embedded = embedded;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EntityBean create(ISystemRole systemRole) throws ConnectionException, SearchFailureException {

		// Delegates with null connection info; only the two-argument form lets a caller supply a
		// connection.
		return this.create(systemRole, null);
	}

	/**
	 * Creates the bean object for a system role.
	 * 
	 * @param systemRole
	 *            the role to be used to create an bean object
	 * @param connInfo
	 *            the connection information
	 * @return the EntityBean for the role
	 * @throws ConnectionException
	 * @throws SearchFailureException
	 */
	@Override
	public EntityBean create(ISystemRole systemRole, IAPIConnectionInfo connInfo)
			throws ConnectionException, SearchFailureException {

		// The role and the connection info are the only inputs that vary per call.
		return factory.createSystemRoleBean(connInfo, this.baseUri, systemRole, this.attributes,
				this.embedded, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EntityBean create(ISystemRole systemRole, IAPIConnectionInfo connInfo, boolean encrypt)
			throws ConnectionException, SearchFailureException {

		return this.create(systemRole, connInfo);
	}

}
