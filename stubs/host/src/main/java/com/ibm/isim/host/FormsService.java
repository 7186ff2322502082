// Stand-in: the host's forms: the form templates in forms/ (one per person profile and service profile), their labels, and the attribute permissions they give.
package com.ibm.isim.host;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IAttributePermissionService;
import com.ibm.isim.services.api.IEncryptionService;
import com.ibm.isim.services.api.IFormService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IFormTemplate;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;
import com.ibm.json.java.JSONObject;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A form file, forms/&lt;profile&gt;.json, holds the page with its tabs and their form elements;
 * its "label" and "title" values are keys of the form labels (texts/formlabels), and each value
 * under {@link #TOKEN} (a widget's search, or the object class whose attributes it lists) is
 * handed out encrypted. The form of a service profile (e.g. LdapProfile) is the form of its
 * accounts.
 */
public class FormsService implements IFormService, IAttributePermissionService {

	/** The member of a widget that carries what the entities resource decrypts. */
	private static final String TOKEN = "com.ibm.isim.rest.accesstoken";

	private static final ObjectMapper JSON = JsonMapper.builder().enable(JsonReadFeature.ALLOW_JAVA_COMMENTS).build();

	@Override
	public IFormTemplate getPersonFormTemplate(List<Locale> locales, String profileName) throws ApplicationFailureException {
		JSONObject form = required(profileName);
		return replaceFormTemplateLabels(locales, () -> form);
	}

	@Override
	public IFormTemplate searchFormTemplateByAccess(String accessUid, List<Locale> locales, ISearchFilterExpression filter)
			throws SearchFailureException, ApplicationFailureException {
		JSONObject form = required(serviceProfile(accessService(accessUid)));
		return replaceFormTemplateLabels(locales, () -> form);
	}

	@Override
	public IFormTemplate searchFormTemplateByPerson(List<Locale> locales, ISearchFilterExpression filter, IPerson person)
			throws ApplicationFailureException {
		JSONObject form = required(person.getProfileName());
		return replaceFormTemplateLabels(locales, () -> form);
	}

	@Override
	public IFormTemplate searchFormTemplateByService(String serviceId, String ownerId, List<Locale> locales, boolean existingAccount)
			throws SearchFailureException, ApplicationFailureException {
		JSONObject form = required(serviceProfile(entry(serviceId)));
		if (existingAccount) {
			forExisting(form);
		}
		return replaceFormTemplateLabels(locales, () -> form);
	}

	/**
	 * @return for an access, the labels of its account form; for none, every form label
	 */
	@Override
	public Map<String, String> searchResourceBundleByAccess(String accessUid, List<Locale> locales) throws ApplicationFailureException {
		ResourceBundle bundle = labels(locales);
		Map<String, String> labels = new HashMap<>();
		if (accessUid == null) {
			for (String key : bundle.keySet()) {
				labels.put(key, bundle.getString(key));
			}
		} else {
			collectLabels(required(serviceProfile(accessService(accessUid))), bundle, labels);
		}
		return labels;
	}

	@Override
	public IFormTemplate replaceFormTemplateLabels(List<Locale> locales, IFormTemplate formTemplate) {
		JSONObject form = (JSONObject) localize(formTemplate.getForm(), null, labels(locales));
		return () -> form;
	}

	@Override
	public String getAttributeLabel(String attributeName, List<Locale> locales) {
		return label(labels(locales), attributeName);
	}

	/**
	 * The attributes of the profile's form: "rw" where the element is editable and the signed-in
	 * user may change the person's profile (its own, or others'), "r" otherwise.
	 */
	@Override
	public Map<String, String> getPermissionsMap(IObjectIdentifier<IPerson> personId, String profileName)
			throws ApplicationFailureException, ConnectionException {
		Entry user = SecurityService.user(null);
		boolean self = personId.toString().equalsIgnoreCase(user.getAttributeValue("owner"));
		boolean write = mayDo(user, self ? "servicecenter:SVCENTER_MANAGE_MY_PROFILE" : "servicecenter:SVCENTER_MANAGE_OTHERS_PROFILE");
		Map<String, String> permissions = new LinkedHashMap<>();
		collectPermissions(required(profileName), write, permissions);
		return permissions;
	}

	/**
	 * @return the form of a profile, its tokens encrypted, or null when the profile has none
	 */
	private static JSONObject load(String profileName) throws ApplicationFailureException {
		if (profileName == null || !profileName.matches("\\w+")) {
			return null;
		}
		try (InputStream in = FormsService.class.getResourceAsStream("/forms/" + profileName + ".json")) {
			return in == null ? null : (JSONObject) localize(JSON.readValue(in, Map.class), ServiceLoader.load(IEncryptionService.class), null);
		} catch (IOException e) {
			throw new ApplicationFailureException("Not a form: " + profileName, e);
		}
	}

	private static JSONObject required(String profileName) throws ApplicationFailureException {
		JSONObject form = load(profileName);
		if (form == null) {
			throw new ApplicationFailureException(null, 404, "com.ibm.isim.ui.servlet.NOT_FOUND", profileName);
		}
		return form;
	}

	/**
	 * A copy of a form's value: with an encryption, its tokens encrypted; with labels, its label
	 * keys replaced by the labels.
	 */
	private static Object localize(Object value, IEncryptionService encryption, ResourceBundle labels) {
		if (value instanceof Map) {
			JSONObject copy = new JSONObject();
			for (Map.Entry<?, ?> member : ((Map<?, ?>) value).entrySet()) {
				String name = (String) member.getKey();
				Object item = member.getValue();
				if (encryption != null && name.equals(TOKEN)) {
					item = encryption.encryptString(item instanceof String ? (String) item : text(item));
				} else if (labels != null && (name.equals("label") || name.equals("title")) && item instanceof String) {
					String label = label(labels, (String) item);
					item = label == null ? item : label;
				} else {
					item = localize(item, encryption, labels);
				}
				copy.put(name, item);
			}
			return copy;
		}
		if (value instanceof List) {
			List<Object> copy = new ArrayList<>();
			for (Object item : (List<?>) value) {
				copy.add(localize(item, encryption, labels));
			}
			return copy;
		}
		return value;
	}

	private static String text(Object value) {
		try {
			return JSON.writeValueAsString(value);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/*
	 * The form of an existing account: the elements hidden on modify left out, those read-only on
	 * modify not editable.
	 */
	private static void forExisting(Object value) {
		if (value instanceof List) {
			((List<?>) value).removeIf(item -> item instanceof Map && "true".equals(((Map<?, ?>) item).get("isHiddenOnModify")));
			((List<?>) value).forEach(FormsService::forExisting);
		} else if (value instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> members = (Map<String, Object>) value;
			if ("true".equals(members.get("isReadOnlyOnModify"))) {
				members.put("editable", false);
			}
			members.values().forEach(FormsService::forExisting);
		}
	}

	private static void collectLabels(Object value, ResourceBundle bundle, Map<String, String> labels) {
		if (value instanceof Map) {
			for (Map.Entry<?, ?> member : ((Map<?, ?>) value).entrySet()) {
				String label = member.getValue() instanceof String ? label(bundle, (String) member.getValue()) : null;
				if (label != null && (member.getKey().equals("label") || member.getKey().equals("title"))) {
					labels.put((String) member.getValue(), label);
				}
				collectLabels(member.getValue(), bundle, labels);
			}
		} else if (value instanceof List) {
			((List<?>) value).forEach(item -> collectLabels(item, bundle, labels));
		}
	}

	private static void collectPermissions(Object value, boolean write, Map<String, String> permissions) {
		if (value instanceof Map) {
			Map<?, ?> members = (Map<?, ?>) value;
			Object name = members.get("name");
			if (members.containsKey("editable") && name instanceof String && ((String) name).startsWith("data.")) {
				permissions.put(((String) name).substring(5), write && Boolean.TRUE.equals(members.get("editable")) ? "rw" : "r");
			}
			members.values().forEach(item -> collectPermissions(item, write, permissions));
		} else if (value instanceof List) {
			((List<?>) value).forEach(item -> collectPermissions(item, write, permissions));
		}
	}

	private static boolean mayDo(Entry user, String task) throws ConnectionException {
		try {
			for (String role : user.getAttributeValues("erroles") == null ? new String[0] : user.getAttributeValues("erroles")) {
				Entry entry = Store.get().getEntry(role);
				if (entry != null && entry.hasAttributeValue("ertask", task)) {
					return true;
				}
			}
			return false;
		} catch (LDAPException e) {
			throw new ConnectionException(e.getMessage(), e);
		}
	}

	private static ResourceBundle labels(List<Locale> locales) {
		return ResourceBundle.getBundle("texts.formlabels", locales == null || locales.isEmpty() ? Locale.getDefault() : locales.get(0));
	}

	/**
	 * @return the label of a key (or of its lower case form), or null
	 */
	private static String label(ResourceBundle labels, String key) {
		for (String name : Arrays.asList(key, key.toLowerCase())) {
			try {
				return labels.getString(name);
			} catch (MissingResourceException e) {
				// try the next form
			}
		}
		return null;
	}

	private static Entry entry(String dn) throws SearchFailureException {
		try {
			Entry entry = Store.get().getEntry(dn);
			if (entry == null) {
				throw new LDAPException(ResultCode.NO_SUCH_OBJECT, "No such entry: " + dn);
			}
			return entry;
		} catch (LDAPException e) {
			throw new SearchFailureException(e);
		}
	}

	/**
	 * @return the service entry of an access (an erAccessItem entry whose erglobalid is the
	 *         number): the access's own entry when it is a service, else its service (erservice,
	 *         or the entry it is below)
	 */
	private static Entry accessService(String accessUid) throws SearchFailureException {
		try {
			Access found = Access.find(accessUid);
			if (found == null) {
				throw new LDAPException(ResultCode.NO_SUCH_OBJECT, "No such access: " + accessUid);
			}
			Entry access = found.entry();
			if (access.hasObjectClass("erServiceItem")) {
				return access;
			}
			String service = access.getAttributeValue("erservice");
			return entry(service == null ? access.getParentDNString() : service);
		} catch (LDAPException e) {
			throw new SearchFailureException(e);
		}
	}

	/**
	 * @return the profile of a service entry (see {@link Service#profileName}), or null
	 */
	private static String serviceProfile(Entry service) throws SearchFailureException {
		try {
			return Service.profileName(service);
		} catch (LDAPException e) {
			throw new SearchFailureException(e);
		}
	}
}
