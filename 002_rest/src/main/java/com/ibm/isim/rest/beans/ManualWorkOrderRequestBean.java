package com.ibm.isim.rest.beans;

import lombok.Getter;
import lombok.Setter;

/**
 * Manual work order details of a manual service: who gets the work order, who gets it on
 * escalation, after how long, and whether the default notification is sent. The period and the
 * flag stay null when absent.
 */
public class ManualWorkOrderRequestBean {
	private ParticipantBean participant;
	private ParticipantBean escalationParticipant;
	private Long escalationPeriod;
	private Boolean defaultNotification;

	public ManualWorkOrderRequestBean() {
		super();
	}

	public ParticipantBean getParticipant() {
		return participant;
	}

	public void setParticipant(ParticipantBean participant) {
		this.participant = participant;
	}

	public ParticipantBean getEscalationParticipant() {
		return escalationParticipant;
	}

	public void setEscalationParticipant(ParticipantBean escalationParticipant) {
		this.escalationParticipant = escalationParticipant;
	}

	public Long getEscalationPeriod() {
		return escalationPeriod;
	}

	public void setEscalationPeriod(Long escalationPeriod) {
		this.escalationPeriod = escalationPeriod;
	}

	public Boolean isDefaultNotification() {
		return defaultNotification;
	}

	public void setDefaultNotification(Boolean defaultNotification) {
		this.defaultNotification = defaultNotification;
	}

	/**
	 * A participant: {"type": "USER", "id": "<encoded DN>"}. The id is needed only for the types
	 * USER, ORGANIZATIONAL_ROLE and GROUP.
	 */
	@Getter @Setter
	public static class ParticipantBean {
		private String type;
		private String id;
	}
}
