/*
 * Checked exception that validators throw to reject input, offering constructors with a message, a
 * cause, both or neither.
 */
package com.ibm.isim.rest.validation;

public class ValidationException extends Exception {

    private static final long serialVersionUID = -6877162852861251306L;

    public ValidationException() {
        super();
    }

    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(Throwable cause) {
        super(cause);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }

}
