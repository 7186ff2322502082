/*
 * Turns backend person records into entity beans through a shared BeanFactory and, once a sort map
 * has been set, files each bean either into a collator-ordered tree keyed by a sort value or into
 * an unsorted list. Callers create beans one at a time and then call getSortedResults, which
 * returns the tree contents in the chosen order followed by the unsorted beans. setSortMap must be
 * called before create for beans to be collected at all. The tree, the unsorted list and the order
 * are kept on the instance across calls and never cleared.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.rest.parameters.FormsParameter;
import com.ibm.isim.rest.parameters.SortParameterMap;
import com.ibm.isim.rest.parameters.SortParameterSpecification;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.IPeopleService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IAttributeValue;
import com.ibm.isim.services.api.model.IPerson;

import java.net.URI;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

/**
 * Implementation of ISortBeanFactory.  It takes the IPerson object returned by the backend and converts it into an
 * EntityBean, optionally collecting the beans for sorting.
 */
public class PersonBeanFactory implements ISortBeanFactory<EntityBean,IPerson> {
	/*
	 * iSIM Services
	 */
	private IPeopleService peopleService;
	
	/**
	 * A single BeanFactory does all bean building; create hands it the shared UriBuilder before
	 * each use.
	 */
	private BeanFactory factory;
	
	private URI baseUri;
	private AttributesParameter attributes;
	private EmbeddedParameter embedded;
	private SortParameterMap sortMap;
	/**
	 * When this is null, create builds beans without forms.
	 */
	FormsParameter formParam;
	
	/**
	 * Keys are lowercased attribute values, or profile names for personType. Each key holds a list
	 * so beans with equal keys all keep their place, in the order they were created. The map is
	 * built lazily by getSortedTreeMapPerson.
	 */
	private TreeMap<String,ArrayList<EntityBean>> sortedTreeMapPerson;
	
	/**
	 * Beans with no usable sort value; getSortedResults appends them after the sorted beans.
	 */
	private ArrayList<EntityBean> unsortedProfiles;
	
	/**
	 * Overwritten by each sort specification that is applied, so the last one seen decides the
	 * order for the whole result.
	 */
	private SortParameterSpecification.Order order;
	
	private static final String DEFAULT_PROFILE = "default";
	private static final String PERSON_TYPE = "personType";
    /**
     * A sort attribute containing this delimiter names an embedded attribute, which addToSortMap
     * rejects for profile-specific specifications.
     */
    private static final String EMBEDDED_ATTRIBUTE_DELIMITER = ".";
	
	private static final String CLASSNAME = PersonBeanFactory.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
	
	private List<Locale> locales;
	private UriBuilder uriBuilder;
	
	@Override
	public void setSortMap(SortParameterMap sortParameterMap) {
		sortMap = sortParameterMap;		
	}
	
	/**
	 * Constructor
	 * @param baseUri The base URI for the JAX-RS service.
	 * @param attributes The std and ext attributes to include in the PersonBean.
	 * @param embedded The embedded entities, if any, to include in the PersonBean.
	 * @param locales The locales used for sorting, the first one is used.
	 */
	public PersonBeanFactory(URI baseUri, AttributesParameter attributes, EmbeddedParameter embedded, List<Locale> locales) {
		super();
		peopleService = ServiceLoader.load(IPeopleService.class);
		factory = new BeanFactory();
		this.baseUri = null;
		this.attributes = null;
		this.embedded = null;
		this.sortMap = null;
		this.formParam = null;
		this.locales = null;
		this.uriBuilder = null;
		// sortMap stays null here, so beans are not collected until setSortMap is called.
		this.baseUri = baseUri;
		this.attributes = attributes;
		this.embedded = embedded;
		this.locales = locales;
	}
	
	/**
	 * Constructor
	 * @param baseUri The base URI for the JAX-RS service.
	 * @param attributes The std and ext attributes to include in the PersonBean.
	 * @param embedded The embedded entities, if any, to include in the PersonBean.
	 * @param locales The locales used for sorting, the first one is used.
	 * @param formParam Forms parameter
	 */
	public PersonBeanFactory(URI baseUri, AttributesParameter attributes, EmbeddedParameter embedded, List<Locale> locales,
	    FormsParameter formParam)
	{
	  super();
	  peopleService = ServiceLoader.load(IPeopleService.class);
	  factory = new BeanFactory();
	  this.baseUri = null;
	  this.attributes = null;
	  this.embedded = null;
	  this.sortMap = null;
	  this.formParam = null;
	  this.locales = null;
	  this.uriBuilder = null;
	  this.baseUri = baseUri;
	  this.attributes = attributes;
	  this.embedded = embedded;
	  this.locales = locales;
	  this.formParam = formParam;
	}

	/**
	 * The collator comes from the first locale, so an empty non-null list throws on get(0); a null
	 * list falls back to the JVM default locale.
	 */
	private TreeMap<String,ArrayList<EntityBean>> getSortedTreeMapPerson(){
		if(null == sortedTreeMapPerson){
			Collator collator;
			if(locales != null){
				collator = Collator.getInstance(locales.get(0));
			}else{
				collator = Collator.getInstance();
			}
			sortedTreeMapPerson = new TreeMap<String,ArrayList<EntityBean>>(collator);
		}
		return sortedTreeMapPerson;
	}
	
	/**
	 * Example: tree {"adams":[A], "baker":[B,C]}, unsorted [D] and DESCENDING give B, C, A, D,
	 * because descending order reverses the keys but not the beans within one key.
	 */
	@Override
	public Collection<EntityBean> getSortedResults() {
		Collection<EntityBean> sortedResults = new ArrayList<EntityBean>();
		if(order!=null && sortedTreeMapPerson!=null){
			if(order.equals(SortParameterSpecification.Order.ASCENDING)){
				sortedResults = getAsList(sortedTreeMapPerson.values());
			}else{
				sortedResults = getAsList(sortedTreeMapPerson.descendingMap().values());
			}
		}
		
		// Unsorted beans are added even when order is null and the tree is skipped.
		if(null!=unsortedProfiles && unsortedProfiles.size()>0){
			sortedResults.addAll(unsortedProfiles);
		}
		return sortedResults;
	}
	
	/**
	 * Flattens the per-key lists in the iteration order of the given values view.
	 */
	private ArrayList<EntityBean> getAsList(Collection<ArrayList<EntityBean>> colCollection) {
		ArrayList<EntityBean> list = new ArrayList<EntityBean>();
		for (Iterator<ArrayList<EntityBean>> iterator = colCollection.iterator(); iterator.hasNext();) {
			for (EntityBean join : iterator.next()) {
				list.add(join);
			}
        }
		return list;
	}



	@Override
	public EntityBean create(IPerson iPerson) throws ConnectionException,
			SearchFailureException {
		// No connection info is passed on to the bean factory.
		return create(iPerson,null);
	}
	
	@Override
	public EntityBean create(IPerson iPerson, IAPIConnectionInfo info) throws ConnectionException,
			SearchFailureException {
		//Create a UriBuilder from the base REST URI
		if(uriBuilder==null){
			uriBuilder = UriBuilder.fromUri(baseUri);
		}
		factory.setUriBuilder(uriBuilder);
		
		// Forms are included only when a forms parameter exists and getForms returns true.
		boolean excludeForms = formParam==null || !formParam.getForms();
		
		EntityBean entityBean = factory.createPersonBean(info, baseUri, iPerson, attributes, embedded, excludeForms);
		// A null bean is returned without being collected.
		if(null!=entityBean && null!=sortMap){
		    addToSortMap(iPerson, entityBean);
		}
		return entityBean;
	}


	@Override
	public EntityBean create(IPerson iPerson, IAPIConnectionInfo info,
			boolean skipFulfillCheck) throws ConnectionException,
			SearchFailureException {
		
		// Pending actions are fetched before the bean is built so it can include them;
		// ApplicationFailureException is rewrapped to fit this method's declared exceptions.
		if(!skipFulfillCheck){
			try{
				iPerson.setPendingActions(peopleService.getPendingActions(info, iPerson.getId()));
			}catch(ApplicationFailureException ex){
				throw new SearchFailureException(ex);
			}
		}
		
		return create(iPerson,info);
	}

	private void addToUnsortedList(EntityBean entityBean) {
		if(null == unsortedProfiles){
			unsortedProfiles = new ArrayList<EntityBean>();
		}
		unsortedProfiles.add(entityBean);
	}


	private void addToSortedList(String key, EntityBean entityBean) {
		TreeMap<String,ArrayList<EntityBean>> sortedTreeMap = getSortedTreeMapPerson();
		
		// The first bean for a key starts a new list; later ones are appended to it.
		if (sortedTreeMap.get(key)==null){
			ArrayList<EntityBean> list = new ArrayList<EntityBean>();
			list.add(entityBean);
			sortedTreeMap.put(key, list);
		}else {
			sortedTreeMap.get(key).add(entityBean);
		}
	}


	/**
	 * Looks up a specification for the person's profile first, then the "default" one; with
	 * neither, the bean is left unsorted. Example: profile "Person" has no entry and default sorts
	 * on "sn"; a value "Smith" files the bean under "smith".
	 */
	private void addToSortMap(IPerson iPerson, EntityBean entityBean) {
		String profileName = iPerson.getProfileName();
		Map<String,SortParameterSpecification> sortParameterMapSpecifications = sortMap.getSortParameterMapSpecifications();
		if(sortParameterMapSpecifications.get(profileName)==null){
			if(sortParameterMapSpecifications.get(DEFAULT_PROFILE)==null){
				addToUnsortedList(entityBean);
			}else{
				SortParameterSpecification sortParameterSpecification = sortParameterMapSpecifications.get(DEFAULT_PROFILE);
				String attribute = sortParameterSpecification.getAttribute();
				order = sortParameterSpecification.getOrder();
				
				// Unlike the profile branch below, this branch does not check for the
				// embedded-attribute delimiter.
				IAttributeValue iAttributeValue = iPerson.getAttributes().getValuesMap().get(attribute);
				if(iAttributeValue!=null){
					String keyCast = iAttributeValue.getString();
					// Lowercasing keeps beans whose values differ only in case under one key.
					addToSortedList(keyCast.toLowerCase(), entityBean);
				}else{
                    // personType is not read from the attribute map; the profile name, not
                    // lowercased, is used as the key instead.
                    if (attribute.equalsIgnoreCase(PERSON_TYPE)) {
                        addToSortedList(profileName, entityBean);
                    }
                    else
                    {
                        addToUnsortedList(entityBean);  
                    }
				}
			}			
		}else{
			SortParameterSpecification sortParameterSpecification = sortParameterMapSpecifications.get(profileName);
			String attribute = sortParameterSpecification.getAttribute();
			// Only plain attribute names are sorted; for example "manager.cn" is treated as
			// embedded.
			if(!attribute.contains(EMBEDDED_ATTRIBUTE_DELIMITER)){
				order = sortParameterSpecification.getOrder();
				IAttributeValue iAttributeValue = iPerson.getAttributes().getValuesMap().get(attribute);
				if(iAttributeValue!=null){
					String keyCast = iAttributeValue.getString();
					addToSortedList(keyCast.toLowerCase(), entityBean);
				}else{
                    if (attribute.equalsIgnoreCase(PERSON_TYPE)) {
                        addToSortedList(profileName, entityBean);
                    }
                    else
                    {
                        addToUnsortedList(entityBean);
                    }
				}				
			}else{
				// Sorting on embedded attributes is not supported
				RestException re = new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_SORT_PARAM", attribute);
				// The invalid sort parameter is logged but not thrown, so the request still
				// succeeds and the bean is left unsorted.
				re.logException(LOGGER, CLASSNAME, "addToSortMap");
				addToUnsortedList(entityBean);
			}
			
		}

		
	}
	


}
