/*
 * Builds the response beans of a REST layer from identity-model objects: people, accesses and
 * their assignments, requests with their audit trail, organization containers, services, accounts,
 * roles, system users, policies, forms and labels. Each public create method starts from a self
 * link made by the shared UriFactory and then copies the attributes the AttributesParameter
 * includes. Reference attributes become links, or become nested beans when the EmbeddedParameter
 * names them; the referenced objects are looked up through the search services loaded in the
 * constructor. Label text comes from ResourceHelper for a locale supplied by the caller. Because
 * every method reaches the one uriFactory, a builder given to setUriBuilder reaches every later
 * call.
 */
package com.ibm.isim.rest.beans;

import com.ibm.isim.config.api.IResourceBundleProperties;
import com.ibm.isim.resources.api.ILabelDetails;
import com.ibm.isim.rest.beans.form.Form;
import com.ibm.isim.rest.beans.form.FormInput;
import com.ibm.isim.rest.common.ResourceHelper;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.factory.UriFactory;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.rest.parameters.PermissionsParameter;
import com.ibm.isim.rest.utils.id.IIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.IAttributePermissionService;
import com.ibm.isim.services.api.IFormService;
import com.ibm.isim.services.api.IObjectIdentifierFactory;
import com.ibm.isim.services.api.IPasswordService;
import com.ibm.isim.services.api.IServiceStatusService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.AccessAssignmentsRequest;
import com.ibm.isim.services.api.model.IAccessAssignment;
import com.ibm.isim.services.api.model.IAccessCatalogItem;
import com.ibm.isim.services.api.model.IAccessCategory;
import com.ibm.isim.services.api.model.IAccessCategoryType;
import com.ibm.isim.services.api.model.IAccessRequestAuditData;
import com.ibm.isim.services.api.model.IAccessRequestAuditDataAccess;
import com.ibm.isim.services.api.model.IAccount;
import com.ibm.isim.services.api.model.IAccountCategory;
import com.ibm.isim.services.api.model.IAttributeSchema;
import com.ibm.isim.services.api.model.IAttributeValue;
import com.ibm.isim.services.api.model.IAttributeValues;
import com.ibm.isim.services.api.model.IBadge;
import com.ibm.isim.services.api.model.IComplianceIssueAttributeCorrection;
import com.ibm.isim.services.api.model.IDirectoryObject;
import com.ibm.isim.services.api.model.IFormTemplate;
import com.ibm.isim.services.api.model.IIdentityPolicy;
import com.ibm.isim.services.api.model.ILifecycleRule;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.model.IPasswordPolicy;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.model.IRequest;
import com.ibm.isim.services.api.model.IRequestAuditData;
import com.ibm.isim.services.api.model.IRequestAuditDataActivity;
import com.ibm.isim.services.api.model.IRequestAuditDataActivityParticipant;
import com.ibm.isim.services.api.model.IRequestQuickSearchData;
import com.ibm.isim.services.api.model.IRole;
import com.ibm.isim.services.api.model.IService;
import com.ibm.isim.services.api.model.IServiceStatusDetail;
import com.ibm.isim.services.api.model.ISystemRole;
import com.ibm.isim.services.api.model.ISystemUser;
import com.ibm.isim.services.api.model.IUserRecertificationDetails;
import com.ibm.isim.services.api.model.IUserRecertificationImpactDetails;
import com.ibm.isim.services.api.model.IViewableTask;
import com.ibm.isim.services.api.model.IWorkItemResult;
import com.ibm.isim.services.api.model.OrgContainerCategory;
import com.ibm.isim.services.api.model.TaskCategory;
import com.ibm.isim.services.api.search.IAccessCatalogSearchService;
import com.ibm.isim.services.api.search.ISearchService;
import com.ibm.json.java.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.UriBuilder;

/**
 * Returns specific bean entities based on the appropriate object.
 * */
public class BeanFactory {

	/**
	 * The one UriFactory behind every href this class emits, so the builder handed to
	 * setUriBuilder is the one every later bean's links are made with.
	 */
	private UriFactory uriFactory;

	/**
	 * Looks people up by identifier when a person reference is embedded, or when a role owner's DN
	 * is a person's.
	 */
	private ISearchService<IPerson> personSearch;
	
	private IAccessCatalogSearchService<IAccessCatalogItem> accessSearch;
	
	/**
	 * Supplies the per-attribute permission strings from which the writable-attribute form of a
	 * person bean is built.
	 */
	private IAttributePermissionService attrsService;
	
	/**
	 * Turns the DN strings held in reference attributes into identifiers that the search services
	 * accept.
	 */
	private IObjectIdentifierFactory factory;

	/**
	 * Resolves container DNs so that each container's profile can choose the path of its link, or
	 * the bean built when it is embedded.
	 */
	private ISearchService<IOrgContainer> orgContainerSearch;

	/**
	 * Resolves the service references of accounts, both for links and for embedded service beans.
	 */
	private ISearchService<IService> serviceSearch;

	/**
	 * Decides whether a system user's bean carries the expired-password link.
	 */
	private IPasswordService passwordService;

	/**
	 * Supplies service status details; a service bean gets its statusDetails link only when this
	 * returns something.
	 */
	private IServiceStatusService statusService;

	/**
	 * Looks up role owners of a role whose DN is not in the person folder, for embedding.
	 */
	private ISearchService<IRole> roleSearch;

	/**
	 * Finds the account, if any, through which an access assignment is held, for the title and the
	 * account link.
	 */
	private ISearchService<IAccount> accountSearch;

	/**
	 * Derives the id of a directory object bean from the object's identifier.
	 */
	private IIdentifierTransformation transformation; 
	
	/**
	 * Localizes the labels of form templates for new-account obligations and for
	 * request-for-information forms.
	 */
	private IFormService formService;
	
	/**
	 * Substring that marks an owner DN as a person rather than a role in addRoleOwnerUriAttribute;
	 * a DN counts as a person wherever in it this text appears.
	 */
	private static final String PERSON_FOLDER = "ou=people"; //$NON-NLS-1$

	/**
	 * Attribute name under which an object's identifier string is added. Every builder skips it
	 * for a wildcard parameter, so it appears only when named explicitly.
	 */
	private static final String DISTINGUISHED_NAME = "dn"; //$NON-NLS-1$
	
	/**
	 * Creates a bean factory, loading the services it depends on.
	 */
	public BeanFactory() {
		super();
		// Every dependency is resolved once here and held for the life of the factory; no method
		// loads a service again.
		this.uriFactory = new UriFactory();
		this.personSearch = ServiceLoader.loadSearch(IPerson.class);
		this.accessSearch = ServiceLoader.load(IAccessCatalogSearchService.class);
		this.attrsService = ServiceLoader.load(IAttributePermissionService.class);
		this.factory = ServiceLoader.load(IObjectIdentifierFactory.class); 
		this.orgContainerSearch = ServiceLoader.loadSearch(IOrgContainer.class);
		this.serviceSearch = ServiceLoader.loadSearch(IService.class);
		this.passwordService = ServiceLoader.load(IPasswordService.class);
		this.statusService = ServiceLoader.load(IServiceStatusService.class);
		this.roleSearch = ServiceLoader.loadSearch(IRole.class);
		this.transformation = IdentifierTransformationFactory.getTransformation();
		this.formService = ServiceLoader.load(IFormService.class);
		this.accountSearch = ServiceLoader.loadSearch(IAccount.class);
	}
	
	/**
	 * Sets the builder the links to people are built from (see UriFactory.setUriBuilder).
	 */
	public void setUriBuilder(UriBuilder uriBuilder) {
		this.uriFactory.setUriBuilder(uriBuilder);
	}
	
	/**
	 * Returns an EntityBean with all collection and
	 * embedded entities populated.
	 * 
	 * The bean will have a href link (under _links) and
	 * the url will be built from the details supplied.
	 * 
	 * The attributes which will be included in the bean are dictated
	 * by the parameters supplied. The operators in the parameters
	 * are used to determine whether to embed an entity (embedded operator) or
	 * provide a link to another location (includes operator or neither operator).
	 * 
	 * @param connectionIn the connection information
	 * @param uriIn the base resource (e.g. host:port)
	 * @param personIn the object that is being represented
	 * @param parameterIn the parameters that deliminate properties
	 * @return
	 * @throws ConnectionException 
	 * @throws SearchFailureException 
	 */
	public EntityBean createPersonBean(IAPIConnectionInfo connectionIn, URI uriIn, IPerson personIn, AttributesParameter parameterIn) throws ConnectionException, SearchFailureException {
		// Passing no embedded parameter makes every reference a link, and false means the
		// writable-attribute form is added.
		return createPersonBean(connectionIn, uriIn, personIn, parameterIn, null, false);
	}

	/**
	 * Returns an EntityBean without embedded entities.
	 * 
	 * @param connectionIn the connection information
	 * @param uriIn the base resource (e.g. host:port)
	 * @param personIn the object that is being represented
	 * @param parameterIn the parameters that deliminate properties
	 * @param includedEmbeddedIn whether the bean is built as an embedded entity
	 * @return
	 * @throws ConnectionException 
	 * @throws SearchFailureException 
	 */
	public EntityBean createPersonBean(IAPIConnectionInfo connectionIn, URI uriIn, IPerson personIn, AttributesParameter parameterIn, boolean includedEmbeddedIn) throws ConnectionException, SearchFailureException {
		// With no embedded parameter every reference stays a link; the flag alone decides whether
		// the form is skipped.
		return createPersonBean(connectionIn, uriIn, personIn, parameterIn, null, includedEmbeddedIn);
	}
	
	/**
	 * Returns an EntityBean with all collection and
	 * embedded entities populated.
	 * 
 	 * See {@link BeanFactory#createPersonBean(IAPIConnectionInfo, URI, IPerson, AttributesParameter)}
	 * Will embed all entities as per the embedded request.
	 * 
	 * @param connectionIn the connection information
	 * @param uriIn the base resource (e.g. host:port)
	 * @param personIn the object that is being represented
	 * @param parameterIn the parameters that deliminate properties
	 * @param embeddedParameterIn the embedded parameters that deliminate properties
	 * @return
	 * @throws ConnectionException 
	 * @throws SearchFailureException 
	 */
	public EntityBean createPersonBean(IAPIConnectionInfo connectionIn, URI uriIn, IPerson personIn, AttributesParameter parameterIn, EmbeddedParameter embeddedParameterIn) throws ConnectionException, SearchFailureException {
		// Embeds what the parameter names and, with false, adds the form, as for a top-level
		// person.
		return createPersonBean(connectionIn, uriIn, personIn, parameterIn, embeddedParameterIn, false);
	}

	/**
	 * Returns an EntityBean with all collection and
	 * embedded entities populated.
	 * 
 	 * See {@link BeanFactory#createPersonBean(IAPIConnectionInfo, URI, IPerson, AttributesParameter, EmbeddedParameter)}
	 * 
	 * @param connectionIn
	 * @param uriIn
	 * @param personIn
	 * @param parameterIn
	 * @param embeddedParameterIn
	 * @param includedEmbeddedIn whether the bean is built as an embedded entity; if so no form is added
	 * @return
	 * @throws ConnectionException 
	 * @throws SearchFailureException 
	 */
	public EntityBean createPersonBean(IAPIConnectionInfo connectionIn, URI uriIn, IPerson personIn, AttributesParameter parameterIn, EmbeddedParameter embeddedParameterIn, boolean includedEmbeddedIn) throws ConnectionException, SearchFailureException {
		
		// The self link is titled with the person's name and its href comes from the person's
		// identifier through the UriFactory.
		URI personUri = uriFactory.getUriForPerson(uriIn, personIn);
		
		EntityBean bean = new EntityBean(new HALLink(personUri, personIn.getName()));

		// The name is read from the person object, not from its attribute list, and is left out
		// when null.
		if (parameterIn.isIncluded("name")) {
			String name = personIn.getName();
			if (name != null) {
				bean.addAttribute("name", name);
			}
		}
		
		// A wildcard parameter includes everything, yet the DN is added only when the caller names
		// it.
		if (parameterIn.isIncluded(DISTINGUISHED_NAME) && !parameterIn.isWildcard()) {
			bean.addAttribute(DISTINGUISHED_NAME, personIn.getId().toString());
		}
				
		if (parameterIn.isIncluded("personType")) {
			// The profile name is passed on even when it is null, unlike the name above.
			bean.addAttribute("personType", personIn.getProfileName());
		}

		// An attribute is visited when it is included, embedded, or both. An embedded-only
		// attribute yields just a link or nested bean: embedding "manager" without including it
		// gives an _embedded manager but no "manager" attribute.
		for (IAttributeValue value : personIn.getAttributes()) {
			String attrName = value.getName();
			
			if (parameterIn.isIncluded(attrName) || 
					(embeddedParameterIn != null && embeddedParameterIn.isEmbedded(attrName))) {
				
				// An attribute listed as both a person reference and a container reference gets
				// both treatments, each under the same attribute name.
				if (personIn.getReferenceAttributeNames().contains(attrName)) {
					addPersonUriAttribute(connectionIn, bean, value, uriIn, embeddedParameterIn, includedEmbeddedIn);
				}
				
				if (personIn.getOrgContainerReferenceAttributeNames().contains(attrName)) {
					addOrgContainerUriAttribute(connectionIn, bean, value, uriIn, embeddedParameterIn, includedEmbeddedIn);
				}
				
				// The && order matters. The special-attribute check runs only for included
				// attributes. It replaces the status attribute with a PersonStatus and swallows
				// system attributes, so only other values reach addAttribute as raw values.
				if (parameterIn.isIncluded(attrName) && !addPersonSpecialAttribute(personIn, bean, value)) {
					addAttribute(bean, value);
				}
				
			}
		}

		// An embedded person gets no form, which also skips the permission lookup that building a
		// form needs.
		if (!includedEmbeddedIn) {
			addPersonFormAttributes(bean, personIn, parameterIn);
		}
		
		return bean;
	}
	
		
	/**
	 * Builds the choices for filtering requests: requestees and accesses as titled links, and
	 * statuses and actions as triples of label key, localized text and raw value.
	 */
	public EntityBean createRequestQuickSearchBean(IAPIConnectionInfo connectionIn, URI uriIn, IRequestQuickSearchData dataIn, Locale locale) throws ConnectionException, SearchFailureException {
		
		URI requestQuickSearchUri = this.uriFactory.getUriForRequestQuickSearch(uriIn, dataIn);

		EntityBean bean = new EntityBean(new HALLink(requestQuickSearchUri));

		List<EntityBean> requestees = new ArrayList<EntityBean>();
		for (IAccessRequestAuditDataAccess data : dataIn.getRequestees()) {
			// Each requestee becomes a bean that holds only a link titled with the person's name,
			// with no attributes.
			URI personUri = this.uriFactory.getUriForPerson(uriIn, data.getPersonID().toString());
			HALLink link = new HALLink(personUri, data.getPersonName());
			requestees.add(new EntityBean(link));
		}
		bean.addCollectionAttribute("requestees", requestees);
		
		List<EntityBean> accesses = new ArrayList<EntityBean>();
		for (IAccessRequestAuditDataAccess data : dataIn.getAccesses()) {
			URI accessUri = this.uriFactory.getUriForAccess(uriIn, data.getAccessCatalogID());
			HALLink link = new HALLink(accessUri, data.getAccessCatalogName());
			accesses.add(new EntityBean(link));
		}
		bean.addCollectionAttribute("accesses", accesses);
		
		List<LabelAndValueBean> statuses = new ArrayList<LabelAndValueBean>();
		for (String status : dataIn.getStatuses()) {
			// The raw status is appended to a fixed prefix to form the label key; a status "X"
			// gives the key "RequestAuditData.Status.X", and "X" itself stays the value.
			String statusKey = "RequestAuditData.Status." + status;
			ILabelDetails labelDetails = ResourceHelper.getLabelDetails(statusKey);
			statuses.add(new LabelAndValueBean(statusKey, labelDetails.getText(locale), status));
		}
		bean.addCollectionAttribute("statuses", statuses);
		
		List<LabelAndValueBean> actions = new ArrayList<LabelAndValueBean>();
		for (String action : dataIn.getActions()) {
			// Actions follow the same scheme as statuses, with the prefix
			// "RequestAuditData.Action.".
			String actionKey = "RequestAuditData.Action." + action;
			ILabelDetails labelDetails = ResourceHelper.getLabelDetails(actionKey);
			actions.add(new LabelAndValueBean(actionKey, labelDetails.getText(locale), action));
		}
		bean.addCollectionAttribute("actions", actions);
		
		return bean;
	}
	
	public EntityBean createRequestBean(IAPIConnectionInfo connectionIn, URI uriIn, IRequest requestIn, Locale locale) throws ConnectionException, SearchFailureException {
		
		// Without audit data the bean holds only this self link and the request id.
		URI requestUri = this.uriFactory.getUriForRequest(uriIn, requestIn);

		AuditRequestBean bean = new AuditRequestBean(new HALLink(requestUri));
		
		bean.addAttribute("id", requestIn.getRequestId());
		
		IRequestAuditData auditData = requestIn.getAuditData();
		if (auditData != null) {
			String requesterName = auditData.getPersonName();
			IObjectIdentifier requesterId = auditData.getPersonID();
			// The requester becomes a link to the person, titled with the name recorded in the
			// audit data.
			URI requesterUri = this.uriFactory.getUriForPerson(uriIn, requesterId.toString());
			bean.addLink("requester", new HALLink(requesterUri, requesterName));
			
			String status = auditData.getStatus();
			String statusKey = "RequestAuditData.Status." + status;
			ILabelDetails statusLabelDetails = ResourceHelper.getLabelDetails(statusKey);
			// Status and action are sent as a label bean, the key with its text in the locale, so
			// the client gets both the stable key and the display text.
			bean.addAttribute("status", new LabelBean(statusKey, statusLabelDetails.getText(locale)));
			
			String action = auditData.getAction();
			String actionKey = "RequestAuditData.Action." + action;
			ILabelDetails actionLabelDetails = ResourceHelper.getLabelDetails(actionKey);
			bean.addAttribute("action", new LabelBean(actionKey, actionLabelDetails.getText(locale)));
			
			String justification = auditData.getJustification();
			bean.addAttribute("justification", justification);
			
			Date submittedDate = auditData.getSubmittedDate();
			// The submitted date is always added; the completed date is added only once it is set,
			// so a request still in progress has no completedDate attribute.
			bean.addAttribute("submittedDate", submittedDate);
			
			Date completedDate = auditData.getCompletedDate();
			if (completedDate != null) {
				bean.addAttribute("completedDate", completedDate);
			}
			
			IRequestAuditData.Type type = auditData.getType();
			// Only access requests carry per-access details, and the casts below depend on this
			// type check.
			if (type == IRequestAuditData.Type.ACCESS_REQUEST) {
				List<IAccessRequestAuditDataAccess> accesses = ((IAccessRequestAuditData)auditData).getAccesses();
				// With no accesses, neither the per-access requests nor the obligations are set.
				if (accesses != null && !accesses.isEmpty()) {
					List<RequestBean> requests = new ArrayList<RequestBean>(accesses.size());
					// Each access becomes one request bean: a requestee link plus an assignment
					// holding the access bean, obligation references, and the access's own status
					// and action.
					for (IAccessRequestAuditDataAccess access : accesses) {
						RequestBean requestBean = new RequestBean();
						
						String requesteeName = access.getPersonName();
						IObjectIdentifier requesteeId = access.getPersonID();
						URI requesteeUri = this.uriFactory.getUriForPerson(uriIn, requesteeId.toString());
						requestBean.addLink("requestee", new HALLink(requesteeUri, requesteeName));
						
						AssignmentBean assignmentBean = new AssignmentBean();
						
						EntityBean accessBean = createAccessEntityBean(access, uriIn, locale);
						assignmentBean.setAccess(accessBean);
						
						Collection<String> accessObligationIds = access.getAccessObligationIds();
						List<ObligationBean> obligations = new ArrayList<ObligationBean>();
						// The assignment holds obligations only as $ref ids; the full obligation
						// beans are set once on the request bean below.
						for (String id : accessObligationIds) {
							ObligationBean obligation = new ObligationBean();
							obligation.set$ref(id);
							obligations.add(obligation);
						}
						assignmentBean.setObligations(obligations);
						
						String accessStatus = access.getStatus();
						// Access-level labels use the prefix "AccessRequestAuditDataAccess.", so
						// they are kept apart from the request-level keys above.
						String accessStatusKey = "AccessRequestAuditDataAccess.Status." + accessStatus;
						ILabelDetails accessStatusLabelDetails = ResourceHelper.getLabelDetails(accessStatusKey);
						assignmentBean.addAttribute("status", new LabelBean(accessStatusKey, accessStatusLabelDetails.getText(locale)));
						
						String accessAction = access.getAction();
						String accessActionKey = "AccessRequestAuditDataAccess.Action." + accessAction;
						ILabelDetails accessActionLabelDetails = ResourceHelper.getLabelDetails(accessActionKey);
						assignmentBean.addAttribute("action", new LabelBean(accessActionKey, accessActionLabelDetails.getText(locale)));
						
						requestBean.setAssignment(assignmentBean);
						
						requests.add(requestBean);
					}
					
					bean.setRequests(requests);
					
					// The full obligations are built once per request from the audit data, not
					// once per access.
					bean.setObligations(createObligationBeans(uriIn, (IAccessRequestAuditData)auditData, locale));
				}
			}
			
			// Messages are already localized by the audit data; each is wrapped in a MessageBean
			// that holds only its text.
			Collection<String> messages = auditData.getMessages(locale);
			if (messages != null && !messages.isEmpty()) {
				List<MessageBean> messageBeans = new ArrayList<MessageBean>(messages.size());
				for (String message : messages) {
					messageBeans.add(new MessageBean(null, null, null, message));
				}
				bean.setMessages(messageBeans);
			}
			
			// Activities are added only when present, each built by createActivityEntityBean with
			// the same base URI and locale.
			List<IRequestAuditDataActivity> activities = auditData.getActivities();
			if (activities != null && !activities.isEmpty()) {
				List<EntityBean> activityBeans = new ArrayList<EntityBean>(activities.size());
				for (IRequestAuditDataActivity activity : activities) {
					activityBeans.add(createActivityEntityBean(activity, uriIn, locale));
				}
				bean.setActivities(activityBeans);
			}
		}
		
		return bean;
	}


	/**
	 * Builds full obligation beans in list order. Three obligation kinds are handled, and an
	 * obligation of any other kind adds no bean.
	 */
	private List<ObligationBean> createObligationBeans(URI uriIn,
			IAccessRequestAuditData auditDataIn, Locale locale) throws ConnectionException, SearchFailureException {
		List<AccessAssignmentsRequest.Obligation> obligations = auditDataIn.getAccessObligations();
		List<ObligationBean> beans = new ArrayList<ObligationBean>();
		for (AccessAssignmentsRequest.Obligation obligation : obligations) {
			// A new-account obligation carries its id, action and attribute values, plus a form
			// when it has a template.
			if (obligation instanceof AccessAssignmentsRequest.NewAccountObligation) {
				AccessAssignmentsRequest.NewAccountObligation obligationIn = (AccessAssignmentsRequest.NewAccountObligation)obligation;
				NewAccountObligationBean bean = new NewAccountObligationBean();
				bean.setId(obligationIn.getId());
				bean.setAction(obligationIn.getAction());
				bean.set_attributes(obligationIn.get_attributes());
				if (obligationIn.getFormTempate() != null) {
					// The form service takes a list of locales, so the single request locale is
					// wrapped in a one-element list.
					List<Locale> locales = new ArrayList<Locale>();
					locales.add(locale);
					bean.setForm((JSONObject)formService.replaceFormTemplateLabels(locales, obligationIn.getFormTempate()).getForm());
				}
				beans.add(bean);
			} else if (obligation instanceof AccessAssignmentsRequest.SelectAccountsObligation) {
				// A select-accounts obligation lists the accounts to choose from as links titled
				// with the account names.
				AccessAssignmentsRequest.SelectAccountsObligation obligationIn = (AccessAssignmentsRequest.SelectAccountsObligation)obligation;
				ObligationBean bean = new ObligationBean();
				bean.setId(obligationIn.getId());
				bean.setAction(obligationIn.getAction());
				// The links are gathered in a HashSet, so their order does not follow the order of
				// the account ids.
				Collection<HALLink> accounts = new HashSet<HALLink>();
				for (String accountId : obligationIn.getAccountIds()) {
					URI accountsUri = this.uriFactory.getAccountHref(uriIn, accountId);
					String accountName = obligationIn.getAccountName(accountId);
					accounts.add(new HALLink(accountsUri, accountName));
				}
				bean.addLink("accounts", accounts);
				beans.add(bean);
			} else if (obligation instanceof AccessAssignmentsRequest.SetSynchPasswordObligation) {
				// A synchronized-password obligation carries only its id and action.
				AccessAssignmentsRequest.SetSynchPasswordObligation obligationIn = (AccessAssignmentsRequest.SetSynchPasswordObligation)obligation;
				ObligationBean bean = new ObligationBean();
				bean.setId(obligationIn.getId());
				bean.setAction(obligationIn.getAction());
				beans.add(bean);
			}
		}
		return beans;
	}


	/**
	 * Builds one activity of a request's audit trail. It has no self link, only a link set of
	 * participants when there are any.
	 */
	private EntityBean createActivityEntityBean(IRequestAuditDataActivity activity, URI uriIn, Locale locale) {
		EntityBean bean = new EntityBean();
		
		Collection<IRequestAuditDataActivityParticipant> participants = activity.getParticipants();
		if (participants != null && !participants.isEmpty()) {
			Set<HALLink> participantsHALLinks = new HashSet<HALLink>(participants.size());
			for (IRequestAuditDataActivityParticipant participant : participants) {
				IObjectIdentifier personId = participant.getPersonID();
				String personName = participant.getPersonName();
				// Each participant becomes a person link titled with the recorded person name.
				URI participantUri = this.uriFactory.getUriForPerson(uriIn, personId.toString());
				participantsHALLinks.add(new HALLink(participantUri, personName));
			}
			bean.addLink("participants", participantsHALLinks);
		}
		
		String name = activity.getName();
		// getActivityName turns a "$"-prefixed name into its custom label.
		bean.addAttribute("name", getActivityName(name, locale));
		
		String description = getActivityDescription(activity);
		// getActivityDescription picks the description from the account user id, access name,
		// service name or person name.
		bean.addAttribute("description", description);
		
		bean.addAttribute("type", activity.getType());
		
		Date dueDate = activity.getDueDate();
		// The due date is always added; the completed date, as with requests, only once it is set.
		bean.addAttribute("dueDate", dueDate);
		
		Date completedDate = activity.getCompletedDate();
		if (completedDate != null) {
			bean.addAttribute("completedDate", completedDate);
		}
		
		String status = activity.getStatus();
		// Activity statuses use the prefix "RequestAuditDataActivity.Status." for their label key.
		String statusKey = "RequestAuditDataActivity.Status." + status;
		ILabelDetails statusLabelDetails = ResourceHelper.getLabelDetails(statusKey);
		bean.addAttribute("status", new LabelBean(statusKey, statusLabelDetails.getText(locale)));
		
		String comments = activity.getComments();
		bean.addAttribute("comments", comments);
		
		return bean;
	}
	
	
	/**
	 * Builds the access part of an access request's assignment: an untitled self link, an optional
	 * icon link, the name, the service name when known, the description and the badges.
	 */
	private EntityBean createAccessEntityBean(IAccessRequestAuditDataAccess access, URI uriIn, Locale locale) {
		
		String accessId = access.getAccessCatalogID();
		URI accessUri = this.uriFactory.getUriForAccess(uriIn, accessId);
		EntityBean bean = new EntityBean(new HALLink(accessUri));
		
		URI accessIconUri = null;
		try {
			// The icon URI may fail to parse; the checked exception is rethrown as an unchecked
			// RestException, so this method declares nothing.
			accessIconUri = this.uriFactory.getUriForAccessIcon(uriIn, access);
		} catch (URISyntaxException e) {
			throw new RestException(e);
		}
		if (accessIconUri != null) {
			bean.addLink("icon", new HALLink(accessIconUri));
		}
		
		bean.addAttribute("accessName", access.getAccessCatalogName());
		// The service name is added only when the access belongs to a service, while the
		// description is added even when it is null.
		if (access.getAccessServiceName() != null) {
			bean.addAttribute("serviceName", access.getAccessServiceName());
		}
		bean.addAttribute("description", access.getAccessCatalogDescription());
		
		// badges
		Collection<IBadge> badges = access.getAccessCatalogBadges();
		// The badges go into a TreeSet, so they come out sorted by BadgeBean's natural ordering,
		// and badges that compare equal are kept once.
		Collection<BadgeBean> badgeBeans = new TreeSet<BadgeBean>();
		if(badges != null && !badges.isEmpty()) {
			for(IBadge badge : badges) {
				String label = null;
				String key = badge.getKey();
				if (key != null) {
					// A key such as "$label" is looked up as the custom label "label" in the
					// locale. A lone "$" or a key with no "$" is shown literally, and a null key
					// gives a null label.
					if (key.startsWith("$") && key.length()>1) {
						label = ResourceHelper.getCustomLabelDetails(key.substring(1)).getText(locale);
					}
					else {
						label = key;
					}
				}
				String style = badge.getStyle();
				BadgeBean badgeBean = new BadgeBean(label,style);
				badgeBeans.add(badgeBean);
			} 
			// The badges attribute appears only when the access has at least one badge.
			bean.addCollectionAttribute("badges", badgeBeans);
		}
		
		return bean;
	}
	
	/**
	 * Resolves a "$"-prefixed activity name to its custom label. An unknown label key falls back
	 * to the raw name, "$" included, so the activity still gets a name.
	 */
	private String getActivityName(String nameIn, Locale locale) {
		String result = null;
		if (nameIn.startsWith("$")) {
			try {
				result = ResourceHelper.getCustomLabelDetails(nameIn.substring(1)).getText(locale);
			} catch (MissingResourceException e) {
				// label identifier was wrong or unknown
				e.printStackTrace();
				result = nameIn;
			}
		}
		else {
			result = nameIn;
		}
		return result;
	}
	
	/**
	 * The access catalog name wins over the service name. With user id u1 and access A the result
	 * is "u1@A"; with only u1 it is "u1"; with only A it is "A"; with neither it is the person's
	 * name.
	 */
	private String getActivityDescription(IRequestAuditDataActivity activity) {
		String result = null;
		String accountUserId = activity.getAccountUserID();
		String accessName = activity.getAccessCatalogName();
		if (accessName == null) {
			accessName = activity.getServiceName();
		}
		if (accountUserId == null) {
			if (accessName == null) {
				result = activity.getPersonName();
			}
			else {
				result = accessName;
			}
		}
		else if (accessName == null) {
			result = accountUserId;
		}
		else {
			result = accountUserId + '@' + accessName;
		}
		return result;
	}

	/**
	 * @param requesteeDNIn the person the accesses are searched for (the requestee named in the
	 *            search filter), or null; none of the attributes built here depends on it
	 */
	public EntityBean createAccessBean(IAPIConnectionInfo connectionIn, URI uriIn, IAccessCatalogItem accessIn,
			AttributesParameter parameterIn, EmbeddedParameter embeddedParameterIn, Locale locale, String requesteeDNIn) throws SearchFailureException, ConnectionException {
		
		// The self link is titled with the access name; each attribute below is copied only when
		// the parameter names it.
		URI accessUri = this.uriFactory.getUriForAccess(uriIn, accessIn);
		
		EntityBean bean = new EntityBean(new HALLink(accessUri, accessIn.getName()));
		
		if (parameterIn.isIncluded("accessName")) {
			bean.addAttribute("accessName", accessIn.getName());
		}
		
		if (parameterIn.isIncluded("entityProfile")) {
			String profile = accessIn.getEntityProfile();
			// A localized profile label replaces the raw profile name when ResourceHelper has one;
			// otherwise the raw name is kept.
			String profileLabel = ResourceHelper.getProfileNameLabel(accessIn.getEntityType(), profile, locale);
			if (profileLabel != null) {
				profile = profileLabel;
			}
			bean.addAttribute("entityProfile", profile);
		}
		
		if (parameterIn.isIncluded("accessCategory")) {
			bean.addAttribute("accessCategory", accessIn.getCategory());
		}
		
		if (parameterIn.isIncluded("description")) {
			bean.addAttribute("description", accessIn.getDescription());
		}
		
		if (parameterIn.isIncluded("entityType")) {
			bean.addAttribute("entityType", accessIn.getEntityType());
		}
		
		if (parameterIn.isIncluded("isCommon")) {
			bean.addAttribute("isCommon", accessIn.isCommon());
		}
		
		// The owners and assignments links do not depend on the parameter; every access bean has
		// them.
		URI ownersUri = this.uriFactory.getUriForAccessOwners(uriIn, accessIn);
		bean.addLink("owners", new HALLink(ownersUri));
		
		URI assignmentsUri = this.uriFactory.getUriForAccessAssignments(uriIn, accessIn);
		bean.addLink("assignments", new HALLink(assignmentsUri));
		
		URI accessIconUri = null;
		// The icon URI can fail to parse, which surfaces as an unchecked RestException; when the
		// UriFactory gives no icon URI, the icon link is left out.
		try {
			accessIconUri = this.uriFactory.getUriForAccessIcon(uriIn, accessIn);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new RestException(e);
		}
		if (accessIconUri != null) {
			bean.addLink("icon", new HALLink(accessIconUri));
		}
		
		if (parameterIn.isIncluded("tags")) {
			bean.addAttribute("tags", accessIn.getTags());
		}
		
		if (parameterIn.isIncluded("badges")) {
			bean.addAttribute("badges", accessIn.getBadges());
		}
		
		if (parameterIn.isIncluded("additionalInformation")) {
			bean.addAttribute("additionalInformation", accessIn.getAdditionalInformation());
		}
		
		return bean;
	}
	
	/**
	 * Returns the bean of an access assignment. Its self link is titled with the access name,
	 * followed by the account's user id in brackets when an account gives the access, e.g.
	 * "ausintranet(pjordan7)". It links the access, the access's icon and the requestee; the
	 * account is linked, or embedded when the embedded parameter names "account". Its attributes
	 * are the access's attributes the parameter includes (as in the access bean) and the
	 * assignment's status, always.
	 * 
	 * @param permissionsIn the permissions the search was asked for; the bean carries none
	 * @param requesteeDNIn the requestee named in the search filter, or null; passed to the access bean
	 */
	public EntityBean createAccessAssignmentBean(IAPIConnectionInfo connectionIn, URI uriIn, IAccessAssignment assignmentIn,
			AttributesParameter parameterIn, EmbeddedParameter embeddedParameterIn, PermissionsParameter permissionsIn,
			Locale locale, String requesteeDNIn) throws ConnectionException, SearchFailureException {
		
		// The assignment's own access supplies the name used in the title.
		IAccessCatalogItem accessIn = assignmentIn.getAccess();
		// The access's own bean supplies the attributes and the icon link.
		EntityBean accessBean = createAccessBean(connectionIn, uriIn, accessIn, parameterIn, null, locale, requesteeDNIn);
		
		IAccount account = null;
		// The account is looked up only when the assignment names one. If the lookup finds
		// nothing, the title gets no suffix and there is no account link.
		if (assignmentIn.getAccountId() != null) {
			account = this.accountSearch.lookup(assignmentIn.getAccountId());
		}
		String title = accessIn.getName();
		if (account != null) {
			// An access "A" held through an account "u1" is titled "A(u1)".
			title = title + "(" + account.getName() + ")";
		}
		
		URI assignmentUri = this.uriFactory.getUriForAccessAssignments(uriIn, assignmentIn);
		AccessAssignmentBean bean = new AccessAssignmentBean(new HALLink(assignmentUri, title));
		bean.addLink("access", new HALLink(this.uriFactory.getUriForAccess(uriIn, accessIn)));
		// The access bean's links are keyed by relation name, so its icon link, if one was made,
		// is reused rather than built again.
		Object icon = accessBean.get_links().get("icon");
		if (icon != null) {
			bean.addLink("icon", (HALLink) icon);
		}
		bean.addLink("requestee", new HALLink(this.uriFactory.getUriForPerson(uriIn, assignmentIn.getPersonId())));
		
		if (account != null) {
			if (embeddedParameterIn != null && embeddedParameterIn.isEmbedded("account")) {
				// An embedded account is built as an embedded entity with the attribute list the
				// parameter gives for "account", and with no servlet request.
				bean.addEmbedded("account", createAccountBean(connectionIn, uriIn, account, embeddedParameterIn.getIncludedAttributes("account"), null, true, null));
			} else {
				bean.addLink("account", new HALLink(this.uriFactory.getUriForAccount(uriIn, account), account.getName()));
			}
		}
		
		// The status is added after the access attributes are copied in, so it sits beside them in
		// the same attribute set.
		bean.set_attributes(accessBean.get_attributes());
		bean.addAttribute("status", assignmentIn.getStatus());
		
		return bean;
	}
	
	public EntityBean createAccessCategoryBean(IAPIConnectionInfo connectionIn, URI uriIn, IAccessCategory categoryIn,
			AttributesParameter parameterIn, EmbeddedParameter embeddedParameterIn, boolean includedEmbeddedIn) {
		return null;
	}
	
	/**
	 * An access type becomes a self link titled with the type's name, and its category value is
	 * the type's access key.
	 */
	public AccessCategoryTypeBean createAccessTypeCategoryBean(IAPIConnectionInfo connectionIn, URI uriIn, IAccessCategoryType typeIn) {
		
		URI accessTypeUri = this.uriFactory.getUriForAccessType(uriIn, typeIn);
		
		AccessCategoryTypeBean bean = new AccessCategoryTypeBean(new HALLink(accessTypeUri, typeIn.getName()));
		bean.addAttributeValueForCategory(typeIn.getAccessKey());
		
		return bean;
	}
	
	/**
	 * Returns one level of the access categories of a person's assignments. Its id is the
	 * category's path, parent levels first, separated by ':' (e.g.
	 * "Applications:BusinessApplications"), which the client filters by to get the next level.
	 * Its name is the custom label of the level's name in the given locale, or the name itself.
	 * 
	 * @param categoryIn the level's name, e.g. "BusinessApplications"
	 * @param parentIn the path of the level above, or null for a root level
	 */
	public AccessAssignmentsCategoryTypeBean createAccessAssignmentCategoryTypeBean(String categoryIn, String parentIn, Locale locale) {
		
		String label = getAttributeLabel(categoryIn, locale);
		// A root level has no parent, so its id is its bare name; a missing custom label leaves
		// the name as the display text.
		String id = parentIn == null ? categoryIn : parentIn + ":" + categoryIn;
		
		return new AccessAssignmentsCategoryTypeBean(id, label == null ? categoryIn : label);
	}
	
	/**
	 * Each property of the bundle becomes one attribute of the bean under its own key, beneath a
	 * self link to the bundle.
	 */
	public EntityBean createResourceBundleEntityBean(IAPIConnectionInfo connectionIn, URI uriIn, String bundleNameIn, IResourceBundleProperties propertiesIn) {
		
		URI bundleUri = this.uriFactory.getUriForResourceBundle(uriIn, bundleNameIn);
		
		EntityBean bean = new EntityBean(new HALLink(bundleUri));
		
		HashMap<String, ?> properties = propertiesIn.getProperties();
		for (String key : properties.keySet()) {
			bean.addAttribute(key, properties.get(key));
		}
		
		return bean;
	}
	
	public FormBean createFormBean(IAPIConnectionInfo connectionIn, URI uriIn, String formNameIn, IFormTemplate templateIn, IResourceBundleProperties propertiesIn) {
		
		// The form is addressed by name alone, with no further part to its URI.
		URI formUri = this.uriFactory.getUriForForm(uriIn, formNameIn, null);
		
		FormBean bean = new FormBean(new HALLink(formUri));
		bean.setTemplate(templateIn.getForm());
		
		if (propertiesIn != null) {
			// Given properties, the bundle is embedded in full; otherwise there is only a link to
			// it, and none at all when the UriFactory gives no URI.
			bean.addEmbedded("resourcebundle", createResourceBundleEntityBean(connectionIn, uriIn, "forms/resourcebundle", propertiesIn));
		} else {
			URI bundleUri = this.uriFactory.getUriForResourceBundle(uriIn, "forms/resourcebundle");
			if (bundleUri != null) {
				HALLink link = new HALLink();
				link.setHref(bundleUri);
				// The bundle link is marked as not templated, so clients take its href literally.
				link.setTemplated(false);
				bean.addLink("resourcebundle", link);
			}
		}
		
		return bean;
	}
	
	/**
	 * Returns the bean of a form found through an access, a requestee or both; its self link
	 * repeats that search. A form found through neither, as a person profile's form, has no self
	 * link. The resource bundle is embedded when its properties are given and linked otherwise.
	 */
	public FormBean createFormBean(IAPIConnectionInfo connectionIn, URI uriIn, String accessIdIn, String requesteeUriIn, IFormTemplate templateIn, IResourceBundleProperties propertiesIn) {
		
		FormBean bean = new FormBean();
		// The self link is added only when an access or requestee is known, as the form's URI is
		// built from those search terms.
		if (accessIdIn != null || requesteeUriIn != null) {
			bean.addLink("self", new HALLink(this.uriFactory.getUriForForm(uriIn, accessIdIn, requesteeUriIn)));
		}
		bean.setTemplate(templateIn.getForm());
		
		if (propertiesIn != null) {
			bean.addEmbedded("resourcebundle", createResourceBundleEntityBean(connectionIn, uriIn, "forms/resourcebundle", propertiesIn));
		} else {
			// Unlike the named form above, this link is added without checking the URI and without
			// a templated flag.
			bean.addLink("resourcebundle", new HALLink(this.uriFactory.getUriForResourceBundle(uriIn, "forms/resourcebundle")));
		}
		
		return bean;
	}
	
	/**
	 * Returns the form of a request-for-information work item, without links. The host's form
	 * holds, beside the template's "page", the work item's "id", "processName", "operation",
	 * "container" (the DN of the organization container the entity belongs in) and
	 * "defaultAttrValues" (attribute name to list of values). These are moved out of the template
	 * onto the bean, the container as the location of its resource; the template keeps the rest,
	 * its labels localized for the given locales.
	 */
	public FormBean createRFIFormBean(URI uriIn, IFormTemplate templateIn, List<Locale> locales) throws ConnectionException, SearchFailureException {
		
		// The host returns a copy here, so the members can be taken out of it.
		JSONObject template = (JSONObject) formService.replaceFormTemplateLabels(locales, templateIn).getForm();
		
		FormBean bean = new FormBean();
		// remove returns each member and takes it out of the template, so the template set below
		// no longer holds these keys.
		bean.setId((String) template.remove("id"));
		bean.setProcessName((String) template.remove("processName"));
		bean.setOperation((String) template.remove("operation"));
		bean.setDefaultAttrValues(template.remove("defaultAttrValues"));
		
		String containerId = (String) template.remove("container");
		if (containerId != null) {
			// The container's profile gives the path of its resource; an unknown container gets
			// the generic path.
			IOrgContainer container = this.orgContainerSearch.lookup(this.factory.fromString(containerId));
			// An unknown container yields a null profile name, which gives the generic container
			// path.
			String profileName = container == null ? null : container.getProfileName();
			bean.setContainer(this.uriFactory.getUriForOrgContainer(uriIn, containerId, profileName));
		}
		bean.setTemplate(template);
		
		return bean;
	}
	
	/**
	 * Returns what a user recertification work item asks to certify: the roles and the accounts,
	 * each with its decision and dependent targets, the comment and the justification. A comment
	 * or justification the host doesn't have stays empty.
	 */
	public UserRecertificationDetailsBean createUserRecertificationDetailsBean(IAPIConnectionInfo connectionIn, IUserRecertificationDetails detailsIn, Locale locale) {
		
		UserRecertificationDetailsBean bean = new UserRecertificationDetailsBean();
		// Roles and accounts are passed through as the host gives them, each with its decision and
		// dependent targets.
		bean.setRolesToCertify(detailsIn.getRolesToRecertify());
		bean.setAccountsToCertify(detailsIn.getAccountsToRecertify());
		if (detailsIn.getComment() != null) {
			bean.setComment(detailsIn.getComment());
		}
		if (detailsIn.getJustification() != null) {
			bean.setJustification(detailsIn.getJustification());
		}
		
		return bean;
	}
	
	/**
	 * Returns the roles and accounts a user recertification's decisions would remove, each with
	 * its impact type and what causes it.
	 */
	public UserRecertificationImpactDetailsBean createUserRecertificationImpactDetailsBean(IAPIConnectionInfo connectionIn, IUserRecertificationImpactDetails detailsIn, Locale locale) {
		
		UserRecertificationImpactDetailsBean bean = new UserRecertificationImpactDetailsBean();
		// The impact targets are passed through unchanged.
		bean.setRolesImpactTarget(detailsIn.getRolesImpactTarget());
		bean.setAccountsImpactTarget(detailsIn.getAccountsImpactTarget());
		
		return bean;
	}
	
	/**
	 * Returns the outcome of one work item of a batch update: a link to the work item and its
	 * "httpStatus", "200" when the action succeeded and "400" when it failed, as the batch answers
	 * as a whole when any of its items failed.
	 */
	public EntityBean createWorkItemUpdateResultBean(URI uriIn, IWorkItemResult resultIn) {
		
		// The numeric work item id becomes the path segment of the work item link.
		URI workItemUri = this.uriFactory.getUriForWorkItems(uriIn, Long.toString(resultIn.getWorkitemId()));
		
		EntityBean bean = new EntityBean(new HALLink(workItemUri));
		// Any exception recorded for the work item marks it as failed.
		bean.addAttribute("httpStatus", resultIn.getException() == null ? "200" : "400");
		
		return bean;
	}

	/**
	 * A value with exactly one element is added unwrapped, so ["a"] becomes "a" while ["a","b"]
	 * stays a collection; an empty value is added as an empty collection.
	 */
	private void addAttribute(EntityBean beanIn, IAttributeValue valueIn) {
		if (valueIn != null) {
			Collection<Object> objects = valueIn.getValues();
			String attributeName = valueIn.getName();
			if (objects.size()==1)  {
				beanIn.addAttribute(attributeName, objects.iterator().next());
			} else {
				beanIn.addAttribute(attributeName, objects);
			}
		}
	}
	/**
	 * A bit ugly, this method looks at the attribute and if it is special
	 * case it will include the attribute in the passed bean.
	 * 
	 * True is returned if the attribute was included, false if not (or null was passed).
	 * @param personIn
	 * @param personBeanIn
	 * @param valueIn
	 * @return
	 */
	private boolean addPersonSpecialAttribute(IPerson personIn, EntityBean personBeanIn, IAttributeValue valueIn) {
		// For the status attribute, the person's isActive result becomes ACTIVE or INACTIVE in
		// place of the stored value. A system attribute returns true without adding anything,
		// which keeps it out of the bean.
		boolean result = false;
		
		if (valueIn != null) {
			String attrName = valueIn.getName();
			if (attrName.equals(personIn.getStatusAttributeName())) {
				valueIn.getInt();
				personBeanIn.addAttribute(attrName, personIn.isActive() ? PersonStatus.ACTIVE : PersonStatus.INACTIVE);
				result = true;
			} else {
				if (personIn.getSystemAttributeNames().contains(attrName)) {
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Makes a person reference into links or embedded person beans. The values are first reduced
	 * to DN strings: a single value through getString, several values taken as they are.
	 */
	private void addPersonUriAttribute(IAPIConnectionInfo connectionIn, EntityBean beanIn, IAttributeValue valueIn, URI uriIn, EmbeddedParameter embeddedIn, boolean includedEmbeddedIn) throws ConnectionException, SearchFailureException {
		if (valueIn != null) {
	        List<String> values = new ArrayList<String>();
	        Collection<String> strValues = null;
	        boolean isSingleton = false;
	        
	        Collection<Object> objects = valueIn.getValues();
			String attributeName = valueIn.getName();
	        if(objects.size() == 1) {
	        	isSingleton = true;
	        	values.add(valueIn.getString());
	        } else {

				// The multi-valued case depends on every value being a String; the unchecked cast
				// gives no guarantee, and a value of another type fails while the loop reads it.
				strValues = (Collection<String>) (Collection<?>) objects;
		        for (String str : strValues) {
		        	values.add(str);
				}
	        }
	        
	        // An attribute that is not embedded becomes links under its own name: one link for one
	        // value, and a set of links, possibly empty, otherwise.
	        if (embeddedIn == null || !embeddedIn.isEmbedded(attributeName)) {
		        if (isSingleton) {
					URI personUri = this.uriFactory.getUriForPerson(uriIn, values.get(0));		        	
		        	beanIn.addLink(attributeName, new HALLink(personUri));
		        } else {
					Collection<HALLink> links = new HashSet<HALLink>();
	
					for(String value : values) {
						URI personUri = this.uriFactory.getUriForPerson(uriIn, value);
						links.add(new HALLink(personUri));
					}
					beanIn.addLink(attributeName, links);
				}
			} else {
	        	// Each embedded person is looked up with the caller's connection and built with
	        	// the attribute list named for this attribute. The nested call passes no embedded
	        	// parameter, so the nested bean's own references are only linked and the recursion
	        	// stops after one level.
	        	for (String personId : values) {
	        		IObjectIdentifier id = this.factory.fromString(personId);
	        		IPerson person = this.personSearch.lookup(id, connectionIn);
	        		EntityBean embedded = createPersonBean(connectionIn, uriIn, person, embeddedIn.getIncludedAttributes(attributeName), includedEmbeddedIn);
	        		beanIn.addEmbedded(attributeName, embedded);
	        	}
	        }
		}
	}
	
	/*
	 * Adds a form listing the attributes of the person that may be written.
	 */
	private void addPersonFormAttributes(EntityBean beanIn, IPerson personIn, AttributesParameter parameterIn) throws ConnectionException {

		// Builds a form of the attributes the caller may write: those whose permission string
		// contains "w", so "rw" qualifies and "r" does not.
		Form form = new Form();
			
		Set<String> includedAttrs = parameterIn.getIncludedAttributes();
		try {
			Map<String, String> permissions = this.attrsService.getPermissionsMap(personIn.getId(), personIn.getProfileName());
			for(String attrName : permissions.keySet()) {
				// An empty set of included attributes means no filter, so every writable attribute
				// enters the form.
				if(includedAttrs.size() != 0) {
					if(!includedAttrs.contains(attrName))
						continue;
				}
				if(permissions.get(attrName).indexOf("w") != -1) {
					// 0 for single values, 2 for reference attributes
					int inputType = 0;

					if(personIn.getReferenceAttributeNames().contains(attrName)) {
						inputType = 2;
					}
					FormInput fi = new FormInput(inputType, attrName);
					form.addInput(fi);
				}
			}
		} catch (ApplicationFailureException e) {
			// A permission lookup failure is rethrown unchecked; the person bean then fails as a
			// whole instead of going out without a form.
			throw new RestException(e);
		}
		beanIn.addForm(form);
	}

	/**
	 * The task id is the task's identifier key and the category is its string form. Only custom
	 * tasks get a label and parameters.
	 */
	public TaskBean createViewableTask(IAPIConnectionInfo connectionIn, IViewableTask taskIn, Locale locale) {
		TaskBean bean = new TaskBean();
		bean.set_id(taskIn.getIdentifierKey());
		bean.addAttributeValueForCategory(taskIn.getCategory().toString());
		if(taskIn.isCustomTask()) {
			ILabelDetails labelDetails = ResourceHelper.getCustomLabelDetails(taskIn.getIdentifierKey());
			// The label is set only when a custom label exists for the key; otherwise the task has
			// no label.
			if(labelDetails != null)
				bean.set_label(labelDetails.getText(locale));
			bean.addAttributeValueForParameters(taskIn.getParameters());
			bean.setCustomTask(true);
		} else {
			bean.setCustomTask(false);
		}
		return bean;
	}

	
	/**
	 * For system users the only special case is a system attribute, which is kept out of the bean.
	 */
	private boolean addSystemUserSpecialAttribute(ISystemUser userIn, EntityBean beanIn, IAttributeValue valueIn) {
		boolean result = false;
		
		if (valueIn != null) {
			String attrName = valueIn.getName();
			if (userIn.getSystemAttributeNames().contains(attrName)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Builds the bean of a signed-in system user. Task category links are added when categories
	 * are given, password links are always added, and then come the DN and the included
	 * attributes.
	 */
	public EntityBean createSystemUserBean(IAPIConnectionInfo connectionIn, URI uriIn, ISystemUser userIn, 
			AttributesParameter parameterIn, EmbeddedParameter embeddedParameterIn, boolean includedEmbeddedIn,
			Set<TaskCategory> tasksIn, HttpServletRequest requestIn) throws ConnectionException, SearchFailureException {

		URI userUri = uriFactory.getUriForSystemUser(uriIn, userIn);
		
		SystemUserBean bean = new SystemUserBean(new HALLink(userUri, userIn.getName()));
		
		// A null task set means the bean carries no task links at all.
		if(tasksIn != null)
			addTaskCategories(bean, uriIn, tasksIn, requestIn);
		
		// The constraints link is always added; the expired-password link is added only when a
		// password change is required.
		addPasswordConstraintsInfo(connectionIn, bean, userIn, uriIn);
		
		if (parameterIn.isIncluded(DISTINGUISHED_NAME) && !parameterIn.isWildcard()) {
			bean.addAttribute(DISTINGUISHED_NAME, userIn.getId().toString());
		}
				
		for (IAttributeValue value : userIn.getAttributes()) {
			String attrName = value.getName();
			
			if (parameterIn.isIncluded(attrName) || 
					(embeddedParameterIn != null && embeddedParameterIn.isEmbedded(attrName))) {
				
				// System users have only person references; no container links are made for them.
				if (userIn.getReferenceAttributeNames().contains(attrName)) {
					addPersonUriAttribute(connectionIn, bean, value, uriIn, embeddedParameterIn, includedEmbeddedIn);
				}
				
				if (parameterIn.isIncluded(attrName) && !addSystemUserSpecialAttribute(userIn, bean, value)) {
					addAttribute(bean, value);
				}
				
			}
		}
		return bean;
	}
	
	/**
	 * Returns the bean of a container found by a search over all kinds of container, without
	 * embedded entities. Its kind, and so the path of its link, follows its own profile; a
	 * container of an unknown profile gets the generic path.
	 */
	public EntityBean createOrgContainerBean(IAPIConnectionInfo connectionIn, URI uriIn, IOrgContainer containerIn, AttributesParameter parameterIn) throws ConnectionException, SearchFailureException {
		// The category title from the container's own profile picks the link path. No embedded
		// parameter is passed, and the bean is built as embedded.
		return createOrgContainerBean(connectionIn, uriIn, containerIn, parameterIn, null, true, categoryOf(containerIn).getOrgContainerCategoryTitle());
	}

	/**
	 * @return the kind of container its profile names, or the generic kind for an unknown profile
	 */
	private static OrgContainerCategory categoryOf(IOrgContainer container) {
		// An unknown profile gives null, which falls back to the generic container kind so that
		// callers always get a category.
		OrgContainerCategory category = OrgContainerCategory.getOrgContainerCategoryForProfileName(container.getProfileName());
		return category == null ? OrgContainerCategory.CONTAINER : category;
	}
	
	public EntityBean createOrgContainerBean(IAPIConnectionInfo connectionIn, URI uriIn, IOrgContainer containerIn, AttributesParameter parameterIn, EmbeddedParameter embeddedParameterIn, boolean includedEmbeddedIn, String categoryIn) throws ConnectionException, SearchFailureException {
		
		// The category, not the container, chooses the path of the self link, so the caller's
		// category decides where the link points.
		URI containerUri = uriFactory.getUriForOrgContainer(uriIn, containerIn, categoryIn);
		
		EntityBean bean = new EntityBean(new HALLink(containerUri, containerIn.getName()));
		
		if(parameterIn.isIncluded(DISTINGUISHED_NAME) && !parameterIn.isWildcard())
			bean.addAttribute(DISTINGUISHED_NAME, containerIn.getId().toString());
		
		for (IAttributeValue value : containerIn.getAttributes()) {
			String attrName = value.getName();
			
			if (parameterIn.isIncluded(attrName) || 
					(embeddedParameterIn != null && embeddedParameterIn.isEmbedded(attrName))) {
				
				if (containerIn.getPersonReferenceAttributeNames().contains(attrName)) {
					addPersonUriAttribute(connectionIn, bean, value, uriIn, embeddedParameterIn, includedEmbeddedIn);
				}
				if (containerIn.getOrgContainerReferenceAttributeNames().contains(attrName)) {
					// organizations get no links to their parent containers
					if ( !categoryIn.equalsIgnoreCase(OrgContainerCategory.ORGANIZATION.getOrgContainerCategoryTitle())) {
						addOrgContainerUriAttribute(connectionIn, bean, value, uriIn, embeddedParameterIn, includedEmbeddedIn);
					}
				}
				
				// For an organization, addOrgContainerSpecialAttribute also hides the container
				// reference attributes, so the parent appears neither as a link nor as a value.
				if (parameterIn.isIncluded(attrName) && !addOrgContainerSpecialAttribute(containerIn, bean, value)) {
					addAttribute(bean, value);
				}
			}
		}
		
		return bean;
	}
	
	/**
	 * Hides system attributes; for an organization it also hides container references. This test
	 * reads the container's own profile name, while the link test above reads the category title
	 * passed in.
	 */
	private boolean addOrgContainerSpecialAttribute(IOrgContainer containerIn, EntityBean beanIn, IAttributeValue valueIn) {
		boolean result = false;
		
		if (valueIn != null) {
			String attrName = valueIn.getName();
			if (containerIn.getSystemAttributeNames().contains(attrName)) {
				result = true;
			}
			
			if (containerIn.getOrgContainerReferenceAttributeNames().contains(attrName)) {
				if (containerIn.getProfileName().equalsIgnoreCase(OrgContainerCategory.ORGANIZATION.getOrgContainerCategoryProfileName())) {
					result = true;
				}
			}
		}
		return result;
	}
	
	private void addPasswordConstraintsInfo(IAPIConnectionInfo connectionIn, SystemUserBean beanIn, ISystemUser userIn, URI uriIn) throws SearchFailureException, ConnectionException {
		
		// The expired-password link appears only when the password service says a change is
		// required for this user on this connection.
		if (this.passwordService.isChangePasswordRequired(userIn, connectionIn)){
			URI changePasswordUri = this.uriFactory.getURIForChangePassword(uriIn, userIn);
			beanIn.addPassword(new HALLink(changePasswordUri, "Expired Password"));			
		}
		URI constraintsUri = this.uriFactory.getURIForConstraints(uriIn, userIn);
		beanIn.addConstraints(new HALLink(constraintsUri, "Constraints"));	
	}
	
	/**
	 * Makes one link per task category, titled with the category's string form, each built with
	 * the servlet request.
	 */
	private void addTaskCategories(SystemUserBean beanIn, URI uriIn, Set<TaskCategory> tasksIn, HttpServletRequest requestIn) {
		Set<HALLink> links = new HashSet<HALLink>(tasksIn.size());
		
		for(TaskCategory category : tasksIn) {
			URI userTaskUri = this.uriFactory.getURIForTaskCategory(uriIn, category, requestIn);
			links.add(new HALLink(userTaskUri, category.toString()));
		}
		
		beanIn.addTasks(links);
	}
	
	/**
	 * Makes a container reference into links or embedded container beans. Even a plain link needs
	 * a lookup, because the container's profile chooses the path.
	 */
	private void addOrgContainerUriAttribute(IAPIConnectionInfo connectionIn, EntityBean beanIn, IAttributeValue valueIn, URI uriIn, EmbeddedParameter embeddedIn, boolean includedEmbeddedIn) throws ConnectionException, SearchFailureException {
		
		if (valueIn != null) {
	        List<String> values = new ArrayList<String>();
	        Collection<String> strValues = null;
	        boolean isSingleton = false;
	        
	        Collection<Object> objects = valueIn.getValues();
			String attributeName = valueIn.getName();
	        if(objects.size() == 1) {
	        	isSingleton = true;
	        	values.add(valueIn.getString());
	        } else {

				strValues = (Collection<String>) (Collection<?>) objects;
		        for (String str : strValues) {
		        	values.add(str);
				}
	        }
	        
	        if (embeddedIn == null || !embeddedIn.isEmbedded(attributeName)) {
		        if (isSingleton) {
		        	String value = values.get(0);
		        	// This lookup uses no connection, unlike the person lookup when a person
		        	// reference is embedded.
		        	IOrgContainer container = this.orgContainerSearch.lookup(factory.fromString(value));
		        	
					URI uri = uriFactory.getUriForOrgContainer(uriIn, value, container.getProfileName());
		        	beanIn.addLink(attributeName, new HALLink(uri));
		        } else {
					Collection<HALLink> links = new HashSet<HALLink>();
	
					for(String value : values) {
						IOrgContainer container = this.orgContainerSearch.lookup(factory.fromString(value));
						URI uri = uriFactory.getUriForOrgContainer(uriIn, value, container.getProfileName());
						links.add(new HALLink(uri));
					}
					beanIn.addLink(attributeName, links);
				}
			} else {
	        	// Each embedded container is built with the category from its own profile and with
	        	// no embedded parameter, so its own references are only linked.
	        	for (String organizationContainerId : values) {
	        		IObjectIdentifier id = this.factory.fromString(organizationContainerId);
		        	IOrgContainer container = this.orgContainerSearch.lookup(id);
		        	
	        		EntityBean embedded = createOrgContainerBean(connectionIn, uriIn, container, embeddedIn.getIncludedAttributes(attributeName), null, includedEmbeddedIn, categoryOf(container).getOrgContainerCategoryTitle());
	        		beanIn.addEmbedded(attributeName, embedded);
	        	}
	        }
		}
	}

	public EntityBean createServiceBean(IAPIConnectionInfo connectionIn, URI uriIn, IService serviceIn, 
			AttributesParameter parameterIn, EmbeddedParameter embeddedParameterIn, boolean includedEmbeddedIn) throws ConnectionException, SearchFailureException {
		
		// The self link of a service is titled with the service's name.
		URI serviceUri = uriFactory.getUriForService(uriIn, serviceIn);
		
		ServiceBean bean = new ServiceBean(new HALLink(serviceUri, serviceIn.getName()));
		
		IAttributeValues attrs = serviceIn.getAttributes();
		
		if(parameterIn.isIncluded(DISTINGUISHED_NAME) && !parameterIn.isWildcard())
			bean.addAttribute(DISTINGUISHED_NAME, serviceIn.getId().toString());
		
		// adds the service status to the bean
		addServiceStatusInfo(bean, serviceIn, uriIn);
		
		for (IAttributeValue value : attrs) {
			String attrName = value.getName();
			
			if (parameterIn.isIncluded(attrName) || 
					(embeddedParameterIn != null && embeddedParameterIn.isEmbedded(attrName))) {
				
				// Services may reference people and containers; each reference list is checked on
				// its own.
				if (serviceIn.getPersonReferenceAttributeNames().contains(attrName)) {
					addPersonUriAttribute(connectionIn, bean, value, uriIn, embeddedParameterIn, includedEmbeddedIn);
				}
				
				if (serviceIn.getOrgContainerReferenceAttributeNames().contains(attrName)) {
					addOrgContainerUriAttribute(connectionIn, bean, value, uriIn, embeddedParameterIn, includedEmbeddedIn);
				}
				
				// System attributes of the service are kept out of the bean; any other included
				// attribute is copied as its raw value.
				if (parameterIn.isIncluded(attrName) && !addServiceSpecialAttribute(serviceIn, bean, value)) {
					addAttribute(bean, value);
				}
				
			}
		}
		
		return bean;
	}
	
	public ServiceStatusDetailBean createServiceStatusDetails(IAPIConnectionInfo connectionIn, IServiceStatusDetail statusDetailIn) {

		ServiceStatusDetailBean bean = new ServiceStatusDetailBean();
		
		// Only the status of the detail is placed on the bean.
		bean.addAttributeValueForStatus(statusDetailIn.getStatus());
		
		return bean;		
	}
	
	private void addServiceStatusInfo(ServiceBean beanIn, IService serviceIn, URI uriIn) {
		IServiceStatusDetail statusDetails = null;
		
		// Any failure to read the status is printed and swallowed, so the service bean is still
		// built, just without a status link.
		try {
			statusDetails = this.statusService.getStatusDetails(serviceIn);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (SearchFailureException e) {
			e.printStackTrace();
		} catch (ConnectionException e) {
			e.printStackTrace();
		}
		if(statusDetails != null) {
			URI statusDetailsUri = this.uriFactory.getURIForServiceStatus(uriIn, serviceIn);
			beanIn.addStatusDetails(new HALLink(statusDetailsUri, "statusDetails"));
		}	
		
	}

	private boolean addServiceSpecialAttribute(IService serviceIn, EntityBean beanIn,	IAttributeValue valueIn) {
		boolean result = false;
		
		if (valueIn != null) {
			String attrName = valueIn.getName();
			if (serviceIn.getSystemAttributeNames().contains(attrName)) {
				result = true;
			}
		}
		return result;
	}
	
	public EntityBean createSystemRoleBean(IAPIConnectionInfo connectionIn, URI uriIn, ISystemRole roleIn, AttributesParameter parameterIn, EmbeddedParameter embeddedParameterIn, boolean includedEmbeddedIn) throws ConnectionException, SearchFailureException {
		
		// System roles have only container references, handled below.
		URI roleUri = uriFactory.getUriForSystemRole(uriIn, roleIn);
		
		EntityBean bean = new EntityBean(new HALLink(roleUri, roleIn.getName()));
		
		if(parameterIn.isIncluded(DISTINGUISHED_NAME) && !parameterIn.isWildcard())
			bean.addAttribute(DISTINGUISHED_NAME, roleIn.getId().toString());
		
		for (IAttributeValue value : roleIn.getAttributes()) {
			String attrName = value.getName();
			
			if (parameterIn.isIncluded(attrName) || (embeddedParameterIn != null && embeddedParameterIn.isEmbedded(attrName))) {
				
				// A system role's container references follow the same link-or-embed rules as
				// those of other types.
				if (roleIn.getOrgContainerReferenceAttributeNames().contains(attrName)) {
					addOrgContainerUriAttribute(connectionIn, bean, value, uriIn, embeddedParameterIn, includedEmbeddedIn);
				}
				
				if (parameterIn.isIncluded(attrName) && !addSystemRoleSpecialAttribute(roleIn, bean, value)) {
					addAttribute(bean, value);
				}
				
			}
		}
		
		return bean;
	}
	
	public EntityBean createDirectoryObjectBean(IAPIConnectionInfo connectionIn, URI uriIn, IDirectoryObject objectIn, AttributesParameter parameterIn) {
		// The bean is created on the first included attribute, so an object with none of its
		// attributes included returns null rather than an empty bean.
		DirectoryObjectBean bean = null;
		for (IAttributeValue value : objectIn.getAttributes()) {
			String attrName = value.getName();
			
			if (parameterIn.isIncluded(attrName)){
				if (bean == null) bean = new DirectoryObjectBean();
				// The id is derived from the object's identifier and set again for each included
				// attribute, always with the same value.
				bean.set_id(transformation.generateIdentifier((objectIn.getId())));
				addAttribute(bean, value);
			}
		}
		
		return bean;
	}
	
	private boolean addSystemRoleSpecialAttribute(ISystemRole roleIn, EntityBean beanIn, IAttributeValue valueIn) {
		boolean result = false;
		
		if (valueIn != null) {
			String attrName = valueIn.getName();
			if (roleIn.getSystemAttributeNames().contains(attrName)) {
				result = true;
			}
		}
		return result;
	}
	
	public EntityBean createAccountBean(IAPIConnectionInfo connectionIn, URI uriIn, IAccount accountIn, 
			AttributesParameter parameterIn, EmbeddedParameter embeddedParameterIn, boolean includedEmbeddedIn, HttpServletRequest request) throws ConnectionException, SearchFailureException {
		
		// The self link of an account is titled with the account's name.
		URI accountUri = uriFactory.getUriForAccount(uriIn, accountIn);
		
		AccountBean bean = new AccountBean(new HALLink(accountUri, accountIn.getName()));
		
		IAttributeValues attrs = accountIn.getAttributes();
		
		if(parameterIn.isIncluded(DISTINGUISHED_NAME) && !parameterIn.isWildcard())
			bean.addAttribute(DISTINGUISHED_NAME, accountIn.getId().toString());
		
		for (IAttributeValue value : attrs) {
			String attrName = value.getName();
			
			if (parameterIn.isIncluded(attrName) || 
					(embeddedParameterIn != null && embeddedParameterIn.isEmbedded(attrName))) {
				
				// The owner attribute is made into person links or embedded people, and the
				// service attribute into service links or embedded services.
				if (accountIn.getOwnerAttributeName().contains(attrName)) {
					addPersonUriAttribute(connectionIn, bean, value, uriIn, embeddedParameterIn, includedEmbeddedIn);
				}
				if(accountIn.getServiceAttributeName().contains(attrName)) {
					addServiceUriAttribute(connectionIn, bean, value, uriIn, embeddedParameterIn, includedEmbeddedIn);
				}
				
				// System attributes of the account are kept out; any other included attribute is
				// copied as its raw value.
				if (parameterIn.isIncluded(attrName) && !addAccountSpecialAttribute(accountIn, bean, value)) {
					addAttribute(bean, value);
				}
				
			}
		}
		
		return bean;
	}
	
	/**
	 * As the account bean above, with what an account lookup adds to it: the account's form
	 * template, embedded as "form" (see createFormBean), and the corrections that would make the
	 * account comply with its owner's provisioning policies, embedded as "nonCompliantAttributes"
	 * (see createComplianceIssueAttributeCorrectionBean), labelled in the request's locale.
	 * 
	 * @param formTemplateIn the account's IFormTemplate, or null for no form
	 * @param nonCompliantIn the account's list of IComplianceIssueAttributeCorrection, or null
	 *            when compliance was not checked
	 */
	public EntityBean createAccountBean(IAPIConnectionInfo connectionIn, URI uriIn, IAccount accountIn, 
			AttributesParameter parameterIn, EmbeddedParameter embeddedParameterIn, boolean includedEmbeddedIn, HttpServletRequest request,
			Object formTemplateIn, Object nonCompliantIn) throws ConnectionException, SearchFailureException {
		
		// The plain account bean comes first; the form and the corrections are then added as
		// embedded entries.
		EntityBean bean = createAccountBean(connectionIn, uriIn, accountIn, parameterIn, embeddedParameterIn, includedEmbeddedIn, request);
		
		if (formTemplateIn != null) {
			// With no access id and no requestee, createFormBean adds no self link to this form,
			// and the bundle is only linked.
			bean.addEmbedded("form", createFormBean(connectionIn, uriIn, null, null, (IFormTemplate) formTemplateIn, null));
		}
		if (nonCompliantIn != null) {
			List<EntityBean> corrections = new ArrayList<EntityBean>();
			for (Object correction : (Collection<?>) nonCompliantIn) {
				// The corrections are labelled in the servlet request's locale, so a request must
				// be supplied whenever compliance data is.
				corrections.add(createComplianceIssueAttributeCorrectionBean(connectionIn, (IComplianceIssueAttributeCorrection) correction, request.getLocale()));
			}
			bean.addEmbedded("nonCompliantAttributes", corrections);
		}
		
		return bean;
	}
	
	private HALBean createServiceBean(IAPIConnectionInfo connectionIn, URI uriIn, IService serviceIn, 
			AttributesParameter parameterIn, boolean includedEmbeddedIn) throws SearchFailureException, ConnectionException {
		// An embedded service is built with no embedded parameter of its own, so its references
		// stay links.
		return createServiceBean(connectionIn, uriIn, serviceIn, parameterIn, null, includedEmbeddedIn);
	}
	
	/**
	 * Makes an account's service reference into links or embedded service beans. Each value is
	 * looked up even for a link, because the service's URI is built from the service object.
	 */
	private void addServiceUriAttribute(IAPIConnectionInfo connectionIn, AccountBean beanIn, IAttributeValue valueIn, URI uriIn, EmbeddedParameter embeddedIn, boolean includedEmbeddedIn) throws ConnectionException, SearchFailureException {
		
		if (valueIn != null) {
	        List<String> values = new ArrayList<String>();
	        Collection<String> strValues = null;
	        boolean isSingleton = false;
	        
	        Collection<Object> objects = valueIn.getValues();
			String attributeName = valueIn.getName();
	        if(objects.size() == 1) {
	        	isSingleton = true;
	        	values.add(valueIn.getString());
	        } else {

				strValues = (Collection<String>) (Collection<?>) objects;
		        for (String str : strValues) {
		        	values.add(str);
				}
	        }
	        
	        // Not embedded: one value gives a single link, and any other count gives a set of
	        // links.
	        if (embeddedIn == null || !embeddedIn.isEmbedded(attributeName)) {
		        if (isSingleton) {
		        	String value = values.get(0);
		        	IService serviceIn = this.serviceSearch.lookup(factory.fromString(value));
		        	URI uri = uriFactory.getUriForService(uriIn, serviceIn);
		        	beanIn.addLink(attributeName, new HALLink(uri));
		        } else {
					Collection<HALLink> links = new HashSet<HALLink>();
	
					for(String value : values) {
						IService serviceIn = this.serviceSearch.lookup(factory.fromString(value));
						URI uri = uriFactory.getUriForService(uriIn, serviceIn);
						links.add(new HALLink(uri));
					}
					beanIn.addLink(attributeName, links);
				}
			} else {
	        	// Each embedded service is looked up by identifier and built with the attribute
	        	// list named for this attribute.
	        	for (String id : values) {
	        		IObjectIdentifier identifier = factory.fromString(id);
		        	IService service = this.serviceSearch.lookup(identifier);
	        		HALBean embedded = createServiceBean(connectionIn, uriIn, service, embeddedIn.getIncludedAttributes(attributeName), includedEmbeddedIn);
	        		beanIn.addEmbedded(attributeName, embedded);
	        	}
	        }
		}
	}
	
	/**
	 * Only system attributes count as special for accounts; they are kept out of the bean.
	 */
	private boolean addAccountSpecialAttribute(IAccount accountIn, AccountBean beanIn, IAttributeValue valueIn) {
		boolean result = false;
		
		if (valueIn != null) {
			String attrName = valueIn.getName();
			if (accountIn.getSystemAttributeNames().contains(attrName)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Returns the bean of an account category: its key under "name" and its label in the given
	 * locale under "label" and as the title of its self link. The label is the custom label of
	 * the key; a key without one is its own label.
	 */
	public AccountCategoryBean createAccountCategoryBean(IAPIConnectionInfo connectionIn, URI uriIn, IAccountCategory categoryIn, Locale locale) {
		
		String key = categoryIn.getAccountCategoryKey();
		// A key without a custom label is its own label, so both the "label" attribute and the
		// link title are always set.
		String label = getAttributeLabel(key, locale);
		if (label == null) {
			label = key;
		}
		
		AccountCategoryBean bean = new AccountCategoryBean();
		bean.addLink("self", new HALLink(this.uriFactory.getUriForAccountCategory(uriIn, categoryIn), label));
		bean.addAttribute("name", key);
		bean.addAttribute("label", label);
		
		return bean;
	}
	
	public EntityBean createRoleBean(IAPIConnectionInfo connectionIn, URI uriIn, IRole roleIn, AttributesParameter parameterIn, EmbeddedParameter embeddedParameterIn, boolean includedEmbeddedIn) throws ConnectionException, SearchFailureException {
		
		// The self link of a role is titled with the role's name.
		URI roleUri = uriFactory.getUriForRole(uriIn, roleIn);
		
		EntityBean bean = new EntityBean(new HALLink(roleUri, roleIn.getName()));
		
		if(parameterIn.isIncluded(DISTINGUISHED_NAME) && !parameterIn.isWildcard())
			bean.addAttribute(DISTINGUISHED_NAME, roleIn.getId().toString());
		
		for (IAttributeValue value : roleIn.getAttributes()) {
			String attrName = value.getName();
			
			if (parameterIn.isIncluded(attrName) || (embeddedParameterIn != null && embeddedParameterIn.isEmbedded(attrName))) {
				
				// The owner attribute is matched by name ignoring case, since a role has a single
				// owner attribute name.
				if (roleIn.getOwnerAttributeName().equalsIgnoreCase(attrName)) {
					addRoleOwnerUriAttribute(connectionIn, bean, value, uriIn, embeddedParameterIn, includedEmbeddedIn);
				}
				
				// A role's reference attributes are treated as container references.
				if (roleIn.getReferenceAttributeNames().contains(attrName)) {
					addOrgContainerUriAttribute(connectionIn, bean, value, uriIn, embeddedParameterIn, includedEmbeddedIn);
				}
				
				if (parameterIn.isIncluded(attrName) && !addRoleSpecialAttribute(roleIn, bean, value)) {
					addAttribute(bean, value);
				}
			}
		}
		
		return bean;
	}
	
	/**
	 * Role owners may be people or roles, told apart by whether the DN contains the person folder.
	 * Here the embedded case is tested first; when embedded, all owners go together as one set
	 * under the attribute name.
	 */
	private void addRoleOwnerUriAttribute(IAPIConnectionInfo connectionIn, EntityBean beanIn, IAttributeValue valueIn, URI uriIn, EmbeddedParameter embeddedIn, boolean includedEmbeddedIn) throws ConnectionException, SearchFailureException {
		
		if (valueIn != null) {
	        List<String> values = new ArrayList<String>();
	        Collection<String> strValues = null;
	        boolean isSingleton = false;
	        
	        Collection<Object> objects = valueIn.getValues();
			String attributeName = valueIn.getName();
	        if(objects.size() == 1) {
	        	isSingleton = true;
	        	values.add(valueIn.getString());
	        } else {

				strValues = (Collection<String>) (Collection<?>) objects;
		        for (String str : strValues) {
		        	values.add(str);
				}
	        }
	        
	        if (embeddedIn != null && embeddedIn.isEmbedded(attributeName)) {
	        	// A HashSet holds the embedded owners, so their order is not kept.
	        	Collection<Object> owners = new HashSet<Object>();
	        	for (String value : values) {
					if(value.contains(PERSON_FOLDER)) {
		        		IObjectIdentifier personId = factory.fromString(value);
						IPerson person = this.personSearch.lookup(personId);
						// An embedded person owner is built with the attribute list named for this
						// attribute and no embedded parameter, so its references stay links.
						owners.add(createPersonBean(connectionIn, uriIn, person, embeddedIn.getIncludedAttributes(attributeName), includedEmbeddedIn));
					} else {
						IObjectIdentifier roleId = factory.fromString(value);
						IRole role = this.roleSearch.lookup(roleId);
						// An embedded role owner is built through createRoleBean with no embedded
						// parameter, so the nested role's own owners are only linked.
						owners.add(createRoleBean(connectionIn, uriIn, role, embeddedIn.getIncludedAttributes(attributeName), null, includedEmbeddedIn));
					}
	        	}
	        	beanIn.addEmbedded(attributeName, owners);
			} else {
		        if (isSingleton) {
		        	// One owner value gives one link, either to a person or to a role, chosen by
		        	// the DN.
		        	if(values.get(0).contains(PERSON_FOLDER)) {
						URI uri = uriFactory.getUriForPerson(uriIn, values.get(0));
			        	beanIn.addLink(attributeName, new HALLink(uri));
					} else {
						URI uri = uriFactory.getUriForRole(uriIn, values.get(0));
						beanIn.addLink(attributeName, new HALLink(uri));
					}
		        	
		        } else {
					// Several owner values give a set of links, each sorted to a person or a role
					// by its own DN.
					Collection<HALLink> links = new HashSet<HALLink>();
	
					for(String value : values) {
						if(value.contains(PERSON_FOLDER)) {
							URI personUri = this.uriFactory.getUriForPerson(uriIn, value);
							links.add(new HALLink(personUri));
						} else {
							URI roleUri = this.uriFactory.getUriForRole(uriIn, value);
							links.add(new HALLink(roleUri));
						}
					}
					beanIn.addLink(attributeName, links);
				}
			} 
		}
	}
	
	/**
	 * Only system attributes count as special for roles; they are kept out of the bean.
	 */
	private boolean addRoleSpecialAttribute(IRole roleIn, EntityBean beanIn, IAttributeValue valueIn) {
		boolean result = false;
		
		if (valueIn != null) {
			String attrName = valueIn.getName();
			if (roleIn.getSystemAttributeNames().contains(attrName)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Returns the bean of an identity policy, its self link titled with the policy's name, with
	 * the attributes the parameter includes. Given an embedded parameter (a lookup), the container
	 * the policy belongs to ("erparent") is not an attribute but a link titled with the
	 * container's name, or is embedded when the parameter names it; without one (a search), its
	 * DN is a plain attribute.
	 */
	public EntityBean createIdentityPolicyBean(URI uriIn, IIdentityPolicy policyIn, AttributesParameter parameterIn, EmbeddedParameter embeddedParameterIn, IAPIConnectionInfo connectionIn) throws ConnectionException, SearchFailureException {
		
		// The self link of an identity policy is titled with the policy's name.
		URI policyUri = this.uriFactory.getUriForIdentityPolicy(uriIn, policyIn);
		
		EntityBean bean = new EntityBean(new HALLink(policyUri, policyIn.getName()));
		
		if (parameterIn.isIncluded(DISTINGUISHED_NAME) && !parameterIn.isWildcard()) {
			bean.addAttribute(DISTINGUISHED_NAME, policyIn.getId().toString());
		}
		
		for (IAttributeValue value : policyIn.getAttributes()) {
			String attrName = value.getName();
			
			// The name test ignores case. With an embedded parameter, erparent is handled here
			// even when it is not included, and it never becomes a plain attribute.
			if (embeddedParameterIn != null && "erparent".equalsIgnoreCase(attrName)) {
				IOrgContainer container = this.orgContainerSearch.lookup(this.factory.fromString(value.getString()));
				if (embeddedParameterIn.isEmbedded(attrName)) {
					// The embedded container is built by the four-argument createOrgContainerBean,
					// so its category follows its own profile.
					bean.addEmbedded(attrName, createOrgContainerBean(connectionIn, uriIn, container, embeddedParameterIn.getIncludedAttributes(attrName)));
				} else {
					URI containerUri = this.uriFactory.getUriForOrgContainer(uriIn, value.getString(), container.getProfileName());
					// The container is looked up for its profile, which picks the link path, and
					// for its name, which titles the link.
					bean.addLink(attrName, new HALLink(containerUri, container.getName()));
				}
			} else if (parameterIn.isIncluded(attrName)) {
				addAttribute(bean, value);
			}
		}
		
		return bean;
	}
	
	/**
	 * Returns the bean of a password policy, its self link titled with the policy's name, with the
	 * attributes the parameter includes.
	 */
	public EntityBean createPasswordPolicyBean(URI uriIn, IPasswordPolicy policyIn, AttributesParameter parameterIn) {
		
		// Only attributes the parameter includes are copied, each through addAttribute.
		EntityBean bean = new EntityBean(new HALLink(this.uriFactory.getUriForPasswordPolicy(uriIn, policyIn), policyIn.getName()));
		
		for (IAttributeValue value : policyIn.getAttributes()) {
			if (parameterIn.isIncluded(value.getName())) {
				addAttribute(bean, value);
			}
		}
		
		return bean;
	}
	
	/**
	 * Returns the bean of a lifecycle rule, its self link titled with the rule's name, with those
	 * of "ruleid", "operation", "filter", "name", "description" and "schedules" the parameter
	 * includes.
	 */
	public EntityBean createLifecycleRuleBean(URI uriIn, ILifecycleRule ruleIn, AttributesParameter parameterIn, EmbeddedParameter embeddedParameterIn, IAPIConnectionInfo connectionIn) {
		
		URI ruleUri = this.uriFactory.getUriForLifecycleRule(uriIn, ruleIn);
		
		// The self link is titled with the rule's name; each of the rule's fields below is added
		// only when included.
		EntityBean bean = new EntityBean(new HALLink(ruleUri, ruleIn.getName()));
		
		if (parameterIn.isIncluded("ruleid")) {
			bean.addAttribute("ruleid", ruleIn.getRuleId());
		}
		if (parameterIn.isIncluded("operation")) {
			bean.addAttribute("operation", ruleIn.getOperation());
		}
		if (parameterIn.isIncluded("filter")) {
			bean.addAttribute("filter", ruleIn.getFilter());
		}
		if (parameterIn.isIncluded("name")) {
			bean.addAttribute("name", ruleIn.getName());
		}
		if (parameterIn.isIncluded("description")) {
			bean.addAttribute("description", ruleIn.getDescription());
		}
		if (parameterIn.isIncluded("schedules")) {
			bean.addAttribute("schedules", ruleIn.getSchedules());
		}
		
		return bean;
	}

	public AttributeSchemaBean createAttributeSchemaBean(IAPIConnectionInfo connectionIn, IAttributeSchema attributeSchema, List<Locale> locales, Map<String, String> resourceBundleProperties) throws ConnectionException, SearchFailureException {

		AttributeSchemaBean bean = new AttributeSchemaBean();
		
		String attributeName = attributeSchema.getAttributeName();
		// the label is looked up for the first locale only
		String attributeLabel = getAttributeLabel(attributeName, locales.iterator().next());
		// The bundle value replaces the label when the label is missing or just repeats the name
		// ignoring case: a name "cn" whose label is "CN" takes the bundle's "cn" entry, if there
		// is one.
		if ((attributeLabel == null || attributeLabel.equalsIgnoreCase(attributeName)) && resourceBundleProperties.containsKey(attributeName)) {
			attributeLabel = resourceBundleProperties.get(attributeName);
		}
		
		bean.addAttribute(AttributeSchemaBean.NAME, attributeName);
		bean.addAttribute(AttributeSchemaBean.LABEL, attributeLabel);
		
		return bean;
	}
	
	/**
	 * Returns the bean of one attribute change that corrects a compliance issue: the value to add
	 * under "newValues" and the value to remove under "oldValues", each only when given, and the
	 * attribute's label and name. The label is the custom label of the attribute name in the
	 * given locale, or the host's label when there is none.
	 */
	public ComplianceIssueAttributeCorrectionBean createComplianceIssueAttributeCorrectionBean(IAPIConnectionInfo connectionIn, IComplianceIssueAttributeCorrection correctionIn, Locale locale) {
		
		ComplianceIssueAttributeCorrectionBean bean = new ComplianceIssueAttributeCorrectionBean();
		// New and old values are each added only when given, so a correction that only removes has
		// no newValues.
		if (correctionIn.getNewValues() != null) {
			bean.addAttribute("newValues", correctionIn.getNewValues());
		}
		if (correctionIn.getOldValues() != null) {
			bean.addAttribute("oldValues", correctionIn.getOldValues());
		}
		
		String label = getAttributeLabel(correctionIn.getName(), locale);
		// The custom label wins; without one, the host's label for the correction is used.
		bean.addAttribute("label", label == null ? correctionIn.getLabel() : label);
		bean.addAttribute("name", correctionIn.getName());
		
		return bean;
	}
	
	private String getAttributeLabel(String attributeNameIn, Locale locale) {
		String label = null;
		try {
			// Returns the custom label for the name in the locale, or null when the bundle lacks
			// the key; callers choose their own fallback.
			label = ResourceHelper.getCustomLabelDetails(attributeNameIn).getText(locale);
		} catch (MissingResourceException mre) {
			// do nothing, null value returned if key not found in bundle
		}
		return label;
	}

}
