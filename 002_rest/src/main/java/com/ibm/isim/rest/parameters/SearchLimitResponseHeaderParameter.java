package com.ibm.isim.rest.parameters;

public class SearchLimitResponseHeaderParameter extends ResponseHeaderParameter {

    /**
     * Header name under which the limit is sent back in responses.
     */
    private static final String NAME = "com.ibm.isim.rest.search.limit";
    private long value;

    /**
     * Creates a new Search Limit Response Header Parameter 
     *
     * @param value Value stored within this response header parameter
     */
    public SearchLimitResponseHeaderParameter(long value) {
        // The private constructor sets the header name and a zero value. The given value then
        // replaces that zero.
        this();
        this.value = value;
    }

    /* (non-Javadoc)
     * @see com.ibm.isim.rest.parameters.ResponseHeaderParameter#getValue()
     */
    @Override
    protected Object getValue() {
        return value;
    }

    /**
     * Creates a Search Limit Response Header Parameter with a value of zero.
     */
    private SearchLimitResponseHeaderParameter() {
        super(NAME);
        this.value = 0L;
    }
}
