package com.ibm.isim.rest.utils.id;

import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IGenericObjectIdentifierFactory;
import com.ibm.isim.services.api.IObjectIdentifierFactory;
import com.ibm.isim.services.api.model.IObjectIdentifier;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.codec.binary.Base64;

/**
 * Converts between IObjectIdentifier values, plain strings and REST hrefs. Both factories are
 * looked up once, in the constructor.
 */
public class GenericIdentifierTransformationImpl<T> implements
		IGenericIdentifierTransformation<T> {
	private IGenericObjectIdentifierFactory<T> factory;
	private IObjectIdentifierFactory<T> dnObjectFactory;

	public GenericIdentifierTransformationImpl() {
		this.factory = ServiceLoader.load(IGenericObjectIdentifierFactory.class);
		this.dnObjectFactory = ServiceLoader.load(IObjectIdentifierFactory.class);
	}

	@Override
	public String generateIdentifier(IObjectIdentifier<T> objectIdentifier) {
		return objectIdentifier.toString(); 
	}

	@Override
	public IObjectIdentifier<T> generateIdentifier(String objectIdentifier) {
		return factory.fromString(objectIdentifier);

	}
	
	@Override
	public IObjectIdentifier<T> generateIdentifier(long objectIdentifier) {
		return factory.fromString(String.valueOf(objectIdentifier));
	}

	@Override
	public IObjectIdentifier<T> generateDNIdentifierFromHref(String href) {
		String raw_dn = extractDNFromHREF(href);
		return dnObjectFactory.fromString(raw_dn);
	}
	
	@Override
	public IObjectIdentifier<T> generateLongIdentifierFromHref(String href) {
		// A null href or a non-numeric last segment makes Long.parseLong throw
		// NumberFormatException.
		String id = extractIDFromHREF(href);
		return this.factory.fromLong(Long.parseLong(id));
	}

	/**
	 * Extract the ID from the HREF value. The HREFs are built with the provider
	 * base + resource ie; http://host.example/itimui/rest/self/1234 look for the last
	 * occurrence of / and take the string from there to the end of string.
	 * 
	 * @param href
	 *            The raw HREF string
	 * @return returns the trailing portion of the HREF, null if the HREF is
	 *         null, or the string "0" if the HREF cannot be decoded
	 */
	private String extractIDFromHREF(String href) {
		if (href == null) {
			return null;
		}
		try {
			// Decoding happens before the split, so an encoded %2F inside the last segment also
			// counts as a separator.
			String decodedHREF = URLDecoder.decode(href, "UTF-8");
			// If there is no slash, pos is -1 and the whole string is used. For example,
			// ".../self/1234" gives "1234", and a trailing slash gives "".
			int pos = decodedHREF.lastIndexOf("/");
			return decodedHREF.substring(pos + 1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "0";
	}

	/**
	 * The last path segment holds a Base64-encoded DN. A null href returns null, and an
	 * unsupported encoding returns "".
	 */
	private String extractDNFromHREF(String href) {
		if (href == null) {
			return null;
		}
		try {
			String decodedHREF = URLDecoder.decode(href, "UTF-8");
			int pos = decodedHREF.lastIndexOf("/");
			String encodedDN = decodedHREF.substring(pos + 1);
			byte[] decodedDN = null;
			decodedDN = Base64.decodeBase64(encodedDN.getBytes("UTF-8"));
			// The decoded bytes are turned into a String as UTF-8.
			return new String(decodedDN, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}


}
