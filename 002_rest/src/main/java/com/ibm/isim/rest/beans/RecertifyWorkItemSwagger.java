/*
 * Documents the request body of a recertify work item for the generated Swagger API description: a
 * comment, a justification and the recertification decisions. The class holds no logic; each of
 * its three fields is read and written only through a plain getter and setter. The
 * ApiModelProperty annotations supply the property names and the sample values shown to API users.
 */
package com.ibm.isim.rest.beans;

import io.swagger.annotations.ApiModelProperty;

/**
 * Class that represents the documentation of the recertify work item parameters.
 */
public class RecertifyWorkItemSwagger {

	/**
	 * The example is empty, so the documented sample request shows this property with no text.
	 */
	@ApiModelProperty(name = "userComment", example = "")
	private String userComment;

	@ApiModelProperty(name = "justification", example = "The user requires the role and accesses to do the job")
	private String justification;

	/**
	 * Typed as Object, so the field puts no schema of its own on this data. The example shows two
	 * arrays, rolesToCertify and accountsToCertify, whose entries each carry name, description,
	 * dn, ownershipType, a boolean decision and a nested dependentRecertificationTodoTargets list
	 * of the same shape. An account can therefore be kept while an item that depends on it is
	 * refused.
	 */
	@ApiModelProperty(name = "userRecertificationData", example = "{\r\n" + 
			"   \"rolesToCertify\": [\r\n" + 
			"      {\r\n" + 
			"         \"name\": \"Developers\",\r\n" + 
			"         \"description\": \"Developers in Costa Mesa location\",\r\n" + 
			"         \"dn\": \"erglobalid=2402438404547081094,ou=roles,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
			"         \"ownershipType\": \"\",\r\n" + 
			"         \"decision\": false,\r\n" + 
			"         \"dependentRecertificationTodoTargets\": []\r\n" + 
			"      },\r\n" + 
			"      {\r\n" + 
			"         \"name\": \"Managers\",\r\n" + 
			"         \"description\": \"Managers in Costa Mesa location\",\r\n" + 
			"         \"dn\": \"erglobalid=2402438404547081111,ou=roles,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
			"         \"ownershipType\": \"\",\r\n" + 
			"         \"decision\": true,\r\n" + 
			"         \"dependentRecertificationTodoTargets\": []\r\n" + 
			"      }\r\n" + 
			"   ],\r\n" + 
			"   \"accountsToCertify\": [\r\n" + 
			"      {\r\n" + 
			"         \"name\": \"vm on linux service\",\r\n" + 
			"         \"description\": \"\",\r\n" + 
			"         \"dn\": \"erglobalid=2400238261244324504,ou=0,ou=accounts,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
			"         \"ownershipType\": \"Individual\",\r\n" + 
			"         \"decision\": true,\r\n" + 
			"         \"dependentRecertificationTodoTargets\": [\r\n" + 
			"            {\r\n" + 
			"               \"name\": \"apache access\",\r\n" + 
			"               \"description\": \"Apache access to xyz application\",\r\n" + 
			"               \"dn\": \"erposixgroupname=apache,erglobalid=942064772966405183,ou=services,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
			"               \"ownershipType\": \"\",\r\n" + 
			"               \"decision\": false,\r\n" + 
			"               \"dependentRecertificationTodoTargets\": []\r\n" + 
			"            }\r\n" + 
			"         ]\r\n" + 
			"      },\r\n" + 
			"      {\r\n" + 
			"         \"name\": \"vm on aix service\",\r\n" + 
			"         \"description\": \"\",\r\n" + 
			"         \"dn\": \"erglobalid=5949047696333471469,ou=0,ou=accounts,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n" + 
			"         \"ownershipType\": \"Individual\",\r\n" + 
			"         \"decision\": false,\r\n" + 
			"         \"dependentRecertificationTodoTargets\": []\r\n" + 
			"      }\r\n" + 
			"   ]\r\n" + 
			"}")
	private Object userRecertificationData;

	/**
	 * A public no-argument constructor lets frameworks create the bean by reflection before they
	 * call the setters.
	 */
	public RecertifyWorkItemSwagger() {
		super();
	}

	public String getJustification() {
		return justification;
	}

	public void setJustification(String justification) {
		this.justification = justification;
	}

	public String getUserComment() {
		return userComment;
	}

	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}

	/**
	 * Returns the untyped structure as it was set, so callers must inspect or cast it before
	 * reading roles or accounts.
	 */
	public Object getUserRecertificationData() {
		return userRecertificationData;
	}

	public void setUserRecertificationData(Object userRecertificationData) {
		this.userRecertificationData = userRecertificationData;
	}

}
