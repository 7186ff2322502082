package com.ibm.isim.rest.beans;

/**
 * A number of items, written as {"count": n}.
 */
public class CountBean {
	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(final int count) {
		this.count = count;
	}
}
