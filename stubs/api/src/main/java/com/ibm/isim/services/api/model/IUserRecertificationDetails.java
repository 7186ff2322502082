// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

import java.util.List;

/**
 * What a user recertification work item asks to certify: the user's roles and accounts (with
 * the accesses that depend on them), and the decisions taken on each.
 */
public interface IUserRecertificationDetails {

	/**
	 * @return the roles to certify, with their decisions
	 */
	List<RecertificationTodoTarget> getRolesToRecertify();

	/**
	 * Replaces the roles and their decisions (as the client sent them).
	 */
	void setRolesToRecertify(List<RecertificationTodoTarget> roles);

	/**
	 * @return the accounts to certify, with their decisions
	 */
	List<RecertificationTodoTarget> getAccountsToRecertify();

	/**
	 * Replaces the accounts and their decisions (as the client sent them).
	 */
	void setAccountsToRecertify(List<RecertificationTodoTarget> accounts);

	/**
	 * @return the user's comment, or null
	 */
	String getComment();

	/**
	 * Sets the user's comment.
	 */
	void setComment(String comment);

	/**
	 * @return the justification, or null
	 */
	String getJustification();

	/**
	 * Sets the justification.
	 */
	void setJustification(String justification);
}
