package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The attributes query parameter: a comma separated list of the attribute names to return in the
 * "_attributes" section of a bean, or "*" for all of them. When the parameter is absent, a lookup
 * returns every attribute, while a search returns none (see the two-argument constructor).
 * Names are matched without regard to case.
 */
public class AttributesParameter extends RequestParameter
{
	// The name of the query parameter.
	public static final String NAME = "attributes";

	// The value that selects every attribute.
	public static final String WILDCARD = "*";

	// The separator of the names.
	private static final String DELIMITER = ",";

	// The names asked for, in the order given; empty when a lookup names none (no restriction),
	// null when a search names none. No initializer: it is set while the super constructor parses
	// the value.
	private Set<String> includedAttributes;

	// Names never included, whatever was asked for.
	private Set<String> excludedAttributes;

	// True when an absent value selects no attribute (searches), false when it selects all.
	private boolean noneByDefault;

	/**
	 * Creates an absent parameter, which selects every attribute.
	 */
	public AttributesParameter()
	{
		super(NAME);
	}

	/**
	 * Creates the parameter of a lookup: an absent value selects every attribute.
	 * 
	 * @param value the comma separated attribute names, or null
	 */
	public AttributesParameter(String value) throws RestException
	{
		this(value, false);
	}

	/**
	 * Constructor
	 * 
	 * @param value the comma separated attribute names, or null
	 * @param noneByDefault true if an absent value selects no attribute (searches), false if it
	 *            selects all of them (lookups)
	 */
	public AttributesParameter(String value, boolean noneByDefault) throws RestException
	{
		super(NAME, value);
		this.noneByDefault = noneByDefault;
		if (includedAttributes == null && !noneByDefault)
		{
			includedAttributes = new LinkedHashSet<String>();
		}
	}

	/**
	 * Creates the parameter from a set of names. A null set gives an absent parameter, which
	 * selects every attribute.
	 * 
	 * @param attributes the attribute names, or null
	 */
	public AttributesParameter(Set<String> attributes)
	{
		super(NAME);
		if (attributes != null)
		{
			this.isSpecified = true;
			this.includedAttributes = new LinkedHashSet<String>(attributes);
		}
	}

	/**
	 * Returns a copy of the parameter that also asks for the given attribute, so that a search
	 * fetches it even when the client did not name it. A parameter that already selects every
	 * attribute is returned as it is.
	 * 
	 * @param parameter the parameter to extend, may be null
	 * @param attribute the attribute name to add
	 * @return the extended parameter
	 */
	public static AttributesParameter addAttributeToParameter(AttributesParameter parameter, String attribute)
	{
		if (parameter == null)
		{
			parameter = new AttributesParameter((Set<String>) null);
			parameter.noneByDefault = true;
		}
		else if (parameter.isWildcard())
		{
			return parameter;
		}
		AttributesParameter result = new AttributesParameter(parameter.includedAttributes);
		result.noneByDefault = parameter.noneByDefault;
		if (parameter.excludedAttributes != null)
		{
			result.addExcludedAttribute(parameter.excludedAttributes);
		}
		if (attribute != null)
		{
			result.addParameter(attribute);
		}
		return result;
	}

	/**
	 * Asks for one more attribute.
	 * 
	 * @param attribute the attribute name
	 */
	public void addParameter(String attribute)
	{
		if (includedAttributes == null)
		{
			includedAttributes = new LinkedHashSet<String>();
		}
		includedAttributes.add(attribute);
		this.isSpecified = true;
	}

	/**
	 * Excludes attributes from the selection, even when they are named explicitly or selected by
	 * "*".
	 * 
	 * @param attributes the attribute names to exclude
	 */
	public void addExcludedAttribute(Set<String> attributes)
	{
		if (excludedAttributes == null)
		{
			excludedAttributes = new LinkedHashSet<String>();
		}
		excludedAttributes.addAll(attributes);
	}

	/**
	 * @return the attribute names as given (possibly "*"); empty when a lookup names none, which
	 *         places no restriction; null when a search names none
	 */
	public Set<String> getIncludedAttributes()
	{
		return includedAttributes;
	}

	/**
	 * @param attribute an attribute name
	 * @return true if the attribute is selected and not excluded
	 */
	public boolean isIncluded(String attribute)
	{
		if (attribute == null || contains(excludedAttributes, attribute))
		{
			return false;
		}
		return isWildcard() || contains(includedAttributes, attribute);
	}

	/**
	 * @return true if every attribute is selected, by "*" or by an absent lookup parameter,
	 *         rather than by name
	 */
	public boolean isWildcard()
	{
		if (includedAttributes == null || includedAttributes.isEmpty())
		{
			return !noneByDefault;
		}
		return includedAttributes.contains(WILDCARD);
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof AttributesParameter && hashCode() == obj.hashCode() && toString().equals(obj.toString());
	}

	@Override
	public int hashCode()
	{
		return toString().hashCode();
	}

	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		if (includedAttributes == null || includedAttributes.isEmpty())
		{
			buffer.append(noneByDefault ? "" : WILDCARD);
		}
		else
		{
			buffer.append(String.join(DELIMITER, includedAttributes));
		}
		if (excludedAttributes != null && !excludedAttributes.isEmpty())
		{
			buffer.append(";-").append(String.join(DELIMITER, excludedAttributes));
		}
		return buffer.toString();
	}

	@Override
	protected void parseParameter(String value) throws RestException
	{
		includedAttributes = new LinkedHashSet<String>();
		StringTokenizer st = new StringTokenizer(value, DELIMITER);
		while (st.hasMoreTokens())
		{
			String name = st.nextToken().trim();
			if (name.length() > 0)
			{
				includedAttributes.add(name);
			}
		}
	}

	// Case-insensitive membership test.
	private static boolean contains(Set<String> names, String name)
	{
		if (names != null)
		{
			for (String candidate : names)
			{
				if (name.equalsIgnoreCase(candidate))
				{
					return true;
				}
			}
		}
		return false;
	}
}
