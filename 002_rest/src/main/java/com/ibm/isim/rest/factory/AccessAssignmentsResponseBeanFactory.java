package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.AccessAssignmentsResponseBean;
import com.ibm.isim.rest.beans.HALBean;
import com.ibm.isim.rest.beans.HALLink;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.rest.utils.sort.AttributeValuesSorter;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.IConstraintService;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IAccessAssignment;
import com.ibm.isim.services.api.model.IAccessCatalogItem;
import com.ibm.isim.services.api.model.IAccessPostResult;
import com.ibm.isim.services.api.model.IAccessRequestObligation;
import com.ibm.isim.services.api.model.constraints.IPasswordRulesInfo;
import com.ibm.isim.services.api.model.validation.IAccessRequestValidationResult;
import com.ibm.isim.services.api.model.validation.IFormViolationError;
import com.ibm.isim.services.api.model.validation.IPasswordValidationSuccess;
import com.ibm.isim.services.api.model.validation.IPasswordViolationError;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Factory class to create the Bean needed for the
 * response of the submission or validation result of an 
 * access assignment request.
 *
 */
public class AccessAssignmentsResponseBeanFactory implements IBeanFactory<AccessAssignmentsResponseBean, IAccessPostResult> {
	private UriFactory uriFactory; 
	private URI baseUri;
	private Map<URI, List<URI>> accessRequested;
	private IConstraintService constraintService;
	private boolean toSubmit;
	private List<Locale> locales;
	private AttributeValuesSorter attributeValuesSorter;
	
	/**
	 * Constructor
	 * 
	 * @param baseUri The base uri to reach the API.
	 * @param accessRequested The requested accesses. The key is the requestee URI, and the values used to build the list of URI to the accesses.
	 * @param toSubmit Flag indicating if it's to build a bean from a request Submission (true) or validation result (false).
	 * @param locales A list of locales.
	 */
	public AccessAssignmentsResponseBeanFactory(URI baseUri, Map<URI, List<URI>> accessRequested, boolean toSubmit, List<Locale> locales) {
		uriFactory = new UriFactory();
		this.constraintService = ServiceLoader.load(IConstraintService.class);
		this.baseUri = baseUri;
		this.accessRequested = accessRequested;
		this.toSubmit = toSubmit;
		this.locales = locales;
		// A null or empty locale list falls back to the JVM default locale. Otherwise only the
		// first locale is used for sorting values.
		if((this.locales == null) || (this.locales.isEmpty())) {
			attributeValuesSorter = new AttributeValuesSorter(Locale.getDefault());
		} else {
			Locale locale = this.locales.iterator().next();
			attributeValuesSorter = new AttributeValuesSorter(locale);
		}
	}
	
	@Override
	public AccessAssignmentsResponseBean create(IAccessPostResult postResult) throws ConnectionException, SearchFailureException {
		// connectionInfo is never read while parsing, so passing null here changes nothing.
		return create(postResult, null);
	}
	
	@Override
	public AccessAssignmentsResponseBean create(IAccessPostResult postResult, IAPIConnectionInfo connectionInfo, boolean submit) throws ConnectionException, SearchFailureException {
		// The submit argument plays no part here; toSubmit from the constructor decides the shape.
		return create(postResult, connectionInfo);
	}

	@Override
	public AccessAssignmentsResponseBean create(IAccessPostResult postResult, IAPIConnectionInfo connectionInfo) throws ConnectionException, SearchFailureException {
		// Parse result
		return parse(postResult);
	}
	
	private AccessAssignmentsResponseBean parse(IAccessPostResult postResult) {
		AccessAssignmentsResponseBean bean = new AccessAssignmentsResponseBean();
		
		// The mode is fixed at construction. A submission puts requestID, links, overallStatus and
		// results directly on the bean. A validation wraps overallStatus and results under
		// _embedded instead.
		if(toSubmit)
			bean = parseSubmitResult(postResult);
		else
			bean = parseValidationResult(postResult);
		
		return bean;
	}
	
	private AccessAssignmentsResponseBean parseSubmitResult(IAccessPostResult postResult) {
		AccessAssignmentsResponseBean bean = new AccessAssignmentsResponseBean();
		String workflowId = postResult.getWorkflowId();
		// requestID and the result link are set only for a non-empty workflow id; otherwise both
		// stay unset.
		if(workflowId != null && workflowId.length() > 0) {
			bean.setRequestID(workflowId);
			URI resultHref = uriFactory.getUriForRequest(baseUri, workflowId);
			bean.set_links(createLinks(resultHref.toString(), "result"));
		}
		bean.setOverallStatus(postResult.getOverallStatus());
		Collection results = postResult.getResults();
		// When there are no results, the results field is left unset rather than set to an empty
		// collection.
		if((results != null) && (!results.isEmpty())) {
			bean.setResults(parseResults(postResult));
		}
		return bean;
	}

	private AccessAssignmentsResponseBean parseValidationResult(IAccessPostResult postResult) {
		AccessAssignmentsResponseBean bean = new AccessAssignmentsResponseBean();
		Map embedded = new HashMap();
		embedded.put("overallStatus",  postResult.getOverallStatus());
		Collection results = postResult.getResults();
		// The results key is added only when there are results; overallStatus is always present.
		if((results != null) && (!results.isEmpty())) {
			embedded.put("results", parseResults(postResult));
		}
		bean.set_embedded(embedded);
		return bean;
	}

	private Collection<Object> parseResults(IAccessPostResult postResult) {
		Collection results = postResult.getResults();
		Collection<Object> oneResults = new ArrayList<Object>();
		
		// With a null or empty map, no result is parsed and an empty collection comes back, even
		// when the post result holds results. Otherwise only the first key in the map's iteration
		// order is used, and every result is linked to that one requestee.
		if (accessRequested != null && accessRequested.size() > 0) {
			URI requestee = accessRequested.keySet().iterator().next();
			List<URI> accessesURIs = accessRequested.get(requestee);
			Iterator itr = results.iterator();
			while(itr.hasNext()) {
				Object o = itr.next();
				// Any result that is not an IAccessRequestValidationResult aborts the whole
				// response with UnsupportedOperationException, rather than being skipped.
				if(o instanceof IAccessRequestValidationResult) {
					Map<String, Object> oneResult = new HashMap<String, Object>();
					// The messages take the post result's locales, while the password-rule locale
					// comes from the factory.
					oneResult = parseOneResult((IAccessRequestValidationResult) o, postResult.getLocales(), requestee, accessesURIs);
					oneResults.add(oneResult);
				} else 
					throw new UnsupportedOperationException();
			}
		}
		return oneResults;
	}

	/**
	 * Process each access result. The parsing is:
	 * 
	 *    _links: { accesses: [ { href: accessUri } ] or assignment: { href: assignUri }, requestee: { href: userUri } }
	 *    status: (AccessRequestStatusCode.SUCCESS -> "success" || AccessRequestStatusCode.ERROR -> "error" || AccessRequestStatusCode.WARNING -> "warning")
	 *    messages / passwordRules: <message & keys, or password rules>
	 *   optional
	 *    obligations: [ <list of adapted obligations> ]
	 *    
	 * The link to the assignment is built from the one in the IAccessRequestValidationResult instance.
	 * If none is found, links to the accesses are used instead.
	 * 
	 * @param validationResult The validation result for access assignment
	 * @param locales The list of locales
	 * @param requestee The Href for the requesting user, which will be used for the link in requestee  
	 * @param uris The list of accesses Href.
	 * @return The one result map		
	 */
	private Map<String, Object> parseOneResult(IAccessRequestValidationResult validationResult, List<Locale> locales, URI requestee, List<URI> uris) {
		// The links, status and messages are added first; obligations follow only when present.
		Map<String, Object> oneResult = new HashMap<String, Object>();
		// Get Status
		IAccessRequestValidationResult.AccessRequestStatusCode statusCode = validationResult.getStatus();
		// Get targets list to build the accesses list
		Collection accessItemsList = validationResult.getTargets();
		// Get the assignment
		IAccessAssignment assignment = getAssignment(validationResult);
		// Add a link for the assignment if there is one, otherwise links for the targets of access.
		oneResult = addLinks(oneResult, accessItemsList, requestee, uris, assignment);
		// Add status tag
		oneResult = addStatus(oneResult, statusCode);
		// Add message objects
		oneResult = addMessages(oneResult, locales, validationResult);

		// Add the obligations list, if any
		Collection obligations = validationResult.getObligations();
		// The obligations key is added only when the collection is non-empty.
		if((obligations != null) && (!obligations.isEmpty()))
			oneResult = addObligations(oneResult, obligations, accessItemsList, requestee);
		
		return oneResult;
	}

	/**
	 * Adds links to the assignment if there is one, or to the 
	 * accesses otherwise.
	 * 
	 * _links: 
	 * 	{	assignment:		{    href: assignmentUri }, 
	 * 	 	requestee:		{ 	 href: userUri } }
	 * 	
	 * If there is no assignment, then the links in _links will be:
	 * 	{	accesses: 	[{ href: accessUri } ], 
	 * 		requestee:	{ href: userUri } }
	 * 
	 * @param oneResult The map to which links will be added.
	 * @param items Collection of target access items
	 * @param requesteeURI The user requested to be granted the accesses
	 * @param uris The accesses targets list
	 * @param assignment The granted assignment, if any
	 * @return The map passed in, with links added to it.
	 */
	private Map<String, Object> addLinks(Map<String, Object> oneResult, Collection items, URI requesteeURI, List<URI> uris, IAccessAssignment assignment) {
		List accesses = new ArrayList();
		Map assignmentMap = new HashMap();
		Map linksMap;
		String assignUri = null;
		Map requesteeMap;
		
		// A null target collection yields an empty accesses list. A non-empty one requires uris to
		// be non-null, since getAccessURI iterates it.
		if (items != null) {

			Iterator itr = items.iterator();
			while (itr.hasNext()) {
				Object item = itr.next();
				// Look for a link in the input list of hrefs
				String uriStr = getAccessURI(((IAccessCatalogItem)item).getId().toString(), uris);
				
				// Put href to the access in a map
				Map accessMap = new HashMap();
				accessMap.put("href", uriStr);
				// Add the link to the access into the list
				accesses.add(accessMap);
			}
		}
		
		if(assignment != null) {
			// get assignment path
			assignUri = uriFactory.getUriForAccessAssignments (baseUri, assignment).toString(); 		
			assignmentMap.put("href", assignUri);
		}
		
		linksMap = new HashMap();

		// The accesses and assignment links never appear together; an assignment, when present,
		// replaces the access list.
		if(assignUri == null)
			linksMap.put("accesses", accesses);
		else
			linksMap.put("assignment", assignmentMap);

		// Put href to the requestee in a map
		requesteeMap = new HashMap();
		// The requestee URI must be non-null; it comes from the first key of accessRequested.
		requesteeMap.put("href", requesteeURI.toString());
		// Add the link to the requestee into the links
		linksMap.put("requestee", requesteeMap);
		
		oneResult.put("_links", linksMap);
		
		return oneResult;
	}

	private Map<String, Object> addStatus(Map<String, Object> oneResult, IAccessRequestValidationResult.AccessRequestStatusCode statusCode) {

		// A null or unlisted status code leaves the status key absent.
		if (statusCode == IAccessRequestValidationResult.AccessRequestStatusCode.SUCCESS) {
			oneResult.put("status", IAccessPostResult.Status.SUCCESS.toString());
		} else if (statusCode == IAccessRequestValidationResult.AccessRequestStatusCode.ERROR) {
			oneResult.put("status", IAccessPostResult.Status.ERROR.toString());
		} else if (statusCode == IAccessRequestValidationResult.AccessRequestStatusCode.WARNING) {
			oneResult.put("status", IAccessPostResult.Status.WARNING.toString());
		}
		
		return oneResult;
	}


	/**
	 * Adds the list of messages.
	 * 
	 * The map is filled as:
	 * <pre>
	 *   messages: [ { text: <message>, key: <message key>, inserts: <message inserts> } ]
	 * </pre>
	 * If it's a password violation message, then there is additional content:
	 * <pre>
	 *   passwordRules: <list of full rules applied in the system>
	 * </pre>
	 * A password validation success adds only the passwordRules.
	 * 
	 * @param response The map to which the messages will be added.
	 * @param localeList The list of Locales for the requesting user.
	 * @param validationResult The result of a validation of an access assignment to process.
	 * @return The response passed in, with message added to it
	 */
	private Map<String, Object> addMessages(Map<String, Object> response, List<Locale> localeList, IAccessRequestValidationResult validationResult) {
		
		// The order of these checks matters. A password violation always writes messages, even
		// with null text. A password success writes only passwordRules. Other results write
		// messages only when the text is non-null.
		if(validationResult instanceof IPasswordViolationError)  {
			// Initialize messages list
			ArrayList messagesList = new ArrayList();
			
			// get a list of full rules based on what violation IDs we got
			IPasswordViolationError passwordValidationResult = (IPasswordViolationError) validationResult;
			Collection violationsList = passwordValidationResult.getViolations();
			
			// put each message into a map
			String messageText = validationResult.getMessage();
			Map sMap = new HashMap();
			String messageKey = validationResult.getMessageKey();
			
			// there will be an array of strings if there are inserts
			Object[] msgParams = validationResult.getMsgParams();
			
			sMap.put("text", messageText);
			if (messageKey != null) {
				sMap.put("key", messageKey);
			}
			// if there are inserts, put an array of strings into the map
			if (msgParams != null) {
				sMap.put("inserts", msgParams);
			}
			
			// add the message map to the list
			messagesList.add(sMap);
			
			// add list of messages to the response
			response.put("messages", messagesList);
		
			// get rules list
			IPasswordRulesInfo info = passwordValidationResult.getConstraints();
			// The violations narrow the rules that come back; the success branch passes null for
			// them instead.
			List globalConstraints = constraintService.getPasswordConstraints(info, violationsList);
			
			// The rule locale is the first of the factory's own locales, not of localeList. With
			// none, ConstraintBeanFactory gets null.
			Locale locale = null;
			if((locales != null) && (!locales.isEmpty())) {
				locale = locales.iterator().next();
			}
			
			// convert the user-friendly rules list into Password Rule beans and call them "passwordRules"
			response.put("passwordRules", new ConstraintBeanFactory(baseUri,null,locale).createPasswordRuleBeans(globalConstraints, true));

		} else if(validationResult instanceof IPasswordValidationSuccess) {
			IPasswordValidationSuccess passwordValidationResult = (IPasswordValidationSuccess)validationResult;
			IPasswordRulesInfo info = passwordValidationResult.getConstraints();
			
			List globalConstraints = constraintService.getPasswordConstraints(info,null);
			
			// put rules in the returned beans
			Locale locale = null;
			if((locales != null) && (!locales.isEmpty())) {
				locale = locales.iterator().next();
			}
			
			// Bean conversions.
			response.put("passwordRules", new ConstraintBeanFactory(baseUri,null,locale).createPasswordRuleBeans(globalConstraints, true));
			
		} else {

			String messageText = validationResult.getMessage();
			String messageKey = validationResult.getMessageKey();
			Object[] msgParams = validationResult.getMsgParams();
			
			if(messageText != null) {
				
				Map sMap = new HashMap();
				sMap.put("text", messageText);
				if (messageKey != null) {
					sMap.put("key", messageKey);
				}
				if (msgParams != null) {
					sMap.put("inserts", msgParams);
				}
				// The errors key is added only for form violations that also carry message text.
				if(validationResult instanceof IFormViolationError)
					sMap.put("errors", ((IFormViolationError)(validationResult)).getViolations());

				ArrayList messages = new ArrayList();
				messages.add(sMap);
				
				response.put("messages", messages);
			}
		}
		
		return response;
	}

	/**
	 * Adds the list of obligations.
	 * 
	 * @param response The map to which the obligations will be added.
	 * @param obligations Collection with the obligations from the IAccessRequestValidationResult.
	 * @param items The collection of access items targets of the request.
	 * @param requestee The URI to the requestee to add links to the obligations.
	 * @return The response passed in, with obligations added to it.
	 */
	private Map<String, Object> addObligations(Map<String, Object> response, Collection obligations, Collection items, URI requestee) {
		List olist = new ArrayList();
		Iterator itr = obligations.iterator();
		while(itr.hasNext()) {
			IAccessRequestObligation obl = (IAccessRequestObligation)itr.next();
			// Null obligations are skipped. Any other type fails the cast.
			if(obl == null) continue;
			Map oMap = new HashMap();
			oMap = addObligation(oMap, obl, items, requestee);
			olist.add(oMap);
		}
		// The obligations key is omitted when every entry was null.
		if(!olist.isEmpty())
			response.put("obligations", olist);
		return response;
	}

	/**
	 * Adds one obligation.
	 * 
	 * The map is filled as:
	 * <pre>
	 *  action:
	 *  { 
	 *    name:				<action>,
	 *    required:			<true | false>
	 *  }
	 *  - optional (only if action is "CREATE_ACCOUNT") 
	 *  _links: 			{ form: { href: <form path> } }
	 *  - optional (only if there is supporting data)
	 *  additionalInformation:
	 *  {
	 *     service, accounts, requiredAttributes, ... taken from the supporting data
	 *  }
	 * </pre>
	 * 
	 * @param response The map to which each obligation will be added as a map.
	 * @param obligation Each obligation from the IAccessRequestValidationResult to process.
	 * @param items The collection of access items targets of the request.
	 * @param requesteeURI The URI to the requestee to add links to the obligation.
	 * @return The response passed in, with this obligation added to it.
	 */
	private Map<String, Object> addObligation(Map<String, Object> response, IAccessRequestObligation obligation, Collection items, URI requesteeURI) {
		IAccessRequestObligation.ActionCode action = obligation.getAction();
		boolean isAccount = false;
		Map amap = new HashMap();
		// An unknown action code leaves no name in the action map, but required is still written.
		if(action == IAccessRequestObligation.ActionCode.NEW_ACCOUNT) {
			amap.put("name", "CREATE_ACCOUNT");
			isAccount = true;
		} else if(action == IAccessRequestObligation.ActionCode.SELECT_ACCOUNTS) {
			amap.put("name", "SELECT_ACCOUNTS");
		} else if(action == IAccessRequestObligation.ActionCode.SET_SYNCPASSWORD) {
			amap.put("name", "SET_SYNCPASSWORD");
		}
		amap.put("required", obligation.isActionRequired());
		
		response.put("action", amap);
		
		// Only NEW_ACCOUNT gets a form link. This _links goes on the obligation map, not the
		// result map, and it needs at least one target item.
		if(isAccount) {
			// If the obligation is to create an account, add a link to get a form
			// to fill the account form
			response = addFormToObligation(response, items, requesteeURI);
		}

		// Get the supporting data
		Map supportingData = obligation.getSupportingData();
		// additionalInformation is written whenever supportingData is non-null, even if no known
		// key is found and the map stays empty.
		if (supportingData != null) {
			
			Map additionalInfo = new HashMap();
			// The service entry must be a Map, and accounts a Collection of maps, or the casts
			// throw.
			Object objectData = supportingData.get("service");
			if (objectData != null) {
				additionalInfo = addServiceToAdditionalInfo(additionalInfo, (Map)objectData);
			}
			objectData = supportingData.get("accounts");
			if (objectData != null) {
				additionalInfo = addAccountsToAdditionalInfo(additionalInfo, (Collection)objectData, "accounts");
			}
			// The default values and attribute permissions are read from the obligation's getters;
			// the supporting-data entries only decide whether each key is written. A NEW_ACCOUNT
			// obligation carrying either entry must be a NewAccountObligation, or the cast throws
			// ClassCastException.
			if (action == IAccessRequestObligation.ActionCode.NEW_ACCOUNT) {
				objectData = supportingData.get("requiredAttributes");
				if (objectData != null) {
					additionalInfo = addRequiredAttrsToAdditionalInfo(additionalInfo, (Collection)objectData);
				}
				objectData = supportingData.get("defaultAttributeValues");
				if (objectData != null) {
					additionalInfo = addDefaultAttrValuesToAdditionalInfo(additionalInfo, ((IAccessRequestObligation.NewAccountObligation)obligation).getAccountDefaults());
				}
				objectData = supportingData.get("attributePermissions");
				if (objectData != null) {
					additionalInfo = addAttrPermissionsToAdditionalInfo(additionalInfo, ((IAccessRequestObligation.NewAccountObligation)obligation).getAttrPermissions());
				}
			}
			// For SET_SYNCPASSWORD, affectedAccounts is written under existingAccounts and
			// servicesForNewAccounts under services.
			if (action == IAccessRequestObligation.ActionCode.SET_SYNCPASSWORD) {
				objectData = supportingData.get("defaultSyncPassword");
				if (objectData != null) {
					additionalInfo = addDefaultSyncPasswordToAdditionalInfo(additionalInfo, objectData);
				}
				objectData = supportingData.get("passwordPermission");
				if (objectData != null) {
					additionalInfo = addPasswordPermissionToAdditionalInfo(additionalInfo, objectData);
				}
				objectData = supportingData.get("affectedAccounts");
				if (objectData != null) {
					additionalInfo = addAccountsToAdditionalInfo(additionalInfo, (Collection)objectData, "existingAccounts");
				}
				objectData = supportingData.get("servicesForNewAccounts");
				if (objectData != null) {
					additionalInfo = addServicesToAdditionalInfo(additionalInfo, (Collection<Map<String, Object>>)objectData);
				}
			}
			// Password rules are checked for every action.
			objectData = supportingData.get("passwordRules");
			if(objectData != null) {
				additionalInfo = addPasswordRulesToAdditionalInfo(additionalInfo, (IPasswordRulesInfo)objectData);
			}
			addAdditionalInfoToObligation(response, additionalInfo);
		}
		
		return response;
	}

	private Map<String, Object> addPasswordPermissionToAdditionalInfo(Map<String, Object> additionalInfo, Object passwordPermission) {
		additionalInfo.put("passwordPermission", passwordPermission);
		return additionalInfo;
	}
	
	private Map<String, Object> addDefaultSyncPasswordToAdditionalInfo(Map<String, Object> additionalInfo, Object defaultSyncPassword) {
		additionalInfo.put("defaultSyncPassword", defaultSyncPassword);
		return additionalInfo;
	}
	
	private Map<String, Object> addPasswordRulesToAdditionalInfo(Map<String, Object> additionalInfo, IPasswordRulesInfo passwordRules) {
		// A null rule set leaves additionalInfo unchanged.
		if(passwordRules == null)
			 return additionalInfo;
		// No violation list is passed, so the full rule set is converted.
		List globalConstraints = constraintService.getPasswordConstraints(passwordRules);
		
		// put rules in the returned beans
		// Bean conversions.
		Locale locale = null;
		if((locales != null) && (!locales.isEmpty())) {
			locale = locales.iterator().next();
		}
		
		// convert the user-friendly rules list into Password Rule beans and call them "passwordRules"
		additionalInfo.put("passwordRules", new ConstraintBeanFactory(baseUri,null,locale).createPasswordRuleBeans(globalConstraints, false));
		return additionalInfo;
	}

	private Map<String, Object> addAdditionalInfoToObligation(Map<String, Object> response, Map<String, Object> additionalInfo) {
		response.put("additionalInformation", additionalInfo);
		return response;
	}

	private Map<String, Object> addAttrPermissionsToAdditionalInfo(Map<String, Object> additionalInfo, Map<String, Object> attrPermissions) {
		Set attributeList = attrPermissions.keySet();
		
		Map newAttrPermissions = new HashMap();
		Iterator itr = attributeList.iterator();
		while(itr.hasNext()) {
			String attrName = (String)itr.next();
			// Only eruid and erpassword survive, matched case-insensitively, with the key's
			// original casing kept. For example, {"ERUID": p1, "cn": p2} becomes {"ERUID": p1}.
			if(attrName.equalsIgnoreCase("eruid") || attrName.equalsIgnoreCase("erpassword")) {
				newAttrPermissions.put(attrName, attrPermissions.get(attrName));
			}
		}
		additionalInfo.put("attributePermissions", newAttrPermissions);

		return additionalInfo;
	}
	
	/**
	 * Add default attribute values to additional info.
	 * 
	 * The output format is a list with an entry for
	 * each attribute name that is an obligation default.
	 * The values are sorted, as the attribute may be multi-valued.
	 * 
	 * The format is an array:
	 * [ { name: <attrName>,
	 *     value : [ <value1>, ..., <valueN> ]
	 *   }
	 * ]
	 * 
	 * @param additionalInfo The additional info for the obligation
	 * @param defaultAttrValues The map with default attribute names and values
	 * @return The additional info passed in, with the default attributes values
	 */
	private Map<String, Object> addDefaultAttrValuesToAdditionalInfo(Map<String, Object> additionalInfo, Map<String, Object> defaultAttrValues) {
		Set<String> attrNames = defaultAttrValues.keySet();
		
		List<Map<String, Object>> defaultAttrList = new ArrayList<Map<String, Object>>();
		for(String an : attrNames) {
			Map<String, Object> attrValue = new HashMap<String, Object>();
			attrValue.put("name", an);
			// Each value must be a Collection. It is ordered by the sorter built in the
			// constructor, so the order follows the first locale, or the JVM default when no
			// locales were given.
			Collection values = (Collection)defaultAttrValues.get(an);
			values = attributeValuesSorter.sort(values);
			attrValue.put("value", values);
			defaultAttrList.add(attrValue);
		}
		additionalInfo.put("defaultAttributeValues", defaultAttrList);
		return additionalInfo;
	}

	private Map<String, Object> addRequiredAttrsToAdditionalInfo(Map<String, Object> additionalInfo, Collection<String> requiredAttributes) {
		additionalInfo.put("requiredAttributes", requiredAttributes);
		return additionalInfo;
	}

	private Map<String, Object> addAccountsToAdditionalInfo(Map<String, Object> additionalInfo, Collection<Map<String, Object>> accounts, String tagName) {
		
		List<Map<String, Object>> acctsList = new ArrayList<Map<String, Object>>();
		for(Map<String, Object> account : accounts) {
			// Each account map must hold non-null dn and uid entries, or toString throws
			// NullPointerException.
			String accountDN = account.get("dn").toString();

			Map links = createLinks(uriFactory.getAccountHref(baseUri, accountDN).toString(),null);
			Map accountMap = new HashMap();
			accountMap.put("_links", links);
			accountMap.put("name", account.get("uid").toString());
			acctsList.add(accountMap);
		}
		additionalInfo.put(tagName, acctsList);
		return additionalInfo;
	}

	private Map<String, Object> addServicesToAdditionalInfo(Map<String, Object> additionalInfo, Collection<Map<String, Object>> services) {
		List<Map<String, Object>> serviceList = new ArrayList<Map<String, Object>>();
		
		for(Map<String, Object> service : services) {
			// Each service map must hold non-null dn and name entries.
			String serviceDN = service.get("dn").toString();
			Map links = createLinks(uriFactory.getServiceHref(baseUri, serviceDN).toString(),null);
			Map serviceMap = new HashMap();
			serviceMap.put("_links", links);
			serviceMap.put("name", service.get("name").toString());
			serviceList.add(serviceMap);
		}
		additionalInfo.put("services", serviceList);
		return additionalInfo;
	}

	private Map<String, Object> addServiceToAdditionalInfo(Map<String, Object> additionalInfo, Map<String, Object> service) {
		Map servicesMap = new HashMap();
		servicesMap.put("_links", createLinks(uriFactory.getServiceHref(baseUri, service.get("dn").toString()).toString(),null));
		servicesMap.put("name", service.get("name").toString());
		// This value is copied as given and may be null.
		servicesMap.put("serviceExcludedFromPasswordSynch", service.get("serviceExcludedFromPasswordSynch"));
		
		additionalInfo.put("service", servicesMap);
		return additionalInfo;
	}

	/**
	 * Adds a link to the form resource to obtain the necessary data to create an account
	 * to make the assignment.
	 * 
	 * _links:
	 * { 
	 * 		form: { href: <formUri> }
	 * }
	 * 
	 * @param response The map to which add the account creation form link
	 * @param items A collection of access items targets of the request
	 * @param requesteeURI the URI to the requestee which will be the recipient of the account created
	 * @return The response passed in, with this form link added to it
	 */
	private Map<String, Object> addFormToObligation(Map<String, Object> response, Collection<IAccessCatalogItem> items, URI requesteeURI) {
		// Use the first item from the list to create the link to the form.
		String serviceDN = items.iterator().next().getId().toString();
		// The first target item's id is used as the service DN for the form, so an empty
		// collection throws NoSuchElementException and a null one throws NullPointerException.
		response.put("_links", createLinks(uriFactory.getUriForForm(baseUri, serviceDN, requesteeURI.toString()).toString(),"form"));
		return response;
	}

	private String getAccessURI(String id, List<URI> allAccessURIs) {
		String uriStr = null;
		for(URI uri : allAccessURIs) {
			String s = uri.toString();
			// A URI whose last path segment equals the id is preferred, so for id "42" and the
			// list [".../accesses/142", ".../accesses/42"] the result is ".../accesses/42".
			// Otherwise the first URI in list order whose text ends with the id is taken.
			// When nothing matches, null is returned and the access entry gets a null href.
			if(s.endsWith(id)) {
				if(uriStr == null)
					uriStr = s;
				if(s.length() == id.length() || s.charAt(s.length() - id.length() - 1) == '/') {
					uriStr = s;
					break;
				}
			}
		}
		return uriStr;
	}

	private Map<String, Object> createLinks(String href, String label) {
		Map<String, Object> mapLink = new HashMap<String, Object>() ;
		mapLink.put("href", href);
		HALLink link = new HALLink(mapLink);
		HALBean bean = null;
		// With a label, the link is stored under that label; without one, the HALBean constructor
		// that takes the link decides the key.
		if(label != null) {
			bean = new HALBean();
			bean.addLink(label, link);
		} else
			bean = new HALBean(link);
		return bean.get_links();
	}
	
	/**
	 * Get the assignment object from the validationResult.
	 * 
	 * @param validationResult The validation result for an access assignment request
	 * @return The IAccessAssignment instance, or null if there is none
	 */
	private IAccessAssignment getAssignment(IAccessRequestValidationResult validationResult) {
		
		// A null return makes addLinks emit the access links instead of an assignment link.
		return validationResult.getAccessAssignment();
	}


}
