/*
 * Packs an ordered list of identifier strings into one URL-safe Base64 token by joining them with
 * colons. It also unpacks such a token into a composite identifier built by a factory loaded at
 * construction. An href is URL-decoded, its last path segment is taken and decoded as a token, and
 * a token that yields no identifiers is rejected as a bad request.
 */
package com.ibm.isim.rest.utils.id;

import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IObjectCompositeIdentifierFactory;
import com.ibm.isim.services.api.model.IObjectCompositeIdentifier;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;

public class CompositeIdentifierTransformationImpl implements ICompositeIdentifierTransformation {
    private IObjectCompositeIdentifierFactory factory;

    public CompositeIdentifierTransformationImpl() {
        this.factory = ServiceLoader.load(IObjectCompositeIdentifierFactory.class);
    }

    @Override
    public String encodeIdentifier(List<String> identifierList) {
        // Example: ["a", "b"] joins to "a:b" and encodes to "YTpi". An empty list encodes to an
        // empty string, while a null list returns null.
        StringBuffer identifiers = new StringBuffer();
        boolean first = true;
        if (identifierList != null) {
            for (String identifier : identifierList) {
                if (first) {
                    identifiers.append(identifier);
                    first = false;
                } else {
                    identifiers.append(":");
                    identifiers.append(identifier);
                }
            }
            try {
                return Base64.encodeBase64URLSafeString(identifiers.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RestException(e);
            }
        } else {
            return null;
        }
    }

    @Override
    public IObjectCompositeIdentifier decodeIdentifier(String compositeId) {
        String decoded = null;
        List<String> idList = null;
        try {
            decoded = new String(Base64.decodeBase64(compositeId.getBytes()), "UTF-8");
            idList = getIdentifiers(decoded);
        } catch (UnsupportedEncodingException e) {}

        // Bad request when a non-empty token decodes to nothing, or when no identifiers remain, as
        // with an empty token or one that decodes to only colons.
        if ((compositeId.length() > 0 && decoded.length() == 0) || idList == null || idList.isEmpty()) {
            throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE");
        }
        return factory.fromList(idList);
    }

    private List<String> getIdentifiers(String decodedIdentifiers) {
        List<String> list = new ArrayList<String>();
        // StringTokenizer drops empty tokens, so "a::b:" gives [a, b], and a colon inside an
        // original element splits it into several entries.
        StringTokenizer st = new StringTokenizer(decodedIdentifiers, ":");
        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        }
        return list;
    }

    @Override
    public IObjectCompositeIdentifier decodeIdentifierFromHref(String href) {
        return decodeIdentifier(extractIDFromHREF(href));
    }

    private String extractIDFromHREF(String href) {
        String id = null;
        try {
            if (href != null) {
                id = URLDecoder.decode(href, "UTF-8");
                // With no slash, lastIndexOf returns -1 and the whole string is kept, while
                // "/x/YTpi" gives "YTpi". Because the URL is decoded first, an escaped slash also
                // acts as a separator.
                id = id.substring(id.lastIndexOf("/") + 1);
            } else {
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // decodeIdentifier then rejects this empty id as a bad request.
            id = "";
        }
        return id;
    }
}
