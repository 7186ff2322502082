/*
 * Turns the assignments posted in a DELETE into an ActionAssignments request. Each assignment is
 * found by the href of its "self" link, which is decoded into a composite identifier. That
 * identifier's list of parts names the existing assignment to remove. No obligations are sent.
 */
package com.ibm.isim.rest.beans;

import com.ibm.isim.rest.utils.id.ICompositeIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.services.api.model.AccessAssignmentsRequest;
import com.ibm.isim.services.api.model.AccessAssignmentsRequest.ActionAssignments;
import com.ibm.isim.services.api.model.AccessAssignmentsRequest.Assignment;
import com.ibm.isim.services.api.model.IObjectCompositeIdentifier;

import java.util.ArrayList;
import java.util.List;

public class AssignmentsDeleteBean extends AssignmentsActionBean {

    @Override
    public ActionAssignments getRequestedAssignments() {
        // The list transformation is used because the self href decodes to several identifiers
        // rather than one.
        ICompositeIdentifierTransformation id_transformation = IdentifierTransformationFactory.getListTransformation();
        List<Assignment> assignments = new ArrayList<Assignment>();
        for (AssignmentBean a : getAssignments()) {
            HALLink self_l = (HALLink)a.get_links().get("self");
            IObjectCompositeIdentifier aa_id = id_transformation.decodeIdentifierFromHref(self_l.getHref().toString());
            assignments.add(new AccessAssignmentsRequest.Assignment(aa_id.getIdentifierList()));
        }
        // Unlike the add request, this one takes no obligations argument.
        return new AccessAssignmentsRequest.ActionAssignments(assignments, getAssignmentAction(getAction()));
    }

    /**
     * DELETE is fixed for this bean and picks the request action.
     */
    @Override
    public Action getAction() {
        return Action.DELETE;
    }

}
