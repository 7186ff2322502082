/*
 * Holds a list of RoleAssignmentAttributeEditValueBean entries on top of ObligationBean, reached
 * through a getter and a setter. Every constructor, getter and setter call is wrapped in
 * MethodTrace before and after calls. Those calls are made only when none of MethodTrace's three
 * cflow counters is valid. The static block fills the join point descriptors these calls use, so
 * the descriptors exist before any instance is built.
 */
package com.ibm.isim.rest.beans;

import com.ibm.isim.aspects.tracing.MethodTrace;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RoleAssignmentAttributeObligationBean extends ObligationBean {

	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	/**
	 * Package-private, so classes in the same package can read or replace the list without passing
	 * through the traced accessors.
	 */
	List<RoleAssignmentAttributeEditValueBean> roleAssignmentAttributeEditValues;

	static {
		ajc$preClinit();
	}

	/**
	 * Starts the list empty, so the getter returns a usable list until the setter replaces it. The
	 * after call sits in finally, so it still runs if the body throws.
	 */
	public RoleAssignmentAttributeObligationBean() {
		try {
			if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
				MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$1$679d227a(ajc$tjp_0, Factory.makeJP(ajc$tjp_0, this, this));
			}

			roleAssignmentAttributeEditValues = new ArrayList<RoleAssignmentAttributeEditValueBean>();
		} finally {
			if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
				MethodTrace.aspectOf().ajc$after$com_ibm_isim_aspects_tracing_MethodTrace$2$679d227a(ajc$tjp_0);
			}

		}
	}

	public List<RoleAssignmentAttributeEditValueBean> getRoleAssignmentAttributeEditValues() {
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_1, Factory.makeJP(ajc$tjp_1, this, this));
		}

		// Returns the stored list itself, not a copy, so a caller that adds entries changes this
		// bean's state.
		List<RoleAssignmentAttributeEditValueBean> ajc$retval = roleAssignmentAttributeEditValues;

		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(ajc$retval, ajc$tjp_1);
		}

		return ajc$retval;
	}

	/**
	 * Keeps the caller's list reference as given, including null, and a null here makes the getter
	 * return null. The after-returning trace gets null as the result because the method is void.
	 */
	public void setRoleAssignmentAttributeEditValues(List<RoleAssignmentAttributeEditValueBean> values) {
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_2, Factory.makeJP(ajc$tjp_2, this, this, values));
		}

		roleAssignmentAttributeEditValues = values;

		Object ajc$retval = null;

		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(ajc$retval, ajc$tjp_2);
		}

	}

	private static void ajc$preClinit() {
		Factory factory = new Factory("<Unknown>", RoleAssignmentAttributeObligationBean.class);
		ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "com.ibm.isim.rest.beans.RoleAssignmentAttributeObligationBean", "", "", ""), 0);
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getRoleAssignmentAttributeEditValues", "com.ibm.isim.rest.beans.RoleAssignmentAttributeObligationBean", "", "", "", "java.util.List"), 0);
		ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setRoleAssignmentAttributeEditValues", "com.ibm.isim.rest.beans.RoleAssignmentAttributeObligationBean", "java.util.List", "arg0", "", "void"), 0);
	}

}
