/*
 * Describes, for Swagger documentation, the body of a batch work-item update: an action, a
 * justification, a label and HAL-style links. Each value has a plain getter and setter, except
 * that the links setter rebuilds incoming map values as HALLink objects and fails the request with
 * a 400 response on unsupported ones.
 */
package com.ibm.isim.rest.beans;

import com.ibm.isim.rest.common.RestException;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

public class WorkItemBatchUpdateBeanSwagger {
	/**
	 * The dataType override makes the schema show action as a generic object, with a JSON example
	 * holding only a code.
	 */
	@ApiModelProperty(dataType="java.lang.Object",name = "action", example="{\r\n" + 
			"     \"code\": \"AR\"\r\n" + 
			"   }")
	private WorkItemActionBean action;

	@ApiModelProperty(name = "justification", example="Rejecting request due to policy violations")
	private String justification;
	
	@ApiModelProperty(name = "label", example="Manager Approval")
	private String label;

	@ApiModelProperty(name = "_links", example="{\r\n" + 
			"          \"self\": {\r\n" + 
			"            \"href\": \"/itim/rest/workitems/2461578322863485336\"\r\n" + 
			"          }\r\n" + 
			"        }")
	private Map<String, Object> _links;

	public WorkItemActionBean getAction() {
		return action;
	}

	public void setAction(WorkItemActionBean action) {
		this.action = action;
	}

	public String getJustification() {
		return justification;
	}

	public void setJustification(String justification) {
		this.justification = justification;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public Map<String, Object> get_links() {
		return _links;
	}

	// Converts map entries (single or listed) into HALLink objects; any other value type is rejected.
	public void set_links(Map<String, Object> _links) {
		// A null or empty map sets the field to null rather than to an empty map, so get_links
		// then returns null.
		if (_links != null && !_links.isEmpty()) {
			// Results go into a new map, so the caller's map is never stored.
			this._links = new HashMap<String, Object>(_links.size());
			for (String key : _links.keySet()) {
				Object value = _links.get(key);

				if (value instanceof Map<?, ?>) {
					@SuppressWarnings("unchecked")
					HALLink l = new HALLink((Map<String, String>) value);
					this._links.put(key, l);
				} else if (value instanceof List<?>) {
					List<HALLink> links = new ArrayList<HALLink>();

					// List elements that are not maps are skipped, so a list of two maps and one
					// string yields two links.
					for (Object listValue : (List<?>) value) {
						if (listValue instanceof Map<?, ?>) {
							@SuppressWarnings("unchecked")
							HALLink l = new HALLink((Map<String, String>) listValue);
							links.add(l);
						}
					}

					this._links.put(key, links);
				} else if (value instanceof HALLink) {
					this._links.put(key, value);
				} else {
					// A null value also lands here, because instanceof is false for null.
					throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "_links");
				}
			}

		} else {
			this._links = null;
		}
	}
}
