package com.ibm.isim.rest.beans;

import io.swagger.annotations.ApiModelProperty;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

import lombok.Getter;
import lombok.Setter;

/**
 * Request body of a delegation add or modify: the system user who acts as delegate, named by the
 * self link of "delegate", and the period as epoch milliseconds in strings.
 */
@Getter @Setter
public class DelegateRequestBean {
	@ApiModelProperty(name = "delegate", dataType = "com.ibm.json.java.JSONObject", example = "{\r\n"
			+ "   \"_links\": {\r\n"
			+ "      \"self\": {\r\n"
			+ "         \"href\": \"/itim/rest/systemusers/ZXJ1aWQ9YXNtaXRoLG91PXN5c3RlbVVzZXIsb3U9aXRpbSxvdT1vcmcsZGM9Y29t\"\r\n"
			+ "      }\r\n"
			+ "   }\r\n"
			+ "}")
	private ExtendedHALBean delegate;
	@ApiModelProperty(name = "startDate", example = "1428456600000")
	private String startDate;
	@ApiModelProperty(name = "endDate", example = "1428543000000")
	private String endDate;

	public DelegateRequestBean() {
		super();
	}

	/**
	 * Makes the delegate the system user with the given distinguished name: its self link ends in
	 * the name's URL-safe Base64 form, the segment that hrefs carry for system users.
	 */
	public void setDelegateFromHref(String dn) {
		String encoded = Base64.encodeBase64URLSafeString(dn.getBytes(StandardCharsets.UTF_8));
		delegate = new ExtendedHALBean(new HALLink(URI.create(encoded)));
	}
}
