package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;

import javax.ws.rs.core.Response;

/**
 * One sort specification: an attribute name with an optional order prefix, "+" for ascending
 * (the default) or "-" for descending, e.g. "-cn". A "+" that reached the query string
 * unencoded arrives decoded as a space, which is read as "+".
 */
public class SortParameterSpecification
{
	/**
	 * The sort orders.
	 */
	public enum Order
	{
		ASCENDING("+"),
		DESCENDING("-");

		// The prefix of the order.
		private final String prefix;

		private Order(String prefix)
		{
			this.prefix = prefix;
		}
	}

	private final Order order;

	private final String attribute;

	/**
	 * Constructor
	 * 
	 * @param order the sort order
	 * @param attribute the attribute to sort on
	 */
	public SortParameterSpecification(Order order, String attribute)
	{
		this.order = order;
		this.attribute = attribute;
	}

	/**
	 * Parses a specification such as "+cn", "-cn" or "cn".
	 * 
	 * @param specification the specification
	 * @throws RestException if no attribute is named
	 */
	public SortParameterSpecification(String specification) throws RestException
	{
		String value = specification == null ? "" : specification;
		Order parsedOrder = Order.ASCENDING;
		if (value.startsWith(Order.DESCENDING.prefix))
		{
			parsedOrder = Order.DESCENDING;
			value = value.substring(1);
		}
		else if (value.startsWith(Order.ASCENDING.prefix) || value.startsWith(" "))
		{
			value = value.substring(1);
		}
		value = value.trim();
		if (value.length() == 0)
		{
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_SORT_PARAM", specification);
		}
		this.order = parsedOrder;
		this.attribute = value;
	}

	/**
	 * @return the attribute to sort on
	 */
	public String getAttribute()
	{
		return attribute;
	}

	/**
	 * @return the sort order
	 */
	public Order getOrder()
	{
		return order;
	}

	/**
	 * @return the specification in its parsed form, e.g. "-cn"
	 */
	@Override
	public String toString()
	{
		return order.prefix + attribute;
	}
}
