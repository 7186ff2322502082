// Stand-in: the host's delegations, kept on the system user's entry in the store.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IDelegationService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IDelegation;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.ISystemUser;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.ResultCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Each delegation is a value "start end delegateDN" (times in epoch milliseconds) of the system
 * user's attribute {@link #DELEGATE}.
 */
public class DelegationService implements IDelegationService {

	/** The system-user attribute holding the delegations. */
	static final String DELEGATE = "erdelegate";

	private static final String INVALID_DATA_FOR = "com.ibm.isim.rest.data.INVALID_DATA_FOR";

	@Override
	public Collection<IDelegation> getDelegateList(IObjectIdentifier<ISystemUser> systemUserId) throws ApplicationFailureException {
		try {
			String[] values = systemUser(systemUserId.toString()).getAttributeValues(DELEGATE);
			List<IDelegation> delegations = new ArrayList<>();
			for (String value : values == null ? new String[0] : values) {
				String[] parts = value.split(" ", 3);
				delegations.add(new Delegation(new Date(Long.parseLong(parts[0])), new Date(Long.parseLong(parts[1])),
						new Identifier<>(parts[2])));
			}
			return delegations;
		} catch (LDAPException e) {
			throw new SearchFailureException(e);
		}
	}

	@Override
	public void addDelegate(IObjectIdentifier<ISystemUser> systemUserId, IDelegation delegation) throws ApplicationFailureException {
		modify(systemUserId, null, delegation);
	}

	@Override
	public void modifyDelegate(IObjectIdentifier<ISystemUser> systemUserId, IDelegation oldDelegation, IDelegation newDelegation)
			throws ApplicationFailureException {
		modify(systemUserId, oldDelegation, newDelegation);
	}

	@Override
	public void removeDelegate(IObjectIdentifier<ISystemUser> systemUserId, IDelegation delegation) throws ApplicationFailureException {
		modify(systemUserId, delegation, null);
	}

	/**
	 * Removes one delegation and adds another (either may be null); the delegation added must
	 * name a system user, end after it starts and not be there already (else 400 INVALID_DATA_FOR).
	 */
	private static void modify(IObjectIdentifier<ISystemUser> systemUserId, IDelegation removed, IDelegation added)
			throws ApplicationFailureException {
		try {
			systemUser(systemUserId.toString());
			List<Modification> changes = new ArrayList<>();
			if (removed != null) {
				changes.add(new Modification(ModificationType.DELETE, DELEGATE, value(removed)));
			}
			if (added != null) {
				Entry delegate = Store.get().getEntry(added.getDelegate().toString());
				if (delegate == null || !delegate.hasObjectClass("erSystemUser")) {
					throw new ApplicationFailureException(null, 400, INVALID_DATA_FOR, "delegate");
				}
				if (!added.getEndDate().after(added.getStartDate())) {
					throw new ApplicationFailureException(null, 400, INVALID_DATA_FOR, "endDate");
				}
				changes.add(new Modification(ModificationType.ADD, DELEGATE, value(added)));
			}
			Store.get().modify(systemUserId.toString(), changes);
		} catch (LDAPException e) {
			if (e.getResultCode() == ResultCode.ATTRIBUTE_OR_VALUE_EXISTS) {
				throw new ApplicationFailureException(e, 400, INVALID_DATA_FOR, "delegate");
			}
			throw new SearchFailureException(e);
		}
	}

	private static Entry systemUser(String dn) throws LDAPException {
		Entry entry = Store.get().getEntry(dn);
		if (entry == null || !entry.hasObjectClass("erSystemUser")) {
			throw new LDAPException(ResultCode.NO_SUCH_OBJECT, "No system user " + dn);
		}
		return entry;
	}

	private static String value(IDelegation delegation) {
		return delegation.getStartDate().getTime() + " " + delegation.getEndDate().getTime() + " " + delegation.getDelegate();
	}

	/**
	 * A stored delegation.
	 */
	private static final class Delegation implements IDelegation {

		private final Date start;
		private final Date end;
		private final IObjectIdentifier<ISystemUser> delegate;

		Delegation(Date start, Date end, IObjectIdentifier<ISystemUser> delegate) {
			this.start = start;
			this.end = end;
			this.delegate = delegate;
		}

		@Override
		public Date getStartDate() {
			return start;
		}

		@Override
		public Date getEndDate() {
			return end;
		}

		@Override
		public IObjectIdentifier<ISystemUser> getDelegate() {
			return delegate;
		}
	}
}
