package com.ibm.isim.rest.beans;

import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.utils.id.IGenericIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.services.api.model.AccountUpdateRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * Request body of the account password and account category operations:
 * {"password": "...", "autoGeneratePassword": false, "accounts": [{"href": "/itim/rest/accounts/<id>"}],
 * "requestee": {"href": "/itim/rest/people/<id>"}, "transactionid": "<number>",
 * "accountCategory": "..."}. Every member is optional here; the operations check what they need.
 */
@Getter @Setter
public class AccountUpdateBean {
	private String password;
	private boolean autoGeneratePassword;
	/**
	 * Id of an earlier password transaction; absent or empty means a new one (0).
	 */
	private String transactionid;
	private String accountCategory;
	@Setter(AccessLevel.NONE)
	private List<HALLink> accounts;
	@Setter(AccessLevel.NONE)
	private HALLink requestee;

	public AccountUpdateBean() {
		super();
	}

	public void setAccounts(List<Map<String, String>> links) {
		if (links == null) {
			accounts = null;
			return;
		}
		accounts = new ArrayList<HALLink>(links.size());
		for (Map<String, String> link : links) {
			accounts.add(new HALLink(link));
		}
	}

	public void setRequestee(Map<String, String> link) {
		requestee = link == null ? null : new HALLink(link);
	}

	/**
	 * The body as the password service takes it. Account and requestee hrefs become the
	 * distinguished names they encode; without accounts the id list is null, without a requestee
	 * its id is null. A transaction id that is not a number is a BAD_REQUEST.
	 */
	public AccountUpdateRequest getAccountUpdateRequest() {
		long transactionID = 0;
		if (transactionid != null && !transactionid.trim().isEmpty()) {
			try {
				transactionID = Long.parseLong(transactionid.trim());
			} catch (NumberFormatException e) {
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "transactionid");
			}
		}
		IGenericIdentifierTransformation transformation = null;
		List<String> accountIDs = null;
		if (accounts != null) {
			transformation = IdentifierTransformationFactory.getStringTransformation();
			accountIDs = new ArrayList<String>(accounts.size());
			for (HALLink account : accounts) {
				accountIDs.add(transformation.generateDNIdentifierFromHref(account.getHref().toString()).toString());
			}
		}
		String requesteeID = null;
		if (requestee != null) {
			if (transformation == null) {
				transformation = IdentifierTransformationFactory.getStringTransformation();
			}
			requesteeID = transformation.generateDNIdentifierFromHref(requestee.getHref().toString()).toString();
		}
		return new AccountUpdateRequest(password, autoGeneratePassword, accountIDs, requesteeID, transactionID);
	}
}
