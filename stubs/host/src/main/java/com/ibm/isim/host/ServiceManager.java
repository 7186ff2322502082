// Stand-in: the host's service changes (create, modify, delete, policy enforcement) and service status, working on the store.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IServiceService;
import com.ibm.isim.services.api.IServiceStatusService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.model.IRequest;
import com.ibm.isim.services.api.model.IRequestAuditDataActivity;
import com.ibm.isim.services.api.model.IService;
import com.ibm.isim.services.api.model.IServiceStatusDetail;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * IServiceService and IServiceStatusService. A service's profile is an erObjectProfile of
 * category Service (ermanualservice: true for a manual one); its connection mode is
 * erconnectionmode (AUTOMATIC or MANUAL), its work order participants erparticipanttype,
 * erparticipant, erescalationparticipanttype, erescalationparticipant, erescalationperiod and
 * erdefaultnotification (none: the default participant), its status erservicestatus. A
 * provisioning policy (erProvisioningPolicy) entitles to the services its erpolicytarget names
 * (as a password policy's) the people its erpolicymembership names ("*" for everyone, else a
 * role DN the person's erroles holds), unless erenabled is false; enforcing the policies sets
 * each owned account's eraccountcompliance to 1 (entitled) or 2 (disallowed).
 */
public class ServiceManager implements IServiceService, IServiceStatusService {

	/** Where the policies are kept. */
	static final String POLICIES = "ou=policies," + Store.ORG;

	private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000 + 400);

	@Override
	public IServiceStatusDetail getStatusDetails(IService service) {
		String status = Workflow.read(service.getId().toString(), "erservicestatus");
		return () -> status == null ? "UNKNOWN" : status;
	}

	@Override
	public boolean isManualService(Map<String, Object> attributes, String profileName) throws ApplicationFailureException {
		return "true".equalsIgnoreCase(profile(profileName).getAttributeValue("ermanualservice"));
	}

	@Override
	public void createService(Map<String, Object> attributes, IObjectIdentifier<IOrgContainer> containerId, String profileName)
			throws ApplicationFailureException {
		create(attributes, containerId, profileName, Collections.emptyMap(), null, null);
	}

	@Override
	public void createService(Map<String, Object> attributes, IObjectIdentifier<IOrgContainer> containerId, String profileName,
			boolean setDefaultPolicy, boolean enablePolicy, String provisioningMode) throws ApplicationFailureException {
		create(attributes, containerId, profileName, Collections.emptyMap(), setDefaultPolicy ? enablePolicy : null, provisioningMode);
	}

	@Override
	public void creatManualServiceWithDefaultWO(Map<String, Object> attributes, IObjectIdentifier<IOrgContainer> containerId,
			String profileName) throws ApplicationFailureException {
		create(attributes, containerId, profileName, Collections.emptyMap(), null, null);
	}

	@Override
	public void creatManualServiceWithDefaultWO(Map<String, Object> attributes, IObjectIdentifier<IOrgContainer> containerId,
			String profileName, boolean setDefaultPolicy, boolean enablePolicy, String provisioningMode) throws ApplicationFailureException {
		create(attributes, containerId, profileName, Collections.emptyMap(), setDefaultPolicy ? enablePolicy : null, provisioningMode);
	}

	@Override
	public void creatManualService(Map<String, Object> attributes, IObjectIdentifier<IOrgContainer> containerId, String profileName,
			String participantType, String participantId, String escalationParticipantType, String escalationParticipantId,
			long escalationPeriod, boolean isDefaultNotification) throws ApplicationFailureException {
		create(attributes, containerId, profileName, workOrder(participantType, participantId, escalationParticipantType,
				escalationParticipantId, escalationPeriod, isDefaultNotification), null, null);
	}

	@Override
	public void creatManualService(Map<String, Object> attributes, IObjectIdentifier<IOrgContainer> containerId, String profileName,
			String participantType, String participantId, String escalationParticipantType, String escalationParticipantId,
			long escalationPeriod, boolean isDefaultNotification, boolean setDefaultPolicy, boolean enablePolicy, String provisioningMode)
			throws ApplicationFailureException {
		create(attributes, containerId, profileName, workOrder(participantType, participantId, escalationParticipantType,
				escalationParticipantId, escalationPeriod, isDefaultNotification), setDefaultPolicy ? enablePolicy : null, provisioningMode);
	}

	@Override
	public void modifyService(IObjectIdentifier<IService> serviceId, Map<String, Object> attributes, boolean changeConnectionMode,
			String participantType, String participantId, String escalationParticipantType, String escalationParticipantId,
			Long escalationPeriod, Boolean isDefaultNotification) throws ApplicationFailureException {
		String dn = service(serviceId).getDN();
		Map<String, Object> changes = new LinkedHashMap<>(attributes == null ? Collections.emptyMap() : attributes);
		if (changeConnectionMode) {
			changes.put("erconnectionmode", "MANUAL");
			workOrder(participantType, participantId, escalationParticipantType, escalationParticipantId, escalationPeriod, isDefaultNotification)
					.forEach((name, value) -> changes.putIfAbsent(name, value));
		}
		List<Modification> modifications = new ArrayList<>();
		changes.forEach((name, value) -> modifications.add(new Modification(ModificationType.REPLACE, name, IdentityPolicy.texts(value))));
		if (!modifications.isEmpty()) {
			run("MODIFY", dn, () -> Store.get().modify(dn, modifications));
		}
	}

	@Override
	public void removeService(IObjectIdentifier<IService> serviceId) throws ApplicationFailureException {
		String dn = service(serviceId).getDN();
		try {
			if (!accounts(dn).isEmpty()) {
				throw new ApplicationFailureException(null, 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "serviceId");
			}
		} catch (LDAPException e) {
			throw new ApplicationFailureException(e.getMessage(), e);
		}
		run("DELETE", dn, () -> Store.get().delete(dn));
	}

	@Override
	public IRequest enforcePolicyService(IObjectIdentifier<IService> serviceId, Date scheduled) throws ApplicationFailureException {
		String dn = service(serviceId).getDN();
		if (scheduled == null || !scheduled.after(new Date())) {
			return Workflow.apply("MODIFY", null, dn, null, () -> enforce(dn));
		}
		Workflow.Request request = Workflow.submit("MODIFY", null, dn, null, SecurityService.signedInUser());
		Workflow.Activity activity = request.add(IRequestAuditDataActivity.Type.WORK_ORDER, "Fulfill", null, () -> enforce(dn));
		new Timer(true).schedule(new TimerTask() {
			@Override
			public void run() {
				Workflow.run(activity, "SUCCESS", null);
			}
		}, scheduled);
		return request;
	}

	/**
	 * Sets the compliance of each owned account of the service from the enabled provisioning
	 * policies that govern it.
	 */
	static void enforce(String serviceDn) throws LDAPException {
		String profile = Service.profileName(Store.get().getEntry(serviceDn));
		List<Entry> policies = new ArrayList<>();
		for (Entry policy : Store.get().search(Store.ORG, SearchScope.SUB, Filter.createEqualityFilter("objectClass", "erProvisioningPolicy"))
				.getSearchEntries()) {
			if (ConstraintService.governs(policy, serviceDn, profile)) {
				policies.add(policy);
			}
		}
		for (Entry account : accounts(serviceDn)) {
			Entry owner = Workflow.entry(account.getAttributeValue(Account.OWNER));
			if (owner != null) {
				String[] roles = owner.hasAttribute("erroles") ? owner.getAttributeValues("erroles") : new String[0];
				boolean entitled = false;
				for (Entry policy : policies) {
					for (String member : policy.hasAttribute("erpolicymembership") ? policy.getAttributeValues("erpolicymembership") : new String[0]) {
						entitled |= member.equals("*");
						for (String role : member.equals("*") ? new String[0] : roles) {
							entitled |= DN.equals(role, member);
						}
					}
				}
				Store.get().modify(account.getDN(), new Modification(ModificationType.REPLACE, "eraccountcompliance", entitled ? "1" : "2"));
			}
		}
	}

	private static List<Entry> accounts(String serviceDn) throws LDAPException {
		return new ArrayList<>(Store.get().search(Store.BASE, SearchScope.SUB, Filter.createANDFilter(
				Filter.createEqualityFilter("objectClass", Account.CLASS), Filter.createEqualityFilter(Account.SERVICE, serviceDn)))
				.getSearchEntries());
	}

	private static void create(Map<String, Object> attributes, IObjectIdentifier<IOrgContainer> containerId, String profileName,
			Map<String, Object> workOrder, Boolean enablePolicy, String provisioningMode) throws ApplicationFailureException {
		Entry profile = profile(profileName);
		if (Workflow.entry(containerId.toString()) == null) {
			throw new ApplicationFailureException(null, 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "orgID");
		}
		if (attributes.get("erservicename") == null) {
			throw new ApplicationFailureException(null, 400, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "erservicename");
		}
		String id = String.valueOf(IDS.incrementAndGet());
		Entry service = new Entry("erglobalid=" + id + "," + Service.BASE);
		Map<String, Object> all = new LinkedHashMap<>(attributes);
		all.putAll(workOrder);
		all.forEach((name, value) -> service.setAttribute(name, IdentityPolicy.texts(value)));
		service.setAttribute("objectClass", Service.CLASS, profile.getAttributeValue("ercustomclass"));
		service.setAttribute("erglobalid", id);
		service.setAttribute("erparent", containerId.toString());
		service.setAttribute("erconnectionmode", "true".equalsIgnoreCase(profile.getAttributeValue("ermanualservice")) ? "MANUAL" : "AUTOMATIC");
		Entry policy = null;
		if (enablePolicy != null) {
			String policyId = String.valueOf(IDS.incrementAndGet());
			policy = new Entry("erglobalid=" + policyId + "," + POLICIES);
			policy.addAttribute("objectClass", "erProvisioningPolicy");
			policy.addAttribute("erglobalid", policyId);
			policy.addAttribute("erpolicyitemname", service.getAttributeValue("erservicename") + " default policy");
			policy.addAttribute("erpolicytarget", "0;" + service.getDN());
			policy.addAttribute("erpolicymembership", "*");
			policy.addAttribute("erprovisioningmode", provisioningMode);
			policy.addAttribute("erenabled", enablePolicy.toString());
			policy.addAttribute("erparent", containerId.toString());
		}
		Entry defaultPolicy = policy;
		run("ADD", service.getDN(), () -> {
			Store.get().add(service);
			if (defaultPolicy != null) {
				Store.get().add(defaultPolicy);
			}
		});
	}

	private static Map<String, Object> workOrder(String participantType, String participantId, String escalationParticipantType,
			String escalationParticipantId, Long escalationPeriod, Boolean isDefaultNotification) {
		Map<String, Object> workOrder = new LinkedHashMap<>();
		Object[] values = {participantType, participantId, escalationParticipantType, escalationParticipantId, escalationPeriod, isDefaultNotification};
		String[] names = {"erparticipanttype", "erparticipant", "erescalationparticipanttype", "erescalationparticipant", "erescalationperiod",
				"erdefaultnotification"};
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null) {
				workOrder.put(names[i], values[i]);
			}
		}
		return workOrder;
	}

	/**
	 * @return the profile of category Service with that name
	 */
	private static Entry profile(String name) throws ApplicationFailureException {
		try {
			Entry profile = Store.get().searchForEntry(Person.PROFILES, SearchScope.SUB, Filter.createANDFilter(
					Filter.createEqualityFilter("objectClass", "erObjectProfile"), Filter.createEqualityFilter("ercategory", "Service"),
					Filter.createEqualityFilter("erobjectprofilename", name)));
			if (profile == null) {
				throw new ApplicationFailureException(null, 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "profileName");
			}
			return profile;
		} catch (LDAPException e) {
			throw new ApplicationFailureException(e.getMessage(), e);
		}
	}

	/**
	 * @return the service's entry
	 */
	private static Entry service(IObjectIdentifier<IService> serviceId) throws ApplicationFailureException {
		Entry entry = Workflow.entry(serviceId.toString());
		if (entry == null || !entry.hasObjectClass(Service.CLASS)) {
			throw new ApplicationFailureException(null, 404, "com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
		}
		return entry;
	}

	/**
	 * Runs a change to a service as a request.
	 * @throws ApplicationFailureException when the request failed
	 */
	private static void run(String action, String serviceDn, Workflow.Change change) throws ApplicationFailureException {
		IRequest request = Workflow.apply(action, null, serviceDn, null, change);
		if (request.getStatus() != Workflow.SUCCESS) {
			throw new ApplicationFailureException(null, 500, "com.ibm.isim.rest.server.INTERNAL_ERROR", request.getAuditData().getMessages(null));
		}
	}
}
