package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IRequest;

import java.net.URI;
import java.util.List;
import java.util.Locale;

/**
 * Factory that converts {@link IRequest} objects into request entity beans. Labels are localized
 * in the first (most preferred) of the locales given.
 */
public class RequestBeanFactory implements IBeanFactory<EntityBean, IRequest> {

	// the instance of BeanFactory
	private BeanFactory factory;

	// the base URI
	private URI baseUri;

	// the requested locales, most preferred first; may be null
	private List<Locale> locales;

	/**
	 * Constructor. The locales are then given to each create call.
	 * 
	 * @param baseUri
	 *            the base URI
	 */
	public RequestBeanFactory(URI baseUri) {
		this(baseUri, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param baseUri
	 *            the base URI
	 * @param locales
	 *            the requested locales, most preferred first
	 */
	public RequestBeanFactory(URI baseUri, List<Locale> locales) {
		this.factory = new BeanFactory();
		this.baseUri = baseUri;
		this.locales = locales;
	}

	@Override
	public EntityBean create(IRequest request) throws ConnectionException, SearchFailureException {
		return create(request, this.locales, null);
	}

	@Override
	public EntityBean create(IRequest request, IAPIConnectionInfo connectionInfo) throws ConnectionException, SearchFailureException {
		return create(request, this.locales, connectionInfo);
	}

	// The boolean flag is ignored here
	@Override
	public EntityBean create(IRequest request, IAPIConnectionInfo connectionInfo, boolean flag) throws ConnectionException, SearchFailureException {
		return create(request, connectionInfo);
	}

	/**
	 * Creates the bean with the given locales instead of the factory's own.
	 * 
	 * @param request
	 *            the request
	 * @param locales
	 *            the requested locales, most preferred first
	 * @return the request bean
	 */
	public EntityBean create(IRequest request, List<Locale> locales) throws ConnectionException, SearchFailureException {
		return create(request, locales, null);
	}

	/*
	 * Builds the bean, localized in the first of the locales (the server default when there are
	 * none).
	 */
	private EntityBean create(IRequest request, List<Locale> locales, IAPIConnectionInfo connectionInfo) throws ConnectionException, SearchFailureException {
		Locale locale = (locales == null || locales.isEmpty()) ? Locale.getDefault() : locales.get(0);
		return this.factory.createRequestBean(connectionInfo, this.baseUri, request, locale);
	}
}
