/*
 * Turns a modify-type assignment action from REST input into the service layer's
 * AccessAssignmentsRequest.ActionAssignments. getRequestedAssignments decodes each assignment's
 * self href into an identifier list and attaches that assignment's obligations. It then converts
 * the action-level obligations. Both kinds of obligation go through getObligations. getAction
 * fixes the action as MODIFY, and that value is passed on to the request.
 */
package com.ibm.isim.rest.beans;

import com.ibm.isim.rest.utils.id.ICompositeIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IGenericIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.services.api.model.AccessAssignmentsRequest;
import com.ibm.isim.services.api.model.IObjectCompositeIdentifier;
import com.ibm.isim.services.api.model.IObjectIdentifier;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AssignmentsModifyBean extends AssignmentsActionBean {

	public AccessAssignmentsRequest.ActionAssignments getRequestedAssignments() {
		ICompositeIdentifierTransformation transformation = IdentifierTransformationFactory.getListTransformation();
		List<AccessAssignmentsRequest.Assignment> assignments = new ArrayList<AccessAssignmentsRequest.Assignment>();
		for (AssignmentBean assignment : getAssignments()) {
			List<ObligationBean> obligationBeanList = assignment.getObligations();
			List<AccessAssignmentsRequest.Obligation> obligations = null;
			// A null or empty obligation list stays null rather than becoming an empty list, so
			// the request carries null for "no obligations".
			if (obligationBeanList != null && !obligationBeanList.isEmpty()) {
				obligations = getObligations(obligationBeanList);
			}
			// The self link's href is the only thing used to identify the assignment. It is
			// decoded as a composite (list) identifier.
			URI link = ((HALLink) assignment.get_links().get("self")).getHref();
			IObjectCompositeIdentifier identifier = transformation.decodeIdentifierFromHref(link.toString());
			assignments.add(new AccessAssignmentsRequest.Assignment(identifier.getIdentifierList(), obligations));
		}

		List<AccessAssignmentsRequest.Obligation> obligations = null;
		List<ObligationBean> obligationBeanList = getObligations();
		if (obligationBeanList != null && !obligationBeanList.isEmpty()) {
			obligations = getObligations(obligationBeanList);
		}
		
		return new AccessAssignmentsRequest.ActionAssignments(assignments, obligations,
				AssignmentsActionBean.getAssignmentAction(getAction()));
	}

	private List<AccessAssignmentsRequest.Obligation> getObligations(List<ObligationBean> obligationBeanList) {
		IGenericIdentifierTransformation transformation = IdentifierTransformationFactory.getStringTransformation();
		List<AccessAssignmentsRequest.Obligation> obligations = new ArrayList<AccessAssignmentsRequest.Obligation>();
		for (ObligationBean obligationBean : obligationBeanList) {
			// A $ref takes precedence over any action, so a referenced obligation is never checked
			// for its action.
			if (obligationBean.get$ref() != null) {
				obligations.add(new AccessAssignmentsRequest.RefObligation(obligationBean.get$ref()));
			} else if (obligationBean.getAction().equalsIgnoreCase("MODIFY_ACCOUNT")) {
				obligations.add(new AccessAssignmentsRequest.AccountObligation(
						obligationBean.getId(),obligationBean.get_attributes(), AccessAssignmentsRequest.AccountObligation.Action.MODIFY_ACCOUNT));
			} else if (obligationBean.getAction().equalsIgnoreCase("MODIFY_ROLE_ASSIGNMENT_ATTRIBUTES")) {
				List<Map<String,String>> assignmentAttributes = obligationBean.get_assignmentAttributes();
	            if (assignmentAttributes != null) {

		            // Replace role hrefs with their DN form
		            for (Map<String,String> m : assignmentAttributes)	            {
		            	// The bean's own maps are changed in place, so the list passed on below
		            	// holds the DN form. A definedRole href whose DN identifier comes back
		            	// null is kept as the href.
		            	if ( m.get("definedRole")!=null)
		            	{
		            		IObjectIdentifier dnIdentifier = transformation.generateDNIdentifierFromHref(m.get("definedRole").toString());
		            		if ( dnIdentifier != null )
			            		m.put("definedRole", dnIdentifier.toString());
		            		
		            	}
		            }
	            }

				obligations.add(new AccessAssignmentsRequest.ModifyRoleAssignmentAttributesObligation(
						obligationBean.getId(),obligationBean.get_assignmentAttributes()));			
			}
		}

		return obligations;
	}

	/**
	 * Fixed to MODIFY; getRequestedAssignments passes this through getAssignmentAction.
	 */
	public AssignmentsActionBean.Action getAction() {
		return AssignmentsActionBean.Action.MODIFY;
	}

}
