package com.ibm.isim.rest.beans;

import lombok.Getter;
import lombok.Setter;

/**
 * Request body of an identity policy create: the policy attributes and the encoded id of the
 * organization container that receives the policy.
 */
@Getter @Setter
public class CreateIdentityPolicyRequestBean extends EntityRequestBean {
	private String orgID;

	public CreateIdentityPolicyRequestBean() {
		super();
	}
}
