package com.ibm.isim.rest.validation;

/**
 * Checked exception; also wraps the IOException from path canonicalization.
 */
public class ValidationException extends Exception {

    private static final long serialVersionUID = -6877162852861251306L;

    public ValidationException() {
        super();
    }

    public ValidationException(String arg0) {
        super(arg0);
    }

    public ValidationException(Throwable arg0) {
        super(arg0);
    }

    public ValidationException(String arg0, Throwable arg1) {
        super(arg0, arg1);
    }

}
