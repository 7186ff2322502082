/*
 * Holds the requestee bound from a request body and converts it to an
 * AccessAssignmentsRequest.Requestee. The requestee's self href is turned into a DN identifier by
 * the string transformation created in the constructor. Each of the requestee's assignment action
 * beans contributes its own ActionAssignments.
 */
package com.ibm.isim.rest.beans;

import com.ibm.isim.rest.utils.id.IGenericIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.services.api.model.AccessAssignmentsRequest;
import com.ibm.isim.services.api.model.IObjectIdentifier;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = "requestee")
public class AssignmentsRequestBean {
	private RequesteeBean requestee;
	private IGenericIdentifierTransformation transformation;

	public AssignmentsRequestBean() {
		super();
		transformation = IdentifierTransformationFactory.getStringTransformation();
	}

	public RequesteeBean getRequestee() {
		return requestee;
	}

	public void setRequestee(RequesteeBean newRequestee) {
		requestee = newRequestee;
	}
	
	public AccessAssignmentsRequest.Requestee getRequesteeOfRequest()
	{
		// The requestee must be set before this call, and it must have a self link.
		URI link = requestee.get_links().get("self").getHref();
		List <AccessAssignmentsRequest.AccessAssignments> accessAssignmentsList = new ArrayList<AccessAssignmentsRequest.AccessAssignments>();
		List <AssignmentsActionBean> assignmentActionsBeanList = requestee.getAssignmentActionsBeans();
		IObjectIdentifier identifier = transformation.generateDNIdentifierFromHref(link.toASCIIString());
		// The list keeps the order of the action beans, and each bean's own
		// getRequestedAssignments does the conversion.
		for (AssignmentsActionBean assignmentBean : assignmentActionsBeanList)
		{
			accessAssignmentsList.add(assignmentBean.getRequestedAssignments());
		}
		return new AccessAssignmentsRequest.Requestee(identifier.toString(), accessAssignmentsList);	
	}
}
