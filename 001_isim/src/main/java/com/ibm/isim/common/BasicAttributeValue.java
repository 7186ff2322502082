package com.ibm.isim.common;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class represents an attribute and its values.<br/>
 * One attribute can have multiple values.<br/>
 * Currently, the values can be a collection of <code>String</code>, <code>byte[]</code><br/>
 * or any type of Object that is <code>Serializable</code>.
 *
 */
public class BasicAttributeValue extends ValueObject {
    private static final long serialVersionUID = -3436811846949952841L;

    /**
     * The name of the attribute
     */
    protected String name = "";

    /**
     * A collection of values for this attribute<br/>
     * The elements of the collection should implement the <code>Serializable</code> interface<br/>
     */
    protected Vector<Object> values;

    /**
     * <p>Default constructor</p>
     */
    public BasicAttributeValue() {
        super();
        
        values = new Vector<Object>(0);
    }

    /**
     * <p>Constructor for multiple values.</p>
     * @param aname (String) The attribute name
     * @param vals (Collection) A collection of values for this attribute
     */
    public BasicAttributeValue(String aname, Collection<Object> vals) {
        // When vals is null, values stays null and most methods below then throw
        // NullPointerException; only setStringValue handles that case.
        super();
        
        // Names are stored in lower case here and in setName; a null name throws
        // NullPointerException.
        name = aname.toLowerCase();

        if (vals != null) {
            values = new Vector<Object>(vals);
        }
    }
    
    /**
     * <p>Constructor for multiple values.</p>
     * @param aname (String) The attribute name
     * @param vals (Collection) A collection of values for this attribute
     */
    public BasicAttributeValue(String aname, Object vals) {
        super();
        
        name = aname.toLowerCase();

        // If the incoming value is a collection, implicity cast it as a collection
        if (vals instanceof Collection<?>) {
            // The collection is copied into a new Vector. A null vals takes the else branch and
            // gives one null element.
            values = new Vector<Object>((Collection<Object>)vals);
        }
        // Otherwise, just add the object to a vector
        else {
        	values = new Vector<Object>(1);
            values.add(vals);    	
        }
    }
    /**
     * <p>Constructor for single int value. A vector containing only 1 element is created.</p>
     * @param aname (String) The attribute name
     * @param val (int) The single int value for this attribute
     */
    public BasicAttributeValue(String aname, int val) {
        super();
        
        name = aname.toLowerCase();
        values = new Vector<Object>(1);
        values.add(Integer.toString(val));
    }
    /**
     * <p>Constructor for single long value. A vector containing only 1 element is created.</p>
     * @param aname (String) The attribute name
     * @param val (long) The single long value for this attribute
     */
    public BasicAttributeValue(String aname, long val) {
        super();
        
        name = aname.toLowerCase();
        values = new Vector<Object>(1);
        values.add(Long.toString(val));
    }
    /**
     * <p>Constructor for single boolean value. A vector containing only 1 element is created.</p>
     * @param aname (String) The attribute name
     * @param val (boolean) The single boolean value for this attribute
     */
    public BasicAttributeValue(String aname, boolean val) {
        super();
        
        name = aname.toLowerCase();
        values = new Vector<Object>(1);
        Boolean boolObj = new Boolean(val);
        values.add(boolObj.toString());
    }
    /**
     * <p>Constructor for single byte array value. A vector containing only 1 element is created.</p>
     * @param aname (String) The attribute name
     * @param val (byte[]) The single byte array value for this attribute
     */
    public BasicAttributeValue(String aname, byte[] val) {
        super();
        
        name = aname.toLowerCase();
        values = new Vector<Object>(1);
        values.add(val);
    }
    /**
     * <p>Constructor for single String value. A vector containing only 1 element is created.</p>
     * @param aname (String) The attribute name
     * @param val (String) The single string value for this attribute
     */
    public BasicAttributeValue(String aname, String val) {
        super();
        
        name = aname.toLowerCase();
        values = new Vector<Object>(1);
        values.add(val);
    }
    /**
     * <p>Constructor for single date value. A vector containing only 1 element is created.</p>
     * <p>The date is stored as its generalized time string.</p>
     * @param aname (String) The attribute name
     * @param val (Date) The single date value for this attribute
     */
    public BasicAttributeValue(String aname, Date val) {
        super();
        
        name = aname.toLowerCase();
        values = new Vector<Object>(1);
        // A null date leaves the list empty rather than holding a null element.
        if (val != null) {
        	AttributeDateValue date = new AttributeDateValue(val);
        	values.add(date.toString());
        }
    }
    /**
     * <p>Constructor for single date value. A vector containing only 1 element is created.</p>
     * @param aname (String) The attribute name
     * @param val (Date) The single date value for this attribute
     * @param convertToString true to store the generalized time string, false to store an <code>AttributeDateValue</code>
     */
    public BasicAttributeValue(String aname, Date val, boolean convertToString) {
        super();
        
        name = aname.toLowerCase();
        values = new Vector<Object>(1);
        if (val != null) {
        	// The string form keeps only minute precision in GMT, and getDate reads it back with
        	// seconds at zero.
        	if (convertToString){
        		AttributeDateValue date = new AttributeDateValue(val);
        		values.add(date.toString());
        	}
        	else {
        		AttributeDateValue date = new AttributeDateValue(val);
        		values.add(date);        		
        	}
        }
    }
    
    /**
     * <p>Return the name of this attribute</p>
     * @return (String) The attribute name
     */
    public String getName() {
        return name;
    }

    /**
     * <p>Set the name of this attribute</p>
     * @param str (String) The attribute name
     */
    public void setName(String str) {
        this.name = str.toLowerCase();
    }

    /**
     * <p>Set the java object value of this attribute</p>
     * @param val (Collection) The attribute value collection
     */
    public void setValue(Collection<Object> val) {
        // A null collection throws NullPointerException.
        values = new Vector<Object>(val);
    }
    
    /**
     * <p>Add the string value to the attribute. Unlike <code>addValue(val)</code>,
     * duplicate values are not filtered out.</p>
     * @param val (String) The string value
     */
    public void setStringValue(String val) {
	if( values == null )
	    values = new Vector<Object>(1);
	values.add(val);
    }

    /**
     * <p>Return the one and only value for this attribute</p>
     * @return (Object) The value of this attribute
     */
    public Object getSingleValue() {
        // Returns the first value when there are several. Throws ArrayIndexOutOfBoundsException
        // when the list is empty.
        return values.get(0);
    }
    /**
     * <p>Set the first value of this attribute to the object specified.  If this attribute is
     * empty, the value is added as the first element.</p>
     * @param val (Object) The value of this attribute
     */
    public void setSingleValue(Object val) {
        // Only the first element is replaced and any others are kept; replaceSingleValue drops
        // them.
        if(values.size() > 0) {
	    values.set(0, val);
	}
	else {
            values.add(0, val);
	}
    }
    /**
     * <p>Replace the current list of values with the specified object value</p>
     * @param val (Object) The value of this attribute
     */
    public void replaceSingleValue(Object val) {
        values.clear();
        values.add(val);
    }
    
    /**
     * <p>Return the value of this attribute as an int</p>
     */
    public int getInt() {
        // A string that does not parse gives 0. A value that is neither a String nor an Integer
        // throws ClassCastException.
        if (getSingleValue() instanceof String) {
            String tempString = (String)getSingleValue();
            try {
                return Integer.parseInt(tempString);
            }
            catch (Exception e) {
                //NumberFormatException.
                return 0;
            }
        }
        else {
            return  ((Integer)getSingleValue()).intValue();
        }
    }
    /**
     * <p>Set this attribute as an int</p>
     */
    public void setInt(int val) {
        setSingleValue(Integer.toString(val));
    }

    /**
     * <p>Return the value of this attribute as a long</p>
     */
    public long getLong() {
	Object value = getSingleValue();
	// Any failure, including null or a non-String value, returns 0.
	if( value instanceof Long ) {
	    return ((Long)value).longValue();
	}
	try {
	    return Long.parseLong((String)value);
	}
	catch (Exception e) {
	    //NumberFormatException.
	    return 0L;
	}
    }
    /**
     * <p>Set this attribute as a long</p>
     */
    public void setLong(long val) {
        setSingleValue(Long.toString(val));
    }
    /**
     * <p>Return the value of this attribute as a boolean</p>
     */
    public boolean getBoolean() {
        // True only for "true" in any case; null gives false. A non-String value throws
        // ClassCastException.
        String tempString = (String)getSingleValue();
        Boolean b = new Boolean(tempString);

        return b.booleanValue();
    }
    /**
     * <p>Set this attribute as a boolean</p>
     */
    public void setBoolean(boolean val) {
        Boolean boolObj = new Boolean(val);

        setSingleValue(boolObj.toString());
    }
    /**
     * <p>Return the value of this attribute as a byte array.
     * If there are multiple values, the first one will be returned</p>
     */
    public byte[] getBytes() {
        Object valueObj = values.get(0);
        byte[] valueByte = null;

        // Strings are encoded as UTF-8. A null element returns null, and any type other than
        // String or byte[] throws ClassCastException.
        if (valueObj instanceof String) {
            try {
                valueByte = ((String)valueObj).getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                valueByte = ((String)valueObj).getBytes();
            }
        }
        else {
            valueByte = (byte[])valueObj;
        }

        return valueByte;
    }
    /**
     * <p>Set this attribute as an array of bytes</p>
     */
    public void setBytes(byte[] val) {
        setSingleValue(val);
    }

    /**
     * <p>Return the string value of the object stored in index 0. If not a byte array,
     * the toString representation of the object will be returned.</p>
     */
    public String getString() {
        Object obj = null;
	// An empty list gives the literal "null", the same as a null element.
	try {
	    obj = getSingleValue();
	}
	catch (ArrayIndexOutOfBoundsException e) {
	    obj = "null";
	    return obj.toString();
	}
        if (obj instanceof byte[]) {
            try {
                return new String((byte[])obj, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                obj = "EncodingException";
            }
        }
        else if (obj == null) {
        	obj = "null";
        }

        return obj.toString();
    }
    /**
     * <p>Return this attribute as a Date value</p>
     */
    public Date getDate() {
        // Any failure, such as a non-String value or a string of 11 characters or fewer, returns
        // null.
        try {
        	//The returned string should be in the ldap generalized time format
        	String str = (String) getSingleValue();

        	if (str != null && str.length() > 0){
        		return new AttributeDateValue(str);
        	}
        	return null;
        }
        catch (Exception e) {
            return null;
        }

    }
    /**
     * <p>Return this attribute as a string; same as <code>getString()</code>.</p>
     */
    public String getBinaryString() {
        return getString();
    }

    /**
     * <p>Check if the given object is a value of this attribute</p>
     * @param value The object to be checked
     */
    public boolean isValueExist(Object value) {
        return values.contains(value);
    }

    /**
     * <p>Check if this attribute has no value, or only a single null or blank value</p>
     */
    public boolean isValueEmpty() {
        // A single null or blank value counts as empty; two blank values do not.
        if (values.isEmpty()) {
            return true;
        }
        else if (values.size() == 1){
        	Iterator<Object> it = values.iterator();
        	if (it.hasNext()){
        		Object obj = it.next();
        		if (obj == null){
        			return true;
        		}

        		String s = obj.toString();
        		if (s.trim().length() < 1){
        			return true;
        		}
        	}
        }
        return false;
    }

    /**
     * <p>Add an object value to attribute</p>
     * @param value (Object) The object value to add to attribute
     */
    public void addValue(Object value) {
        // Duplicates are detected with equals, so byte arrays with the same content are both kept,
        // and AttributeDateValue objects in the same minute count as one.
        if (!values.contains(value)) {
            values.add(value);
        }
    }

    /**
     * <p>Add a vector of values to attribute</p>
     * @param morevalues
     */
    public void addValues(Collection<Object> morevalues) {
        Iterator<Object> iter = morevalues.iterator();

        while (iter.hasNext()) {
            Object value = iter.next();

            if (!values.contains(value)) {
                values.add(value);
            }
        }
    }

    /**
     * <p>Remove an object value from attribute</p>
     * @param value (Object) The object value to remove from attribute
     */
    public void removeValue(Object value) {
        // Removes only the first matching occurrence.
        values.remove(value);
    }

    /**
     * <p>Remove a vector of values from attribute</p>
     * @param morevalues
     */
    public void removeValues(Collection<Object> morevalues) {
        Iterator<Object> iter = morevalues.iterator();

        while (iter.hasNext()) {
            Object value = iter.next();

            if (values.contains(value)) {
                values.remove(value);
            }
        }
    }

    /**
     * <p>Get all values to collection</p>
     */
    public Collection<Object> getValues() {
        // A shallow copy: changes to the returned list do not affect this attribute, but its
        // elements are shared.
        return (Collection<Object>)values.clone();
    }

    /**
     * <p>Set new values to attribute</p>
     * @param newValues
     */
    public void setValues(Collection<Object> newValues) {
        // Does nothing while values is null.
        if (values != null) {
            values = new Vector<Object>(newValues);
        }
    }
    
    /**
     * <p>Get the attribute values as a comma-delimited string (element1,element2,...)</p>
     * @return The attribute values as a comma-delimited string
     */
    public String getValueString() {
        String vStr = "";
        Iterator<Object> e = values.iterator();
        boolean isFirst = true;
        while (e.hasNext()) {
        	Object v = e.next();
            // Byte arrays are decoded as UTF-8 and null elements are written as "null"; commas
            // inside values are not escaped. Example: ["a", null] gives "a,null".
            if( v instanceof byte[] ) {
		try {
		    v = new String((byte[])v, "UTF-8");
		}
		catch( UnsupportedEncodingException x ) {
		    v = "EncodingException";
		}
	    }
        	if( v != null ) {
        		if (isFirst) {
        			isFirst = false;
        			vStr += v.toString();
        		}
        		else {
        			vStr += ",";
        			vStr += v.toString();
        		}
        	}
        	else {
        		if (isFirst) {
            		isFirst = false;
        			vStr += "null";
            	}
            	else {
            		vStr += ",";
            		vStr += "null";
            	}   		
        	}
        }
        return vStr;
    }
    
    /**
     * <p>Creates a <code>String</code> representation of this <code>BasicAttributeValue</code>, in the following format:</p>
     * <pre>
     * &nbsp;attribute name: [name]
     * &nbsp;&nbsp;&nbsp;&nbsp;attribute values:
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;[value1]
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;[value...]</pre>
     * <p>Non-binary values are masked as their length, such as "*8*".</p>
     */
    public String toString() {
        return toString(true);
    }
    
    private String toString(boolean secureProtectedAttribute) {
        StringBuilder buff = new StringBuilder(255);
        buff.append("\n\tattribute name: "); //$NON-NLS-1$
        buff.append(name);

        Iterator<Object> iter = values.iterator();
        buff.append("\n\t\tattribute values: "); //$NON-NLS-1$

        // append attribute values
        while (iter.hasNext()) {
            Object obj = iter.next();
            String strObj = null;
            if( obj != null ) {
            	if( obj instanceof byte[] ) {
            		strObj = "BINARY(" + ((byte[])obj).length + ")";
            		if (secureProtectedAttribute == false){
            			strObj += Arrays.toString((byte[])obj);
            		}
            	}
            	else {
            		strObj = obj.toString();
            		
            		// Only non-binary values are masked; for example "secret" becomes "*6*".
            		if (secureProtectedAttribute == true){
            			//Attribute value is protected
            			int len = strObj.length();
            			strObj = "*" + len + "*";
            		}
            	}
            }
            else {
            	strObj = "null";
            }
            
            buff.append("\n\t\t\t" + TextUtility.escapeSpecialCharacters(strObj));
        }

        return buff.toString();
    }
    /**
     * <p>Creates a <code>XML String</code> representation of this <code>BasicAttributeValue</code>, in the following format:</p>
     * <pre>
     * &nbsp;&lt;Attribute name="[name]" type="String"&gt;
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;Scalar&gt;[value1]&lt;/Scalar&gt;
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;Scalar&gt;[value2]&lt;/Scalar&gt;
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;Scalar&gt;[value...]&lt;/Scalar&gt;
     * &nbsp;&lt;/Attribute&gt;</pre>
     * @return String The xml string dump of this attribute value
     */
    public String toXML() {
    	//This method could be called to create a xml string for 
    	//BinaryAttribute as well.
    	
    	StringBuilder xml = new StringBuilder(255);
    	xml.append("<Attribute name=\""); //$NON-NLS-1$
    	xml.append(TextUtility.escapeSpecialCharacters(name));
    	xml.append("\" type=\"String\">"); //$NON-NLS-1$
    	Iterator<Object> i = values.iterator();
    	//Some attribute types may be stored as something
    	//except strings. However, with this generic interface
    	//we will assume that all binary attributes are
    	//treated as strings.
    	while (i.hasNext()){
    		Object obj = i.next();
    		String value = null;
    		if (obj == null){
    			value = "null";
    		}
    		else {
    			value = obj.toString();
    		}
    		xml.append("<Scalar>"); //$NON-NLS-1$
    		xml.append(TextUtility.escapeSpecialCharacters(value));
    		xml.append("</Scalar>"); //$NON-NLS-1$
    	}
    	xml.append("</Attribute>"); //$NON-NLS-1$
    	return xml.toString();
    }
    
    /**
     * <p> Creates a clone of <code>this</code></p>
     *
     * @return Object a shallow clone
     */
    public Object clone() {
        BasicAttributeValue av = new BasicAttributeValue();

        av.name = name;

        if (values != null) {
            av.values = new Vector<Object>(values);  // values add are actually references to exsiting object
        }

        return av;
    }
    
    /**
     * <p>The hash code for an <code>BasicAttributeValue</code> is a hash of the
     * unmasked string form of this object. In this way, any attribute with the same attribute name
     * values generates the same hash code.</p>
     */
    public int hashCode() {
        // Uses the unmasked form, so values of the same length but different content hash apart.
        // Int 100 and long 100 are both stored as "100" and hash alike.
        return toString(false).hashCode();
    }
    
    /**
     * This method is stubbed.
     * @return always null
     */
    public String getSyntaxId() {
        return null;
    }

    /**
     * Let's subclasses retain control over how to compare schema syntax types
     */
    public boolean equals(String syntaxId, Object obj) {
    	// A non-null syntaxId always returns false here.
    	if (syntaxId == null)
    		return equals(obj);
    	else if (obj == null || (obj instanceof BasicAttributeValue) == false)
    		return false;
    	else
    		return false;
    }
    
    /**
     * <p> A quick and dirty way to see if to objects are equal</p>
     * <p> This is equal if the string representation of the object o is the same.
     * In this way, overloaded methods (int and long) with the same value return true
     * (long)100 == (int)100</p>
     */
    public boolean equals(Object obj) {
        if ((obj == null) || !(obj instanceof BasicAttributeValue)) {
            return false;
        }
        else {
            // Compares the name and every value in order, unmasked. Byte arrays appear as
            // "BINARY(length)" followed by their content, so binary values compare by content.
            return toString(false).equals(((BasicAttributeValue)obj).toString(false));
        }
    }

}
