/*
 * Checks how SearchFilterTemplate builds an LDAP filter from query parameters, guided by the
 * "search.filter.<filterId>.*" settings put into TestHost.SETTINGS once before all tests. The
 * template helper fakes a UriInfo whose query holds only filterId, so provideTemplate reads that
 * filter's settings. The filter helper then populates the template with the parameters and asks
 * for its expression. A filterId with no settings, such as plain, compares by equality, ors a
 * parameter's values, ands the parameters, and escapes every special except "*".
 */
package com.ibm.isim.rest.utils.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.utils.osgi.TestHost;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.UriInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The LDAP filter a search gets from its query parameters, through the settings
 * "search.filter.&lt;filterId&gt;.*" of the search filter that the request names.
 */
class SearchFilterTemplateTest {
	/**
	 * Each ${name} takes the parameter of that name. ${filterExpression} takes the filter built
	 * from the parameters that no placeholder uses.
	 */
	private static final String PERSON_TEMPLATE = "(&(objectclass=erPersonItem)(uid=${uid})(age>=${min})${filterExpression})";

	@BeforeAll
	static void host() throws Exception {
		TestHost.start();
		TestHost.SETTINGS.put("search.filter.person.template", PERSON_TEMPLATE);
		TestHost.SETTINGS.put("search.filter.person.baseFilter", "(objectclass=erPersonItem)");
		TestHost.SETTINGS.put("search.filter.exact.allowWildcard", "false");
		TestHost.SETTINGS.put("search.filter.any.multivalueJoinOperator", "and");
		// Operator names are given in mixed case and still work, so they are matched without case.
		TestHost.SETTINGS.put("search.filter.any.joinOperator", "OR");
		TestHost.SETTINGS.put("search.filter.contains.comparisonOperator", "contains");
		TestHost.SETTINGS.put("search.filter.start.comparisonOperator", "STARTS_WITH");
		TestHost.SETTINGS.put("search.filter.above.comparisonOperator", "GT");
		// BETWEEN is not a known operator, which is what unknownOperatorIsAConfigurationError
		// relies on.
		TestHost.SETTINGS.put("search.filter.wrong.comparisonOperator", "BETWEEN");
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"plain|a*(b)|(cn=a*\\28b\\29)",
			"exact|a*(b)|(cn=a\\2a\\28b\\29)",
			"contains|a|(cn=*a*)",
			"start|a|(cn=a*)",
			"above|5|(!(cn<=5))" })
	void valueIsComparedAsConfigured(String filterId, String value, String filter) throws Exception {
		// Each case in turn: plain keeps "*" as a wildcard, exact escapes it because allowWildcard
		// is false, contains wraps the value in "*", and start appends "*". GT is written as the
		// negation of "<=", since LDAP filters have no strict greater-than.
		assertEquals(filter, filter(filterId, Map.of("cn", List.of(value))));
	}

	@Test
	void valuesAndParametersAreJoinedAsConfigured() throws Exception {
		Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();
		parameters.put("cn", List.of("a*", "b"));
		parameters.put("sn", List.of("c"));
		// For plain, the two cn values are ored and the result is anded with sn. The any filter
		// swaps both joins. exact also escapes the "*" in "a*".
		assertEquals("(&(|(cn=a*)(cn=b))(sn=c))", filter("plain", parameters));
		assertEquals("(|(&(cn=a*)(cn=b))(sn=c))", filter("any", parameters));
		assertEquals("(&(|(cn=a\\2a)(cn=b))(sn=c))", filter("exact", parameters));
	}

	@Test
	void templatePlaceholdersTakeTheirParameters() throws Exception {
		// The uid value is escaped, turning "(" into \28. min fills the age term, and cn, which
		// has no placeholder, lands at ${filterExpression}.
		assertEquals("(&(objectclass=erPersonItem)(uid=j\\28d)(age>=5)(cn=a))", filter("person", Map.of("uid", List.of("j(d"), "min", List.of("5"), "cn", List.of("a"))));
		// Two uid values become an or in the uid slot. The age term, with no min given, drops out
		// along with the empty filter expression.
		assertEquals("(&(objectclass=erPersonItem)(|(uid=a)(uid=b)))", filter("person", Map.of("uid", List.of("a", "b"))));
		SearchFilterTemplate template = template("person");
		template.setDefaultTemplateExpression();
		// Without populating, the default expression keeps only the fixed objectclass term.
		assertEquals("(&(objectclass=erPersonItem))", template.provideFilterExpression());
		assertEquals("(objectclass=erPersonItem)", template.provideBaseFilterExpression());
		// plain has no baseFilter setting, so its base filter is null.
		assertNull(template("plain").provideBaseFilterExpression());
	}

	@Test
	void clientFilterMustBeOneFilter() throws Exception {
		// A client filter under FILTER_EXPRESSION passes through when it is a single filter.
		// "(cn=a))(|(sn=b)" has balanced parentheses but is not one filter, so it is a 400, as is
		// a parameter name containing parentheses.
		assertEquals("(|(cn=a)(sn=b))", filter("plain", Map.of(FilterBuilder.FILTER_EXPRESSION, List.of("(|(cn=a)(sn=b))"))));
		assertEquals(400, assertThrows(RestException.class, () -> filter("plain", Map.of(FilterBuilder.FILTER_EXPRESSION, List.of("(cn=a))(|(sn=b)")))).getResponse().getStatus());
		assertEquals(400, assertThrows(RestException.class, () -> filter("plain", Map.of("cn)(x", List.of("a")))).getResponse().getStatus());
	}

	@Test
	void unknownOperatorIsAConfigurationError() {
		// The unknown operator fails in provideTemplate itself, before anything is populated.
		assertThrows(ConfigException.class, () -> template("wrong"));
	}

	private static String filter(String filterId, Map<String, List<String>> parameters) throws Exception {
		SearchFilterTemplate template = template(filterId);
		template.populate(parameters);
		return template.provideFilterExpression();
	}

	// The template of a request whose query names the search filter.
	private static SearchFilterTemplate template(String filterId) throws Exception {
		MultivaluedHashMap<String, String> query = new MultivaluedHashMap<String, String>();
		query.putSingle("filterId", filterId);
		UriInfo uriInfo = (UriInfo) Proxy.newProxyInstance(SearchFilterTemplateTest.class.getClassLoader(), new Class<?>[] { UriInfo.class },
				(proxy, method, args) -> method.getName().equals("getQueryParameters") ? query : null);
		return SearchFilterTemplate.provideTemplate(null, uriInfo);
	}
}
