package com.ibm.isim.rest.beans;

/**
 * The HAL bean of a permission an access assignment affects.
 */
public class PermissionBean extends EntityBean {
}
