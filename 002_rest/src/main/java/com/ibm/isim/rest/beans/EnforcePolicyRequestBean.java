package com.ibm.isim.rest.beans;

import lombok.Getter;
import lombok.Setter;

/**
 * Request body of a policy enforcement; a missing scheduledTime (MM/dd/yyyy HH:mm) means now.
 */
@Getter @Setter
public class EnforcePolicyRequestBean {
	private String scheduledTime;

	public EnforcePolicyRequestBean() {
		super();
	}
}
