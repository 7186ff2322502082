/*
 * Servlet filter that sets Access-Control-Allow-Origin from the REST property ui.CORSOrigin, adds
 * Strict-Transport-Security on secure requests, and turns JSON parsing failures from later in the
 * chain into a 400 response. The constructor fetches the configuration service, init reads the
 * property once and picks a mode, and doFilter applies that mode per request. "*" enables echo
 * mode, any other non-empty value becomes an allow-list, and a missing or empty value sets no CORS
 * header at all.
 */
package com.ibm.isim.rest;

import com.ibm.isim.config.api.ConfigurationCategory;
import com.ibm.isim.config.api.IConfigurationService;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ISCCORSFilter implements Filter {

    private static final String CORS_ORIGIN_HEADER = "Access-Control-Allow-Origin";
    private IConfigurationService config;
    /**
     * Raw ui.CORSOrigin value; it reaches the response only in echo mode when the request has no
     * Origin header, so it is then "*".
     */
    private String corsOriginValue;
    
    /* CORS Origin values list, to be compared against the requestor's Origin header */
    private Set<String> originsSet;
    /**
     * True only when ui.CORSOrigin is exactly "*"; originsSet stays null in that case.
     */
    private boolean setHeaderFromProperties;
    
    public ISCCORSFilter () {
        super();
        config = ServiceLoader.load(IConfigurationService.class);
        originsSet = null;
        setHeaderFromProperties = false;
    }
    

    public void destroy() {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        
        final HttpServletRequest httpRequest = (HttpServletRequest) request;
        final HttpServletResponse httpResponse = (HttpServletResponse) response;
        
        String originHeaderValue = httpRequest.getHeader("Origin");

        if (setHeaderFromProperties) {
            if (originHeaderValue != null && !originHeaderValue.isEmpty()) {        
                /* Any origin is allowed; echo the requestor's Origin back */
                httpResponse.setHeader(CORS_ORIGIN_HEADER, originHeaderValue);
            }
            else {
                httpResponse.setHeader(CORS_ORIGIN_HEADER, corsOriginValue);
            }
        }
        else {
            // A null set (echo mode or no property) leaves the header unset. Matching is exact and
            // case-sensitive: with the property "a b", Origin "a" gets "a" back while Origin "A"
            // gets no header.
            if (originsSet != null && !originsSet.isEmpty()) {
                if (originHeaderValue != null && !originHeaderValue.isEmpty()) {
                    /*
                     * Check list of origins set in corsOriginValue property and compare against
                     * value of originHeaderValue
                     */
                    for (String origin : originsSet) {
                        if (origin.equals(originHeaderValue)) {
                            /* Origin values match; set the header */
                            httpResponse.setHeader(CORS_ORIGIN_HEADER, origin);
                            break;
                        }
                    }
                }
            }
        }
        
        try {
            if(httpRequest.isSecure()){
                httpResponse.addHeader("Strict-Transport-Security", "max-age=31536000; includeSubdomains");
            }
            
            chain.doFilter(httpRequest, httpResponse);
        } catch (ServletException e) {

            if (e != null) {
                String message = e.getMessage();

                // Only messages naming JsonParseException, JsonMappingException or
                // UnrecognizedPropertyException become a 400 with a fixed error key as body; any
                // other ServletException is rethrown unchanged.
                if (message != null && (message.indexOf("JsonParseException") != -1
                        || (message.indexOf("JsonMappingException") != -1 || message.indexOf("UnrecognizedPropertyException") != -1))) {

                    httpResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                    httpResponse.getWriter().write(
                            "com.ibm.isim.rest.request.INVALID_REQUEST_BODY");

                    httpResponse.getWriter().flush();
                    httpResponse.getWriter().close();

                    return;
                } else {
                    throw e;
                }

            }
        }
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        // The property is read once at initialisation, so a change takes effect only after the
        // filter is initialised again.
        corsOriginValue = config.getConfig(ConfigurationCategory.REST).getStringValue("ui.CORSOrigin");
        if (corsOriginValue != null && !corsOriginValue.isEmpty()) {
            if (corsOriginValue.equals("*")) {
                setHeaderFromProperties = true;
            }
            else {
                /* Fill originsSet with values from the "ui.CORSOrigin" property */
                originsSet = new HashSet<String>(Arrays.asList(corsOriginValue.split("\\s+")));
            }
        }
    }
}
