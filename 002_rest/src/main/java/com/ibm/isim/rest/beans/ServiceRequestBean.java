/*
 * Request payload for a service, holding organization and profile identifiers plus nested manual
 * work order and default provisioning policy requests.
 */
package com.ibm.isim.rest.beans;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok generates a getter and setter for each field.
 */
@Getter @Setter
public class ServiceRequestBean extends EntityRequestBean {
	private String orgID;
	private String profileName;
	private ManualWorkOrderRequestBean manualWorkOrderRequest;
	private ProvisioningPolicyRequestBean defaultProvisioningPolicyRequest;
	
	public ServiceRequestBean() {
		super();
	}
}
