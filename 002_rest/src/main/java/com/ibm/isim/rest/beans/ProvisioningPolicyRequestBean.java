package com.ibm.isim.rest.beans;

/**
 * Asks for a default provisioning policy with a new service:
 * {"enabled": "true", "provisioningMode": "Automatic"}. Both stay null when absent, so the caller
 * can report which one is missing.
 */
public class ProvisioningPolicyRequestBean {
	private Boolean enabled;
	private String provisioningMode;

	public ProvisioningPolicyRequestBean() {
		super();
	}

	public Boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public String getProvisioningMode() {
		return provisioningMode;
	}

	public void setProvisioningMode(String provisioningMode) {
		this.provisioningMode = provisioningMode;
	}
}
