package com.ibm.isim.rest.beans;

import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;

/**
 * Request body of a person create: the entity attributes plus the container, the profile and an
 * optional schedule in the form MM/dd/yyyy HH:mm.
 */
@Getter @Setter
public class CreatePersonRequestBean extends EntityRequestBean {
	@ApiModelProperty(name = "orgID", example = "ZXJnbG9iYWxpZD0wMDAwMDAwMDAwMDAwMDAwMDAwMCxvdT1vcmcsZGM9Y29t")
	private String orgID;
	@ApiModelProperty(name = "profileName", example = "Person")
	private String profileName;
	@ApiModelProperty(name = "scheduledTime", example = "12/31/2024 18:30")
	private String scheduledTime;

	public CreatePersonRequestBean() {
		super();
	}
}
