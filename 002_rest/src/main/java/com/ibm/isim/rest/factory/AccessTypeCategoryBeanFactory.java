/*
 * Wraps access category type objects as beans by handing each one, with the stored base URI, to a
 * shared BeanFactory. All three create overloads end in the same BeanFactory call, so connection
 * info is the only input that varies per call.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.AccessCategoryTypeBean;
import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IAccessCategoryType;

import java.net.URI;

/**
 * Factory that converts {@link IAccessCategoryType} objects into
 *         {@link AccessCategoryTypeBean} objects
 * 
 */
public class AccessTypeCategoryBeanFactory
    implements IBeanFactory<AccessCategoryTypeBean, IAccessCategoryType> {

  private BeanFactory factory;
  private URI baseUri;

  public AccessTypeCategoryBeanFactory(URI baseUri) {
    factory = new BeanFactory();
    this.baseUri = null;
    this.baseUri = baseUri;
  }

  @Override
  public AccessCategoryTypeBean create(IAccessCategoryType object) throws ConnectionException {
    return create(object, null);
  }

  @Override
  public AccessCategoryTypeBean create(IAccessCategoryType object, IAPIConnectionInfo info)
      throws ConnectionException {

    // The connection info may be null when reached from the one-argument overload; BeanFactory
    // receives it as given.
    return factory.createAccessTypeCategoryBean(info, baseUri, object);
  }

  @Override
  public AccessCategoryTypeBean create(IAccessCategoryType object, IAPIConnectionInfo info,
      boolean processExts) throws ConnectionException, SearchFailureException {
    // The processExts flag is not passed on, so this overload gives the same bean as the
    // two-argument form.
    return create(object, info);
  }

}
