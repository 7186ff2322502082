package com.ibm.isim.rest.factory;

import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.TaskBean;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.model.IViewableTask;

import java.util.Locale;

/**
 * Factory that converts {@link IViewableTask} objects into {@link TaskBean} objects, with the
 * labels of custom tasks in one locale.
 */
public class TaskBeanFactory implements IBeanFactory<TaskBean, IViewableTask> {

	// the instance of BeanFactory
	private BeanFactory factory;

	// the locale of the labels
	private Locale locale;

	/**
	 * Constructor.
	 * 
	 * @param locale
	 *            the locale of the labels
	 */
	public TaskBeanFactory(Locale locale) {
		this.factory = new BeanFactory();
		this.locale = locale;
	}

	@Override
	public TaskBean create(IViewableTask task) {
		return create(task, null);
	}

	@Override
	public TaskBean create(IViewableTask task, IAPIConnectionInfo connectionInfo) {
		return this.factory.createViewableTask(connectionInfo, task, this.locale);
	}

	// The boolean flag is ignored here
	@Override
	public TaskBean create(IViewableTask task, IAPIConnectionInfo connectionInfo, boolean flag) {
		return create(task, connectionInfo);
	}
}
