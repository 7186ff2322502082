package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

import javax.ws.rs.core.Response;

/**
 * This parameter allows a sort order to be sent with a request.
 * The value is a comma separated list of sort parameter specifications.
 */
public class SortParameter extends RequestParameter  {
	
	/* Constants */
	public static final String NAME = "sort" ; 
	private static final String DELIMITER = "," ;

	private List<SortParameterSpecification> sortParameterSpecifications ;  

	/**
	 * Instantiates a new sort parameter.
	 */
	public SortParameter(){
		super(NAME) ; 
		sortParameterSpecifications = new ArrayList<SortParameterSpecification>(0) ; 
	}

	/**
	 * Instantiates a new sort parameter.
	 *
	 * @param value the value of the parameter as part of the request string
	 * @throws RestException if there is an error parsing the parameter 
	 */
	public SortParameter(String value)  throws RestException {
		super(NAME,value) ; 
		// A null value leaves an empty list, so the loops here never meet a null list.
		if (value == null){
			sortParameterSpecifications = new ArrayList<SortParameterSpecification>(0) ; 
		}
	}

	/**
	 * Check that the specified attribute is supported by the server
	 *
	 * @param attributeNames the attribute names currently supported by the server
	 * @throws RestException if the attributes are not supported
	 */
	public void checkAttributeSupported( HashSet<String> attributeNames ) throws RestException {
		for (SortParameterSpecification sps : sortParameterSpecifications){
			final String attrName = sps.getAttribute() ; 
			// Only the lowercased attribute is looked up, so the supported names must be held in
			// lowercase; the error reports the name as sent.
			if (!attributeNames.contains(sps.getAttribute().toLowerCase())){
				throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_SORT_PARAM", attrName ) ; 
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals( Object obj ){
		boolean equal = false ; 
		if ( obj != null ) {
			// Equality rests on the hash of the string form, so two parameters whose
			// specifications print the same count as equal.
			if ( obj instanceof SortParameter && this.hashCode() == obj.hashCode() ) {
				equal = true ; 
			}
		}
		return equal ; 
	}

	/**
	 * Gets the Sort parameter specifications.
	 *
	 * @return the sort parameter specifications
	 */
	public List<SortParameterSpecification> getSortParameterSpecifications(){
		return sortParameterSpecifications ;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode(){
		return this.toString().hashCode() ; 
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		StringBuffer sbuf = new StringBuffer() ; 
		boolean first = true ; 
		// An empty list gives an empty string, and so the hash of "".
		for ( SortParameterSpecification sps : sortParameterSpecifications){
			if ( first == true )
				first = false ; 
			else 
				sbuf.append(DELIMITER) ; 
			sbuf.append(sps) ; 
		}
		return sbuf.toString() ; 
	}

	/**
	 * Checks if the Sort parameter is profile specific.
	 *
	 * @return always false
	 */
	public boolean isSortProfileSpecific() {
		return false ;
	}

	/* (non-Javadoc)
	 * @see com.ibm.isim.rest.parameters.RequestParameter#parseParameter(java.lang.String)
	 */
	@Override
	protected void parseParameter( String value ) throws RestException {
		sortParameterSpecifications = new ArrayList<SortParameterSpecification>() ; 
		StringTokenizer st = new StringTokenizer(value,DELIMITER) ; 
		while ( st.hasMoreTokens() ){
			String token = st.nextToken() ; 
			SortParameterSpecification specification = new SortParameterSpecification(token) ;
			sortParameterSpecifications.add(specification) ;
		}
		
		/* only exactly one sort parameter specification is supported */
		if ( sortParameterSpecifications.size() != 1 ){
			// The whole raw value is reported, not the offending token.
			throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_SORT_PARAM", value) ; 
		}
	}
	
}
