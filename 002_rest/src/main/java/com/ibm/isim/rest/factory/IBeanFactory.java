/*
 * Generic contract for building a REST bean of type T from a source object of type V, with
 * overloads that also take connection info and a boolean flag.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.IRestBean;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;

public interface IBeanFactory<T extends IRestBean, V> {

	public T create(V bean) throws ConnectionException, SearchFailureException;

	public T create(V bean, IAPIConnectionInfo connectionInfo) throws ConnectionException, SearchFailureException;
	
	public T create(V bean, IAPIConnectionInfo connectionInfo, boolean b) throws ConnectionException, SearchFailureException;

}
