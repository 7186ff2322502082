/*
 * Carries an activity request's id, justification and submission date as a plain bean with
 * getter/setter pairs and a no-argument constructor. Each member reports to the MethodTrace aspect
 * in the same way as ActivityBean: descriptors are built once in the static initializer, accessors
 * send a before and an after-returning notification (null for setters), and the constructor sends
 * a before and an after notification. All notifications are skipped while any of the three
 * MethodTrace counters reports valid.
 */
package com.ibm.isim.rest.beans;

import com.ibm.isim.aspects.tracing.MethodTrace;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Carries no XmlType annotation, so unlike ActivityBean no element order is fixed here.
 */
public class ActivityRequestBean {

	/**
	 * All three fields start null and can be set back to null, because no setter checks its
	 * argument.
	 */
	private String id;
	private String justification;
	/**
	 * Stored and returned by reference: the Date passed to setSubmittedDate is the same mutable
	 * object that getSubmittedDate returns, so changing it afterwards changes this bean.
	 */
	private Date submittedDate;

	/*
	 * Join points for method tracing
	 */
	private static JoinPoint.StaticPart getIdJp;
	private static JoinPoint.StaticPart setIdJp;
	private static JoinPoint.StaticPart getJustificationJp;
	private static JoinPoint.StaticPart setJustificationJp;
	private static JoinPoint.StaticPart getSubmittedDateJp;
	private static JoinPoint.StaticPart setSubmittedDateJp;
	private static JoinPoint.StaticPart ctorJp;
	
	static {
		initJoinPoints();
	}
	
	/**
	 * ctorJp is created last, which is harmless because no descriptor is read until the static
	 * initializer returns.
	 */
	private static void initJoinPoints() {
        Factory factory = new Factory("<Unknown>", ActivityRequestBean.class);
        getIdJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getId", "com.ibm.isim.rest.beans.ActivityRequestBean", "", "", "", "java.lang.String"), 0);
        setIdJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setId", "com.ibm.isim.rest.beans.ActivityRequestBean", "java.lang.String", "arg0", "", "void"), 0);
        getJustificationJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getJustification", "com.ibm.isim.rest.beans.ActivityRequestBean", "", "", "", "java.lang.String"), 0);
        setJustificationJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setJustification", "com.ibm.isim.rest.beans.ActivityRequestBean", "java.lang.String", "arg0", "", "void"), 0);
        getSubmittedDateJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSubmittedDate", "com.ibm.isim.rest.beans.ActivityRequestBean", "", "", "", "java.util.Date"), 0);
        setSubmittedDateJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSubmittedDate", "com.ibm.isim.rest.beans.ActivityRequestBean", "java.util.Date", "arg0", "", "void"), 0);
        ctorJp = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "com.ibm.isim.rest.beans.ActivityRequestBean", "", "", ""), 0);
    }
	
	/**
	 * If the before advice throws, the field read and the after-returning notification are both
	 * skipped, because there is no try/finally here.
	 */
	public String getId(){
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(getIdJp, Factory.makeJP(getIdJp, this, this));
		}
		// The local holds the exact reference handed to the after-returning advice and then
		// returned.
		String result = this.id;
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(result, getIdJp);
		}
		return result;
	}
	
	public void setId(String newId){
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(setIdJp, Factory.makeJP(setIdJp, this, this, newId));
		}
		// The value is assigned as given; an empty string or null id is stored without complaint.
		this.id = newId;
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(null, setIdJp);
		}
	}
	
	public String getJustification(){
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(getJustificationJp, Factory.makeJP(getJustificationJp, this, this));
		}
		String result = this.justification;
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(result, getJustificationJp);
		}
		return result;
	}
	
	public void setJustification(String newJustification){
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(setJustificationJp, Factory.makeJP(setJustificationJp, this, this, newJustification));
		}
		// The justification text is stored unchanged, with no trimming or length check.
		this.justification = newJustification;
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(null, setJustificationJp);
		}
	}
	
	public Date getSubmittedDate(){
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(getSubmittedDateJp, Factory.makeJP(getSubmittedDateJp, this, this));
		}
		Date result = this.submittedDate;
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(result, getSubmittedDateJp);
		}
		return result;
	}
	
	public void setSubmittedDate(Date newSubmittedDate){
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(setSubmittedDateJp, Factory.makeJP(setSubmittedDateJp, this, this, newSubmittedDate));
		}
		this.submittedDate = newSubmittedDate;
		if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
			MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(null, setSubmittedDateJp);
		}
	}
	
	/**
	 * Object's constructor runs implicitly before the try; finally sends the after notification
	 * even when the before advice throws, and that exception still leaves the constructor.
	 */
	public ActivityRequestBean() {
		try {
			if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
				MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$1$679d227a(ctorJp, Factory.makeJP(ctorJp, this, this));
			}
		} finally {
			if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
				MethodTrace.aspectOf().ajc$after$com_ibm_isim_aspects_tracing_MethodTrace$2$679d227a(ctorJp);
			}
		}
	}

}
