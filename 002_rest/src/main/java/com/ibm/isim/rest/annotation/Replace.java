/*
 * Lets a JAX-RS resource method answer requests sent with the replace HTTP method.
 */
package com.ibm.isim.rest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.ws.rs.HttpMethod;

/**
 * Only methods can carry it, and it stays visible at runtime.
 */
@HttpMethod("replace")
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Replace {
}
