/*
 * Turns access categories into EntityBean objects through a shared BeanFactory, using the base URI
 * and attribute and embedded selections fixed at construction. Both other overloads end in the
 * two-argument form, which does the one call to createAccessCategoryBean.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IAccessCategory;

import java.net.URI;

public class AccessCategoryBeanFactory
  implements IBeanFactory<EntityBean, IAccessCategory>
{
  private BeanFactory factory = new BeanFactory();

  private URI baseUri = null;
  private AttributesParameter attributes = null;
  private EmbeddedParameter embedded = null;

  public AccessCategoryBeanFactory(URI baseUri, AttributesParameter attributes, EmbeddedParameter embedded)
  {
    this.baseUri = baseUri;
    this.attributes = attributes;
    this.embedded = embedded;
  }

  public EntityBean create(IAccessCategory accessCategory) throws ConnectionException
  {
    // Delegates with no connection info, so createAccessCategoryBean receives null for it.
    return create(accessCategory, null);
  }

  public EntityBean create(IAccessCategory accessCategory, IAPIConnectionInfo connectionInfo) throws ConnectionException
  {
    // The trailing argument is always true, whichever overload the caller used.
    return this.factory.createAccessCategoryBean(connectionInfo, this.baseUri, accessCategory, this.attributes, this.embedded, true);
  }

  public EntityBean create(IAccessCategory accessCategory, IAPIConnectionInfo connectionInfo, boolean localizeDescription) throws ConnectionException, SearchFailureException
  {
    // The localizeDescription flag is not forwarded; the result is the same as calling the
    // two-argument overload, which passes true.
    return create(accessCategory, connectionInfo);
  }
}
