package com.ibm.isim.rest.beans;

import java.util.Collection;

/**
 * The HAL bean of a system user, with links to its expired password, constraints and task
 * categories. Also read from request bodies, for their forms.
 */
public class SystemUserBean extends EntityBean {
	private static final String EXPIRED_PASSWORD_LINK = "expiredPassword";
	private static final String CONSTRAINTS_LINK = "constraints";
	private static final String TASKS_LINK = "tasks";

	public SystemUserBean() {
	}

	/**
	 * @param selfLink
	 *            link to this system user, stored under "self"
	 */
	public SystemUserBean(final HALLink selfLink) {
		super(selfLink);
	}

	/**
	 * Links the resource where an expired password is changed.
	 */
	public void addPassword(final HALLink link) {
		addLink(EXPIRED_PASSWORD_LINK, link);
	}

	public void addConstraints(final HALLink link) {
		addLink(CONSTRAINTS_LINK, link);
	}

	/**
	 * Links the task categories; written as a list.
	 */
	public void addTasks(final Collection<HALLink> links) {
		addLink(TASKS_LINK, links);
	}
}
