// Stand-in: the host's changes to the organization tree: the organization of a container, and moving a container.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IOrgContainerManagerService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.model.IRequest;
import com.ibm.isim.services.api.model.OrgContainerCategory;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.ModifyDNRequest;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A container lies below its parent's entry and names the parent in erparent.
 */
public class OrgContainerManager implements IOrgContainerManagerService {

	@Override
	public IObjectIdentifier<IOrgContainer> getParentOrganizationDn(IOrgContainer container) throws ApplicationFailureException {
		try {
			for (DN dn = new DN(container.getId().toString()); dn != null; dn = dn.getParent()) {
				Entry entry = Store.get().getEntry(dn.toString());
				if (entry != null && OrgContainer.categoryOf(entry) == OrgContainerCategory.ORGANIZATION) {
					return new Identifier<>(entry.getDN());
				}
			}
			throw new LDAPException(ResultCode.NO_SUCH_OBJECT, "No organization above " + container.getId());
		} catch (LDAPException e) {
			throw new ApplicationFailureException(e.getMessage(), e);
		}
	}

	/**
	 * Moves the container's entry, with its subtree, below the new parent, at once (the schedule
	 * is not kept), and points erparent values naming a moved entry to its new DN.
	 */
	@Override
	public IRequest moveOrganization(IObjectIdentifier<IOrgContainer> containerId, IObjectIdentifier<IOrgContainer> newParentId, Date scheduled) {
		String dn = containerId.toString();
		return Workflow.apply("MOVE", null, dn, null, () -> move(dn, newParentId.toString()));
	}

	private static synchronized void move(String dn, String parentDn) throws LDAPException {
		Entry container = container(dn);
		Entry parent = container(parentDn);
		DN oldDn = new DN(container.getDN());
		DN superior = parent.getParsedDN();
		if (superior.equals(oldDn) || superior.isDescendantOf(oldDn, false)) {
			throw new LDAPException(ResultCode.UNWILLING_TO_PERFORM, "A container is not moved below itself: " + dn);
		}
		Store.get().modifyDN(new ModifyDNRequest(oldDn.toString(), oldDn.getRDNString(), true, superior.toString()));
		DN newDn = new DN(oldDn.getRDN(), superior);
		Store.get().modify(newDn.toString(), new Modification(ModificationType.REPLACE, OrgContainer.PARENT, parent.getDN()));
		for (SearchResultEntry moved : Store.get().search(newDn.toString(), SearchScope.SUB, Filter.createPresenceFilter("objectClass"))
				.getSearchEntries()) {
			List<RDN> rdns = new ArrayList<>(Arrays.asList(moved.getParsedDN().getRDNs()));
			rdns.subList(rdns.size() - newDn.getRDNs().length, rdns.size()).clear();
			rdns.addAll(Arrays.asList(oldDn.getRDNs()));
			String was = new DN(rdns).toString();
			for (SearchResultEntry referring : Store.get().search(Store.BASE, SearchScope.SUB,
					Filter.createEqualityFilter(OrgContainer.PARENT, was)).getSearchEntries()) {
				Store.get().modify(referring.getDN(), new Modification(ModificationType.DELETE, OrgContainer.PARENT, was),
						new Modification(ModificationType.ADD, OrgContainer.PARENT, moved.getDN()));
			}
		}
	}

	private static Entry container(String dn) throws LDAPException {
		Entry entry = Store.get().getEntry(dn);
		if (entry == null || OrgContainer.categoryOf(entry) == null) {
			throw new LDAPException(ResultCode.NO_SUCH_OBJECT, "No such container: " + dn);
		}
		return entry;
	}
}
