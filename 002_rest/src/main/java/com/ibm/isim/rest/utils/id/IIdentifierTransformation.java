package com.ibm.isim.rest.utils.id;

import com.ibm.isim.services.api.model.IObjectIdentifier;

/**
 * Converts between object identifiers, URI-ready strings and distinguished names.
 */
public interface IIdentifierTransformation {
	public String generateIdentifier(IObjectIdentifier objectIdentifier);

	/**
	 * 
	 * @param objectIdentifier	A 'String' identifier for the object. 
	 * @return the fully qualified DN of the object.
	 */
	public String generateIdentifier(String objectIdentifier);
	
	public IObjectIdentifier generateDistinguishedName(String id);
	/**
	 * Helper method to escape/encode/convert the dn to a URI
	 */
	public String generateString(String dn);
}
