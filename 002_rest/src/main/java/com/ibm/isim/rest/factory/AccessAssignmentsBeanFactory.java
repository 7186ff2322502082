package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.rest.parameters.PermissionsParameter;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IAccessAssignment;

import java.net.URI;
import java.util.Locale;

/**
 * {@link AccessAssignmentsBeanFactory} creates an {@link EntityBean} object
 * given an instance of {@link IAccessAssignment} and caller provided resource
 * information such as {@link URI} path information, {@link AttributesParameter}
 * {@link EmbeddedParameter} and {@link PermissionsParameter} information.
 */
public class AccessAssignmentsBeanFactory implements IBeanFactory<EntityBean, IAccessAssignment>{
	// bean factory reference
	private BeanFactory factory = new BeanFactory();
	// resource identifer
	private URI baseUri = null;

	// The attributes parameter object
	private AttributesParameter attributes = null;
	// The embedded parameter
	private EmbeddedParameter embedded = null;
	//  The permissions parameter
	private PermissionsParameter permissions = null;
	// The locale
	private Locale locale = null;
	/**
	 * Stays null unless the six-argument constructor is used; the five-argument and default
	 * constructors never set it, and that null is still passed on every create call.
	 */
	private String requesteeDN = null;

	/**
	 * Access assignment factory - default constructor.
	 */
	public AccessAssignmentsBeanFactory() {		

	}

	/**
	 * Access assignment factory parameterized construtor.
	 * @param baseUri Base URI information.
	 * @param attributes Attributes to include.
	 * @param embedded Embedded properties to include.
	 * @param permissions User (caller) requested permissions
	 * @param locale Locale information
	 */

	public AccessAssignmentsBeanFactory(final URI baseUri,final AttributesParameter attributes,final EmbeddedParameter embedded,final PermissionsParameter permissions,final Locale locale) {
		// Arguments are stored as given, with no null checks, so a null argument reaches the bean
		// factory unchanged.
		this.baseUri = baseUri;

		this.attributes = attributes;
		this.embedded = embedded;
		this.permissions = permissions;
		this.locale = locale;
	}
	

	/**
	 * Same as the five-argument constructor, plus the requestee DN that create forwards to the
	 * bean factory.
	 */
	public AccessAssignmentsBeanFactory(final URI baseUri,final AttributesParameter attributes,final EmbeddedParameter embedded,final PermissionsParameter permissions,final Locale locale, final String requesteeDN) {
		this.baseUri = baseUri;
		this.attributes = attributes;
		this.embedded = embedded;
		this.permissions = permissions;
		this.locale = locale;
		this.requesteeDN = requesteeDN;
	}


	/**
	 * convert the {@link IAccessAssignment} object to an {@link EntityBean}
	 * object.
	 */
	@Override
	public EntityBean create(final IAccessAssignment accessAssignment) throws ConnectionException, SearchFailureException {
		// Delegates with a null connection info, so any bean built here gets whatever the bean
		// factory does without a connection.
		return create(accessAssignment,null);
	}

	/**
	 * Create a new {@link EntityBean} object.
	 * 
	 * @param accessAssignment
	 *            Access assignment.
	 * @param connectionInfo
	 *            API connection information.
	 * @return New entity bean instance.
	 * @throws ConnectionException
	 *             Raised in the case of any number of connecting issues with
	 *             IBM Security Identity Manager.
	 */
	@SuppressWarnings("javadoc")
	@Override
	public EntityBean create(final IAccessAssignment accessAssignment,final IAPIConnectionInfo connectionInfo) throws ConnectionException, SearchFailureException {
		// Every call hands the same stored URI, parameters, locale and requestee DN to the shared
		// BeanFactory, so beans built by one factory differ only in assignment and connection
		// info.
		return this.factory.createAccessAssignmentBean(connectionInfo, this.baseUri, accessAssignment, this.attributes, this.embedded, this.permissions, this.locale,this.requesteeDN);
	}

	/**
	 * Create a new {@link EntityBean} object. The flag is ignored.
	 * 
	 * @param accessAssignment
	 *            Access assignment.
	 * @param connectionInfo
	 *            API connection information.
	 * @param assignmentSource
	 *            Unused flag.
	 * @return New entity bean instance.
	 * @throws ConnectionException
	 *             Raised in the case of any number of connecting issues with
	 *             IBM Security Identity Manager.
	 */
	@SuppressWarnings("javadoc")
	@Override
	public EntityBean create(final IAccessAssignment accessAssignment,final IAPIConnectionInfo connectionInfo,final boolean assignmentSource) throws ConnectionException, SearchFailureException {
		// The assignmentSource flag is dropped, so true and false yield the same bean.
		return create(accessAssignment,connectionInfo);
	}
}
