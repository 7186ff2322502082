/*
 * Carries one user recertification's decisions: a list of RecertificationTodoTarget entries for
 * roles, another for accounts, and free-text comment and justification strings. Each field has a
 * Swagger ApiModelProperty annotation whose example text shows the JSON shape in generated API
 * docs. The getters and setters read and write the fields directly, with no checks.
 */
package com.ibm.isim.rest.beans;

import com.ibm.isim.services.api.model.RecertificationTodoTarget;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class UserRecertificationDetailsBean {

	/**
	 * The example is documentation text only, and nothing in this class reads it; each entry pairs
	 * a target's name, description and dn with a boolean decision and a list of dependent targets.
	 */
	@ApiModelProperty(name = "rolesToCertify", example = "[\r\n"
			+ "   {\r\n"
			+ "      \"name\": \"Developers\",\r\n"
			+ "      \"description\": \"Developers in Costa Mesa location\",\r\n"
			+ "      \"dn\": \"erglobalid=2402438404547081094,ou=roles,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n"
			+ "      \"ownershipType\": \"\",\r\n"
			+ "      \"decision\": false,\r\n"
			+ "      \"dependentRecertificationTodoTargets\": []\r\n"
			+ "   },\r\n" + "   {\r\n"
			+ "      \"name\": \"Managers\",\r\n"
			+ "      \"description\": \"Managers in Costa Mesa location\",\r\n"
			+ "      \"dn\": \"erglobalid=2402438404547081111,ou=roles,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n"
			+ "      \"ownershipType\": \"\",\r\n"
			+ "      \"decision\": true,\r\n"
			+ "      \"dependentRecertificationTodoTargets\": []\r\n"
			+ "   }\r\n" + "]")
	List<RecertificationTodoTarget> rolesToCertify;

	/**
	 * The first account in the example nests one dependent target with its own decision (false)
	 * under an account whose decision is true, so decisions are kept per level.
	 */
	@ApiModelProperty(name = "accountsToCertify", example = "[\r\n"
			+ "   {\r\n"
			+ "      \"name\": \"vm on linux service\",\r\n"
			+ "      \"description\": \"\",\r\n"
			+ "      \"dn\": \"erglobalid=2400238261244324504,ou=0,ou=accounts,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n"
			+ "      \"ownershipType\": \"Individual\",\r\n"
			+ "      \"decision\": true,\r\n"
			+ "      \"dependentRecertificationTodoTargets\": [\r\n"
			+ "         {\r\n"
			+ "            \"name\": \"apache access\",\r\n"
			+ "            \"description\": \"Apache access to xyz application\",\r\n"
			+ "            \"dn\": \"erposixgroupname=apache,erglobalid=942064772966405183,ou=services,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n"
			+ "            \"ownershipType\": \"\",\r\n"
			+ "            \"decision\": false,\r\n"
			+ "            \"dependentRecertificationTodoTargets\": []\r\n"
			+ "         }\r\n"
			+ "      ]\r\n"
			+ "   },\r\n"
			+ "   {\r\n"
			+ "      \"name\": \"vm on aix service\",\r\n"
			+ "      \"description\": \"\",\r\n"
			+ "      \"dn\": \"erglobalid=5949047696333471469,ou=0,ou=accounts,erglobalid=00000000000000000000,ou=org,dc=com\",\r\n"
			+ "      \"ownershipType\": \"Individual\",\r\n"
			+ "      \"decision\": false,\r\n"
			+ "      \"dependentRecertificationTodoTargets\": []\r\n" + "   }\r\n"
			+ "]")
	List<RecertificationTodoTarget> accountsToCertify;

	/**
	 * Defaults to the empty string rather than null; see the constructor.
	 */
	@ApiModelProperty(name = "comment", example = "")
	String comment;

	@ApiModelProperty(name = "justification", example = "")
	String justification;

	/**
	 * Only the two strings get defaults; both lists stay null until their setters are called, so a
	 * fresh bean returns null from getRolesToCertify and getAccountsToCertify.
	 */
	public UserRecertificationDetailsBean() {
		this.comment = "";
		this.justification = "";
	}

	/**
	 * Stores the caller's list reference as is, so later changes to that list show through the
	 * getter; the same holds for the accounts setter.
	 */
	public void setRolesToCertify(List<RecertificationTodoTarget> rolesToCertify) {
		this.rolesToCertify = rolesToCertify;
	}

	public void setAccountsToCertify(List<RecertificationTodoTarget> accountsToCertify) {
		this.accountsToCertify = accountsToCertify;
	}

	public List<RecertificationTodoTarget> getRolesToCertify() {
		return this.rolesToCertify;
	}

	public List<RecertificationTodoTarget> getAccountsToCertify() {
		return this.accountsToCertify;
	}

	/**
	 * Passing null here replaces the empty-string default with null; setJustification behaves the
	 * same way.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return this.comment;
	}
	
	public void setJustification(String justification) {
		this.justification = justification;
	}

	public String getJustification() {
		return this.justification;
	}

}
