/*
 * A checked exception that holds a message and, optionally, a related file name, which
 * getErrorFile returns, or null.
 */
package com.ibm.isim.rest.utils.config;

public class ConfigException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	private String filename = null;
	
	public ConfigException( String msg) {
		super(msg);
	}
	
	public ConfigException(String msg, String filename) {
		super(msg);
		this.filename = filename;
	}
	
	public String getErrorFile() {
		return filename;
	}
}
