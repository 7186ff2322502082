/*
 * Holds the justification of a single access-assignment REST request and turns it, together with a
 * composite identifier from the path and an action string, into an AccessAssignmentsRequest. The
 * result always wraps exactly one requestee, one action group and one assignment.
 */
package com.ibm.isim.rest.beans;

import com.ibm.isim.services.api.model.AccessAssignmentsRequest;
import com.ibm.isim.services.api.model.IObjectCompositeIdentifier;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = {
        "justification"
})

public class AccessAssignmentSingleRequestBean {
  /**
   * Justification
   */
  @ApiModelProperty(name = "justification", example = "Deleting the access assignment due to change of role")
  private String justification;

  public void setJustification(String justification) {
    this.justification = justification;
  }

  public String getJustification() {
    return justification;
  }

  public AccessAssignmentSingleRequestBean() {
    // creates an empty object
  }

  // Builds the request inside out (assignment, then action group, then requestee, then request
  // list). The full identifier list goes into the assignment, while only its first element becomes
  // the requestee id.
  public AccessAssignmentsRequest getAccessAssignmentsRequest(IObjectCompositeIdentifier pathEsId, String action) {

    List<String> esIdIdentifiers = pathEsId.getIdentifierList();

    AccessAssignmentsRequest.Assignment assignment = new AccessAssignmentsRequest.Assignment(esIdIdentifiers);
    List<AccessAssignmentsRequest.Assignment> assignmentList = new ArrayList<>();
    assignmentList.add(assignment);

    AccessAssignmentsRequest.ActionAssignments actionAssignments = new AccessAssignmentsRequest.ActionAssignments(
        assignmentList, AccessAssignmentsRequest.ActionAssignments.Action.fromString(action));
    List<AccessAssignmentsRequest.ActionAssignments> actionAssignmentsList = new ArrayList<>();
    actionAssignmentsList.add(actionAssignments);

    // An empty identifier list makes this throw IndexOutOfBoundsException.
    String requestee = esIdIdentifiers.get(0);

    AccessAssignmentsRequest.Requestee requesteeObject = new AccessAssignmentsRequest.Requestee(requestee,
        actionAssignmentsList);
    AccessAssignmentsRequest.AssignmentsRequest assignmentsRequest = new AccessAssignmentsRequest.AssignmentsRequest(
        requesteeObject);
    List<AccessAssignmentsRequest.AssignmentsRequest> assignmentsRequestList = new ArrayList<>();
    assignmentsRequestList.add(assignmentsRequest);

    // The justification is passed as stored, so it stays null if the setter was never called.
    return new AccessAssignmentsRequest(justification, assignmentsRequestList);

  }
}
