/*
 * Holds string message keys, grouped by the dotted namespace in each value. Server, search,
 * request and data errors sit under com.ibm.isim.rest, challenge-response errors under
 * com.ibm.isim.data, and a few keys under com.ibm.itim. Some keys, such as REQUESTED_FOR, have no
 * namespace. Each constant named with PREFIX ends in a dot, so a complete key is formed by
 * appending a suffix. The class has only public static final String fields and no methods, so it
 * keeps no state beyond these values.
 */
package com.ibm.isim.rest.common;

public class MessageID {

	// server errors
	public static final String INTERNAL_SERVER_ERROR = "com.ibm.isim.rest.server.INTERNAL_ERROR";
	public static final String CONNECTION_ERROR = "com.ibm.isim.rest.server.CONNECTION_ERROR";
	public static final String URI_SYNTAX_ERROR = "com.ibm.isim.rest.server.URI_SYNTAX_ERROR";
	public static final String SEARCH_FAILURE = "com.ibm.isim.rest.server.SEARCH_FAILURE";
	/**
	 * From here on, several keys carry //$NON-NLS-1$ markers, which tell Eclipse tooling not to
	 * flag the literal for externalization. The string value itself is unaffected.
	 */
	public static final String GENERAL_SEARCH_FAILURE = "com.ibm.isim.rest.server.GENERAL_SEARCH_FAILURE"; //$NON-NLS-1$
	public static final String INVALID_SHARED_SECRET = "com.ibm.isim.rest.server.INVALID_SHARED_SECRET"; //$NON-NLS-1$
	public static final String INVALID_TRANSACTION_ID = "com.ibm.isim.rest.server.INVALID_TRANSACTION_ID"; //$NON-NLS-1$

	// search param errors
	public static final String SEARCH_INVALID_SORT_PARAM = "com.ibm.isim.rest.search.INVALID_SORT_PARAM";
	public static final String SEARCH_INVALID_RANGE_PARAM = "com.ibm.isim.rest.search.INVALID_RANGE_PARAM";
	public static final String SEARCH_INVALID_LIMIT_PARAM = "com.ibm.isim.rest.search.INVALID_LIMIT_PARAM";
	public static final String SEARCH_INVALID_FILTER_PARAM = "com.ibm.isim.rest.search.INVALID_FILTER_PARAM";

	// request errors
	public static final String INVALID_URI_REFERENCE = "com.ibm.isim.rest.request.INVALID_URI_REFERENCE";
	public static final String INVALID_HTTP_METHOD_OVERRIDE = "com.ibm.isim.rest.request.INVALID_HTTP_METHOD_OVERRIDE";
	public static final String INVALID_REQUEST_BODY = "com.ibm.isim.rest.request.INVALID_REQUEST_BODY";
	public static final String MISSING_QUERY_PARAM = "com.ibm.isim.rest.request.MISSING_QUERY_PARAM"; //$NON-NLS-1$
	public static final String INVALID_QUERY_PARAM = "com.ibm.isim.rest.request.INVALID_QUERY_PARAM"; //$NON-NLS-1$
	public static final String INVALID_CATEGORY_PARAM = "com.ibm.isim.rest.request.INVALID_CATEGORY_PARAM"; //$NON-NLS-1$
	public static final String MISSING_BODY_PARAM = "com.ibm.isim.rest.request.MISSING_BODY_PARAM"; //$NON-NLS-1$

	public static final String INVALID_OLD_PASSWORD = "com.ibm.isim.rest.request.INVALID_OLD_PASSWORD"; //$NON-NLS-1$
	public static final String CHANGE_PASSWORD_FAILED = "com.ibm.isim.rest.request.CHANGE_PASSWORD_FAILED"; //$NON-NLS-1$

	public static final String MISSING_HEADER_PARAM = "com.ibm.isim.rest.request.MISSING_HEADER_PARAM"; //$NON-NLS-1$
	public static final String INVALID_HEADER_PARAM = "com.ibm.isim.rest.request.INVALID_HEADER_PARAM"; //$NON-NLS-1$

	/**
	 * Its value lies in the com.ibm.isim.rest.search namespace, like the search parameter keys,
	 * though it is grouped with the request keys.
	 */
	public static final String MISSING_REQUESTEE_INFO = "com.ibm.isim.rest.search.MISSING_REQUESTEE_INFO"; //$NON-NLS-1$

	// data validation errors
	public static final String INVALID_DATA_FOR = "com.ibm.isim.rest.data.INVALID_DATA_FOR";
	/**
	 * Paired with INVALID_DATA_FOR; the two values differ only in their final segment.
	 */
	public static final String MISSING_DATA_FOR = "com.ibm.isim.rest.data.MISSING_DATA_FOR";

	// message keywords for password rules
	public static final String PASSWORD_RULES_PREFIX = "com.ibm.isim.rest.passwordrules."; //$NON-NLS-1$

	// message keywords for transaction enums
	public static final String REQUEST_AUDIT_STATUS_PREFIX = "RequestAuditData.Status."; //$NON-NLS-1$
	public static final String REQUEST_ACCESS_STATUS_PREFIX = "AccessRequestAuditDataAccess.Status."; //$NON-NLS-1$
	/**
	 * Status and action prefixes pair up by data kind. RequestAuditData and
	 * AccessRequestAuditDataAccess each have both, while RequestAuditDataActivity has only a
	 * Status prefix here.
	 */
	public static final String REQUEST_AUDIT_ACTION_PREFIX = "RequestAuditData.Action."; //$NON-NLS-1$
	public static final String REQUEST_ACCESS_ACTION_PREFIX = "AccessRequestAuditDataAccess.Action."; //$NON-NLS-1$
	public static final String REQUEST_ACTIVITY_STATUS_PREFIX = "RequestAuditDataActivity.Status."; //$NON-NLS-1$

	// challenge response validation errors
	public static final String MISSING_CHALLENGE_RESPONSE_CONFIG = "com.ibm.isim.data.MISSING_CHALLENGE_RESPONSE_CONFIG";
	/**
	 * These challenge-response keys sit under com.ibm.isim.data, without the rest segment used by
	 * the data validation keys above.
	 */
	public static final String INVALID_CHALLENG_RESPONSE = "com.ibm.isim.data.INVALID_CHALLENG_RESPONSE";
	public static final String INVALID_CHALLENGE_SUBMITTED = "com.ibm.isim.data.INVALID_CHALLENGE_SUBMITTED";
	/**
	 * This key and the activity system key below have no com.ibm namespace, unlike the error keys.
	 */
	public static final String REQUESTED_FOR = "REQUESTED_FOR"; //$NON-NLS-1$
	public static final String REQUEST_ACTIVITY_PERSON_SYSTEM = "RequestAuditDataActivity.System";

	// badge text keywords
	public static final String BADGE_TEXT_PREFIX = "BADGE_TEXT.";

	// normal ITIM messages
	public static final String ITIM_NOT_AUTHORIZED = "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED";
	/**
	 * These keys use the com.ibm.itim namespace, and their values embed a servlet class path
	 * rather than a REST-specific segment.
	 */
	public static final String ITIM_PASSWORD_CHANGE_RESULT = "com.ibm.itim.webclient.organization.account.ChangePasswordServlet.PASSWORD_CHANGE_RESULT";
	public static final String ITIM_CHANGEPASSWORD_REQUEST_RUNNING = "com.ibm.itim.webclient.organization.account.PasswordExpiredChangePasswordServlet.CHANGEPASSWORD_REQUEST_RUNNING";
}
