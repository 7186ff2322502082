package com.ibm.isim.rest.utils.config;

import com.ibm.isim.rest.services.DictionaryService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.UriInfo;

class DictionaryUtil {
	
	private final static String CLASSNAME = DictionaryUtil.class.getName();
	private final static Logger LOGGER = Logger.getLogger(CLASSNAME);
	
	/* 
	 * Looks through all the path segments for the URI, checking whether
	 * each segment is actually a parameter; if so then it is replaced by
	 * "{" + parameter name + "}" in the path. Returns a String containing
	 * the segments joined with "/".
	 */
	private static String getTemplatedPath(UriInfo uri) {
		List<String> pathSegments = new ArrayList<>(uri.getPathSegments().size());
		for (PathSegment ps : uri.getPathSegments())
			pathSegments.add(ps.getPath());
		MultivaluedMap<String,String> pathParameters = uri.getPathParameters();
		for (String key : pathParameters.keySet()) {
			// Replaced segments no longer match, so equal values fill successive occurrences: with
			// a=5 visited before b=5, people/5/accounts/5 becomes people/{a}/accounts/{b}.
			int index = pathSegments.indexOf(pathParameters.getFirst(key));
			if (index >= 0)
				pathSegments.set(index, "{"+key+"}");
		}
		String templatedPath = null;
		// Segments are joined without a leading slash; an empty segment list leaves the result
		// null.
		for (String seg : pathSegments) {
			if (templatedPath == null)
				templatedPath = seg;
			else
				templatedPath += "/"+seg;
		}
		LOGGER.log(Level.FINE,"Path: "+templatedPath);
		return templatedPath;
	}
	
	/**
	 * Uses the provided path as the key into the dictionary, and returns
	 * the value found there (if any); if no entry is found,
	 * returns null.
	 */
	private static String getDictionaryKey(String path) {
		return DictionaryService.DICTIONARY_KEY_TO_PATH.get(path);
	}
	
	/**
	 * Based on the provided UriInfo, looks up the dictionary key for the
	 * request path, falling back to the templated path; returns null if
	 * no key can be found.
	 */
	static String getDictionaryKey(UriInfo uriInfo) {
		String key = null;
		// The literal request path is tried first, so an exact entry wins, and the templated path
		// is only built when that lookup misses.
		key = getDictionaryKey(uriInfo.getPath());
		if (key == null)
			key = getDictionaryKey(getTemplatedPath(uriInfo));
		return key;
	}
}
