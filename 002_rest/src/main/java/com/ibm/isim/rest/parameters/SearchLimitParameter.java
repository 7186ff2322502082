package com.ibm.isim.rest.parameters;

import com.ibm.isim.config.api.ConfigurationCategory;
import com.ibm.isim.config.api.IConfigurationService;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;

import javax.ws.rs.core.Response;

/**
 * The SearchLimitParameter class is a RequestParameter used with the search requests to
 * specify the limit of users that can be returned in a search call.
 */
public class SearchLimitParameter extends RequestParameter {

    // This is the parameter name that must be in an HTTP request to indicate
    // the search limit
    public static final String NAME = "limit";
    // The default search window limit value
    private static long SEARCH_LIMIT_DEFAULT = 1000L;
    // This is the key for the server-level property that holds the default search limit
    private static final String SEARCH_LIMIT_KEY_DEFAULT = "search.limit";
    /**
     * Config key to read the maximum limit from. Null until getMaximumLimit falls back to the
     * server-level default key.
     */
    private String searchLimitKey = null;
    // The search limit is unlimited
    private static final long UNLIMITED = 0;
    // The calculated limit of the number of results that can be returned
    private long limit;//default limit

    
    /**
     * SearchLimitParameter
     * 
     * Constructor for the class.
     */
    public SearchLimitParameter() {
    	// With no request value, the enforced limit is the configured system maximum.
    	super(NAME); limit = getMaximumLimit();
    } 
    
    /**
     * SearchLimitParameter
     * 
     * Constructor for the class.
     */
    public SearchLimitParameter(String value) throws RestException {
    	super(NAME, value);
        if (value == null)
            limit = getMaximumLimit();
    } 

    /**
     * SearchLimitParameter
     * 
     * Constructor for the class.
     */
    public SearchLimitParameter(String value, String searchLimitKey) throws RestException {
    	super(NAME, value, false);
    	
        // The key must be set before getMaximumLimit or parseParameter runs, because both read it.
        // A null key keeps the default key.
        if(searchLimitKey !=null)
        	this.searchLimitKey = searchLimitKey;
        if ( value == null) {
        	this.limit = getMaximumLimit();//default limit
        }
        else 
        {
        	parseParameter(value);
        }
    }

    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {

        boolean ret = false;
        // Equality follows hashCode, which is the limit's string form. Two parameters with the
        // same limit are equal even if their config keys differ.
        if ((obj != null) && (obj instanceof SearchLimitParameter) && (this.hashCode() == obj.hashCode())) {
            ret = true;
        }

        return ret;
    }

    /**
     * Gets the enforced limit based on the provided parameter.
     * 
     * @return long - Limit
     */
    public long getLimit() {
        return this.limit;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
    	return toString().hashCode();
    }

    /**
     * Is the number of returned results limited
     * 
     * @return boolean: true-limit is non-zero, false-otherwise
     */
    public boolean isLimited() {
        return !isUnlimited();
    }

    /**
     * Is the number of returned results unlimited
     * 
     * @return boolean: true-limit is zero, false-otherwise
     */
    public boolean isUnlimited() {
        // Zero is the unlimited marker, both in the configuration and in a request value.
        return (this.limit == UNLIMITED);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
    	return Long.toString(limit);
    }

    /**
     * Parse the parameter value, usually by checking validity in context of a set of 
     * search limit parameters.
     * @param value
     *            - The value of the parameter to parse
     */
    @Override
    protected void parseParameter(String value) throws RestException {
        try {
             // The system limit is read from configuration on every parse. Negative values are
             // always rejected. A system limit of zero accepts any non-negative value. Otherwise
             // the value must lie from 0 to the system limit inclusive: with 1000, "1000" is
             // accepted and "1001" is rejected.
             long systemLimit = getMaximumLimit();
             long paramLimit = Long.parseLong(value);
            if (systemLimit == UNLIMITED) {
                if (paramLimit == systemLimit)
                {
                	//ok..this is a match
                	limit = paramLimit;
                }
                else if(paramLimit<0)
                {
                	    String exceptionMsg = "com.ibm.isim.rest.search.INVALID_LIMIT_PARAM";
                        String[] exceptionProps = new String[1];
                        exceptionProps[0] = value;
                        throw new RestException(Response.Status.BAD_REQUEST, exceptionMsg, exceptionProps);
                }
                else
                {
                	//because systemDefault is zero then any number in search results is OK.
                	limit= paramLimit;
                }
            } else {
            	//systemDefault is non-zero
                if (paramLimit < 0) {
                    String exceptionMsg = "com.ibm.isim.rest.search.INVALID_LIMIT_PARAM";
                    String[] exceptionProps = new String[1];
                    exceptionProps[0] = value;
                    throw new RestException(Response.Status.BAD_REQUEST, exceptionMsg, exceptionProps);
                } else if (paramLimit > systemLimit) {
                    String exceptionMsg = "com.ibm.isim.rest.search.INVALID_LIMIT_PARAM";
                    String[] exceptionProps = new String[1];
                    exceptionProps[0] = value;
                    throw new RestException(Response.Status.BAD_REQUEST, exceptionMsg, exceptionProps);
                }
                else
                //must be ok
                {
                	limit=paramLimit;
                }
            }
        } catch (NumberFormatException exception) {
            // Non-numeric or empty text, and numbers outside the long range, fail Long.parseLong.
            // They are reported as BAD_REQUEST with the raw value, like the range failures.
            String exceptionMsg = "com.ibm.isim.rest.search.INVALID_LIMIT_PARAM";
            String[] exceptionProps = new String[1];
            exceptionProps[0] = value;
            throw new RestException(Response.Status.BAD_REQUEST, exceptionMsg, exceptionProps);
        }    
    }

    /**
     * Get the maximum limit of the number of entries that can be returned from a look up. There is a
     * default value of 1000. This default can be changed by the REST configuration value stored
     * under the search limit key.
     * 
     * @return - maximum search results limit
     */

    private long getMaximumLimit() {
    	
    	// Constructors that take no key end up reading "search.limit".
    	if(searchLimitKey==null)
    		searchLimitKey=SEARCH_LIMIT_KEY_DEFAULT;
    	
        // The REST configuration value wins when present. Otherwise the 1000 default applies.
        return ServiceLoader.load(IConfigurationService.class).getConfig(ConfigurationCategory.REST).getValue(searchLimitKey, SEARCH_LIMIT_DEFAULT);
    }

}
