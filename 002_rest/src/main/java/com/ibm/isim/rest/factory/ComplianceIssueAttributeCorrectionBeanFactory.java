/*
 * Turns IComplianceIssueAttributeCorrection model objects into
 * ComplianceIssueAttributeCorrectionBean REST beans by handing them to a BeanFactory. Every create
 * overload ends in the two-argument form, which passes the connection info, the correction and the
 * constructor's locale to createComplianceIssueAttributeCorrectionBean. The one-argument form
 * supplies null connection info and the three-argument form drops its boolean.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.ComplianceIssueAttributeCorrectionBean;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IComplianceIssueAttributeCorrection;

import java.util.Locale;

/**
 * One instance serves a single locale, so callers needing another locale must build another
 * factory.
 */
public class ComplianceIssueAttributeCorrectionBeanFactory implements IBeanFactory<EntityBean, IComplianceIssueAttributeCorrection> {
  /** The factory. */
  private BeanFactory factory;

  /** The locale. */
  private Locale locale;

  /**
   * Instantiates a new compliance issue attribute correction bean factory.
   * 
   * @param locale
   *          the locale
   */
  public ComplianceIssueAttributeCorrectionBeanFactory(final Locale locale) {
    // Each instance holds its own BeanFactory rather than sharing one.
    this.factory = new BeanFactory();
    this.locale = null;
    // This locale is passed unchanged into every bean this instance creates, including when it is
    // null.
    this.locale = locale;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.isim.rest.factory.IBeanFactory#create(com.ibm.isim.services.api.model.IComplianceIssueAttributeCorrection)
   */
  @Override
  public ComplianceIssueAttributeCorrectionBean create(final IComplianceIssueAttributeCorrection correction) throws ConnectionException {
    // Null is passed on as the connection info.
    return create(correction, null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.isim.rest.factory.IBeanFactory#create(com.ibm.isim.services.api.model.IComplianceIssueAttributeCorrection,
   * com.ibm.isim.services.api.IAPIConnectionInfo)
   */
  @Override
  public ComplianceIssueAttributeCorrectionBean create(final IComplianceIssueAttributeCorrection correction, final IAPIConnectionInfo connectionInfo)
      throws ConnectionException {
    // The delegate takes connection info before the correction, reversing this method's order, and
    // any ConnectionException it throws propagates unchanged.
    return this.factory.createComplianceIssueAttributeCorrectionBean(connectionInfo, correction, this.locale);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.isim.rest.factory.IBeanFactory#create(com.ibm.isim.services.api.model.IComplianceIssueAttributeCorrection,
   * com.ibm.isim.services.api.IAPIConnectionInfo, boolean)
   */
  @Override
  public ComplianceIssueAttributeCorrectionBean create(final IComplianceIssueAttributeCorrection correction, final IAPIConnectionInfo connectionInfo,
      final boolean flag) throws ConnectionException, SearchFailureException {
    // The flag is ignored here.
    return create(correction, connectionInfo);
  }
}
