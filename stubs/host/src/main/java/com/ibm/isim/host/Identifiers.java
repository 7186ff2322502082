// Stand-in: the host's identifier factories (DNs, numbers and texts, identifiers of several parts).
package com.ibm.isim.host;

import com.ibm.isim.services.api.IGenericObjectIdentifierFactory;
import com.ibm.isim.services.api.IObjectCompositeIdentifierFactory;
import com.ibm.isim.services.api.IObjectIdentifierFactory;
import com.ibm.isim.services.api.model.IObjectCompositeIdentifier;
import com.ibm.isim.services.api.model.IObjectIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes identifiers: IObjectIdentifierFactory (DNs), IGenericObjectIdentifierFactory (numbers
 * and texts) and IObjectCompositeIdentifierFactory.
 */
@SuppressWarnings("rawtypes")
public class Identifiers implements IObjectIdentifierFactory, IGenericObjectIdentifierFactory, IObjectCompositeIdentifierFactory {

	@Override
	public IObjectIdentifier fromString(String id) {
		return new Identifier<Object>(id);
	}

	@Override
	public IObjectIdentifier fromLong(long id) {
		return new Identifier<Object>(String.valueOf(id));
	}

	@Override
	public IObjectCompositeIdentifier fromList(List<String> ids) {
		return new Composite(ids);
	}

	/**
	 * An identifier of several parts.
	 */
	public static final class Composite implements IObjectCompositeIdentifier {

		private final List<String> parts;

		public Composite(List<String> parts) {
			this.parts = Collections.unmodifiableList(new ArrayList<>(parts));
		}

		@Override
		public List<String> getIdentifierList() {
			return parts;
		}

		@Override
		public String toString() {
			return String.join(":", parts);
		}
	}
}
