/*
 * Turns access catalog items into EntityBean objects by handing each item to a shared BeanFactory,
 * together with the base URI, attribute and embedded selections, locale and optional requestee DN
 * fixed at construction. Every create overload ends in the two-argument form, so each call
 * supplies only the item and, optionally, connection info.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IAccessCatalogItem;

import java.net.URI;
import java.util.Locale;

public class AccessBeanFactory
  implements IBeanFactory<EntityBean, IAccessCatalogItem>
{
  private BeanFactory factory = new BeanFactory();
  private URI baseUri = null;
  private AttributesParameter attributes = null;
  private EmbeddedParameter embedded = null;
  private Locale locale = null;
  /**
   * Stays null when the four-argument constructor is used and is then passed to createAccessBean
   * as null.
   */
  String requesteeDN = null;

  public AccessBeanFactory(URI baseUri, AttributesParameter attributes, EmbeddedParameter embedded, Locale locale)
  {
    this.baseUri = baseUri;
    this.attributes = attributes;
    this.embedded = embedded;
    this.locale = locale;
  }

  public AccessBeanFactory(URI baseUri, AttributesParameter attributes, EmbeddedParameter embedded, Locale locale, String requesteeDN)
  {
    this.baseUri = baseUri;
    this.attributes = attributes;
    this.embedded = embedded;
    this.locale = locale;
    this.requesteeDN = requesteeDN;
  }

  public EntityBean create(IAccessCatalogItem accessCatalogItem)
    throws ConnectionException, SearchFailureException
  {
    // Delegates with no connection info, so createAccessBean receives null for it.
    return create(accessCatalogItem, null);
  }

  public EntityBean create(IAccessCatalogItem accessCatalogItem, IAPIConnectionInfo connectionInfo)
    throws ConnectionException, SearchFailureException
  {
    // The only place a bean is built; the stored settings are read here on each call.
    return this.factory.createAccessBean(connectionInfo, this.baseUri, accessCatalogItem, this.attributes, this.embedded, this.locale, this.requesteeDN);
  }

  public EntityBean create(IAccessCatalogItem accessCatalogItem, IAPIConnectionInfo connectionInfo, boolean getAllAttributes)
    throws ConnectionException, SearchFailureException
  {
    // The getAllAttributes flag does not change the result; attribute selection comes only from
    // the attributes field set at construction.
    return create(accessCatalogItem, connectionInfo);
  }
}
