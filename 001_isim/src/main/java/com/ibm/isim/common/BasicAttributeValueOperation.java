package com.ibm.isim.common;

/**
 * This class represents an operation performed on an attribute  object
 * It contains the following information: <br/>
 * - the operation that was performed on the attribute value<br/>
 * - the (optional) new attribute value<br/>
 * - the (optional) old attribute value <br/>
 */
public class BasicAttributeValueOperation {

    /**
    * The valid values for perform operation on attribute object
    * 
    */
    public static int ADD_VALUE = 0;
    /**
     * These codes are public static but not final.
     */
    public static int REPLACE_VALUE=1;
    public static int DELETE_VALUE=2;
    
    private int action = -1; //unknown operation
    private String newValue = null;
    private String existingValue = null;
    
	/**
	 * The single-value form leaves existingValue null.
	 */
	public BasicAttributeValueOperation(int action, String valueString){
		this.action = action;
		this.newValue = valueString;
	}
	
	public BasicAttributeValueOperation(int action, String existingValueString, String newValueString){
		this.action = action;
		this.newValue = newValueString;
		this.existingValue = existingValueString;
	}

	public int getAction(){
		return action;
	}
	
	public String getExistingValue(){
		return existingValue;
	}
	
	public String getnewValue(){
		return newValue;
	}

	/**
	 * The value to delete is kept in newValue, so this returns the same field as getnewValue.
	 */
	public String getDeleteValue(){
		return newValue;
	}
	
}
