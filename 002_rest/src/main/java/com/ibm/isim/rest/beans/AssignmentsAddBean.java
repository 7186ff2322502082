/*
 * Turns the assignments posted in an ADD into the service's ActionAssignments request. For each
 * assignment, the href of its "access" link becomes a long identifier, and that assignment's own
 * obligations are converted. Obligations set on the whole request are then converted the same way.
 * The request also gets the action that getAssignmentAction derives from ADD.
 */
package com.ibm.isim.rest.beans;

import com.ibm.isim.rest.utils.id.IGenericIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.services.api.model.AccessAssignmentsRequest;
import com.ibm.isim.services.api.model.AccessAssignmentsRequest.ActionAssignments;
import com.ibm.isim.services.api.model.AccessAssignmentsRequest.Assignment;
import com.ibm.isim.services.api.model.AccessAssignmentsRequest.Obligation;
import com.ibm.isim.services.api.model.IObjectIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AssignmentsAddBean extends AssignmentsActionBean {

    @Override
    public ActionAssignments getRequestedAssignments() {
        // The string transformation turns hrefs into identifier objects, both here and in the
        // obligation conversion.
        IGenericIdentifierTransformation id_transformation = IdentifierTransformationFactory.getStringTransformation();
        List<Assignment> assignments = new ArrayList<Assignment>();
        for (AssignmentBean a : getAssignments()) {
            HALLink access_l = (HALLink)a.get_links().get("access");
            // Stays null when the assignment has no obligations or an empty list, so the request
            // gets null rather than an empty list.
            List<Obligation> obligations = null;
            List<ObligationBean> obligation_beans = a.getObligations();
            if ((obligation_beans != null) && (! obligation_beans.isEmpty())) {
                obligations = getObligations(obligation_beans);
            }
            // The access href becomes a long identifier, and its string form is what the
            // Assignment carries.
            IObjectIdentifier access_id = id_transformation.generateLongIdentifierFromHref(access_l.getHref().toString());
            assignments.add(new AccessAssignmentsRequest.Assignment(access_id.toString(), obligations));
        }
        // Request-level obligations come from the inherited no-argument getObligations, not from
        // the private list-converting overload below. They follow the same null-when-empty rule.
        List<Obligation> obligations = null;
        List<ObligationBean> obligation_beans = getObligations();
        if ((obligation_beans != null) && (! obligation_beans.isEmpty())) {
            obligations = getObligations(obligation_beans);
        }
        return new AccessAssignmentsRequest.ActionAssignments(assignments, obligations, getAssignmentAction(getAction()));
    }

    /**
     * A non-null $ref wins over any action and becomes a RefObligation. Otherwise the action is
     * matched without regard to case. An obligation whose action matches none of the cases adds
     * nothing, so the output can be shorter than the input.
     */
    private List<Obligation> getObligations(List<ObligationBean> obligation_beans) {
        IGenericIdentifierTransformation id_transformation = IdentifierTransformationFactory.getStringTransformation();
        List<Obligation> obligations = new ArrayList<Obligation>();
        for (ObligationBean o_bean : obligation_beans) {
            if (o_bean.get$ref() != null) {
                    obligations.add(new AccessAssignmentsRequest.RefObligation(o_bean.get$ref()));
            } else if (o_bean.getAction().equalsIgnoreCase("CREATE_ACCOUNT")) {
                obligations.add(new AccessAssignmentsRequest.NewAccountObligation(o_bean.getId(), o_bean.get_attributes()));
            } else if (o_bean.getAction().equalsIgnoreCase("SELECT_ACCOUNTS")) {
                // The "accounts" link holds a list of HALLinks. Each href becomes a DN identifier
                // string, and the list keeps the order of the links.
                List<HALLink> selected_account_links = (List<HALLink>)o_bean.get_links().get("accounts");
                List<String> selected_accounts = new ArrayList<String>();
                for (HALLink l : selected_account_links) {
                    IObjectIdentifier account_id = id_transformation.generateDNIdentifierFromHref(l.getHref().toString());
                    selected_accounts.add(account_id.toString());
                }
                obligations.add(new AccessAssignmentsRequest.SelectAccountsObligation(o_bean.getId(), selected_accounts));
            } else if (o_bean.getAction().equalsIgnoreCase("SET_SYNCPASSWORD") || o_bean.getAction().equalsIgnoreCase("SET_SYNCHPASSWORD")) {
                obligations.add(new AccessAssignmentsRequest.SetSynchPasswordObligation(o_bean.getId(), o_bean.get_attributes()));
            } else if (o_bean.getAction().equalsIgnoreCase("DEFINE_ROLE_ASSIGNMENT_ATTRIBUTES")) {

                // Replace role hrefs with their DN identifiers
                List<Map<String,String>> assignment_attrs = o_bean.get_assignmentAttributes();
                // Each map's definedRole href is overwritten with put to hold its DN identifier
                // string. If the href yields a null identifier, that entry keeps the original
                // href. The obligation below reads get_assignmentAttributes again.
                if (assignment_attrs != null) {
                    for (Map<String, String> map : assignment_attrs) {
                        Object role_ln = map.get("definedRole");
                        if (role_ln != null) {
                            IObjectIdentifier role_id = id_transformation.generateDNIdentifierFromHref(role_ln.toString());
                            if (role_id != null) {
                                map.put("definedRole", role_id.toString());
                            }
                        }
                    }
                }

                obligations.add(new AccessAssignmentsRequest.DefineRoleAssignmentAttributesObligation(o_bean.getId(), o_bean.get_assignmentAttributes()));
            }
        }

        return obligations;
    }

    /**
     * ADD is fixed for this bean, and getAssignmentAction maps it to the request action.
     */
    @Override
    public Action getAction() {
        return Action.ADD;
    }

}
