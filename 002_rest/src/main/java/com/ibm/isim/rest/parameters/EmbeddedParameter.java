package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.ws.rs.core.Response;

/**
 * The embedded query parameter: a comma separated list of "reference.attribute" entries naming
 * the reference attributes whose targets are embedded in the "_embedded" section of a bean, and
 * the attributes to return for each of them ("*" for all). A bare reference name, such as
 * "passwordConstraints", embeds its target with every attribute. Names are matched without
 * regard to case.
 */
public class EmbeddedParameter extends RequestParameter
{
	// The name of the query parameter.
	public static final String NAME = "embedded";

	// The separator of the entries.
	private static final String DELIMITER = ",";

	// The separator of a reference name and an attribute name.
	private static final char SEPARATOR = '.';

	// Reference name to the attribute names asked for it (null for a bare reference name). No
	// initializer: it is set while the super constructor parses the value.
	private Map<String, Set<String>> embeddedAttributes;

	/**
	 * Creates an empty parameter: nothing is embedded.
	 */
	public EmbeddedParameter()
	{
		super(NAME);
		embeddedAttributes = new TreeMap<String, Set<String>>(String.CASE_INSENSITIVE_ORDER);
	}

	/**
	 * Constructor
	 * 
	 * @param value the value of the query parameter, or null
	 * @throws RestException if an entry is malformed
	 */
	public EmbeddedParameter(String value) throws RestException
	{
		super(NAME, value);
		if (value == null)
		{
			embeddedAttributes = new TreeMap<String, Set<String>>(String.CASE_INSENSITIVE_ORDER);
		}
	}

	/**
	 * @param attribute a reference attribute name
	 * @return true if the target of the reference attribute is to be embedded
	 */
	public boolean isEmbedded(String attribute)
	{
		return attribute != null && embeddedAttributes.containsKey(attribute);
	}

	/**
	 * @return the names of the reference attributes to embed
	 */
	public Set<String> getEmbeddedAttributes()
	{
		return embeddedAttributes.keySet();
	}

	/**
	 * @param attribute a reference attribute name
	 * @return the attributes to return for the embedded target; its included attributes are null
	 *         when none were named for the reference (a bare name, or a reference not embedded)
	 */
	public AttributesParameter getIncludedAttributes(String attribute)
	{
		Set<String> attributes = attribute == null ? null : embeddedAttributes.get(attribute);
		return new AttributesParameter(attributes);
	}

	@Override
	public String toString()
	{
		return embeddedAttributes.toString();
	}

	@Override
	protected void parseParameter(String value) throws RestException
	{
		embeddedAttributes = new TreeMap<String, Set<String>>(String.CASE_INSENSITIVE_ORDER);
		StringTokenizer st = new StringTokenizer(value, DELIMITER);
		while (st.hasMoreTokens())
		{
			String entry = st.nextToken().trim();
			if (entry.length() == 0)
			{
				continue;
			}
			int index = entry.indexOf(SEPARATOR);
			if (index == 0 || index == entry.length() - 1)
			{
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_QUERY_PARAM", NAME + "=" + value);
			}
			if (index < 0)
			{
				if (!embeddedAttributes.containsKey(entry))
				{
					embeddedAttributes.put(entry, null);
				}
			}
			else
			{
				String reference = entry.substring(0, index);
				Set<String> attributes = embeddedAttributes.get(reference);
				if (attributes == null)
				{
					attributes = new LinkedHashSet<String>();
					embeddedAttributes.put(reference, attributes);
				}
				attributes.add(entry.substring(index + 1));
			}
		}
	}
}
