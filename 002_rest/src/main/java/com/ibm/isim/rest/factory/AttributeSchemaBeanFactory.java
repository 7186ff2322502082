/*
 * Builds attribute schema beans from an IAttributeSchema, handing the connection info, the locales
 * and the i18n message map fixed at construction to one BeanFactory kept for the lifetime of this
 * factory. The one-argument create forwards null connection info. The three-argument create drops
 * the search flag and returns the same bean typed as EntityBean.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.AttributeSchemaBean;
import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IAttributeSchema;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AttributeSchemaBeanFactory implements
		IBeanFactory<EntityBean, IAttributeSchema> {

	/**
	 * One BeanFactory instance is reused across every create call on this factory.
	 */
	private BeanFactory factory = new BeanFactory();
	List<Locale> locales;
	Map<String, String> i18Messages;

	public AttributeSchemaBeanFactory(List<Locale> locales,Map<String,String> i18MessagesMap){
		this.locales=null;
		this.i18Messages=null;
		this.locales = locales;
		this.i18Messages=i18MessagesMap;
	}

	@Override
	public AttributeSchemaBean create(IAttributeSchema params)
			throws ConnectionException, SearchFailureException {
		// Forwards a null connection info, so callers without a connection rely on how
		// createAttributeSchemaBean handles null.
		return create(params, null);
	}

	@Override
	public AttributeSchemaBean create(IAttributeSchema params, IAPIConnectionInfo coinfo)
			throws ConnectionException, SearchFailureException {
		// Note the argument order: connection info comes first here, then the schema, locales and
		// messages.
		return factory.createAttributeSchemaBean(coinfo,params,locales,i18Messages);
	}

	@Override
	public EntityBean create(IAttributeSchema params, IAPIConnectionInfo coinfo,
			boolean isSearch) throws ConnectionException, SearchFailureException {
		// The isSearch flag is ignored, and the AttributeSchemaBean is returned through the wider
		// EntityBean type.
		return create(params, coinfo);
	}
}
