// Stand-in: the host's identity policy, made from its store entry, the search of identity policies and the identity policy service.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.IIdentityPolicyService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.IIdentityPolicy;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.SearchScope;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * An identity policy: entry of class erIdentityPolicy in the "ou=policies" unit of its
 * container, named by erpolicyitemname.
 */
public class IdentityPolicy extends StoreObject<IIdentityPolicy> implements IIdentityPolicy {

	private static final Filter TYPE = Filter.createEqualityFilter("objectClass", "erIdentityPolicy");

	public IdentityPolicy(Entry entry, Collection<String> attributes) {
		super(entry, attributes, "erpolicyitemname");
	}

	/**
	 * @return the texts of a JSON value: a scalar or an array of them; none for null
	 */
	static String[] texts(Object value) {
		List<String> texts = new ArrayList<>();
		for (Object one : value instanceof Collection ? (Collection<?>) value : value == null ? List.of() : List.of(value)) {
			texts.add(String.valueOf(one));
		}
		return texts.toArray(new String[0]);
	}

	/**
	 * The search of identity policies.
	 */
	public static class Search extends StoreSearch<IIdentityPolicy> {

		public Search() {
			super(Store.ORG, TYPE, IdentityPolicy::new);
		}
	}

	/**
	 * Creates, changes and deletes identity policies in the store.
	 */
	public static class Manager implements IIdentityPolicyService {

		@Override
		public void createIdentityPolicy(Map<String, Object> attributes, IObjectIdentifier<IOrgContainer> containerId)
				throws ConnectionException, ApplicationFailureException {
			try {
				String container = containerId.toString();
				if (Workflow.entry(container) == null) {
					throw new ApplicationFailureException(null, 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "orgID");
				}
				String policies = "ou=policies," + container;
				if (Store.get().getEntry(policies) == null) {
					Store.get().add(new Entry(policies, new Attribute("objectClass", "organizationalUnit"), new Attribute("ou", "policies")));
				}
				BigInteger last = BigInteger.ZERO;
				for (Entry entry : Store.get().search(Store.BASE, SearchScope.SUB, Filter.createPresenceFilter("erglobalid"), "erglobalid")
						.getSearchEntries()) {
					last = last.max(new BigInteger(entry.getAttributeValue("erglobalid")));
				}
				String id = String.format("%020d", last.add(BigInteger.ONE));
				Entry policy = new Entry("erglobalid=" + id + "," + policies);
				for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
					String[] values = texts(attribute.getValue());
					if (values.length > 0) {
						policy.setAttribute(attribute.getKey(), values);
					}
				}
				policy.setAttribute("objectClass", "erIdentityPolicy");
				policy.setAttribute("erglobalid", id);
				policy.setAttribute("erparent", container);
				Store.get().add(policy);
			} catch (LDAPException e) {
				throw new ApplicationFailureException(e.getMessage(), e);
			}
		}

		@Override
		public void modifyIdentityPolicy(IObjectIdentifier<IIdentityPolicy> policyId, Map<String, Object> attributes)
				throws ConnectionException, ApplicationFailureException {
			List<Modification> changes = new ArrayList<>();
			for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
				changes.add(new Modification(ModificationType.REPLACE, attribute.getKey(), texts(attribute.getValue())));
			}
			try {
				Store.get().modify(existing(policyId), changes);
			} catch (LDAPException e) {
				throw new ApplicationFailureException(e.getMessage(), e);
			}
		}

		@Override
		public void deleteIdentityPolicy(IObjectIdentifier<IIdentityPolicy> policyId) throws ConnectionException, ApplicationFailureException {
			try {
				Store.get().delete(existing(policyId));
			} catch (LDAPException e) {
				throw new ApplicationFailureException(e.getMessage(), e);
			}
		}

		@Override
		public void removeItimApiConnectionInfo(IAPIConnectionInfo connectionInfo) {
		}

		/*
		 * The DN of an identity policy in the store.
		 */
		private static String existing(IObjectIdentifier<IIdentityPolicy> policyId) throws LDAPException, ApplicationFailureException {
			Entry entry = Workflow.entry(policyId.toString());
			if (entry == null || !TYPE.matchesEntry(entry)) {
				throw new ApplicationFailureException(null, 404, "com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE");
			}
			return entry.getDN();
		}
	}
}
