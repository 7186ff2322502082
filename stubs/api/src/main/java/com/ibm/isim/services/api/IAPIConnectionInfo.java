// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

/**
 * An opaque handle on a session with the server, bound to the user logged in for the current
 * request. Obtained from a service's getNewAPIConnectionInfo() and handed back through its
 * removeItimApiConnectionInfo(); the REST module only passes it along.
 */
public interface IAPIConnectionInfo {
}
