package com.ibm.isim.rest.utils.id;

import com.ibm.isim.services.api.model.IObjectIdentifier;

/**
 * Converts identifiers of value type T to and from strings, numbers and REST hrefs.
 */
public interface IGenericIdentifierTransformation<T> {
	public String generateIdentifier(IObjectIdentifier<T> objectIdentifier);

	/**
	 * 
	 * @param objectIdentifier	A 'String' identifier for the object. 
	 * @return the object specific identifier
	 */
	public IObjectIdentifier<T> generateIdentifier(String objectIdentifier);
	
	/**
	 * Takes an href in the form http://localhost:8080/rest/Service/xyz and returns an IObjectIdentifier.
	 * @return IObjectIdentifier<T> 
	 */
	public IObjectIdentifier<T> generateDNIdentifierFromHref(String href);
	/**
	 * Reads the href's last path segment as a numeric identifier.
	 */
	public IObjectIdentifier<T> generateLongIdentifierFromHref(String href);
	
	/**
	 * Cast the long object identifier to the object specific type
	 * @param objectIdentifier 	A numeric identifier for the object. 
	 * @return the object specific identifier
	 */
	public IObjectIdentifier<T> generateIdentifier(long objectIdentifier);
}
