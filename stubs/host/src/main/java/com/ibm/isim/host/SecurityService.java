// Stand-in: the host's security service: the system user that the web container signed in for the request being served.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.ISecurityService;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SecurityException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.model.ISystemUser;
import com.ibm.isim.services.api.model.IViewableTask;
import com.ibm.isim.services.api.model.TaskCategory;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;

import java.security.Principal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jetty.server.HttpConnection;

/**
 * Who is signed in, from the container's request; what a user may see, from the tasks of its
 * system roles (values "category:KEY" of ertask, and "category:KEY name=value ..." of
 * ercustomtask).
 */
public class SecurityService implements ISecurityService {

	/**
	 * @return the user id signed in for the request being served on this thread, or null
	 */
	static String signedInUser() {
		HttpConnection connection = HttpConnection.getCurrentConnection();
		Principal user = connection == null ? null : connection.getHttpChannel().getRequest().getUserPrincipal();
		return user == null ? null : user.getName();
	}

	/**
	 * @return a session of the signed-in user
	 * @throws ConnectionException when no user is signed in
	 */
	public static Connection connect() throws ConnectionException {
		String user = signedInUser();
		if (user == null) {
			throw new ConnectionException("No user is signed in");
		}
		return new Connection(user);
	}

	/**
	 * @param connection a session, or null for the signed-in user
	 * @return the store entry of the session's system user
	 */
	public static Entry systemUser(IAPIConnectionInfo connection) throws SecurityException, ConnectionException {
		String user = connection instanceof Connection ? ((Connection) connection).getUserId() : signedInUser();
		if (user == null) {
			throw new SecurityException("No user is signed in");
		}
		try {
			Entry entry = Store.findSystemUser(user);
			if (entry == null) {
				throw new SecurityException("No system user " + user);
			}
			return entry;
		} catch (LDAPException e) {
			throw new ConnectionException(e.getMessage(), e);
		}
	}

	/**
	 * As {@link #systemUser}, for callers that answer no signed-in user as a connection failure.
	 */
	static Entry user(IAPIConnectionInfo connection) throws ConnectionException {
		try {
			return systemUser(connection);
		} catch (SecurityException e) {
			throw new ConnectionException(e.getMessage(), e);
		}
	}

	@Override
	public IAPIConnectionInfo getNewAPIConnectionInfo() throws ConnectionException {
		return connect();
	}

	@Override
	public void removeItimApiConnectionInfo(IAPIConnectionInfo connectionInfo) {
	}

	@Override
	public IObjectIdentifier<ISystemUser> getCurrentSystemUserIdentifier() throws SecurityException, ConnectionException {
		return getCurrentSystemUserIdentifier(null);
	}

	@Override
	public IObjectIdentifier<ISystemUser> getCurrentSystemUserIdentifier(IAPIConnectionInfo connectionInfo)
			throws SecurityException, ConnectionException {
		return new Identifier<>(systemUser(connectionInfo).getDN());
	}

	@Override
	public IObjectIdentifier<IPerson> getCurrentPersonIdentifier(IAPIConnectionInfo connectionInfo) throws SecurityException, ConnectionException {
		return new Identifier<>(systemUser(connectionInfo).getAttributeValue("owner"));
	}

	@Override
	public Set<TaskCategory> getViewableTaskCategories(IAPIConnectionInfo connectionInfo) throws ConnectionException {
		Set<TaskCategory> categories = EnumSet.noneOf(TaskCategory.class);
		for (IViewableTask task : tasks(connectionInfo)) {
			categories.add(task.getCategory());
		}
		return categories;
	}

	@Override
	public List<IViewableTask> getViewableTasks(TaskCategory category) throws ConnectionException {
		List<IViewableTask> tasks = new ArrayList<>();
		for (IViewableTask task : tasks(null)) {
			if (task.getCategory() == category) {
				tasks.add(task);
			}
		}
		return tasks;
	}

	private static List<IViewableTask> tasks(IAPIConnectionInfo connectionInfo) throws ConnectionException {
		Map<String, IViewableTask> tasks = new LinkedHashMap<>();
		try {
			String[] roles = systemUser(connectionInfo).getAttributeValues("erroles");
			for (String role : roles == null ? new String[0] : roles) {
				Entry entry = Store.get().getEntry(role);
				for (String kind : new String[] {"ertask", "ercustomtask"}) {
					String[] values = entry == null ? null : entry.getAttributeValues(kind);
					for (String value : values == null ? new String[0] : values) {
						tasks.putIfAbsent(value, new Task(value, kind.equals("ercustomtask")));
					}
				}
			}
		} catch (SecurityException | LDAPException e) {
			throw new ConnectionException(e.getMessage(), e);
		}
		return new ArrayList<>(tasks.values());
	}

	/**
	 * A task of a system role.
	 */
	private static final class Task implements IViewableTask {

		private final TaskCategory category;
		private final String key;
		private final boolean custom;
		private final Map<String, String> parameters = new HashMap<>();

		Task(String value, boolean custom) {
			String[] words = value.trim().split("\\s+");
			int colon = words[0].indexOf(':');
			this.category = TaskCategory.getTaskCategory(words[0].substring(0, colon));
			this.key = words[0].substring(colon + 1);
			this.custom = custom;
			for (int i = 1; i < words.length; i++) {
				int equals = words[i].indexOf('=');
				parameters.put(words[i].substring(0, equals), words[i].substring(equals + 1));
			}
		}

		@Override
		public String getIdentifierKey() {
			return key;
		}

		@Override
		public TaskCategory getCategory() {
			return category;
		}

		@Override
		public boolean isCustomTask() {
			return custom;
		}

		@Override
		public Map<String, String> getParameters() {
			return parameters;
		}
	}
}
