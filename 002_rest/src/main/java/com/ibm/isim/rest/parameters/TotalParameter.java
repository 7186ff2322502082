/*
 * Supplies the "total" response header value as a boxed long count, taken from the constructor
 * argument.
 */
package com.ibm.isim.rest.parameters;

/**
 * Response header parameter carrying the "total" count.
 */
public class TotalParameter extends ResponseHeaderParameter {

	public static final String NAME = "total";
	
	
	/**
	 * Stays zero when the no-argument constructor is used.
	 */
	private long total;


	public TotalParameter() {
		super(NAME);
	}
	
	public TotalParameter(long total) {
		super(NAME);
		this.total = total;
	}

	
	/** 
	 * {@inheritDoc}
	 */
	protected Object getValue() {
		return Long.valueOf(total);
	}

}
