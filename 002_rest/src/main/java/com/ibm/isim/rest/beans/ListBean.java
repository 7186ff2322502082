package com.ibm.isim.rest.beans;

import java.util.List;

/**
 * A named list of values, written as {"profiles": [...]}.
 */
public class ListBean {
	private List<String> profiles;

	public List<String> getProfiles() {
		return profiles;
	}

	public void setProfiles(final List<String> profiles) {
		this.profiles = profiles;
	}
}
