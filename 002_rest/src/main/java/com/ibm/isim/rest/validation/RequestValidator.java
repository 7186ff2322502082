/*
 * Runs each registered path validator over a servlet request's path info, and the first
 * ValidationException propagates, skipping later validators. The validators sit in a static,
 * insertion-ordered set filled once at class load, so the null-byte check runs before the
 * traversal check.
 */
package com.ibm.isim.rest.validation;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RequestValidator {
    private static final Logger LOGGER = Logger.getLogger(RequestValidator.class.getName());

    private static Set<IValidator<String>> requestPathValidators = null;
    public RequestValidator() {}

    static {
        requestPathValidators = new LinkedHashSet<>();
        requestPathValidators.add(new NullByteValidator());
        requestPathValidators.add(new PathTraversalValidator());
    }

    public static void validate(HttpServletRequest request) throws ValidationException {
        // getLevel returns only a level set directly on this logger, so a FINEST inherited from a
        // parent logger does not trigger the request dump.
        if (Level.FINEST.equals(LOGGER.getLevel())) {
            log(request);
        }
        // Path info can be null when the URL has nothing after the servlet path; both validators
        // let null through.
        String pathInfo = request.getPathInfo();
        for (IValidator<String> validator : requestPathValidators) {
            validator.validate(pathInfo);
        }
    }

    private static void log(HttpServletRequest request) {
        Map<String, String> requestInfo = new LinkedHashMap<>();
        requestInfo.put("requestURL", request.getRequestURL().toString());
        requestInfo.put("requestURI", request.getRequestURI());
        requestInfo.put("contextPath", request.getContextPath());
        requestInfo.put("pathInfo", request.getPathInfo());
        requestInfo.put("queryString", request.getQueryString());
        requestInfo.put("pathTranslated", request.getPathTranslated());

        LOGGER.log(Level.FINEST, "requestInfo: " + requestInfo);
    }
}
