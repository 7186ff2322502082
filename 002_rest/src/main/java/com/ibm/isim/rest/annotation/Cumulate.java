/*
 * Lets a JAX-RS resource method answer requests sent with the cumulate HTTP method.
 */
package com.ibm.isim.rest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.ws.rs.HttpMethod;

/**
 * Without runtime retention, JAX-RS could not detect this designator.
 */
@HttpMethod("cumulate")
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Cumulate {
}
