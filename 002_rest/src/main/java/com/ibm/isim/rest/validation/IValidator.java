/*
 * Contract for a check that throws ValidationException to reject its argument.
 */
package com.ibm.isim.rest.validation;

public interface IValidator<T> {
    void validate(T arg) throws ValidationException;
}
