// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.IIdentityPolicy;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;

import java.util.Map;

/**
 * Identity policies (rules that generate account user ids). Registered as an OSGi service.
 */
public interface IIdentityPolicyService {

	/**
	 * Creates an identity policy in a container.
	 * @param attributes the policy's attributes, e.g. "erpolicyitemname", "erpolicytarget"
	 * @param containerId the DN of the organization (or unit) to create it in
	 */
	void createIdentityPolicy(Map<String, Object> attributes, IObjectIdentifier<IOrgContainer> containerId)
			throws ConnectionException, ApplicationFailureException;

	/**
	 * Replaces the given attributes of an identity policy; others keep their values.
	 */
	void modifyIdentityPolicy(IObjectIdentifier<IIdentityPolicy> policyId, Map<String, Object> attributes)
			throws ConnectionException, ApplicationFailureException;

	/**
	 * Deletes an identity policy.
	 */
	void deleteIdentityPolicy(IObjectIdentifier<IIdentityPolicy> policyId) throws ConnectionException, ApplicationFailureException;

	/**
	 * Releases a session opened by the identity policy search service; null is ignored.
	 */
	void removeItimApiConnectionInfo(IAPIConnectionInfo connectionInfo);
}
