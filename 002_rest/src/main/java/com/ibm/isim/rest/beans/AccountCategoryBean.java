package com.ibm.isim.rest.beans;

/**
 * The HAL bean of an account category.
 */
public class AccountCategoryBean extends EntityBean {
}
