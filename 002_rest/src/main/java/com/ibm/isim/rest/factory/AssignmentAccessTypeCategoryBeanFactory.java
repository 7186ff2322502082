/*
 * Turns a string parameter into an access-assignment category type bean through BeanFactory, using
 * the parent and locale given at construction. The one-argument and three-argument create
 * overloads both end in the two-argument one, which ignores the connection info and the search
 * flag.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.AccessAssignmentsCategoryTypeBean;
import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;

import java.util.Locale;

public class AssignmentAccessTypeCategoryBeanFactory implements
		IBeanFactory<AccessAssignmentsCategoryTypeBean, String> {
	String parent;
	Locale locale;

	public AssignmentAccessTypeCategoryBeanFactory(String parent, Locale locale) {
		// The fields are nulled and then set, so after construction they hold exactly the
		// constructor arguments, null included.
		this.parent = null;
		this.locale = null;
	   	 this.parent = parent;
	    	this.locale = locale;
  	}

	@Override
	public AccessAssignmentsCategoryTypeBean create(String params)
			throws ConnectionException, SearchFailureException {
		// Null connection info is passed here because the two-argument overload never reads it.
		return create(params, null);
	}

	@Override
	public AccessAssignmentsCategoryTypeBean create(String params,IAPIConnectionInfo coinfo)
			throws ConnectionException, SearchFailureException {
    	 // A new BeanFactory is built on every call rather than kept in a field.
    	 BeanFactory  createBeanFactory = new BeanFactory();
		return createBeanFactory.createAccessAssignmentCategoryTypeBean(params, parent, locale);
	}

	@Override
	public AccessAssignmentsCategoryTypeBean create(String params,IAPIConnectionInfo coinfo, boolean isSearch)
			throws ConnectionException, SearchFailureException {
		// The isSearch flag is dropped, so search and non-search calls build the same bean.
		return create(params, coinfo);
	}

}
