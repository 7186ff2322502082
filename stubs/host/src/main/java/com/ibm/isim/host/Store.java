// Stand-in: the host server's directory, an in-memory LDAP store seeded from seed.ldif.
package com.ibm.isim.host;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldif.LDIFReader;

import java.util.Arrays;

/**
 * The stand-in server's data: every stand-in service reads and writes it through {@link #get()}.
 */
public final class Store {

	/** The directory suffix. */
	public static final String BASE = "dc=com";

	/** The root organization. */
	public static final String ORG = "erglobalid=00000000000000000000,ou=org,dc=com";

	/** Where the system users are kept. */
	public static final String SYSTEM_USERS = "ou=systemUser,ou=itim,ou=org,dc=com";

	private static InMemoryDirectoryServer server;

	private Store() {
	}

	/**
	 * Makes the store and loads the seed, once.
	 */
	static synchronized void start() throws LDAPException {
		if (server == null) {
			InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
			config.setSchema(null);
			config.setGenerateOperationalAttributes(false);
			InMemoryDirectoryServer ds = new InMemoryDirectoryServer(config);
			ds.importFromLDIF(true, new LDIFReader(Store.class.getResourceAsStream("/seed.ldif")));
			server = ds;
		}
	}

	/**
	 * @return the store
	 */
	public static InMemoryDirectoryServer get() {
		return server;
	}

	/**
	 * Finds a system user by its user id.
	 * @param userId the user id (eruid)
	 * @return the entry, or null
	 */
	public static SearchResultEntry findSystemUser(String userId) throws LDAPException {
		Filter filter = Filter.createANDFilter(Filter.createEqualityFilter("objectClass", "erSystemUser"),
				Filter.createEqualityFilter("eruid", userId));
		return server.searchForEntry(SYSTEM_USERS, SearchScope.ONE, filter);
	}

	/**
	 * Checks a password against the entry's password (erpassword).
	 * @param dn the entry
	 * @param password the password
	 * @return true when it is one of the entry's passwords
	 */
	public static boolean checkPassword(String dn, String password) throws LDAPException {
		SearchResultEntry entry = server.getEntry(dn, SystemUser.PASSWORD);
		String[] passwords = entry == null ? null : entry.getAttributeValues(SystemUser.PASSWORD);
		return password != null && !password.isEmpty() && passwords != null && Arrays.asList(passwords).contains(password);
	}
}
