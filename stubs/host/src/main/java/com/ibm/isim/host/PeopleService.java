// Stand-in: the host's people service: creates, changes and self-registers people in the store through the workflow.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.IPeopleService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.model.IRequest;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Changes to people, each run as a request of {@link Workflow}. New people are kept below
 * ou=0,ou=people of the root organization, their container in erparent.
 */
public class PeopleService implements IPeopleService {

	/** Where new people are kept. */
	static final String PEOPLE = "ou=0,ou=people," + Store.ORG;

	private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);

	@Override
	public IRequest createPerson(Map<String, Object> attributes, IObjectIdentifier<IOrgContainer> containerId, Date scheduled,
			String profileName, String justification) throws ConnectionException, ApplicationFailureException {
		if (Workflow.entry(containerId.toString()) == null) {
			throw new ApplicationFailureException(null, 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "orgID");
		}
		// The scheduled date is ignored in this stub, unlike the public service, which runs the
		// request at that date.
		return create(attributes, containerId.toString(), profileName, justification);
	}

	@Override
	public IRequest modifyPerson(IObjectIdentifier<IPerson> personId, Map<String, Object> attributes, String justification)
			throws ConnectionException, ApplicationFailureException {
		String dn = personId.toString();
		return Workflow.apply("MODIFY", dn, null, justification, () -> {
			List<Modification> changes = new ArrayList<>();
			for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
				changes.add(new Modification(ModificationType.REPLACE, attribute.getKey(), values(attribute.getValue())));
			}
			Store.get().modify(dn, changes);
		});
	}

	@Override
	public void selfRegisterPerson(Map<String, Object> attributes, String tenantId, String profileName)
			throws ConnectionException, ApplicationFailureException {
		SearchResultEntry organization;
		try {
			organization = Store.get().searchForEntry("ou=" + tenantId + "," + Store.BASE, SearchScope.ONE,
					Filter.createEqualityFilter("objectClass", "erOrganizationItem"));
		} catch (LDAPException e) {
			organization = null;
		}
		if (organization == null) {
			throw new ApplicationFailureException(null, 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "tenantID");
		}
		IRequest request = create(attributes, organization.getDN(), profileName, null);
		if (request.getStatus() != Workflow.SUCCESS) {
			throw new ApplicationFailureException("Self-registration failed: " + request.getAuditData().getMessages(null), null);
		}
	}

	@Override
	public List<String> getProfileTypes() throws ConnectionException, ApplicationFailureException {
		try {
			return new ArrayList<>(Person.profiles(null).keySet());
		} catch (LDAPException e) {
			throw new ConnectionException(e.getMessage(), e);
		}
	}

	@Override
	public Collection<IRequest> getPendingActions(IAPIConnectionInfo connectionInfo, IObjectIdentifier<IPerson> personId)
			throws ApplicationFailureException, ConnectionException {
		List<IRequest> pending = new ArrayList<>();
		for (Workflow.Request request : Workflow.requests()) {
			if (!request.isChangeComplete() && personId.toString().equalsIgnoreCase(request.audit.requesteeDn)) {
				pending.add(request);
			}
		}
		return pending;
	}

	/*
	 * Adds a person of the profile in the container, as a request.
	 */
	private static IRequest create(Map<String, Object> attributes, String container, String profileName, String justification)
			throws ConnectionException, ApplicationFailureException {
		String objectClass;
		try {
			objectClass = Person.profiles(null).get(profileName);
		} catch (LDAPException e) {
			throw new ConnectionException(e.getMessage(), e);
		}
		if (objectClass == null) {
			throw new ApplicationFailureException(null, 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "profileName");
		}
		String id = String.format("%020d", IDS.incrementAndGet());
		Entry entry = new Entry("erglobalid=" + id + "," + PEOPLE);
		for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
			String[] values = values(attribute.getValue());
			if (values.length > 0) {
				entry.addAttribute(new Attribute(attribute.getKey(), values));
			}
		}
		entry.addAttribute("objectClass", objectClass);
		entry.setAttribute("erglobalid", id);
		entry.setAttribute(Person.PARENT, container);
		if (!entry.hasAttribute(Person.STATUS)) {
			entry.setAttribute(Person.STATUS, "0");
		}
		return Workflow.apply("ADD", entry.getDN(), null, justification, () -> Store.get().add(entry));
	}

	/*
	 * The texts of a value given as a text, number, flag or list of them; none for null.
	 */
	private static String[] values(Object value) {
		List<String> texts = new ArrayList<>();
		for (Object one : value instanceof Collection ? (Collection<?>) value : value == null ? new ArrayList<>() : List.of(value)) {
			if (one != null && !one.toString().isEmpty()) {
				texts.add(one.toString());
			}
		}
		return texts.toArray(new String[0]);
	}
}
