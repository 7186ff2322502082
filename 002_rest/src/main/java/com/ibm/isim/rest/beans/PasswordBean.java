package com.ibm.isim.rest.beans;

import java.util.Collection;
import java.util.List;

/**
 * The HAL bean of the forgotten-password and password retrieval resources: the questions under
 * "challenge", questions with answers under "challengeResponses", and a message. Also read from
 * request bodies, which carry the answers, the password or forms.
 */
public class PasswordBean extends EntityBean {
	private Collection<?> challenge;
	private List<ChallengeResponseBean> challengeResponses;
	private String password;
	private MessageBean messages;

	public PasswordBean() {
	}

	/**
	 * @param selfLink
	 *            link to this resource, stored under "self"
	 */
	public PasswordBean(final HALLink selfLink) {
		super(selfLink);
	}

	public Collection<?> getchallenge() {
		return challenge;
	}

	public void setchallenge(final Collection<?> challenge) {
		this.challenge = challenge;
	}

	public List<ChallengeResponseBean> getchallengeResponses() {
		return challengeResponses;
	}

	public void setchallengeResponses(final List<ChallengeResponseBean> challengeResponses) {
		this.challengeResponses = challengeResponses;
	}

	/**
	 * @return the password sent in a request body
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public MessageBean getMessages() {
		return messages;
	}

	public void setMessages(final MessageBean messages) {
		this.messages = messages;
	}
}
