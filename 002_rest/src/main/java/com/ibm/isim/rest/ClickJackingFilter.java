/*
 * Servlet filter that adds an anti-framing header to each request it handles, and
 * HTTPS-enforcement to secure ones, before passing the request down the chain. init fixes the
 * X-FRAME-OPTIONS value to SAMEORIGIN and doFilter reads it on each request, so init must run
 * before requests arrive.
 */
package com.ibm.isim.rest;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClickJackingFilter implements Filter {

    private String xFrameOptionsValue;
    
    public ClickJackingFilter () {
        super();
    }
    

    public void destroy() {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        
        final HttpServletRequest httpRequest = (HttpServletRequest) request;
        final HttpServletResponse httpResponse = (HttpServletResponse) response;

        httpResponse.setHeader("X-FRAME-OPTIONS", xFrameOptionsValue);
        
        // Strict-Transport-Security is only sent over secure connections; 31536000 seconds is 365
        // days.
        if(httpRequest.isSecure()){
            httpResponse.addHeader("Strict-Transport-Security", "max-age=31536000; includeSubdomains");
        }
        
        chain.doFilter(httpRequest, httpResponse);

    }

    public void init(FilterConfig filterConfig) throws ServletException {
        xFrameOptionsValue = "SAMEORIGIN";
    }
}
