// Stand-in: the host's account categories, read from the store, and moving accounts between them.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAccountCategoryService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.model.IAccountCategory;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.List;

/**
 * The account categories: entries of class erAccountCategory under {@link #BASE}, keyed by cn;
 * those with erexcluded true are left out of the user interface's lists. An account's category
 * is its eraccountownershiptype.
 */
public class AccountCategories implements IAccountCategoryService {

	/** Where the account categories are kept. */
	static final String BASE = "ou=accountCategories,ou=itim,ou=org,dc=com";

	/** The account attribute holding its category. */
	static final String CATEGORY = "eraccountownershiptype";

	@Override
	public List<IAccountCategory> getAccountCategories() throws ApplicationFailureException {
		return categories(Filter.createEqualityFilter("objectClass", "erAccountCategory"));
	}

	@Override
	public List<IAccountCategory> getExcludedCategories() throws ApplicationFailureException {
		return categories(Filter.createANDFilter(Filter.createEqualityFilter("objectClass", "erAccountCategory"),
				Filter.createEqualityFilter("erexcluded", "true")));
	}

	@Override
	public void changeAccountCategory(String accountId, String accountCategory) throws ApplicationFailureException {
		Entry account = accountId.isEmpty() ? null : Workflow.entry(accountId);
		if (account == null || !account.hasObjectClass(Account.CLASS)) {
			throw new ApplicationFailureException(null, 400, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
		}
		if (getAccountCategories().stream().noneMatch(category -> category.getAccountCategoryKey().equals(accountCategory))) {
			throw new ApplicationFailureException(null, 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "accountCategory");
		}
		Workflow.apply("MODIFY", account.getAttributeValue(Account.OWNER), accountId, null,
				() -> Store.get().modify(accountId, new Modification(ModificationType.REPLACE, CATEGORY, accountCategory)));
	}

	private static List<IAccountCategory> categories(Filter filter) throws ApplicationFailureException {
		List<IAccountCategory> categories = new ArrayList<>();
		try {
			for (Entry entry : Store.get().search(BASE, SearchScope.ONE, filter).getSearchEntries()) {
				String key = entry.getAttributeValue("cn");
				categories.add(() -> key);
			}
		} catch (LDAPException e) {
			throw new ApplicationFailureException(e.getMessage(), e);
		}
		return categories;
	}
}
