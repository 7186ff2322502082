package com.ibm.isim.rest.beans;

/**
 * One forgotten-password question with its answer: {"challenge": ..., "response": ...}. Read from
 * request bodies as well as written.
 */
public class ChallengeResponseBean {
	private String challenge;
	private String response;

	public ChallengeResponseBean() {
	}

	public ChallengeResponseBean(final String challenge, final String response) {
		this.challenge = challenge;
		this.response = response;
	}

	public String getChallenge() {
		return challenge;
	}

	public void setChallenge(final String challenge) {
		this.challenge = challenge;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(final String response) {
		this.response = response;
	}
}
