/*
 * Builds a HAL bean reporting whether one account attribute value complies with policy. The bean
 * links to the owning person and the service, using URIs built from the base URI. Its attributes
 * section holds a single entry keyed by the attribute name. Compliant values appear under one key.
 * Non-compliant values appear under another, together with the correction flag and the suggested
 * values sorted for the first requested locale.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.ExtendedHALBean;
import com.ibm.isim.rest.beans.HALLink;
import com.ibm.isim.rest.utils.sort.AttributeValuesSorter;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IAccountAttribute;
import com.ibm.isim.services.api.model.IAccountAttributeValue;
import com.ibm.isim.services.api.model.IObjectIdentifier;

import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AccountAttributeBeanFactory
    implements IBeanFactory<ExtendedHALBean, IAccountAttribute> {

  private URI baseUri;
  private List<Locale> locales;
  private UriFactory uriFactory;
  private AttributeValuesSorter attributeValuesSorter;

  public AccountAttributeBeanFactory(URI baseUri, List<Locale> locales) {
    this.uriFactory = new UriFactory();
    this.baseUri = baseUri;
    this.locales = locales;
    // The sorter uses the first locale in the list and falls back to the JVM default when the list
    // is null or empty. For example, a list of French then English sorts suggestions by French
    // rules.
    if ((this.locales != null) && !this.locales.isEmpty()) {
      Locale locale = this.locales.iterator().next();
      this.attributeValuesSorter = new AttributeValuesSorter(locale);
    } else {
      this.attributeValuesSorter = new AttributeValuesSorter(Locale.getDefault());
    }
  }

  /**
   * Converts an AccountAttribute into an ExtendedHALBean.
   */
  @Override
  public ExtendedHALBean create(IAccountAttribute object)
      throws ConnectionException, SearchFailureException {
    return create(object, null);
  }

  @Override
  public ExtendedHALBean create(IAccountAttribute accountAttribute, IAPIConnectionInfo info,
      boolean fromCache) throws ConnectionException, SearchFailureException {
    // The fromCache flag is ignored; the result matches the two-argument create.
    return create(accountAttribute, info);
  }

  @Override
  public ExtendedHALBean create(IAccountAttribute accountAttribute, IAPIConnectionInfo info)
      throws ConnectionException, SearchFailureException {

    /* Get elements from the account attribute object */
    IObjectIdentifier personId = accountAttribute.getOwnerId();
    // Owner and service identifiers must be non-null, since their toString forms are the path
    // values used to build the link URIs.
    URI requesteeHref = uriFactory.getUriForPerson(baseUri, personId.toString());

    IObjectIdentifier serviceId = accountAttribute.getServiceId();
    URI serviceHref = uriFactory.getServiceHref(baseUri, serviceId.toString());

    IAccountAttributeValue attributeValue = accountAttribute.getAttributeValue();
    boolean isCompliant = attributeValue.isCompliance();
    boolean mustCorrect = attributeValue.mustCorrect();
    String name = attributeValue.getAttributeValue().getName();
    Collection<String> suggestedValues = null;
    // Suggested values are only read and sorted for non-compliant values; compliant results never
    // carry suggestions.
    if (!isCompliant) {
      suggestedValues = attributeValue.getSuggestedValues();
      // A null suggestion list skips sorting and is emitted as null.
      if (suggestedValues != null) {
        suggestedValues = attributeValuesSorter.sort(suggestedValues);
      }
    }
    Collection<String> attributeValues = attributeValue.getAttributeValue().getValues();

    /* Build the HAL links */
    HALLink requestee = new HALLink(requesteeHref);
    HALLink service = new HALLink(serviceHref);

    /* construct the HAL bean */
    ExtendedHALBean halBean = new ExtendedHALBean();

    /* create the links */
    halBean.addLink("requestee", requestee);
    halBean.addLink("service", service);

    /* construct the attribute section */
    Map<String, Object> attributes = new HashMap<String, Object>();

    /*
     * The name of the attribute e.g. 'mail', will be used as the relationship name for this pair.
     */
    Map<String, Object> attributeMap = new HashMap<String, Object>();
    // For a compliant attribute named mail with value a@b, the final attributes map is {mail:
    // {isCompliant: true, valuesCompliant: [a@b]}}.
    attributeMap.put("isCompliant", isCompliant);

    /*
     * Non-compliant values carry the correction flag and suggested values
     */
    if (!isCompliant) {
      // When non-compliant, the same example yields isCompliant false, mustCorrect,
      // valuesSuggested and valuesNotCompliant under the mail key.
      attributeMap.put("mustCorrect", mustCorrect);
      attributeMap.put("valuesSuggested", suggestedValues);
      attributeMap.put("valuesNotCompliant", attributeValues);
    } else {
      attributeMap.put("valuesCompliant", attributeValues);
    }

    // A fresh map is built on each call, so the attributes section always holds exactly one
    // attribute name.
    attributes.put(name, attributeMap);

    halBean.set_attributes(attributes);

    return halBean;
  }

}
