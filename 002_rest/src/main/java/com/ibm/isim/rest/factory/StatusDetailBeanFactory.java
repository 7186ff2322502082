/*
 * Wraps IServiceStatusDetail objects into ServiceStatusDetailBean instances through a BeanFactory
 * created once in the constructor. Every overload funnels into the two-argument create. The
 * single-argument form supplies a null connection info, and the three-argument form's flag has no
 * effect.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.ServiceStatusDetailBean;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IServiceStatusDetail;

/**
 * Generate ServiceStatusDetailBeans
 * 
 */
public class StatusDetailBeanFactory implements IBeanFactory<ServiceStatusDetailBean, IServiceStatusDetail> {

	private BeanFactory factory;

	public StatusDetailBeanFactory() {
		this.factory = new BeanFactory();
	}

	@Override
	public ServiceStatusDetailBean create(IServiceStatusDetail statusDetail) throws ConnectionException, SearchFailureException {
		return this.create(statusDetail, null);
	}

	@Override
	public ServiceStatusDetailBean create(IServiceStatusDetail details, IAPIConnectionInfo info) throws ConnectionException, SearchFailureException {
		// The connection info, possibly null, is passed first to the delegate, followed by the
		// detail object.
		return factory.createServiceStatusDetails(info, details);
	}

	@Override
	public ServiceStatusDetailBean create(IServiceStatusDetail details, IAPIConnectionInfo info, boolean flag) throws ConnectionException,
			SearchFailureException {
		// flag is discarded; output is identical to create(details, info).
		return create(details, info);
	}
}
