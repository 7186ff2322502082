/*
 * Declares how a list of fields becomes one encoded identifier string, and how that string, or an
 * href, decodes back.
 */
package com.ibm.isim.rest.utils.id;

import com.ibm.isim.services.api.model.IObjectCompositeIdentifier;

import java.util.List;

public interface ICompositeIdentifierTransformation {
	public String encodeIdentifier(List<String> fields);
	public IObjectCompositeIdentifier decodeIdentifier(String id);
	public IObjectCompositeIdentifier decodeIdentifierFromHref(String href);

}
