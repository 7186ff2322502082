// Stand-in: the host's session handle: the user signed in when it was opened.
package com.ibm.isim.host;

import com.ibm.isim.services.api.IAPIConnectionInfo;

/**
 * A session of a signed-in system user.
 */
public final class Connection implements IAPIConnectionInfo {

	private final String userId;

	Connection(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the user id (eruid) of the system user
	 */
	public String getUserId() {
		return userId;
	}
}
