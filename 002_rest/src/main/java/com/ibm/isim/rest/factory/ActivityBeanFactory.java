/*
 * Turns request-audit activity records into HAL-style entity beans for the REST layer, with links,
 * localized attributes, actions, a subject and UI flags. Every public create overload funnels into
 * createActivityBean, which builds links through UriFactory against the base URI. It localizes
 * text with the first entry of the locale list, via ResourceHelper labels and the i18n service.
 * The UI flag sets are static collections shared by all instances. They are filled inside a
 * class-level lock from a properties file read through the servlet request, and each bean gets one
 * set chosen by activity type. The locale list must be non-empty before any create call.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.config.api.ConfigurationCategory;
import com.ibm.isim.config.api.IConfigurationService;
import com.ibm.isim.resources.api.ILabelDetails;
import com.ibm.isim.rest.ISCPropertyUtil;
import com.ibm.isim.rest.beans.ActivityActionsBean;
import com.ibm.isim.rest.beans.ActivityActionsBean.ActivityActionBean;
import com.ibm.isim.rest.beans.ActivityBean;
import com.ibm.isim.rest.beans.ActivityRequestBean;
import com.ibm.isim.rest.beans.BadgeBean;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.beans.HALLink;
import com.ibm.isim.rest.beans.LabelBean;
import com.ibm.isim.rest.beans.PropertyBean;
import com.ibm.isim.rest.common.ResourceHelper;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.II18NService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IAccessCatalogItem;
import com.ibm.isim.services.api.model.IBadge;
import com.ibm.isim.services.api.model.IRequestAuditDataActivity;
import com.ibm.isim.services.api.model.IRequestAuditDataActivity.APPROVAL_SUBJECT_TYPE;
import com.ibm.isim.services.api.model.IRequestAuditDataActivity.Type;
import com.ibm.isim.services.api.model.IRequestAuditDataActivityParticipant;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ActivityBeanFactory implements IBeanFactory<EntityBean, IRequestAuditDataActivity>
{
    private URI baseUri = null;
    /**
     * Used by the create overloads that take no locale list; it stays null unless the
     * three-argument constructor was used, and createActivityBean reads element 0, so a non-empty
     * list is needed on that path.
     */
    private List<Locale> locales = null;
    /**
     * Needed only to load the UI properties file; while it is null, populateUIConfigProperties
     * leaves the shared static collections as they are.
     */
    private HttpServletRequest httpServletRequest = null;
    private UriFactory uriFactory = new UriFactory();
    /**
     * Read for each activity that has a due date, to fetch the due-soon threshold from the REST
     * configuration category.
     */
    private IConfigurationService config = ServiceLoader.load(IConfigurationService.class);
    /**
     * Service used to parse the instruction and title texts
     */
    private static II18NService i18nService = ServiceLoader.load(II18NService.class);
    
    /**
     * Hours used as the due-soon threshold when the configuration holds no value under the key
     * below.
     */
    private static int DEFAULT_OVERDUE_PERIOD = 24;  //24 hours
    private static String ACTIVITY_DUEDATE_THRESHOLD = "activity.duedate.threshold";
    
    private static final String CLASSNAME = ActivityBeanFactory.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
    
    /**
     * Relative path handed, together with the servlet request, to ISCPropertyUtil to locate the
     * custom UI configuration.
     */
    private static final String uiConfigPropFile = "ui/config/UIconfig.properties";
    
    // UI Properties to expose on the ActivityBeans
    private static Collection<PropertyBean> commonPropertyBeans = null;
    /**
     * The four type-specific sets are filled together with the common set, and each also receives
     * every common entry, so a bean only ever needs one of them.
     */
    private static Collection<PropertyBean> approvalPropertyBeans = null;
    private static Collection<PropertyBean> workOrderPropertyBeans = null;
    private static Collection<PropertyBean> complianceAlertPropertyBeans = null;
    private static Collection<PropertyBean> rfiPropertyBeans = null;
    
    /**
     * Leaves locales and the servlet request null, so callers of this form must pass locales
     * explicitly.
     */
    public ActivityBeanFactory(URI baseUri)
    {
        this.baseUri = baseUri;
    }

    public ActivityBeanFactory(URI baseUri, HttpServletRequest httpServletRequest)
    {
        this(baseUri);
        this.httpServletRequest = httpServletRequest;
    }

    public ActivityBeanFactory(URI baseUri, List<Locale> locales, HttpServletRequest httpServletRequest)
    {
        this(baseUri);
        this.locales = locales;
        this.httpServletRequest = httpServletRequest;
    }

    /**
     * Uses the instance locale list and no connection info.
     */
    @Override
    public EntityBean create(IRequestAuditDataActivity entity) throws ConnectionException, SearchFailureException
    {
        return create(entity, locales, null);
    }

    /**
     * The useDefaults flag is not consulted; the result equals the two-argument form.
     */
    @Override
    public EntityBean create(IRequestAuditDataActivity entity, IAPIConnectionInfo connectionInfo, boolean useDefaults) throws ConnectionException, SearchFailureException
    {
        return create(entity, connectionInfo);
    }
    
    @Override
    public EntityBean create(IRequestAuditDataActivity entity, IAPIConnectionInfo connectionInfo) throws ConnectionException, SearchFailureException
    {
        return create(entity, locales, connectionInfo);
    }
    
    public EntityBean create(IRequestAuditDataActivity activity, List<Locale> locales) throws ConnectionException, SearchFailureException
    {
        return create(activity, locales, null);
    }

    /**
     * Every create overload ends here, always with the base URI given at construction.
     */
    public EntityBean create(IRequestAuditDataActivity activity, List<Locale> locales, IAPIConnectionInfo connectionInfo) throws ConnectionException, SearchFailureException
    {
        return createActivityBean(connectionInfo, baseUri, activity, locales);
    }


    /**
     * This method builds a HATEOAS bean for the activity
     * @param activity   The input activity
     * @param baseUri    The base URI of the service
     * @param locales    The list of locales; the first one is used for localizing the labels
     * @return the activity bean
     * @throws ConnectionException
     * @throws SearchFailureException
     */
    private EntityBean createActivityBean(IAPIConnectionInfo connectionInfo, URI baseUri, IRequestAuditDataActivity activity, List<Locale> locales) throws ConnectionException, SearchFailureException
    {
        // This one locale drives all label, name and instruction localization below; a null or
        // empty list fails here before anything is built.
        Locale userLocale = locales.get(0);
        
        // The activity URI becomes the bean's self link, titled with the localized name rather
        // than the raw one.
        URI activityUri = uriFactory.getUriForActivities(baseUri, activity.getID());
        
        // Localize the Activity name
        String activityName = getActivityName(activity.getName(), userLocale);

        // Create the bean
        ActivityBean activityBean = new ActivityBean(new HALLink(activityUri, activityName));


        // Link for the Request
        URI reqUri = uriFactory.getUriForRequest(baseUri, activity.getRequestID());
        // The request link carries no title, only the URI.
        activityBean.addLink("request", new HALLink(reqUri));

        // Link to the Requester
        if (activity.getRequesterAccountID() != null)
        {
            URI accountUri = uriFactory.getUriForSystemUser(baseUri, activity.getRequesterAccountID());
            activityBean.addLink("requester", new HALLink(accountUri, activity.getRequesterPersonName()));
        }
        
        // Link to the request recepient
        if (activity.getPersonID()!= null)
        {
            URI recepient = uriFactory.getUriForPerson(baseUri, activity.getPersonID());
            activityBean.addLink("requestee", new HALLink(recepient, activity.getPersonName()));
        }
        
        // Links for the participants
        Collection<IRequestAuditDataActivityParticipant> participants = activity.getParticipants();
        // getParticipants must return a non-null collection; each participant becomes a
        // system-user link titled with the person name.
        Collection<HALLink> accountLinks = new ArrayList<HALLink>(participants.size());
        for (IRequestAuditDataActivityParticipant participant : participants)
        {
            URI participantURI = uriFactory.getUriForSystemUser(baseUri, participant.getAccountId());
            accountLinks.add(new HALLink(participantURI, participant.getPersonName()));
        }
        
        // Added even when there are no participants, so clients see an empty participants link
        // list rather than a missing one.
        activityBean.addLink("participants", accountLinks);

        // Link to the workflow lock owner
        IRequestAuditDataActivityParticipant lockOwner = activity.getLockParticipant();
        if (lockOwner != null)
        {
            URI lockOwnerURI = uriFactory.getUriForSystemUser(baseUri, lockOwner.getAccountId());
            activityBean.addLink("lockParticipant", new HALLink(lockOwnerURI, lockOwner.getPersonName()));
        }
        
        // The attributes of the activity
        activityBean.addAttribute("id", activity.getID());
        activityBean.addAttribute("name", activityName);
        // Exposed as the enum constant name, the same value the UI type selection at the end
        // compares against.
        activityBean.addAttribute("type", activity.getType().name());
        
        // The status label key is the fixed prefix plus the status value, and its text is resolved
        // in the user locale; the key itself is kept in the LabelBean for clients.
        String statusID = "RequestAuditDataActivity.Status." + activity.getStatus();
        ILabelDetails labelDetails = ResourceHelper.getLabelDetails(statusID);
        LabelBean statusBean = new LabelBean(statusID, labelDetails.getText(userLocale));
        activityBean.addAttribute("status", statusBean);
        // getPersonName swaps a null name for the localized system label, so both name attributes
        // are never null.
        activityBean.addAttribute("requesterName", getPersonName(activity.getRequesterPersonName(), userLocale));
        activityBean.addAttribute("requesteeName", getPersonName(activity.getPersonName(), userLocale));

        // Link to the workitem and its id, if any
        if(activity.getWorkitemId()!=null) {
        	// The workitem link and its id attribute appear only together, and only when the
        	// activity has a workitem.
        	URI workitemUri = uriFactory.getUriForWorkItems(baseUri, activity.getWorkitemId());
        	activityBean.addLink("workitem", new HALLink(workitemUri));
        	activityBean.addAttribute("workitemId", activity.getWorkitemId());
        }
        activityBean.addAttribute("totalNumberOfParticipants", activity.getTotalNumberOfParticipants());
        
        // Parse the incoming instructions and the custom title text
        activityBean.addAttribute("instructions", parseInstructions(activity.getWorkflowInstruction(), userLocale));
        activityBean.addAttribute("customTitle", parseInstructions(activity.getCustomTitle(), userLocale));
        
        // An activity counts as escalated whenever an escalation date exists, whatever that date
        // is.
        boolean escalated = (activity.getEscalatedDate() != null);
        activityBean.addAttribute("escalated", new Boolean(escalated));
        
        Date createdDate = activity.getCreatedDate();
        Date escalatedDate = activity.getEscalatedDate();
        // The attribute is added only when true; otherwise it is absent, not false. For example,
        // created at t and escalated at t + 20,000 ms gives 20,000 < 30,000 (30 seconds), so it is
        // set. A gap of 45,000 ms leaves it out, and a negative gap also sets it.
        boolean isTimeoutEscalation = false;
        //Only if the escalation date - activity creation date < 30 seconds, set the isTimeoutEscalation attribute
        if ((escalatedDate != null) && (createdDate != null) && ((escalatedDate.getTime() - createdDate.getTime()) < 30000) ){
        	isTimeoutEscalation = true;
        	activityBean.addAttribute("isTimeoutEscalation", new Boolean(isTimeoutEscalation));
        }

        Date dueDate = activity.getDueDate();
        if (dueDate != null)
        {
            activityBean.addAttribute("dueDate", dueDate);
            
            // Looked up on every call, so a configuration change takes effect without reloading
            // this factory.
            int dueDateThresholdInHours = config.getConfig(ConfigurationCategory.REST).getValue(ACTIVITY_DUEDATE_THRESHOLD, DEFAULT_OVERDUE_PERIOD);
            Date now = new Date();
            long millisLeftForActivityToDue = dueDate.getTime() - now.getTime();
            Boolean activityDueSoon = false;
            
            // toHours truncates toward zero. 30.5 hours left gives 30, which is not below 24, so
            // there is no warning. 23 h 59 min gives 23, so the warning is set. An overdue item
            // gives zero or a negative count and always warns.
            if (TimeUnit.MILLISECONDS.toHours(millisLeftForActivityToDue) < dueDateThresholdInHours)
            {
                activityDueSoon = true;
            }
            activityBean.addAttribute("dueDateWarning", activityDueSoon);
        }

        Date completedDate = activity.getCompletedDate();
        if (completedDate != null)
        {
            activityBean.addAttribute("completedDate", completedDate);
        }
        
        // Deferral Limit Attribute
        Date deferralLimit = activity.getDeferralLimit();
        if (deferralLimit != null) {
            activityBean.addAttribute("deferralLimit", deferralLimit);
        }

        Map<IRequestAuditDataActivity.Action, String> completionCodes = activity.getCompletionCodes();
        // getCompletionCodes must return a non-null map; the actions bean is attached only when it
        // has at least one entry.
        if (completionCodes.size() > 0)
        {
            ActivityActionsBean actionBeans = createActionsBean(completionCodes, userLocale);
            activityBean.setActions(actionBeans);
        }

        // Request summary embedded in the activity: id, justification and, when present, the
        // submission date.
        ActivityRequestBean ar = new ActivityRequestBean();
        ar.setId(activity.getRequestID());
        ar.setJustification(activity.getJustification());
        Date submittedDate = activity.getRequestSubmittedDate();
        if (submittedDate != null)
        {
            ar.setSubmittedDate(submittedDate);
        }
        activityBean.setRequest(ar);
        
        // Subject kind is decided by createActivitySubjects from which ids the activity carries;
        // it uses the same first locale as userLocale.
        EntityBean activitySubject = createActivitySubjects(activity, baseUri, locales.get(0));
        activityBean.setSubject(activitySubject);
        // getDependentAccesses must be non-null; an empty collection still yields an empty
        // dependentAccesses link list.
        populateDependentAccessesLinks(baseUri, activityBean, activity.getDependentAccesses());
        
        // Must run before the selection below so the static sets are filled when a request is
        // available.
        populateUIConfigProperties();
        if(activity.getType().equals(Type.APPROVAL)) {        	
        	activityBean.setUiProperties(approvalPropertyBeans);
        } else if(activity.getType().equals(Type.WORK_ORDER)) {
        	activityBean.setUiProperties(workOrderPropertyBeans);
        } else if(activity.getType().equals(Type.COMPLIANCE_ALERT)) {
        	activityBean.setUiProperties(complianceAlertPropertyBeans);
        } else if(activity.getType().equals(Type.RFI)) {
        	activityBean.setUiProperties(rfiPropertyBeans);
        } else {
            // Used for any type other than the four above. If no factory with a servlet request
            // has loaded the sets yet, the value passed may be null.
            activityBean.setUiProperties(commonPropertyBeans);
        }
        return activityBean;
    }
    
    private void populateUIConfigProperties() {
    	// Locks on the class because the collections are static and shared by every factory
    	// instance and thread.
    	synchronized (ActivityBeanFactory.class) {
    	// Once any call with a request reaches the body, all five sets become non-null. Later
    	// calls skip the load, so the file is read once even if it was missing and the sets stayed
    	// empty.
    	if(httpServletRequest!=null && (commonPropertyBeans==null || approvalPropertyBeans==null || workOrderPropertyBeans==null || complianceAlertPropertyBeans==null || rfiPropertyBeans==null)) {
    		commonPropertyBeans = new HashSet<PropertyBean>();
    		approvalPropertyBeans = new HashSet<PropertyBean>();
    		workOrderPropertyBeans = new HashSet<PropertyBean>();
    		complianceAlertPropertyBeans = new HashSet<PropertyBean>();
    		rfiPropertyBeans = new HashSet<PropertyBean>();
    		// May return null, in which case the five sets remain empty.
    		Properties props = ISCPropertyUtil.getCustomFileAsProperties(httpServletRequest, uiConfigPropFile);
    		if(props!=null) {
    	        String propKey = "ui.activities.displayJustification";
    	        String propValue = props.getProperty(propKey);
    	        // Each flag defaults to true when the key is absent or its value is neither true
    	        // nor false.
    	        commonPropertyBeans.add(constructPropertyBean(propKey, propValue, true));
    	        
    	        propKey = "ui.activities.approve.justificationRequired";
    	        propValue = props.getProperty(propKey);
    	        approvalPropertyBeans.add(constructPropertyBean(propKey, propValue, true));
    	        
    	        propKey = "ui.activities.reject.justificationRequired";
    	        propValue = props.getProperty(propKey);
    	        approvalPropertyBeans.add(constructPropertyBean(propKey, propValue, true));
    	        
    	        propKey = "ui.activities.displayUserComments";
    	        propValue = props.getProperty(propKey);
    	        // One bean instance is shared by the approval, work-order and compliance-alert
    	        // sets; the RFI set does not get it.
    	        PropertyBean pBean = constructPropertyBean(propKey, propValue, true);
    	        approvalPropertyBeans.add(pBean);
    	        workOrderPropertyBeans.add(pBean);
    	        complianceAlertPropertyBeans.add(pBean);	        
    	        
    	        propKey = "ui.activities.workorder.justificationRequired";
    	        propValue = props.getProperty(propKey);
    	        workOrderPropertyBeans.add(constructPropertyBean(propKey, propValue, true));
    	        
    	        propKey = "ui.activities.compliancealert.justificationRequired";
    	        propValue = props.getProperty(propKey);
    	        complianceAlertPropertyBeans.add(constructPropertyBean(propKey, propValue, true));
    	        
    	        propKey = "ui.activities.rfi.justificationRequired";
    	        propValue = props.getProperty(propKey);
    	        rfiPropertyBeans.add(constructPropertyBean(propKey, propValue, true));

                // Merges the common flags into every type-specific set; the HashSet skips entries
                // equal to ones already present.
                if(commonPropertyBeans.size()>0) {
                    approvalPropertyBeans.addAll(commonPropertyBeans);
                    workOrderPropertyBeans.addAll(commonPropertyBeans);
                    complianceAlertPropertyBeans.addAll(commonPropertyBeans);
                    rfiPropertyBeans.addAll(commonPropertyBeans);
                }
    		}
    	}
    	}
    }
    
    private PropertyBean constructPropertyBean(String key, String value, boolean defaultValue) {
        return new PropertyBean(key, getPropertyValue(value, defaultValue));
    }
    
    /**
     * Case-insensitive and trimmed: " FALSE " becomes "FALSE" and yields false, while "yes" or an
     * empty string yields defaultValue.
     */
    private boolean getPropertyValue(String value, boolean defaultValue) {
    	if(value!=null) {
            value = value.trim(); //remove the surrounding white spaces
	    	if(value.equalsIgnoreCase("false")) {
	    		return false;
	    	} else if(value.equalsIgnoreCase("true")) {
	    		return true;
	    	} else {
	    		return defaultValue;
	    	}
    	}
    	return defaultValue;
    }

    /**
     * Populate all dependent accesses using the "dependentAccesses" link.
     *
     * @param baseUri The URI of this service
     * @param activityBean The ActivityBean to populate
     * @param accessCatalogItems The data needed to populate the dependentAccesses link.
     */
    private void populateDependentAccessesLinks(URI baseUri, ActivityBean activityBean, Collection<IAccessCatalogItem> accessCatalogItems) {

        // One link per access catalog item, titled with the item name and addressed through
        // UriFactory.
        Collection<HALLink> accessLinks = new ArrayList<HALLink>();
        for (IAccessCatalogItem accessCatalogItem : accessCatalogItems) {
            URI accessUri = uriFactory.getUriForAccess(baseUri, accessCatalogItem);
            accessLinks.add(new HALLink(accessUri, accessCatalogItem.getName()));
        }
        activityBean.addLink("dependentAccesses", accessLinks);
    }

    /**
     * Create the ActionsBean to expose completion codes via HATEOAS.
     *
     * @param completionCodes Map of Action to completion code label
     * @return the actions bean
     */
    private ActivityActionsBean createActionsBean(
            Map<IRequestAuditDataActivity.Action, String> completionCodes, Locale locale)
    {
        ActivityActionsBean actionsBean = new ActivityActionsBean();

        // Action order follows the map's key iteration order; each action gets its code, a label
        // and an in-progress label.
        for (IRequestAuditDataActivity.Action action : completionCodes.keySet()) {
            ActivityActionBean actionBean = actionsBean.createActionBean(action);
            String completionCode = completionCodes.get(action);
            actionBean.setCode(completionCode);
            actionBean.setLabel(createCustomLabelBean(completionCode, locale));
            // The in-progress label key is the completion code plus "_inProgress", looked up as a
            // custom label in the same locale.
            actionBean.setInProgressLabel(createCustomLabelBean(completionCode + "_inProgress", locale));
        }

        return actionsBean;
    }

    /**
     * Create the label bean to expose human-readable action name via HATEOAS.
     *
     * @param labelKey completion code label, = localized custom string key
     * @return the label bean
     */
    private LabelBean createCustomLabelBean(String labelKey, Locale locale)
    {
        // Resolves a custom label; unlike getActivityName, a missing resource is not caught here
        // and propagates to the caller.
        ILabelDetails labelDetails = ResourceHelper.getCustomLabelDetails(labelKey);
        return new LabelBean(labelKey, labelDetails.getText(locale));
    }

    /**
     * Create the subject of the Activity bean
     *
     * @param activity
     * @param baseUri
     * @param locale Locale to user for localizing strings
     * @return subject bean
     */
    private EntityBean createActivitySubjects(IRequestAuditDataActivity activity, URI baseUri, Locale locale)
    {
        EntityBean subject = null;
        // Precedence is access first, then account on service, then person; an activity with both
        // ids is treated as an access.
        if (activity.getAccessID() != null)
        {
            subject = buildAccessSubject(activity, baseUri, locale);
        } else if (activity.getServiceID() != null) {
            subject = buildAccountOnServiceSubject(activity, baseUri);
        } else {
            subject = buildPersonSubject(activity, baseUri, locale);
        }
        
        return subject;
    }

    /**
     * Build the subject for an access
     * @param activity
     * @param baseUri
     * @return subject bean
     */
    private EntityBean buildAccessSubject(IRequestAuditDataActivity activity, URI baseUri, Locale locale)
    {
        URI accessUri = uriFactory.getUriForAccess(baseUri, activity.getAccessID());
        EntityBean subject = new EntityBean(new HALLink(accessUri, activity.getAccessCatalogName()));

        try {
            // The icon URI is built from the catalog category and icon URL, and a
            // URISyntaxException is rethrown wrapped in the unchecked RestException.
            URI accessIconUri = uriFactory.getUriForAccessIcon(
                baseUri,
                activity.getAccessCatalogCategory(),
                activity.getAccessCatalogIconURL());
            subject.addLink("icon", new HALLink(accessIconUri));
        } catch (URISyntaxException e) {
            throw new RestException(e);
        }

        subject.addAttribute("type", APPROVAL_SUBJECT_TYPE.ACCESS);
        subject.addAttribute("name", activity.getAccessCatalogName());

        String accessCategory = activity.getAccessCatalogCategory();
        if (accessCategory != null) {
            subject.addAttribute("accessCategory", accessCategory);
        }

        String description = activity.getAccessCatalogDescription();
        if (description != null) {
            subject.addAttribute("description", description);
        }

        if (activity.getServiceName() != null) {
            subject.addAttribute("serviceName", activity.getServiceName());
        }

        if (activity.getAccountID() != null){
            URI accountUri = uriFactory.getUriForAccount(baseUri, activity.getAccountID());
            // The account link's title is the account user id, which may itself be null.
            subject.addLink("account", new HALLink(accountUri, activity.getAccountUserID()));
        }

        if (activity.getAccountUserID() != null){
            subject.addAttribute("accountUserId", activity.getAccountUserID());
        }
        
        Collection<IBadge> badges = activity.getAccessCatalogBadges();
        // Kept in the natural order of the badge beans
        Collection<BadgeBean> badgeBeans = new TreeSet<BadgeBean>();
        if (badges != null && !badges.isEmpty()) {
            for (IBadge badge: badges) {
                String label = null;
                String id = badge.getKey();
                if (id != null) {
                    // A key such as "$abc" is resolved as the custom label "abc" in the given
                    // locale. A bare "$" or an unprefixed key is used verbatim, and a null key
                    // gives a null label.
                    if (id.startsWith("$") && id.length() > 1) {
                        label = ResourceHelper.getCustomLabelDetails(id.substring(1)).getText(locale);
                    } else {
                        label = id;
                    }
                }
                String style = badge.getStyle();
                badgeBeans.add(new BadgeBean(label, style));
            }
            // Badges are attached only when the activity has at least one; otherwise the attribute
            // is absent.
            subject.addCollectionAttribute("badges", badgeBeans);
        }
        return subject;
    }

    /**
     * Build the subject for an account on a service
     * @param activity
     * @param baseUri
     * @return subject bean
     */
    private EntityBean buildAccountOnServiceSubject(IRequestAuditDataActivity activity, URI baseUri)
    {
        EntityBean subject = null;
        // Without an account id the subject has no self link, only attributes.
        if (activity.getAccountID() != null)
        {
            URI accountUri = uriFactory.getUriForAccount(baseUri, activity.getAccountID());
            subject = new EntityBean(new HALLink(accountUri, activity.getAccountUserID()));
        } else {
            subject = new EntityBean();
        }
        
        subject.addAttribute("type", APPROVAL_SUBJECT_TYPE.ACCOUNT);
        if (activity.getAccountUserID() != null)
        {
            subject.addAttribute("name", activity.getAccountUserID());
        }
        // Always added, even when the service name is null.
        subject.addAttribute("serviceName", activity.getServiceName());
        
        return subject;
    }

    /**
     * Build the subject for the person the activity is about
     * @param activity
     * @param baseUri
     * @return subject bean
     */
    private EntityBean buildPersonSubject(IRequestAuditDataActivity activity, URI baseUri, Locale locale)
    {
        EntityBean subject = null;
        // A null person name becomes the localized system label, used both as link title and name
        // attribute.
        String name = getPersonName(activity.getPersonName(), locale);

        if (activity.getPersonID() != null) {
            URI personUri = uriFactory.getUriForPerson(baseUri, activity.getPersonID());
            subject = new EntityBean(new HALLink(personUri, name));
        } else {
            subject = new EntityBean();
        }

        subject.addAttribute("name", name);
        subject.addAttribute("type", APPROVAL_SUBJECT_TYPE.PERSON);
        return subject;
    }

    /**
     * Get the activity name (localized if a $ name and the localized version exists)
     * @param activityName
     * @param locale
     * @return the localized name, or the given name
     */
    private String getActivityName(String activityName, Locale locale)
    {
        String name = activityName;
        
        // The activity name must be non-null; a "$" prefix marks a custom label key formed from
        // the rest of the string.
        if (name.startsWith("$"))
        {
            try
            {
                // A missing resource is caught below, leaving the name with its "$" prefix as the
                // fallback.
                ILabelDetails labelDetails = ResourceHelper.getCustomLabelDetails(name.substring(1));  
                name = labelDetails.getText(locale);
            }
            catch (MissingResourceException e)
            {
                // The string is not localizable. So, keep the given name.
            }
        }
        
        return name;
    }
    
    /**
     * Get the person name
     * Return the localized SYSTEM label if the person name is null
     * @param personName
     * @param locale
     * @return the person name
     */
    private String getPersonName(String personName, Locale locale)
    {
        String name = personName;
        
        if (name == null)
        {
            // Fixed custom label key whose text stands in for a missing person name.
            ILabelDetails labelDetails = ResourceHelper.getCustomLabelDetails("RequestAuditDataActivity.System");
            name = labelDetails.getText(locale);
        }
        
        return name;
    }
    
	/**
	 * Parse instructions for this activity with the i18n service.
	 * 
	 * @param instructionText
	 * @return the parsed text, or the given text if it could not be parsed
	 */
	private Object parseInstructions(String instructionText, Locale locale)
	{
		Object parsedText = null;
		parsedText = instructionText;

		// Null and whitespace-only text skip parsing and come back exactly as given.
		if ( ( instructionText != null ) && ( instructionText.trim().length() > 0 ) )
		{
			try
			{
				// On either service exception the failure is logged at WARNING with the raw text,
				// and that raw text is returned.
				parsedText = i18nService.getXTTLParsedText( instructionText, locale );
			}
			catch ( ApplicationFailureException e )
			{
				LOGGER.log( Level.WARNING, "Problem parsing instruction text for workitem with text: " + instructionText,
						e );
			}
			catch ( ConnectionException e )
			{
				LOGGER.log( Level.WARNING, "Problem parsing instruction text for workitem with text: " + instructionText,
						e );
			}
		}

		return parsedText;
	}
}
