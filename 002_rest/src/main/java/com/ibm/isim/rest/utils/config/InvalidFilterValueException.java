package com.ibm.isim.rest.utils.config;

/**
 * This exception is thrown when a value in an filter string is found to be invalid and not accepted.
 * The exception contains an optional error file which describe the error and can assist in resolving the exception if one is found.
 * 
 */
public class InvalidFilterValueException extends Exception 
{
   /**
	 * The serial UID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Set only through the constructors; the single-argument constructor leaves it null, which
	 * getErrorFile reports as no error file.
	 */
	private String filename; 
   
    /**
     * Instantiates a new invalid argument value exception with the specified message
     */
    public InvalidFilterValueException(String message) 
    {
    	super(message);
    	filename = null;
    	
    }
    
    /**
     * Instantiates a new filter error with the specified message and error file
     */
    public InvalidFilterValueException(String message, String filename) 
    {
    	super(message);
    	this.filename = null;
    	// The name is stored as given, so passing null behaves like the single-argument
    	// constructor.
    	this.filename = filename;    	
    	
    }


    /**
     * @return The name of the file describing the error, or null if no file is specified.
     */
    public String getErrorFile()
    {
    	return filename;
    }
}
