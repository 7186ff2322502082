/*
 * Represents one role assignment attribute value as an ExtendedHALBean whose fields live in the
 * inherited attribute store. The add methods fill that store under the five key constants, and
 * compareTo orders beans by label and then by defined role name, read back through
 * get_attributes(). Every constructor and method is bracketed by MethodTrace calls, which run only
 * when none of its three cflow counters is valid. Those calls use join point descriptors built
 * once in the static block.
 */
package com.ibm.isim.rest.beans;

import com.ibm.isim.aspects.tracing.MethodTrace;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class RoleAssignmentAttributeValueBean extends ExtendedHALBean implements Comparable<RoleAssignmentAttributeValueBean> {

	/**
	 * These are the attribute keys used by the add methods and by compareTo. Those methods write
	 * the literal strings rather than the constants, so renaming a constant alone does not change
	 * the stored keys.
	 */
	public static final String DEFINEDROLE = "definedRole";
	public static final String DEFINEDROLENAME = "definedRoleName";
	public static final String ASSIGNMENTATTRIBUTEKEY = "assignmentAttributeKey";
	public static final String ASSIGNMENTATTRIBUTELABEL = "assignmentAttributeLabel";
	public static final String ASSIGNMENTATTRIBUTEVALUE = "assignmentAttributeValue";
	/**
	 * Join point descriptors, one per traced constructor or method in declaration order. They are
	 * set by ajc$preClinit and read by every trace call.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;

	static {
		// Runs before any instance exists, so the descriptor fields are never null when a
		// constructor's trace call reads them.
		ajc$preClinit();
	}

	/**
	 * Adds nothing beyond tracing. The after call is in finally, so it runs even when the before
	 * call throws.
	 */
	public RoleAssignmentAttributeValueBean() {
		try {
			if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
				MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$1$679d227a(ajc$tjp_0, Factory.makeJP(ajc$tjp_0, this, this));
			}
		} finally {
			if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
				MethodTrace.aspectOf().ajc$after$com_ibm_isim_aspects_tracing_MethodTrace$2$679d227a(ajc$tjp_0);
			}

		}
	}

	public RoleAssignmentAttributeValueBean(HALLink link) {
		// The superclass constructor runs first, outside the try, so the trace for this
		// constructor starts only after super(link) returns.
		super(link);

		try {
			if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
				MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$1$679d227a(ajc$tjp_1, Factory.makeJP(ajc$tjp_1, this, this, link));
			}
		} finally {
			if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
				MethodTrace.aspectOf().ajc$after$com_ibm_isim_aspects_tracing_MethodTrace$2$679d227a(ajc$tjp_1);
			}

		}
	}

	public void addDefinedRole(Object value) {
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_2, Factory.makeJP(ajc$tjp_2, this, this, value));
		}

		// Each add method puts its value under one fixed key. What happens on a repeated key or a
		// null value is left to addAttribute.
		addAttribute("definedRole", value);

		Object ajc$retval = null;

		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(ajc$retval, ajc$tjp_2);
		}

	}

	public void addDefinedRoleName(Object value) {
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_3, Factory.makeJP(ajc$tjp_3, this, this, value));
		}

		addAttribute("definedRoleName", value);

		Object ajc$retval = null;

		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(ajc$retval, ajc$tjp_3);
		}

	}

	/**
	 * Stores under the singular key assignmentAttributeValue, the same key as
	 * ASSIGNMENTATTRIBUTEVALUE, even though the method name is plural.
	 */
	public void addAssignmentAttributeValues(Object value) {
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_4, Factory.makeJP(ajc$tjp_4, this, this, value));
		}

		addAttribute("assignmentAttributeValue", value);

		Object ajc$retval = null;

		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(ajc$retval, ajc$tjp_4);
		}

	}

	public void addAssignmentAttributeKey(Object value) {
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_5, Factory.makeJP(ajc$tjp_5, this, this, value));
		}

		addAttribute("assignmentAttributeKey", value);

		Object ajc$retval = null;

		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(ajc$retval, ajc$tjp_5);
		}

	}

	public void addAssignmentAttributeLabel(Object value) {
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_6, Factory.makeJP(ajc$tjp_6, this, this, value));
		}

		addAttribute("assignmentAttributeLabel", value);

		Object ajc$retval = null;

		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(ajc$retval, ajc$tjp_6);
		}

	}

	/**
	 * Sorts by assignment attribute label, then by defined role name when the labels are equal,
	 * comparing the toString forms with String.compareTo. Both beans must hold non-null label
	 * values, and non-null name values when the labels tie, or toString throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(RoleAssignmentAttributeValueBean other) {
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_7, Factory.makeJP(ajc$tjp_7, this, this, other));
		}

		// Example: labels Cost and Dept give a negative diff, so this bean sorts first and the
		// names are never read.
		int diff = get_attributes().get("assignmentAttributeLabel").toString().compareTo(other.get_attributes().get("assignmentAttributeLabel").toString());
		int diff2 = diff;

		if (diff != 0) {
			diff2 = diff;
		} else {
			// Reached only on a label tie. With both labels Cost and names Admin and Buyer, the
			// name comparison gives a negative result.
			diff2 = get_attributes().get("definedRoleName").toString().compareTo(other.get_attributes().get("definedRoleName").toString());
		}

		int ajc$retval = diff2;

		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			// The int result is boxed with Conversions.intObject because the after-returning call
			// takes an Object.
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(Conversions.intObject(ajc$retval), ajc$tjp_7);
		}

		return ajc$retval;
	}

	/**
	 * Builds one static descriptor per traced member, giving its kind, public modifier (1),
	 * declaring type, parameter types and names, and return type. The index on each field must
	 * match the one the matching member passes to its trace calls.
	 */
	private static void ajc$preClinit() {
		Factory factory = new Factory("<Unknown>", RoleAssignmentAttributeValueBean.class);
		ajc$tjp_0 = factory.makeSJP("constructor-execution",
				factory.makeConstructorSig("1", "com.ibm.isim.rest.beans.RoleAssignmentAttributeValueBean", "", "", ""), 0);
		ajc$tjp_1 = factory.makeSJP("constructor-execution",
				factory.makeConstructorSig("1", "com.ibm.isim.rest.beans.RoleAssignmentAttributeValueBean", "com.ibm.isim.rest.beans.HALLink", "arg0", ""), 0);
		ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "addDefinedRole", "com.ibm.isim.rest.beans.RoleAssignmentAttributeValueBean", "java.lang.Object", "arg0", "", "void"), 0);
		ajc$tjp_3 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "addDefinedRoleName", "com.ibm.isim.rest.beans.RoleAssignmentAttributeValueBean", "java.lang.Object", "arg0", "", "void"), 0);
		ajc$tjp_4 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "addAssignmentAttributeValues", "com.ibm.isim.rest.beans.RoleAssignmentAttributeValueBean", "java.lang.Object", "arg0", "", "void"),
				0);
		ajc$tjp_5 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "addAssignmentAttributeKey", "com.ibm.isim.rest.beans.RoleAssignmentAttributeValueBean", "java.lang.Object", "arg0", "", "void"), 0);
		ajc$tjp_6 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "addAssignmentAttributeLabel", "com.ibm.isim.rest.beans.RoleAssignmentAttributeValueBean", "java.lang.Object", "arg0", "", "void"),
				0);
		ajc$tjp_7 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "compareTo", "com.ibm.isim.rest.beans.RoleAssignmentAttributeValueBean", "com.ibm.isim.rest.beans.RoleAssignmentAttributeValueBean",
						"arg0", "", "int"), 0);
	}

}
