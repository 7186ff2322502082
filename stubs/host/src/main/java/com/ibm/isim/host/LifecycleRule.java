// Stand-in: the host's lifecycle rule, made from its store entry, and the lifecycle rule service.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.ILifecycleRuleService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.ILifecycleRule;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringJoiner;

/**
 * A lifecycle rule: entry of class erLifecycleRule (erruleid, cn the name, description,
 * eroperation, erfilter, one erschedule per schedule) below the entry of its rule type and type
 * info, "cn=" + type info + ",ou=" + rule type + "," + {@link #BASE}, of class erLifecycleType,
 * whose eroperation values are the operations its rules may run.
 */
public class LifecycleRule implements ILifecycleRule {

	/** Where the rule types are kept. */
	static final String BASE = "ou=lifecycle,ou=itim,ou=org,dc=com";

	private static final Filter TYPE = Filter.createEqualityFilter("objectClass", "erLifecycleRule");

	/** The attribute of each name of the request's attributes, by lower case name. */
	private static final Map<String, String> ATTRIBUTES = Map.of("name", "cn", "description", "description", "operationname", "eroperation",
			"filter", "erfilter");

	/** The fields of a schedule and their lowest and highest values. */
	private static final Map<String, int[]> SCHEDULE = Map.of("hour", new int[] {-1, 23}, "minute", new int[] {0, 59}, "month",
			new int[] {-1, 12}, "dayOfMonth", new int[] {-1, 31}, "dayOfWeek", new int[] {-1, 7}, "daysOfWeek", new int[] {1, 7},
			"dayOfQuarter", new int[] {0, 90}, "dayOfSemiAnnual", new int[] {0, 180});

	private final Entry entry;

	public LifecycleRule(Entry entry) {
		this.entry = entry;
	}

	@Override
	public Long getRuleId() {
		return Long.valueOf(entry.getAttributeValue("erruleid"));
	}

	@Override
	public String getRuleType() {
		try {
			return entry.getParsedDN().getParent().getParent().getRDN().getAttributeValues()[0];
		} catch (LDAPException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getTypeInfo() {
		try {
			return entry.getParsedDN().getParent().getRDN().getAttributeValues()[0];
		} catch (LDAPException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getName() {
		return entry.getAttributeValue("cn");
	}

	@Override
	public String getDescription() {
		return entry.getAttributeValue("description");
	}

	@Override
	public String getOperation() {
		return entry.getAttributeValue("eroperation");
	}

	@Override
	public String getFilter() {
		String filter = entry.getAttributeValue("erfilter");
		return filter == null ? "" : filter;
	}

	/**
	 * The stored schedules, daysOfWeek as its pipe-separated text, the other fields as integers.
	 */
	@Override
	public List<Map<String, Object>> getSchedules() {
		List<Map<String, Object>> schedules = new ArrayList<>();
		String[] texts = entry.getAttributeValues("erschedule");
		for (String text : texts == null ? new String[0] : texts) {
			Map<String, Object> schedule = new LinkedHashMap<>();
			for (String field : text.isEmpty() ? new String[0] : text.split(",")) {
				String[] pair = field.split("=", 2);
				schedule.put(pair[0], "daysOfWeek".equals(pair[0]) ? pair[1] : Integer.valueOf(pair[1].trim()));
			}
			schedules.add(schedule);
		}
		return schedules;
	}

	/**
	 * Reads and changes the lifecycle rules in the store.
	 */
	public static class Manager implements ILifecycleRuleService {

		@Override
		public List<String> getOperations(String ruleType, String typeInfo) throws ConnectionException, ApplicationFailureException {
			Entry type = type(ruleType, typeInfo);
			String[] operations = type == null ? null : type.getAttributeValues("eroperation");
			return operations == null ? new ArrayList<>() : Arrays.asList(operations);
		}

		@Override
		public ArrayList<ILifecycleRule> getLifecycleRules(String ruleType, String typeInfo) throws ConnectionException, ApplicationFailureException {
			ArrayList<ILifecycleRule> rules = new ArrayList<>();
			try {
				// No type info (a recertification policy's search): the rules of every type info of the rule type.
				Entry type = typeInfo == null ? Store.get().getEntry("ou=" + ruleType.toUpperCase(Locale.ROOT) + "," + BASE) : type(ruleType, typeInfo);
				if (type != null) {
					for (Entry entry : Store.get().search(type.getDN(), typeInfo == null ? SearchScope.SUB : SearchScope.ONE, TYPE).getSearchEntries()) {
						rules.add(new LifecycleRule(entry));
					}
				}
			} catch (LDAPException e) {
				throw new ApplicationFailureException(e.getMessage(), e);
			}
			return rules;
		}

		@Override
		public ILifecycleRule getLifecycleRule(String ruleType, String typeInfo, long ruleId) throws ConnectionException, ApplicationFailureException {
			return new LifecycleRule(rule(ruleType, typeInfo, ruleId));
		}

		@Override
		public ILifecycleRule addLifecycleRule(Map<String, Object> attributes, String ruleType, String typeInfo,
				List<Map<String, Object>> schedules) throws ConnectionException, ApplicationFailureException {
			Entry type = type(ruleType, typeInfo);
			if (type == null) {
				throw missing(ruleType + "|" + typeInfo);
			}
			try {
				long last = 0;
				for (Entry entry : Store.get().search(BASE, SearchScope.SUB, TYPE, "erruleid").getSearchEntries()) {
					last = Math.max(last, Long.parseLong(entry.getAttributeValue("erruleid")));
				}
				Entry rule = new Entry("erruleid=" + (last + 1) + "," + type.getDN());
				rule.setAttribute("objectClass", "erLifecycleRule");
				rule.setAttribute("erruleid", String.valueOf(last + 1));
				for (Modification change : changes(attributes, schedules)) {
					if (change.hasValue()) {
						rule.setAttribute(change.getAttribute());
					}
				}
				Store.get().add(rule);
				return new LifecycleRule(rule);
			} catch (LDAPException e) {
				throw new ApplicationFailureException(e.getMessage(), e);
			}
		}

		@Override
		public void modifyLifecycleRule(Map<String, Object> attributes, String ruleType, String typeInfo, long ruleId,
				List<Map<String, Object>> schedules) throws ConnectionException, ApplicationFailureException {
			String rule = rule(ruleType, typeInfo, ruleId).getDN();
			List<Modification> changes = changes(attributes, schedules);
			try {
				if (!changes.isEmpty()) {
					Store.get().modify(rule, changes);
				}
			} catch (LDAPException e) {
				throw new ApplicationFailureException(e.getMessage(), e);
			}
		}

		@Override
		public void removeLifecycleRule(Collection<Long> ruleIds, String ruleType, String typeInfo)
				throws ConnectionException, ApplicationFailureException {
			List<String> rules = new ArrayList<>();
			for (Long ruleId : ruleIds) {
				rules.add(rule(ruleType, typeInfo, ruleId).getDN());
			}
			try {
				for (String rule : rules) {
					Store.get().delete(rule);
				}
			} catch (LDAPException e) {
				throw new ApplicationFailureException(e.getMessage(), e);
			}
		}

		@Override
		public IAPIConnectionInfo getNewAPIConnectionInfo() throws ConnectionException {
			return SecurityService.connect();
		}

		@Override
		public void removeItimApiConnectionInfo(IAPIConnectionInfo connectionInfo) {
		}

		/*
		 * The entry of a rule type and type info, or null (also without type info).
		 */
		private static Entry type(String ruleType, String typeInfo) throws ApplicationFailureException {
			if (typeInfo == null) {
				return null;
			}
			try {
				return Store.get().getEntry(new DN(new RDN("cn", typeInfo), new RDN("ou", ruleType.toUpperCase(Locale.ROOT))) + "," + BASE);
			} catch (LDAPException e) {
				throw new ApplicationFailureException(e.getMessage(), e);
			}
		}

		/*
		 * The entry of a rule.
		 */
		private static Entry rule(String ruleType, String typeInfo, long ruleId) throws ApplicationFailureException {
			Entry type = type(ruleType, typeInfo);
			try {
				Entry rule = type == null ? null : Store.get().getEntry("erruleid=" + ruleId + "," + type.getDN());
				if (rule == null || !TYPE.matchesEntry(rule)) {
					throw missing(ruleId + "|" + ruleType + "|" + typeInfo);
				}
				return rule;
			} catch (LDAPException e) {
				throw new ApplicationFailureException(e.getMessage(), e);
			}
		}

		private static ApplicationFailureException missing(String what) {
			return new ApplicationFailureException(new NoSuchElementException("No lifecycle rule " + what), 400,
					"com.ibm.isim.rest.data.INVALID_DATA_FOR", "Identifier");
		}

		/*
		 * The replacements of the request's attributes (name, description, OperationName, Filter,
		 * any case; others are not kept) and, when not null, of the schedules.
		 */
		private static List<Modification> changes(Map<String, Object> attributes, List<Map<String, Object>> schedules)
				throws ApplicationFailureException {
			List<Modification> changes = new ArrayList<>();
			for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
				String name = ATTRIBUTES.get(attribute.getKey().toLowerCase(Locale.ROOT));
				if (name != null) {
					changes.add(new Modification(ModificationType.REPLACE, name, IdentityPolicy.texts(attribute.getValue())));
				}
			}
			if (schedules != null) {
				List<String> texts = new ArrayList<>();
				try {
					for (Map<String, Object> schedule : schedules) {
						texts.add(schedule(schedule));
					}
				} catch (IllegalArgumentException e) {
					throw new ApplicationFailureException(e, 400, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "Schedule");
				}
				changes.add(new Modification(ModificationType.REPLACE, "erschedule", texts.toArray(new String[0])));
			}
			return changes;
		}

		/*
		 * A schedule as "field=value,...", each value (or, pipe-separated, each of its values) an
		 * integer in its field's range.
		 */
		private static String schedule(Map<String, Object> schedule) {
			StringJoiner text = new StringJoiner(",");
			for (Map.Entry<String, Object> field : schedule.entrySet()) {
				int[] range = SCHEDULE.get(field.getKey());
				if (range == null) {
					throw new IllegalArgumentException("Not a schedule field: " + field.getKey());
				}
				if (field.getValue() != null) {
					for (String value : field.getValue().toString().split("\\|")) {
						int number = Integer.parseInt(value.trim());
						if (number < range[0] || number > range[1]) {
							throw new IllegalArgumentException(field.getKey() + " out of range: " + number);
						}
					}
					text.add(field.getKey() + "=" + field.getValue());
				}
			}
			return text.toString();
		}
	}
}
