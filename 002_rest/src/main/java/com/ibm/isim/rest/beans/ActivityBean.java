/*
 * Holds an activity for the REST layer: references to actions, a request, a subject and a
 * collection of UI properties, on top of the state passed to the superclass constructors, with the
 * XML element order fixed by annotation. Every constructor and accessor reports its execution to
 * the MethodTrace aspect through a JoinPoint.StaticPart descriptor built once in the static
 * initializer; class initialization runs that initializer before any instance exists, so the
 * descriptors are ready before first use. Constructors send a before and an after notification,
 * and accessors send a before and an after-returning notification carrying the returned value, or
 * null for setters.
 */
package com.ibm.isim.rest.beans;

import com.ibm.isim.aspects.tracing.MethodTrace;

import java.net.URI;
import java.util.Collection;

import javax.xml.bind.annotation.XmlType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * propOrder puts the three underscore-prefixed entries first, then this class's four properties in
 * the listed order; renaming a getter/setter pair here means updating this list to match.
 */
@XmlType(propOrder = { "_links", "_embedded", "_attributes", "actions", "request", "subject", "uiProperties" })
public class ActivityBean extends EntityBean {

	// Each of these four fields is set only through its setter and may hold null; no constructor
	// here assigns them, so a fresh instance starts with all four null.
	private ActivityActionsBean actions;
	private ActivityRequestBean request;
	private EntityBean subject;
	// Held by reference: setUiProperties stores the caller's collection and getUiProperties
	// returns that same instance, so later changes made through either side show up here.
	private Collection<PropertyBean> uiProperties;

	/*
	 * Join points for method tracing
	 */
	private static JoinPoint.StaticPart defaultCtorJp;
	private static JoinPoint.StaticPart linkCtorJp;
	private static JoinPoint.StaticPart uriCtorJp;
	private static JoinPoint.StaticPart getSubjectJp;
	private static JoinPoint.StaticPart setSubjectJp;
	private static JoinPoint.StaticPart getRequestJp;
	private static JoinPoint.StaticPart setRequestJp;
	private static JoinPoint.StaticPart getActionsJp;
	private static JoinPoint.StaticPart setActionsJp;
	private static JoinPoint.StaticPart getUiPropertiesJp;
	private static JoinPoint.StaticPart setUiPropertiesJp;
	
	static {
        initJoinPoints();
    }
	
	// Builds one descriptor per traced member from strings naming the member kind, declaring type,
	// parameter types, parameter name and return type; the tracing calls below read these fields
	// by name, so a new traced member needs its own field set here.
	private static void initJoinPoints() {
		Factory factory = new Factory("<Unknown>", ActivityBean.class);
		defaultCtorJp = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "com.ibm.isim.rest.beans.ActivityBean", "", "", ""), 0);
		linkCtorJp = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "com.ibm.isim.rest.beans.ActivityBean", "com.ibm.isim.rest.beans.HALLink", "arg0", ""), 0);
		// The order of these assignments does not matter, because no descriptor is read until this
		// initializer has returned.
		setUiPropertiesJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setUiProperties", "com.ibm.isim.rest.beans.ActivityBean", "java.util.Collection", "arg0", "", "void"), 0);
		uriCtorJp = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "com.ibm.isim.rest.beans.ActivityBean", "java.net.URI", "arg0", ""), 0);
		getSubjectJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSubject", "com.ibm.isim.rest.beans.ActivityBean", "", "", "", "com.ibm.isim.rest.beans.EntityBean"), 0);
		setSubjectJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSubject", "com.ibm.isim.rest.beans.ActivityBean", "com.ibm.isim.rest.beans.EntityBean", "arg0", "", "void"), 0);
		getRequestJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getRequest", "com.ibm.isim.rest.beans.ActivityBean", "", "", "", "com.ibm.isim.rest.beans.ActivityRequestBean"), 0);
		setRequestJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setRequest", "com.ibm.isim.rest.beans.ActivityBean", "com.ibm.isim.rest.beans.ActivityRequestBean", "arg0", "", "void"), 0);
		getActionsJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getActions", "com.ibm.isim.rest.beans.ActivityBean", "", "", "", "com.ibm.isim.rest.beans.ActivityActionsBean"), 0);
		setActionsJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setActions", "com.ibm.isim.rest.beans.ActivityBean", "com.ibm.isim.rest.beans.ActivityActionsBean", "arg0", "", "void"), 0);
		getUiPropertiesJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUiProperties", "com.ibm.isim.rest.beans.ActivityBean", "", "", "", "java.util.Collection"), 0);
	}
	
	// super() runs first, so the superclass constructor has finished before the trace is told
	// about this constructor.
	public ActivityBean(){
		super();
		// The before notification sits inside try so that finally still sends the matching after
		// notification if the before advice throws; that exception then still propagates out of
		// the constructor.
		try {
			// Tracing is skipped whenever any of the three MethodTrace counters reports valid, and
			// the same test guards every notification in this class.
			if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
				// makeJP receives this as both the executing object and the target; with no
				// argument passed, the join point has an empty argument list.
				MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$1$679d227a(defaultCtorJp, Factory.makeJP(defaultCtorJp, this, this));
			}
		} finally {
			if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
				MethodTrace.aspectOf().ajc$after$com_ibm_isim_aspects_tracing_MethodTrace$2$679d227a(defaultCtorJp);
			}
		}
	}
	
	// The link goes to the superclass constructor and also into the join point, so the trace
	// records the argument.
	public ActivityBean(HALLink link){
		super(link);
		try {
			if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
				MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$1$679d227a(linkCtorJp, Factory.makeJP(linkCtorJp, this, this, link));
			}
		} finally {
			if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
				MethodTrace.aspectOf().ajc$after$com_ibm_isim_aspects_tracing_MethodTrace$2$679d227a(linkCtorJp);
			}
		}
	}

	// Follows the same pattern as the link constructor, with the URI recorded as the argument.
	public ActivityBean(URI uri){
		super(uri);
		try {
			if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
				MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$1$679d227a(uriCtorJp, Factory.makeJP(uriCtorJp, this, this, uri));
			}
		} finally {
			if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
				MethodTrace.aspectOf().ajc$after$com_ibm_isim_aspects_tracing_MethodTrace$2$679d227a(uriCtorJp);
			}
		}
	}
	
	// Unlike the constructors, accessors have no try/finally: if the before advice throws, the
	// field is not read and no after-returning notification is sent.
	public EntityBean getSubject(){
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(getSubjectJp, Factory.makeJP(getSubjectJp, this, this));
		}
		// Reading the field into a local lets the exact reference being returned be passed to the
		// after-returning advice.
		EntityBean result = this.subject;
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(result, getSubjectJp);
		}
		return result;
	}
	
	// Accepts null without a check; the incoming value is captured in the join point before the
	// assignment, so the trace shows what is being set.
	public void setSubject(EntityBean newSubject){
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(setSubjectJp, Factory.makeJP(setSubjectJp, this, this, newSubject));
		}
		this.subject = newSubject;
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			// null is passed as the return value because the setter is void; every setter here
			// does the same.
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(null, setSubjectJp);
		}
	}
	
	public ActivityRequestBean getRequest(){
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(getRequestJp, Factory.makeJP(getRequestJp, this, this));
		}
		ActivityRequestBean result = this.request;
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(result, getRequestJp);
		}
		return result;
	}
	
	public void setRequest(ActivityRequestBean newRequest){
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(setRequestJp, Factory.makeJP(setRequestJp, this, this, newRequest));
		}
		this.request = newRequest;
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(null, setRequestJp);
		}
	}
	
	// Returns the stored reference as is, or null when setActions was never called.
	public ActivityActionsBean getActions(){
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(getActionsJp, Factory.makeJP(getActionsJp, this, this));
		}
		ActivityActionsBean result = this.actions;
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(result, getActionsJp);
		}
		return result;
	}
	
	public void setActions(ActivityActionsBean newActions){
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(setActionsJp, Factory.makeJP(setActionsJp, this, this, newActions));
		}
		this.actions = newActions;
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(null, setActionsJp);
		}
	}
	
	// Returns the stored collection itself rather than a copy, or null when none was set.
	public Collection<PropertyBean> getUiProperties(){
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(getUiPropertiesJp, Factory.makeJP(getUiPropertiesJp, this, this));
		}
		Collection<PropertyBean> result = this.uiProperties;
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(result, getUiPropertiesJp);
		}
		return result;
	}
	
	public void setUiProperties(Collection<PropertyBean> newUiProperties){
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(setUiPropertiesJp, Factory.makeJP(setUiPropertiesJp, this, this, newUiProperties));
		}
		// The caller's collection is kept directly and its elements are not checked, so null
		// elements or an empty collection are stored as given.
		this.uiProperties = newUiProperties;
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(null, setUiPropertiesJp);
		}
	}
	
}
