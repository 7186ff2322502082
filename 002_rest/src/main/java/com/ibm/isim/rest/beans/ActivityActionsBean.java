package com.ibm.isim.rest.beans;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.isim.services.api.model.IRequestAuditDataActivity;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The actions that complete an activity, keyed by the action's name in lower case, e.g.
 * {"approve": {"code": "AA", "label": {...}, "inProgressLabel": {...}}, "reject": {...}}.
 */
public class ActivityActionsBean {
	private final Map<String, ActivityActionBean> actions = new LinkedHashMap<String, ActivityActionBean>();

	/**
	 * Adds an action, replacing any earlier one of the same kind.
	 * 
	 * @return the new, empty action for the caller to fill
	 */
	public ActivityActionBean createActionBean(final IRequestAuditDataActivity.Action action) {
		ActivityActionBean bean = new ActivityActionBean();
		actions.put(action.name().toLowerCase(Locale.ENGLISH), bean);
		return bean;
	}

	/**
	 * @return the actions by name; written as the members of this bean
	 */
	@JsonAnyGetter
	public Map<String, ActivityActionBean> getActions() {
		return actions;
	}

	/**
	 * One action: its completion code and the labels shown for it and while it runs.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class ActivityActionBean {
		private String code;
		private LabelBean label;
		private LabelBean inProgressLabel;

		public String getCode() {
			return code;
		}

		public void setCode(final String code) {
			this.code = code;
		}

		public LabelBean getLabel() {
			return label;
		}

		public void setLabel(final LabelBean label) {
			this.label = label;
		}

		public LabelBean getInProgressLabel() {
			return inProgressLabel;
		}

		public void setInProgressLabel(final LabelBean inProgressLabel) {
			this.inProgressLabel = inProgressLabel;
		}
	}
}
