package com.ibm.isim.rest.beans;

/**
 * Marks the beans that the REST resources return to their clients; the bean factories build only
 * these.
 */
public interface IRestBean {
}
