// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model.constraints;

/**
 * The password rules that apply to the accounts of an access request. 002_rest calls none of
 * its members; it hands it back to IConstraintService.getPasswordConstraints.
 */
public interface IPasswordRulesInfo {
}
