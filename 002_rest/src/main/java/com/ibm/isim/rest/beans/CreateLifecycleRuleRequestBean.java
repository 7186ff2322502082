package com.ibm.isim.rest.beans;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Request body of a lifecycle rule create or modify: the rule attributes, the rule type and type
 * info (create only), and the schedules, each a JSON object such as {"hour": 12, "minute": 0}.
 */
@Getter @Setter
public class CreateLifecycleRuleRequestBean extends EntityRequestBean {
	private String ruleType;
	private String typeInfo;
	private List<Map<String, Object>> schedules;

	public CreateLifecycleRuleRequestBean() {
		super();
	}
}
