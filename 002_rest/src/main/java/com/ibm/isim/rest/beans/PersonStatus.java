package com.ibm.isim.rest.beans;

/**
 * The status of a person, written by name in place of the stored status value.
 */
public enum PersonStatus {
	ACTIVE, INACTIVE
}
