package com.ibm.isim.rest.utils.id;

import com.ibm.isim.services.api.model.IObjectIdentifier;

/**
 * Converts between object identifiers, URI-ready strings and distinguished names.
 */
public interface IIdentifierTransformation {
	public String generateIdentifier(IObjectIdentifier objectIdentifier);

	/**
	 * 
	 * @param objectIdentifier	A 'String' identifier for the object, such as its DN. 
	 * @return the URI-ready form of that identifier.
	 */
	public String generateIdentifier(String objectIdentifier);
	
	public IObjectIdentifier generateDistinguishedName(String id);
	/**
	 * Helper method to turn a URI-ready identifier back into its text
	 */
	public String generateString(String id);
}
