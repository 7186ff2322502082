/*
 * Request body for an access-assignment compliance check, bound from JSON or XML and described to
 * Swagger. Setting the requested accesses copies the list and parses each entry's _links into a
 * map from requestee URI to access URIs, rejecting missing or malformed links with a 400
 * RestException. The same pass also fills inputData and attributes from the entries.
 * getAccessAssignmentsRequest builds the service-model request from justification and the requests
 * list only, separately from the parsed map.
 */
package com.ibm.isim.rest.beans;

import com.ibm.isim.rest.beans.form.Form;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.services.api.model.AccessAssignmentsRequest;

import io.swagger.annotations.ApiModelProperty;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;
import javax.xml.bind.annotation.XmlType;

/**
 * Fixes the serialized element order for the four listed properties; the hidden and derived
 * properties are not listed.
 */
@XmlType(propOrder = { "justification", "requestedAccesses", "requests", "newAccount" })
public class AccessAssignCheckComplianceRequestBeanSwagger
{
	public AccessAssignCheckComplianceRequestBeanSwagger()
	{
		super();
	}

	// The example shows the shape parse expects: a list of entries, each with a requestee link and
	// a list of access links under _links.
	@ApiModelProperty(name = "newAccount", dataType = "com.ibm.json.java.JSONObject", example = "[\r\n" +
			"      {\r\n" +
			"         \"_links\": {\r\n" +
			"            \"accesses\": [\r\n" +
			"               {\r\n" +
			"                  \"href\": \"/itim/rest/access/7587514252922726669\"\r\n" +
			"               },\r\n" +
			"               {\r\n" +
			"                  \"href\": \"/itim/rest/access/7587632450587094876\"\r\n" +
			"               }\r\n" +
			"            ],\r\n" +
			"            \"requestee\": {\r\n" +
			"               \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD03NTg3MjYwMzMwNzU0Mjc4MjY3LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\r\n"
			+
			"            }\r\n" +
			"         }\r\n" +
			"      }\r\n" +
			"   ]")
	private List<ExtendedHALBean> requestedAccesses;

	// Filled by parse from the last parsed entry's forms, or set directly.
	@ApiModelProperty(hidden = true)
	private List<Form> inputData;

	@ApiModelProperty(hidden = true)
	private Map<String, Object> attributes;

	// map of requestees to accesses
	@ApiModelProperty(hidden = true)
	private Map<URI, List<URI>> mappedRequestedAccesses;

	@ApiModelProperty(hidden = true)
	private String justification;

	@ApiModelProperty(hidden = true)
	private List<AssignmentsRequestBean> requests;

	// Stored as given; unlike requestedAccesses, nothing parses or checks this bean.
	@ApiModelProperty(name = "newAccount", dataType = "com.ibm.json.java.JSONObject", example = "{\r\n" +
			"      \"_links\": {\r\n" +
			"         \"service\": {\r\n" +
			"            \"href\": \"/itim/rest/services/ZXJnbG9iYWxpZD03NjQxMTc2MjkxOTU5MDI1OTU0LG91PXNlcnZpY2VzLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\r\n"
			+
			"         },\r\n" +
			"         \"requestee\": {\r\n" +
			"            \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD03NjQxMTgwNTA0MzA0Njg5MTAzLG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\r\n"
			+
			"         }\r\n" +
			"      },\r\n" +
			"      \"_forms\": [\r\n" +
			"         {\r\n" +
			"            \"_inputs\": [\r\n" +
			"               {\r\n" +
			"                  \"attribute\": \"eruid\",\r\n" +
			"                  \"value\": \"userid\"\r\n" +
			"               },\r\n" +
			"               {\r\n" +
			"                  \"attribute\": \"erposixgecos\",\r\n" +
			"                  \"value\": [\r\n" +
			"                     \"aValue\"\r\n" +
			"                  ]\r\n" +
			"               }\r\n" +
			"            ]\r\n" +
			"         }\r\n" +
			"      ]\r\n" +
			"   }")
	private ExtendedHALBean newAccount;

	public List<ExtendedHALBean> getRequestedAccesses()
	{
		return this.requestedAccesses;
	}

	public void setRequestedAccesses(List<ExtendedHALBean> requestedAccesses)
	{
		// A null or empty list sets the field to null and skips parse, so mappedRequestedAccesses,
		// inputData and attributes keep whatever an earlier call left in them.
		if (requestedAccesses != null && !requestedAccesses.isEmpty())
		{
			// Parsing works on this copy rather than the caller's list.
			this.requestedAccesses = new ArrayList<>();
			this.requestedAccesses.addAll(requestedAccesses);
			// If parse throws, requestedAccesses is already replaced and the map may hold only the
			// entries before the bad one.
			parse(this.requestedAccesses);
		}
		else
		{
			this.requestedAccesses = null;
		}
	}

	public ExtendedHALBean getNewAccount()
	{
		return this.newAccount;
	}

	public void setNewAccount(ExtendedHALBean newAccount)
	{
		this.newAccount = newAccount;
	}

	// Null until setRequestedAccesses has been called with a non-empty list.
	public Map<URI, List<URI>> getMappedRequestedAccesses()
	{
		return this.mappedRequestedAccesses;
	}

	public List<Form> getInputData()
	{
		return this.inputData;
	}

	public void setInputData(List<Form> inputData)
	{
		this.inputData = inputData;
	}

	public Map<String, Object> getAttributes()
	{
		return this.attributes;
	}

	public void setAttributes(Map<String, Object> attributes)
	{
		this.attributes = attributes;
	}

	public String getJustification()
	{
		return this.justification;
	}

	public void setJustification(String justification)
	{
		this.justification = justification;
	}

	public List<AssignmentsRequestBean> getRequests()
	{
		return this.requests;
	}

	public void setRequests(List<AssignmentsRequestBean> requests)
	{
		this.requests = requests;
	}

	private void parse(List<ExtendedHALBean> input)
	{
		// A new map is created on each call, so earlier mappings are dropped. If a requestee
		// appears twice, the later entry's access list replaces the earlier one.
		this.mappedRequestedAccesses = new HashMap<URI, List<URI>>();
		for (ExtendedHALBean aBean : input)
		{
			URI requestee = null;
			List<URI> accesses = new ArrayList<>();

			Map<String, Object> _links = aBean.get_links();
			if (_links == null)
			{
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR",
						"_links");
			}

			// Example: an entry with a requestee HALLink and an accesses list of two HALLinks
			// becomes one map entry from the requestee href to a list of both access hrefs.
			Object requesteeLink = _links.get("requestee");
			if (requesteeLink == null)
			{
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR",
						"requestee");
			}

			// A requestee that is not a HALLink is rejected as invalid data.
			if (requesteeLink instanceof HALLink)
			{
				HALLink halLink = (HALLink)requesteeLink;
				requestee = halLink.getHref();
			}
			else
			{
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR",
						"requestee");
			}

			Object accessesLink = _links.get("accesses");
			if (accessesLink == null)
			{
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR",
						"accesses");
			}

			// An empty accesses list is accepted and maps the requestee to an empty list.
			if (accessesLink instanceof List)
			{
				List<?> accessLinks = (List<?>)accessesLink;
				for (Object link : accessLinks)
				{
					if (link instanceof HALLink)
					{
						HALLink halLink = (HALLink)link;
						accesses.add(halLink.getHref());
					}
					else
					{
						throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR",
								"accesses");
					}
				}

				this.mappedRequestedAccesses.put(requestee, accesses);
			}
			else
			{
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR",
						"requestee");
			}

			// These fields are overwritten for each entry, so after the loop they hold only the
			// last entry's forms and attributes.
			this.inputData = aBean.get_forms();
			this.attributes = aBean.get_attributes();

			Object _service = _links.get("service");
			if (_service != null)
			{
				// The map is created when the entry has no attributes, so the service link is
				// always stored under the "service" key.
				if (this.attributes == null)
				{
					this.attributes = new HashMap<String, Object>();
				}

				this.attributes.put("service", _service);
			}
		}
	}

	// Hidden so this derived view does not show up as a model property.
	@ApiModelProperty(hidden = true)
	public AccessAssignmentsRequest getAccessAssignmentsRequest()
	{
		List<AccessAssignmentsRequest.AssignmentsRequest> assignmentsRequests = new ArrayList<>();
		// Requires requests to be set. Each request contributes only its requestee, and requests
		// stay in list order.
		for (AssignmentsRequestBean aRequest : this.requests)
		{
			AccessAssignmentsRequest.Requestee requestee = aRequest.getRequesteeOfRequest();
			assignmentsRequests.add(new AccessAssignmentsRequest.AssignmentsRequest(requestee));
		}

		// Justification is passed through unchanged and may be null.
		return new AccessAssignmentsRequest(this.justification, assignmentsRequests);
	}
}
