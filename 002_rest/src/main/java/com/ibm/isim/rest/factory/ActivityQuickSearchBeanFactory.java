/*
 * Builds a HAL-style EntityBean for an activity quick search: a self link from UriFactory plus
 * three collection attributes, "requestees", "requesters" and "subjects". Every public create
 * overload funnels into createActivityQuickSearchBean, passing the stored base URI and either the
 * constructor locale or one the caller supplies. Each person entry links to that person's URI.
 * Each subject links to an access URI when its access ID is positive, otherwise to a service URI,
 * and is dropped when it has neither. Every entry carries a "filter" attribute joining its type
 * word and its link.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.beans.HALLink;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IActivityQuickSearchData;
import com.ibm.isim.services.api.model.IRequestAuditActivitySubject;
import com.ibm.isim.services.api.model.IRequestAuditPerson;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A factory implementation which produces the activityQuickSearch entity bean.
 * @see IBeanFactory
 */
public class ActivityQuickSearchBeanFactory implements IBeanFactory<EntityBean, IActivityQuickSearchData>
{

  
  
  /**
   * Created once per instance by the constructor and used to build every link in the bean, each
   * resolved against baseUri.
   */
  private UriFactory uriFactory;

  
  private URI baseUri;

  
  /**
   * Stays null unless the two-argument constructor is used, and serves as the default for the
   * create overloads that take no locale.
   */
  private Locale locale;


 
  public ActivityQuickSearchBeanFactory(final URI baseUri)
  {
    super();
    this.uriFactory = new UriFactory();
    this.baseUri = null;
    this.locale = null;
    this.baseUri = baseUri;
  }


 
  public ActivityQuickSearchBeanFactory(final URI baseUri,
                                        final Locale locale)
  {
    this(baseUri);
    this.locale = locale;
  }
  
  
  @Override
  public EntityBean create(final IActivityQuickSearchData quickSearchData)
    throws ConnectionException, SearchFailureException
  {
    // No connection info is available on this path, so null is passed through.
    return create(quickSearchData, this.locale, null);
  }

  // The boolean flag is ignored here
  @Override
  public EntityBean create(final IActivityQuickSearchData quickSearchData,
                           final IAPIConnectionInfo connectionInfo,
                           final boolean flag)
    throws ConnectionException, SearchFailureException
  {
    return create(quickSearchData, connectionInfo);
  }

  @Override
  public EntityBean create(final IActivityQuickSearchData quickSearchData,
                           final IAPIConnectionInfo connectionInfo)
    throws ConnectionException, SearchFailureException
  {
    // Uses the factory's own locale, so a caller who needs a different one must call the overload
    // that takes a Locale.
    return create(quickSearchData, this.locale, connectionInfo);
  }

  
 
  public EntityBean create(final IActivityQuickSearchData quickSearchData,
                           final Locale locale)
    throws ConnectionException, SearchFailureException
  {
    return create(quickSearchData, locale, null);
  }

  
  
  public EntityBean create(final IActivityQuickSearchData activityQuickSearchData,
                           final Locale locale,
                           final IAPIConnectionInfo connectionInfo)
    throws ConnectionException, SearchFailureException
  {
    return createActivityQuickSearchBean(connectionInfo, this.baseUri, activityQuickSearchData, locale);
  }

 
  private EntityBean createActivityQuickSearchBean(final IAPIConnectionInfo connectionInfo,
                                                   final URI baseUri,
                                                   final IActivityQuickSearchData activityQuickSearchData,
                                                   final Locale locale)
    throws ConnectionException, SearchFailureException
  {
    //Get the Uri for the entity bean (self-reference)
    final URI activityQuickSearchUri = this.uriFactory.getUriForActivityQuickSearch(baseUri, activityQuickSearchData);
    // The self link is fixed before any child entries are added, so it depends only on the base
    // URI and the search data, not on the lists built below.
    final EntityBean activityQuickSearchBean = new EntityBean(new HALLink(activityQuickSearchUri));
    
    //add requestees
    final List<EntityBean> requesteesEentityList = new ArrayList<EntityBean>();
    for(IRequestAuditPerson requestee : activityQuickSearchData.getRequestees())
    {
      final EntityBean requesteeBean = buildAuditPersonBean("requestee",requestee);
      requesteesEentityList.add(requesteeBean);
    }
    // The attribute is added even when there are no requestees, so clients always see the key,
    // possibly with an empty list.
    activityQuickSearchBean.addCollectionAttribute("requestees", requesteesEentityList);
    
    //add requesters
    final List<EntityBean> requesterEntityList = new ArrayList<EntityBean>();
    for (IRequestAuditPerson requester : activityQuickSearchData.getRequesters())
    {
      final EntityBean requesterBean = buildAuditPersonBean("requester",requester);
      requesterEntityList.add(requesterBean);
    }
    activityQuickSearchBean.addCollectionAttribute("requesters", requesterEntityList);
    
    //add subjects
    final List<EntityBean> subjectEntityList = new ArrayList<EntityBean>();
    for (IRequestAuditActivitySubject subject : activityQuickSearchData.getSubjects())
    {
      //First result Access name
      URI accessUri = null;
      EntityBean subjectBean = null;
      // An access ID takes precedence over a service ID; an ID of zero or below falls through to
      // the service check.
      if (subject.getAccessID() > 0)
      {
        accessUri = this.uriFactory.getUriForAccess(baseUri, Long.toString(subject.getAccessID()));
        subjectBean = buildSubjectBean(subject.getName(), "access",accessUri);
        subjectEntityList.add(subjectBean);
        continue;
      }
     
      
      //Second possible result is Service name
      URI serviceUri = null;
      // A subject with neither a positive access ID nor a service ID is skipped, so "subjects" can
      // hold fewer entries than getSubjects() returned.
      if (subject.getServiceId() == null)
      {
        continue;
      }
      serviceUri = this.uriFactory.getServiceHref(baseUri, subject.getServiceId().toString());
      subjectBean = buildSubjectBean(subject.getName(), "service",serviceUri);
      subjectEntityList.add(subjectBean);
    }
    activityQuickSearchBean.addCollectionAttribute("subjects", subjectEntityList);
    return activityQuickSearchBean;
  }

  
  
  private EntityBean buildSubjectBean(final String name, final String itemTypeName, final URI uri)
  {
    final HALLink subjectLink = new HALLink(uri, name);
    final EntityBean subjectBean = new EntityBean(subjectLink);
    // For example, item type "service" with link u gives the value "service;x-link=" followed by
    // the string form of u.
    subjectBean.addAttribute("filter", itemTypeName + ";x-link=" + uri);
    return subjectBean;
  }


 
  private EntityBean buildAuditPersonBean(final String personRole,
                                          final IRequestAuditPerson personObj)
  {
    // Resolves against the baseUri field rather than a parameter. getId() must not return null, or
    // the toString call throws a NullPointerException.
    final URI personUri = this.uriFactory.getUriForPerson(baseUri, personObj.getId().toString());
    final HALLink requestLink = new HALLink(personUri, personObj.getName());
    final EntityBean requestBean = new EntityBean(requestLink);
    // The role word is either "requestee" or "requester", so a filter reads like
    // "requester;x-link=" followed by the person URI.
    requestBean.addAttribute("filter", personRole + ";x-link=" + personUri);
    return requestBean;
  }

}
