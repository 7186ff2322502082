/*
 * Holds two lists of RecertificationTodoImpactTarget, one for roles and one for accounts, read and
 * written through plain getters and setters.
 */
package com.ibm.isim.rest.beans;

import com.ibm.isim.services.api.model.RecertificationTodoImpactTarget;

import java.util.List;

public class UserRecertificationImpactDetailsBean {


	List<RecertificationTodoImpactTarget>rolesImpactTarget;
	List<RecertificationTodoImpactTarget>accountsImpactTarget;
	

	
	/**
	 * Sets nothing, so both lists are null until their setters run.
	 */
	public UserRecertificationImpactDetailsBean()
	{
	
	}
	
	public void setRolesImpactTarget(List<RecertificationTodoImpactTarget> rolesImpactTarget){
		this.rolesImpactTarget = rolesImpactTarget;
	}
	
	public void setAccountsImpactTarget(List<RecertificationTodoImpactTarget> accountsImpactTarget){
		this.accountsImpactTarget = accountsImpactTarget;
	}
	
	public List<RecertificationTodoImpactTarget> getRolesImpactTarget(){
		return this.rolesImpactTarget;
	}
	
	public List<RecertificationTodoImpactTarget> getAccountsImpactTarget(){
		return this.accountsImpactTarget;
	}
	
}
