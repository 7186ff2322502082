package com.ibm.isim.rest.factory;

import com.ibm.isim.config.api.IResourceBundleProperties;
import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;

import java.net.URI;

/**
 * Builds entity beans from resource bundle properties. Every bean gets the base URI and path
 * parameter fixed at construction, so one instance serves one URI and path.
 */
public class FormResourceBundleBeanFactory implements IBeanFactory<EntityBean, IResourceBundleProperties> {

	private BeanFactory factory;
	private URI baseUri;
	private String pathParam;

	/**
	 * Constructs a new instance of FormResourceBundleBeanFactory for the provided
	 * base URI and path parameter
	 * 
	 * @param baseUri
	 * @param pathParam
	 */
	public FormResourceBundleBeanFactory(final URI baseUri, final String pathParam) {
		// Each instance keeps its own BeanFactory, which does the actual bean construction.
		factory = new BeanFactory();
		this.baseUri = null;
		this.baseUri = baseUri;
		this.pathParam = pathParam;
	}

	/* (non-Javadoc)
	 * @see com.ibm.isim.rest.factory.IBeanFactory#create(com.ibm.isim.config.api.IResourceBundleProperties)
	 */
	@Override
	public EntityBean create(IResourceBundleProperties bundleProperties) throws ConnectionException, SearchFailureException {
		// Just pass on to the more complete implementation (with the connection
		// information).
		return create(bundleProperties, null);
	}

	/* (non-Javadoc)
	 * @see com.ibm.isim.rest.factory.IBeanFactory#create(com.ibm.isim.config.api.IResourceBundleProperties, com.ibm.isim.services.api.IAPIConnectionInfo)
	 */
	@Override
	public EntityBean create(IResourceBundleProperties props, IAPIConnectionInfo connectionInfo)
    		throws ConnectionException, SearchFailureException {

		// Use the bean factory to create the object for us
		return factory.createResourceBundleEntityBean(connectionInfo, baseUri, pathParam, props);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.isim.rest.factory.IBeanFactory#create(com.ibm.isim.config.api.IResourceBundleProperties, com.ibm.isim.services.api.IAPIConnectionInfo, boolean)
	 */
	@Override
	public EntityBean create(IResourceBundleProperties sampleResourceBundleProperties, IAPIConnectionInfo connectionInfo, boolean b) throws ConnectionException, SearchFailureException {
		// Delegates to the two-argument create, so it yields the same bean as that call for the
		// same properties and connection information.
		return create(sampleResourceBundleProperties, connectionInfo);
	}

	
}
