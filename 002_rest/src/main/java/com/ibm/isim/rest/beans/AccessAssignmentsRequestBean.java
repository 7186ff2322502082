/*
 * A request-body bean for access assignment requests, filled by JSON binding through its setters.
 * Setting a non-empty requestedAccesses list copies it and runs parse, which reads each entry's
 * HAL links into a map from requestee href to access hrefs and also fills inputData and
 * attributes, adding the entry's service link to the attributes. Any missing or wrongly typed link
 * stops parsing with a RestException carrying BAD_REQUEST and a message key naming the field.
 * getAccessAssignmentsRequest separately turns the requests list and justification into the
 * service-layer AccessAssignmentsRequest. Because parse overwrites inputData and attributes, their
 * final values depend on whether their own setters run before or after setRequestedAccesses.
 */
package com.ibm.isim.rest.beans;

import com.ibm.isim.rest.beans.form.Form;
import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.services.api.model.AccessAssignmentsRequest;
import com.ibm.isim.services.api.model.AccessAssignmentsRequest.AssignmentsRequest;
import com.ibm.isim.services.api.model.AccessAssignmentsRequest.Requestee;

import io.swagger.annotations.ApiModelProperty;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response.Status;
import javax.xml.bind.annotation.XmlType;

/**
 * Fixes the element order of the four listed properties when serialized as XML.
 */
@XmlType(propOrder = { "justification", "requestedAccesses", "requests", "newAccount" })
public class AccessAssignmentsRequestBean {

    // The example shows the shape parse expects: a list of entries whose _links hold a single
    // requestee link and an accesses array of links.
    @ApiModelProperty(name = "newAccount", dataType = "com.ibm.json.java.JSONObject", example = ""
            + "[\r\n" + "      {\r\n" + "         \"_links\": {\r\n" + "            \"accesses\": [\r\n"
            + "               {\r\n"
            + "                  \"href\": \"/itim/rest/access/7587514252922726669\"\r\n"
            + "               },\r\n" + "               {\r\n"
            + "                  \"href\": \"/itim/rest/access/7587632450587094876\"\r\n"
            + "               }\r\n" + "            ],\r\n" + "            \"requestee\": {\r\n"
            + "               \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD03NTg3MjYwMzMwNzU0Mjc4MjY3LG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\r\n"
            + "            }\r\n" + "         }\r\n" + "      }\r\n" + "   ]")
    private List<ExtendedHALBean> requestedAccesses;

    @ApiModelProperty(hidden = true)
    private List<Form> inputData;
    @ApiModelProperty(hidden = true)
    private Map<String, Object> attributes;
    // Keyed by requestee href; if two entries name the same requestee, HashMap.put keeps only the
    // later entry's accesses.
    @ApiModelProperty(hidden = true)
    private Map<URI, List<URI>> mappedRequestedAccesses;

    @ApiModelProperty(hidden = true)
    private String justification;
    @ApiModelProperty(hidden = true)
    private List<AssignmentsRequestBean> requests;

    @ApiModelProperty(name = "newAccount", dataType = "com.ibm.json.java.JSONObject", example = ""
            + "{\r\n" + "      \"_links\": {\r\n" + "         \"service\": {\r\n"
            + "            \"href\": \"/itim/rest/services/ZXJnbG9iYWxpZD03NjQxMTc2MjkxOTU5MDI1OTU0LG91PXNlcnZpY2VzLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\r\n"
            + "         },\r\n" + "         \"requestee\": {\r\n"
            + "            \"href\": \"/itim/rest/people/ZXJnbG9iYWxpZD03NjQxMTgwNTA0MzA0Njg5MTAzLG91PTAsb3U9cGVvcGxlLGVyZ2xvYmFsaWQ9MDAwMDAwMDAwMDAwMDAwMDAwMDAsb3U9b3JnLGRjPWNvbQ\"\r\n"
            + "         }\r\n" + "      },\r\n" + "      \"_forms\": [\r\n" + "         {\r\n"
            + "            \"_inputs\": [\r\n" + "               {\r\n"
            + "                  \"attribute\": \"eruid\",\r\n"
            + "                  \"value\": \"userid\"\r\n" + "               },\r\n"
            + "               {\r\n"
            + "                  \"attribute\": \"erposixgecos\",\r\n"
            + "                  \"value\": [\r\n"
            + "                     \"aValue\"\r\n" + "                  ]\r\n"
            + "               }\r\n" + "            ]\r\n" + "         }\r\n"
            + "      ]\r\n" + "   }")
    private ExtendedHALBean newAccount;


    public AccessAssignmentsRequestBean() {
    }

    public List<ExtendedHALBean> getRequestedAccesses() {
        return requestedAccesses;
    }

    public void setRequestedAccesses(List<ExtendedHALBean> requestedAccesses) {

        // A null or empty list skips parse, so mappedRequestedAccesses, inputData and attributes
        // keep whatever values they already had.
        if (requestedAccesses == null || requestedAccesses.isEmpty()) {
            this.requestedAccesses = null;
        } else {
            // Stores a new list, so later adds or removes on the caller's list do not change this
            // bean's list.
            this.requestedAccesses = new ArrayList<ExtendedHALBean>();
            this.requestedAccesses.addAll(requestedAccesses);
            // Parsing happens here, during binding, so invalid links are rejected as soon as the
            // property is set.
            parse(this.requestedAccesses);
        }
    }

    public ExtendedHALBean getNewAccount() {
        return newAccount;
    }

    public void setNewAccount(ExtendedHALBean newAccount) {
        this.newAccount = newAccount;
    }

    // Stays null until setRequestedAccesses has received a non-empty list.
    public Map<URI, List<URI>> getMappedRequestedAccesses() {
        return mappedRequestedAccesses;
    }

    public List<Form> getInputData() {
        return inputData;
    }

    public void setInputData(List<Form> inputData) {
        this.inputData = inputData;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public String getJustification() {
        return justification;
    }

    public void setJustification(String justification) {
        this.justification = justification;
    }

    public List<AssignmentsRequestBean> getRequests() {
        return requests;
    }

    public void setRequests(List<AssignmentsRequestBean> requests) {
        this.requests = requests;
    }

    // Rebuilds the requestee-to-accesses map from scratch on each call; inputData and attributes
    // are reassigned for every entry, so after the loop they hold the last entry's forms and
    // attributes.
    private void parse(List<ExtendedHALBean> requestedAccesses) {
        this.mappedRequestedAccesses = new HashMap<URI, List<URI>>();

        Map<String, Object> links;
        for (ExtendedHALBean requestedAccess : requestedAccesses) {
            URI requestee = null;
            List<URI> accesses = new ArrayList<URI>();

            links = requestedAccess.get_links();
            if (links == null) {
                // The message key plus the field name let the client see which part of the body
                // was absent.
                throw new RestException(Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "_links");
            }

            // set user
            Object requesteeLink = links.get("requestee");
            if (requesteeLink == null) {
                throw new RestException(Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "requestee");
            } else if (requesteeLink instanceof HALLink) {
                requestee = ((HALLink) requesteeLink).getHref();
            } else {
                throw new RestException(Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "requestee");
            }

            // set accesses
            Object accessesLink = links.get("accesses");
            if (accessesLink == null) {
                throw new RestException(Status.BAD_REQUEST, "com.ibm.isim.rest.data.MISSING_DATA_FOR", "accesses");
            } else if (accessesLink instanceof List) {
                List<?> linkObjects = (List<?>) accessesLink;
                for (Object link : linkObjects) {
                    if (link instanceof HALLink) {
                        accesses.add(((HALLink) link).getHref());
                    } else {
                        // One non-link element rejects the whole request, even if earlier elements
                        // were valid.
                        throw new RestException(Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "accesses");
                    }
                }

                this.mappedRequestedAccesses.put(requestee, accesses);
            } else {
                throw new RestException(Status.BAD_REQUEST, "com.ibm.isim.rest.data.INVALID_DATA_FOR", "requestee");
            }

            // set form
            this.inputData = requestedAccess.get_forms();

            // set attributes
            this.attributes = requestedAccess.get_attributes();

            // leave this as the last step because attributes are not created before
            // set service
            Object service = links.get("service");
            // The service value is stored as found in _links, not reduced to its href.
            if (service != null) {
                if (this.attributes == null) {
                    this.attributes = new HashMap<String, Object>();
                }
                this.attributes.put("service", service);
            }
        }
    }

    // Hidden so this derived value is not shown as a model property in the API documentation.
    @ApiModelProperty(hidden = true)
    public AccessAssignmentsRequest getAccessAssignmentsRequest() {

        List<AssignmentsRequest> requests = new ArrayList<AssignmentsRequest>();
        Requestee requestee;
        // The requests list must be set before this call; a null list makes the for-each loop
        // throw NullPointerException.
        for (AssignmentsRequestBean request : this.requests) {
            requestee = request.getRequesteeOfRequest();
            requests.add(new AssignmentsRequest(requestee));
        }

        // justification is passed unchanged and may be null if the body did not supply it.
        return new AccessAssignmentsRequest(justification, requests);
    }
}
