// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api;

import com.ibm.isim.services.api.model.IObjectCompositeIdentifier;

import java.util.List;

/**
 * Makes identifiers made of several parts (e.g. an account identified by its DN and its
 * service). Registered as an OSGi service.
 */
public interface IObjectCompositeIdentifierFactory {

	/**
	 * @param ids the parts, in order; never empty
	 * @return the identifier made of those parts
	 */
	IObjectCompositeIdentifier fromList(List<String> ids);
}
