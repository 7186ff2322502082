/*
 * Bean that pairs an id with a name and extends EntityBean; the no-argument constructor leaves
 * both null.
 */
package com.ibm.isim.rest.beans;

public class AccessAssignmentsCategoryTypeBean extends EntityBean {

  /**
   * The field is called _id, so its accessors are get_id and set_id.
   */
  String _id;
  
  String name;
  
  // default constructor
  public AccessAssignmentsCategoryTypeBean() {
    super();
    _id = null;
    name= null;
  }
  
  // constructor
  public AccessAssignmentsCategoryTypeBean(String id, String name) {
    super();
    this._id = id;
    this.name= name;
  }

  public String get_id() {
    return _id;
  }

  public void set_id(String id) {
    this._id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

}
