/*
 * Converts object identifiers to and from URL-safe Base64 tokens. Encoding takes the identifier's
 * string form as UTF-8 bytes. Decoding reverses that in two ways: one method returns the text, and
 * the other passes it to an identifier factory looked up through the service loader when the
 * instance is built. A non-empty token that decodes to no text is rejected as a bad request.
 */
package com.ibm.isim.rest.utils.id;

import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IObjectIdentifierFactory;
import com.ibm.isim.services.api.model.IObjectIdentifier;

import java.io.UnsupportedEncodingException;

import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;

public class Base64IdentifierTransformationImpl implements IIdentifierTransformation {
    private IObjectIdentifierFactory factory;

    public Base64IdentifierTransformationImpl() {
        this.factory = ServiceLoader.load(IObjectIdentifierFactory.class);
    }

    @Override
    public String generateIdentifier(IObjectIdentifier objectIdentifier) {
        return generateIdentifier(objectIdentifier.toString());
    }

    @Override
    public String generateIdentifier(final String encodeThis) {
        try {
            return Base64.encodeBase64URLSafeString(encodeThis.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RestException(e);
        }

    }

    @Override
    public IObjectIdentifier generateDistinguishedName(final String id) {
        String decoded = null;
        try {
            // decodeBase64 ignores characters outside the Base64 alphabet, so a malformed token
            // can yield empty text, which the check below rejects. An empty id decodes to an empty
            // string and is let through.
            decoded = new String(Base64.decodeBase64(id.getBytes()), "UTF-8");
        } catch (UnsupportedEncodingException e) {}

        if (id.length() > 0 && decoded.length() == 0)
            throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");

        return factory.fromString(decoded);
    }

    @Override
    public String generateString(String id) {
        String decoded = null;
        try {
            decoded = new String(Base64.decodeBase64(id.getBytes()), "UTF-8");
        } catch (UnsupportedEncodingException e) {}

        if (id.length() > 0 && decoded.length() == 0)
            throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
        return decoded;
    }
}
