// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.model.IRequest;
import com.ibm.isim.services.api.model.IService;

import java.util.Date;
import java.util.Map;

/**
 * Changes to services (managed resources). A manual service has its accounts provisioned by
 * people through work orders: participants of a type ("USER", "ORGANIZATIONAL_ROLE", "GROUP",
 * or a type needing no id such as "ADMINISTRATOR") get them, escalated after a period.
 * Registered as an OSGi service.
 */
public interface IServiceService {

	/**
	 * @param attributes the new service's attributes
	 * @param profileName the service profile, e.g. "LdapProfile"
	 * @return true when the profile (with these attributes) makes a manual service
	 */
	boolean isManualService(Map<String, Object> attributes, String profileName) throws ConnectionException, ApplicationFailureException;

	/**
	 * Creates an automatic service in a container.
	 * @param containerId the DN of the organization container
	 */
	void createService(Map<String, Object> attributes, IObjectIdentifier<IOrgContainer> containerId, String profileName)
			throws ConnectionException, ApplicationFailureException;

	/**
	 * As {@link #createService(Map, IObjectIdentifier, String)}, with a default provisioning
	 * policy for the service.
	 * @param setDefaultPolicy true to create the default provisioning policy
	 * @param enablePolicy whether the policy is enabled
	 * @param provisioningMode "Automatic" or "Manual"
	 */
	void createService(Map<String, Object> attributes, IObjectIdentifier<IOrgContainer> containerId, String profileName,
			boolean setDefaultPolicy, boolean enablePolicy, String provisioningMode)
			throws ConnectionException, ApplicationFailureException;

	/**
	 * Creates a manual service whose work orders go to the default participant.
	 */
	void creatManualServiceWithDefaultWO(Map<String, Object> attributes, IObjectIdentifier<IOrgContainer> containerId,
			String profileName) throws ConnectionException, ApplicationFailureException;

	/**
	 * As {@link #creatManualServiceWithDefaultWO(Map, IObjectIdentifier, String)}, with a
	 * default provisioning policy (see createService).
	 */
	void creatManualServiceWithDefaultWO(Map<String, Object> attributes, IObjectIdentifier<IOrgContainer> containerId,
			String profileName, boolean setDefaultPolicy, boolean enablePolicy, String provisioningMode)
			throws ConnectionException, ApplicationFailureException;

	/**
	 * Creates a manual service with the given work order participants.
	 * @param participantId the participant's DN, or null for a type that needs none
	 * @param escalationParticipantId the escalation participant's DN, or null
	 * @param escalationPeriod the time before escalation
	 * @param isDefaultNotification true to send the default work order notification
	 */
	void creatManualService(Map<String, Object> attributes, IObjectIdentifier<IOrgContainer> containerId, String profileName,
			String participantType, String participantId, String escalationParticipantType, String escalationParticipantId,
			long escalationPeriod, boolean isDefaultNotification) throws ConnectionException, ApplicationFailureException;

	/**
	 * As {@link #creatManualService(Map, IObjectIdentifier, String, String, String, String, String, long, boolean)},
	 * with a default provisioning policy (see createService).
	 */
	void creatManualService(Map<String, Object> attributes, IObjectIdentifier<IOrgContainer> containerId, String profileName,
			String participantType, String participantId, String escalationParticipantType, String escalationParticipantId,
			long escalationPeriod, boolean isDefaultNotification, boolean setDefaultPolicy, boolean enablePolicy,
			String provisioningMode) throws ConnectionException, ApplicationFailureException;

	/**
	 * Changes a service.
	 * @param attributes attributes to replace, may be null or empty
	 * @param changeConnectionMode true when the request carries work order settings (the
	 *            service then becomes or stays manual); the other arguments may then be null to
	 *            keep the current values, and are all null when it is false
	 */
	void modifyService(IObjectIdentifier<IService> serviceId, Map<String, Object> attributes, boolean changeConnectionMode,
			String participantType, String participantId, String escalationParticipantType, String escalationParticipantId,
			Long escalationPeriod, Boolean isDefaultNotification) throws ConnectionException, ApplicationFailureException;

	/**
	 * Deletes a service.
	 */
	void removeService(IObjectIdentifier<IService> serviceId) throws ConnectionException, ApplicationFailureException;

	/**
	 * Submits a request that enforces the provisioning policies on the service's accounts.
	 * @param scheduled when to enforce them; null for now
	 * @return the request submitted (status 2 = completed)
	 */
	IRequest enforcePolicyService(IObjectIdentifier<IService> serviceId, Date scheduled) throws ConnectionException, ApplicationFailureException;
}
