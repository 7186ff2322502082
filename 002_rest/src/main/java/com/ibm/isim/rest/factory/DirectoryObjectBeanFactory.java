package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IDirectoryObject;

import java.net.URI;

/**
 * This is a factory used to create DirectoryObjectBeans
 */
public class DirectoryObjectBeanFactory implements IBeanFactory<EntityBean, IDirectoryObject>
{

    /** The factory used to create the beans */
    private BeanFactory factory;

    /** The base URI of the services */
    private URI baseUri = null;

    /**
     * Defines which of the attributes of the object that should be returned to the end-user
     */
    private AttributesParameter attributes = null;

    /**
     * Constructor
     * 
     * @param baseUri The base URL for the object
     * @param attributes The specified attributes to include
     */
    public DirectoryObjectBeanFactory(URI baseUri, AttributesParameter attributes)
    {
        // Each factory instance builds and keeps its own BeanFactory, and every create call goes
        // through it.
        factory = new BeanFactory();
        this.baseUri = baseUri;
        this.attributes = attributes;
    }

    /**
     * Create a new DirectoryObjectBean
     * 
     * @param IDirectoryObject The directory object that the bean represents
     * @return The bean
     * @throws ConnectionException If the connection fails
     * @throws SearchFailureException If the search request fails
     */
    @Override
    public EntityBean create(IDirectoryObject IDirectoryObject) throws ConnectionException,
            SearchFailureException
    {
        // Builds the bean with a null connection info; it is handed to BeanFactory unchanged.
        return create(IDirectoryObject, null);
    }

    /**
     * Create a new DirectoryObjectBean
     * 
     * @param IDirectoryObject The directory object that the bean represents
     * @param connectionInfo Connection information to retrieve the attributes
     * @return The bean
     * @throws ConnectionException If the connection fails
     * @throws SearchFailureException If the search request fails
     */
    @Override
    public EntityBean create(IDirectoryObject IDirectoryObject, IAPIConnectionInfo connectionInfo)
            throws ConnectionException, SearchFailureException
    {
        // Every overload ends here, so the base URI and attribute selection fixed at construction
        // apply to every bean this instance builds.
        return factory.createDirectoryObjectBean(connectionInfo, baseUri, IDirectoryObject,
                attributes);
    }

    /**
     * Create a new DirectoryObjectBean
     * 
     * @param IDirectoryObject The directory object that the bean represents
     * @param connectionInfo Connection information to retrieve the attributes
     * @param includeHyperLinks Include the hyperlinks for the individual attributes
     * @return The bean
     * @throws ConnectionException If the connection fails
     * @throws SearchFailureException If the search request fails
     */
    @Override
    public EntityBean create(IDirectoryObject IDirectoryObject, IAPIConnectionInfo connectionInfo,
            boolean includeHyperLinks) throws ConnectionException, SearchFailureException
    {
        // Returns the same bean the two-argument create builds for this object and connection
        // info.
        return create(IDirectoryObject, connectionInfo);
    }

}
