/*
 * Adds to the bean factory contract a setter for a sort map and a getter for a collection of
 * sorted beans.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.IRestBean;
import com.ibm.isim.rest.parameters.SortParameterMap;

import java.util.Collection;

public interface ISortBeanFactory<T extends IRestBean, V> extends IBeanFactory<T, V> {

	public void setSortMap(final SortParameterMap sortMap);

	public Collection<T> getSortedResults();

}
