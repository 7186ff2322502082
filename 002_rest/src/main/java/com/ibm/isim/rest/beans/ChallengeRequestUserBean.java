package com.ibm.isim.rest.beans;

import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;

/**
 * Request body naming the user whose forgotten password questions are wanted.
 */
@Getter @Setter
public class ChallengeRequestUserBean {
	@ApiModelProperty(name = "userId", example = "jdoe")
	private String userId;

	public ChallengeRequestUserBean() {
		super();
	}
}
