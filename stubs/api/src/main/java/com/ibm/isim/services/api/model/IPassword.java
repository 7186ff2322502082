// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * A password resource of the current user. 002_rest calls none of its members; it only
 * names the type of its password bean factory.
 */
public interface IPassword {
}
