/*
 * Carries the tenant ID and profile name of a self-registration person request, in addition to
 * what EntityRequestBean holds. The ApiModelProperty annotations give the names and example values
 * shown in Swagger API docs. Each constructor, getter and setter runs MethodTrace before and
 * after-returning calls only when none of three cflow counters is valid. The descriptors for those
 * calls are built once by the static block.
 */
package com.ibm.isim.rest.beans;

import com.ibm.isim.aspects.tracing.MethodTrace;

import io.swagger.annotations.ApiModelProperty;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SelfRegisterPersonRequestBean extends EntityRequestBean {

	/**
	 * Package-private fields with no defaults, so both getters return null until set. Code in the
	 * same package can write them directly and skip the traced setters.
	 */
	@ApiModelProperty(name = "tenantID", example = "org")
	String tenantID;
	@ApiModelProperty(name = "profileName", example = "Person")
	String profileName;
	/**
	 * Descriptors for the constructor and the four accessors, indexed 0 to 4 in declaration order.
	 * Each trace call must use its own member's index.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;

	static {
		ajc$preClinit();
	}

	/**
	 * Adds no state beyond tracing. The after call sits in finally, so it runs even if the before
	 * call throws.
	 */
	public SelfRegisterPersonRequestBean() {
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

	public String getTenantID() {
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_1, Factory.makeJP(ajc$tjp_1, this, this));
		}

		// The field is read once into a local, so the same reference goes to the after-returning
		// call and back to the caller.
		String ajc$retval = tenantID;

		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(ajc$retval, ajc$tjp_1);
		}

		return ajc$retval;
	}

	/**
	 * Stores the value as given, with no check for null or blank, and getTenantID returns exactly
	 * this reference.
	 */
	public void setTenantID(String value) {
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_2, Factory.makeJP(ajc$tjp_2, this, this, value));
		}

		tenantID = value;

		// Void setters report null as their result to the after-returning call.
		Object ajc$retval = null;

		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(ajc$retval, ajc$tjp_2);
		}

	}

	public String getProfileName() {
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_3, Factory.makeJP(ajc$tjp_3, this, this));
		}

		String ajc$retval = profileName;

		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(ajc$retval, ajc$tjp_3);
		}

		return ajc$retval;
	}

	/**
	 * Like setTenantID, keeps the value unchecked, so null or an empty string passes through to
	 * getProfileName.
	 */
	public void setProfileName(String value) {
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_4, Factory.makeJP(ajc$tjp_4, this, this, value));
		}

		profileName = value;

		Object ajc$retval = null;

		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(ajc$retval, ajc$tjp_4);
		}

	}

	/**
	 * Runs from the static block before any instance exists. The "1" in each signature is the
	 * public modifier flag, and each setter signature records one parameter named arg0.
	 */
	private static void ajc$preClinit() {
		Factory factory = new Factory("<Unknown>", SelfRegisterPersonRequestBean.class);
		ajc$tjp_0 = factory.makeSJP("constructor-execution",
				factory.makeConstructorSig("1", "com.ibm.isim.rest.beans.SelfRegisterPersonRequestBean", "", "", ""), 0);
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getTenantID", "com.ibm.isim.rest.beans.SelfRegisterPersonRequestBean", "", "", "", "java.lang.String"), 0);
		ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setTenantID", "com.ibm.isim.rest.beans.SelfRegisterPersonRequestBean", "java.lang.String", "arg0", "", "void"), 0);
		ajc$tjp_3 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "getProfileName", "com.ibm.isim.rest.beans.SelfRegisterPersonRequestBean", "", "", "", "java.lang.String"), 0);
		ajc$tjp_4 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "setProfileName", "com.ibm.isim.rest.beans.SelfRegisterPersonRequestBean", "java.lang.String", "arg0", "", "void"), 0);
	}

}
