// Stand-in: the host's search of the access catalog: the accesses a person may request, their owners, and the accesses a person holds.
package com.ibm.isim.host;

import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.exceptions.SecurityException;
import com.ibm.isim.services.api.model.IAccessAssignment;
import com.ibm.isim.services.api.model.IAccessCatalogItem;
import com.ibm.isim.services.api.model.IAccount;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.model.IRequest;
import com.ibm.isim.services.api.search.IAccessCatalogSearchService;
import com.ibm.isim.services.api.search.ISearchRequest;
import com.ibm.isim.services.api.search.ISearchResults;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/**
 * Filters match the names the REST API shows (accessName, accessCategory, description, tags,
 * isCommon, entityType, access); a "requestee" term names the person, by DN or href.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class AccessSearch extends SearchService implements IAccessCatalogSearchService<IAccessCatalogItem> {

	private static final String REQUESTEE = "requestee";

	/**
	 * The accesses that the requestee (when the filter names one) does not hold yet.
	 */
	@Override
	public ISearchResults search(ISearchRequest request, IAPIConnectionInfo connectionInfo) throws SearchFailureException {
		SearchRequest<?> asked = (SearchRequest<?>) request;
		try {
			List<String> requestees = new ArrayList<>();
			Filter filter = filter(asked, requestees);
			List<Access> accesses = Access.all();
			if (!requestees.isEmpty()) {
				List<String> held = new ArrayList<>();
				for (Access access : Access.held(Access.personDn(requestees.get(0)))) {
					held.add(access.entry().getDN());
				}
				accesses.removeIf(access -> held.contains(access.entry().getDN()));
			}
			List<Access> results = select(accesses, Access::searchable, filter, asked);
			return () -> results;
		} catch (LDAPException | RuntimeException e) {
			throw new SearchFailureException(e);
		}
	}

	@Override
	public ISearchResults getAccessesForPerson(ISearchRequest<?> request, IAPIConnectionInfo connectionInfo)
			throws ConnectionException, SearchFailureException {
		SearchRequest<?> asked = (SearchRequest<?>) request;
		try {
			List<String> requestees = new ArrayList<>();
			Filter filter = filter(asked, requestees);
			String person = requestees.isEmpty() ? new SecurityService().getCurrentPersonIdentifier(connectionInfo).toString()
					: Access.personDn(requestees.get(0));
			List<Assignment> assignments = new ArrayList<>();
			for (Access access : Access.held(person)) {
				assignments.add(new Assignment(person, access));
			}
			List<Assignment> results = select(assignments, assignment -> assignment.access.searchable(), filter, asked);
			return () -> results;
		} catch (LDAPException | SecurityException | RuntimeException e) {
			throw new SearchFailureException(e);
		}
	}

	/**
	 * @return the owners (people) of the access, null when there is no such access
	 */
	@Override
	public Collection searchOwners(IObjectIdentifier<IAccessCatalogItem> accessId, Collection<String> attributes)
			throws ConnectionException, SearchFailureException {
		try {
			Access access = Access.find(accessId.toString());
			if (access == null) {
				return null;
			}
			List<IPerson> owners = new ArrayList<>();
			for (String owner : Access.values(access.entry(), "owner")) {
				owners.add(ServiceLoader.loadSearch(IPerson.class).lookup(new Identifier<>(owner)));
			}
			return owners;
		} catch (LDAPException e) {
			throw new SearchFailureException(e);
		}
	}

	/**
	 * @return the access, or null when there is none with that id
	 */
	@Override
	public Object lookup(IObjectIdentifier id) throws SearchFailureException {
		try {
			return Access.find(id.toString());
		} catch (LDAPException e) {
			throw new SearchFailureException(e);
		}
	}

	/**
	 * @param requestees gets the values of the filter's requestee terms
	 * @return the filter without its requestee terms
	 */
	private static Filter filter(SearchRequest<?> asked, List<String> requestees) throws LDAPException {
		String text = asked.parsedFilter != null ? asked.parsedFilter.toString() : asked.filter;
		return text == null || text.isEmpty() ? Filter.createANDFilter() : withoutRequestee(Filter.create(text), requestees);
	}

	private static Filter withoutRequestee(Filter filter, List<String> requestees) {
		return LdapFilters.changeTerms(filter, term -> {
			if (REQUESTEE.equalsIgnoreCase(term.getAttributeName()) && term.getFilterType() == Filter.FILTER_TYPE_EQUALITY) {
				requestees.add(term.getAssertionValue());
				return Filter.createANDFilter();
			}
			return term;
		});
	}

	/**
	 * Keeps the items whose values match the filter, sorted and limited as asked.
	 */
	private static <T> List<T> select(List<T> items, Function<T, Entry> values, Filter filter, SearchRequest<?> asked) throws LDAPException {
		return select(items, values, filter, asked, asked.sortAttribute, asked.sortOrder == ISearchRequest.SortOrder.DESCENDING);
	}

	/**
	 * An access a person holds.
	 */
	static final class Assignment implements IAccessAssignment {

		private final String person;
		private final Access access;

		Assignment(String person, Access access) {
			this.person = person;
			this.access = access;
		}

		@Override
		public IObjectIdentifier<IPerson> getPersonId() {
			return new Identifier<>(person);
		}

		@Override
		public String getAccessId() {
			return access.getId().toString();
		}

		@Override
		public IObjectIdentifier<IAccount> getAccountId() {
			return null;
		}

		@Override
		public IRequest getRequest() {
			return null;
		}

		@Override
		public IAccessCatalogItem getAccess() {
			return access;
		}

		@Override
		public String getStatus() {
			return "FULFILLED";
		}
	}
}
