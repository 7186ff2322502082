// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.model;

/**
 * An access category; 002_rest reads none of its members.
 */
public interface IAccessCategory {
}
