package com.ibm.isim.rest.factory;

import com.ibm.isim.config.api.IResourceBundleProperties;
import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.FormBean;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IFormTemplate;

import java.net.URI;
import java.util.List;
import java.util.Locale;

/**
 * This is a factory used to create form beans
 */
public class FormBeanFactory implements IBeanFactory<FormBean, IFormTemplate>
{

    /** The factory used to create the beans */
    private BeanFactory factory;

    /** The base URI of the services */
    private URI baseUri = null;

    /** Access id of the form to be created */
    private String accessId = null;

    /** Unique attribute of the requestee for which form is being created */
    private String requesteeUri;

    /** Resource bundle properties */
    private IResourceBundleProperties properties;

    /**
     * Constructor
     * 
     * @param baseUri The base URL for the form
     * @param accessId The access id of the form to be created
     * @param properties The resource bundle properties
     */
    public FormBeanFactory(URI baseUri, String accessId, IResourceBundleProperties properties)
    {
        this.factory = new BeanFactory();
        this.baseUri = baseUri;
        this.accessId = accessId;
        this.properties = properties;
        // This constructor always leaves the requestee URI null, so every form built by this
        // instance passes null as the requestee.
        this.requesteeUri = null;
    }

    /**
     * Constructor
     * 
     * @param baseUri The base URL for the form
     * @param accessId The access id of the form to be created
     * @param requesteeUri The requestee uri of the form to be created
     * @param properties The resource bundle properties
     */
    public FormBeanFactory(URI baseUri, String accessId, String requesteeUri,
            IResourceBundleProperties properties)
    {
        // Same as the other constructor, except that the requestee URI is kept for every form this
        // instance builds.
        this.factory = new BeanFactory();
        this.baseUri = baseUri;
        this.accessId = accessId;
        this.properties = properties;
        this.requesteeUri = requesteeUri;
    }

    /**
     * Create a new form bean
     * 
     * @param formTemplate Template for the form to be created.
     * @return The bean
     * @throws ConnectionException If the connection fails
     * @throws SearchFailureException If the search request fails
     */
    @Override
    public FormBean create(IFormTemplate formTemplate) throws ConnectionException,
            SearchFailureException
    {
        // Builds the form with a null connection info, which is handed to BeanFactory unchanged.
        return create(formTemplate, null);
    }

    /**
     * Create a new RFI FormBean
     * 
     * @param formTemplate Template of the RFI form
     * @param locales The locales for the form to be created
     * @return RFI FormBean
     * @throws ConnectionException If the connection fails
     * @throws SearchFailureException If the search request fails
     */
    public FormBean createRFIFormBean(IFormTemplate formTemplate, List<Locale> locales)
            throws ConnectionException, SearchFailureException
    {
        // RFI beans use only the base URI from construction. The access id, requestee URI and
        // resource bundle properties held here are not passed on, and no connection info is taken.
        return factory.createRFIFormBean(baseUri, formTemplate, locales);
    }

    /**
     * Create a new form bean
     * 
     * @param formTemplate Template for the form to be created.
     * @param connectionInfo Connection information to retrieve the attributes
     * @return The bean
     * @throws ConnectionException If the connection fails
     * @throws SearchFailureException If the search request fails
     */
    @Override
    public FormBean create(IFormTemplate formTemplate, IAPIConnectionInfo connectionInfo)
            throws ConnectionException, SearchFailureException
    {
        // All constructor state (base URI, access id, requestee URI, properties) goes to
        // BeanFactory with the caller's template and connection info. Every non-RFI overload ends
        // here.
        return factory.createFormBean(connectionInfo, baseUri, accessId, requesteeUri, formTemplate,
                properties);
    }

    /**
     * Create a new form bean
     * 
     * @param formTemplate Template for the form to be created.
     * @param connectionInfo Connection information to retrieve the attributes
     * @param includeHyperLinks Include the hyperlinks for the individual attributes
     * @return The bean
     * @throws ConnectionException If the connection fails
     * @throws SearchFailureException If the search request fails
     */
    @Override
    public FormBean create(IFormTemplate formTemplate, IAPIConnectionInfo connectionInfo,
            boolean includeHyperLinks) throws ConnectionException, SearchFailureException
    {
        // Returns the same form the two-argument create builds for this template and connection
        // info.
        return create(formTemplate, connectionInfo);
    }

}
