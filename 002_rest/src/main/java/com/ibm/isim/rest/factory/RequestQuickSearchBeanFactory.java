/*
 * Converts request quick-search data into REST EntityBean objects by handing each conversion to a
 * BeanFactory that this instance creates for itself, together with the base URI and an optional
 * locale fixed at construction. Every create overload ends up in the four-argument
 * create(requestData, locale, connectionInfo), the only method that calls
 * BeanFactory.createRequestQuickSearchBean; the shorter overloads fill in the stored locale or a
 * null connection info. Each constructor and method reports entry and exit to MethodTrace using
 * static join-point descriptors that the static initializer builds before any instance exists. The
 * refreshInfo flag appears only in the trace record.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.aspects.tracing.MethodTrace;
import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IRequestQuickSearchData;

import java.net.URI;
import java.util.Locale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Keeps only construction-time settings, so one instance can convert many request data objects
 * with the same base URI and locale.
 */
public class RequestQuickSearchBeanFactory implements IBeanFactory<EntityBean, IRequestQuickSearchData> {
    /**
     * Each instance creates its own BeanFactory in the constructor; nothing replaces it
     * afterwards.
     */
    private BeanFactory factory;
    /**
     * Set once by the constructor and handed unchanged to BeanFactory on every conversion.
     */
    private URI baseUri;
    /**
     * Stays null when the one-argument constructor is used; the create overloads without a locale
     * parameter pass this value on, null included.
     */
    private Locale locale;
    /**
     * Trace descriptors: indexes 0 and 1 are the two constructors and 2 through 6 are the create
     * overloads in declaration order, all assigned in ajc$preClinit.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;

    static {
        // Runs at class initialization, so every descriptor exists before a constructor or create
        // call hands one to MethodTrace.
        ajc$preClinit();
    }

    public RequestQuickSearchBeanFactory(URI baseUri) {
        URI uri = baseUri;
        try {
            // Tracing runs only while all three MethodTrace control-flow counters report not
            // valid; the same three-way test guards every entry and exit call in this class.
            if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
                MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$1$679d227a(ajc$tjp_0, Factory.makeJP(ajc$tjp_0, this, this, uri));
            }
            // Fields are cleared to null first and baseUri is stored last, leaving locale null;
            // the two-argument constructor relies on this and sets locale afterwards.
            this.factory = new BeanFactory();
            this.baseUri = null;
            this.locale = null;
            this.baseUri = baseUri;
        } finally {
            // Because this sits in finally, the exit record is written even when construction
            // throws, so constructor entry and exit records stay paired.
            if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
                MethodTrace.aspectOf().ajc$after$com_ibm_isim_aspects_tracing_MethodTrace$2$679d227a(ajc$tjp_0);
            }
        }
    }

    public RequestQuickSearchBeanFactory(URI baseUri, Locale locale) {
        // Delegating first runs the one-argument constructor completely, with its own entry and
        // exit records, before this constructor's entry is recorded.
        this(baseUri);
        URI uri = baseUri;
        Locale locale2 = locale;
        try {
            if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
                MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$1$679d227a(ajc$tjp_1, Factory.makeJP(ajc$tjp_1, this, this, uri, locale2));
            }
            // Overwrites the null left by the delegated constructor; a null argument leaves the
            // field null.
            this.locale = locale;
        } finally {
            if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
                MethodTrace.aspectOf().ajc$after$com_ibm_isim_aspects_tracing_MethodTrace$2$679d227a(ajc$tjp_1);
            }
        }
    }

    @Override // com.ibm.isim.rest.factory.IBeanFactory
    public EntityBean create(IRequestQuickSearchData requestData) throws ConnectionException, SearchFailureException {
        IRequestQuickSearchData iRequestQuickSearchData = requestData;
        if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
            MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_2, Factory.makeJP(ajc$tjp_2, this, this, iRequestQuickSearchData));
        }
        // Uses the stored locale and a null connection info. Unlike the constructors, the create
        // methods have no finally block, so an exception skips the returning trace record.
        EntityBean create = create(requestData, this.locale, null);
        if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
            MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(create, ajc$tjp_2);
        }
        return create;
    }

    @Override // com.ibm.isim.rest.factory.IBeanFactory
    public EntityBean create(IRequestQuickSearchData requestData, IAPIConnectionInfo connectionInfo) throws ConnectionException, SearchFailureException {
        IRequestQuickSearchData iRequestQuickSearchData = requestData;
        IAPIConnectionInfo iAPIConnectionInfo = connectionInfo;
        if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
            MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_3, Factory.makeJP(ajc$tjp_3, this, this, iRequestQuickSearchData, iAPIConnectionInfo));
        }
        // Same as the one-argument form except that the caller's connection info is forwarded.
        EntityBean create = create(requestData, this.locale, connectionInfo);
        if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
            MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(create, ajc$tjp_3);
        }
        return create;
    }

    public EntityBean create(IRequestQuickSearchData requestData, Locale locale) throws ConnectionException, SearchFailureException {
        IRequestQuickSearchData iRequestQuickSearchData = requestData;
        Locale locale2 = locale;
        if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
            MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_4, Factory.makeJP(ajc$tjp_4, this, this, iRequestQuickSearchData, locale2));
        }
        // The argument locale replaces the stored one, even when the argument is null; connection
        // info is null.
        EntityBean create = create(requestData, locale, null);
        if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
            MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(create, ajc$tjp_4);
        }
        return create;
    }

    public EntityBean create(IRequestQuickSearchData requestData, Locale locale, IAPIConnectionInfo connectionInfo) throws ConnectionException, SearchFailureException {
        IRequestQuickSearchData iRequestQuickSearchData = requestData;
        Locale locale2 = locale;
        IAPIConnectionInfo iAPIConnectionInfo = connectionInfo;
        if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
            MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_5, Factory.makeJP(ajc$tjp_5, this, this, new Object[]{iRequestQuickSearchData, locale2, iAPIConnectionInfo}));
        }
        // Only here is a bean built. BeanFactory takes connection info first, then baseUri, the
        // request data and the locale, an order that differs from this method's parameters.
        // Example: create(data) arrives here as (null, baseUri, data, storedLocale).
        EntityBean createRequestQuickSearchBean = this.factory.createRequestQuickSearchBean(connectionInfo, this.baseUri, requestData, locale);
        if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
            MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(createRequestQuickSearchBean, ajc$tjp_5);
        }
        return createRequestQuickSearchBean;
    }

    @Override // com.ibm.isim.rest.factory.IBeanFactory
    public EntityBean create(IRequestQuickSearchData requestData, IAPIConnectionInfo connectionInfo, boolean refreshInfo) throws ConnectionException, SearchFailureException {
        IRequestQuickSearchData iRequestQuickSearchData = requestData;
        IAPIConnectionInfo iAPIConnectionInfo = connectionInfo;
        boolean z = refreshInfo;
        if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
            // refreshInfo is boxed only so that it appears in the trace record.
            MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_6, Factory.makeJP(ajc$tjp_6, this, this, new Object[]{iRequestQuickSearchData, iAPIConnectionInfo, Conversions.booleanObject(z)}));
        }
        // Forwards to the two-argument overload, which reaches the four-argument one, so the flag
        // does not influence the bean that is built.
        EntityBean create = create(requestData, connectionInfo);
        if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
            MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(create, ajc$tjp_6);
        }
        return create;
    }

    /**
     * Builds one descriptor per traced constructor or method. The colon-separated type lists must
     * match the real parameter lists, and "1" is the public modifier flag from
     * java.lang.reflect.Modifier.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("<Unknown>", RequestQuickSearchBeanFactory.class);
        ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "com.ibm.isim.rest.factory.RequestQuickSearchBeanFactory", "java.net.URI", "arg0", ""), 0);
        ajc$tjp_1 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "com.ibm.isim.rest.factory.RequestQuickSearchBeanFactory", "java.net.URI:java.util.Locale", "arg0:arg1", ""), 0);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "create", "com.ibm.isim.rest.factory.RequestQuickSearchBeanFactory", "com.ibm.isim.services.api.model.IRequestQuickSearchData", "arg0", "com.ibm.isim.services.api.exceptions.ConnectionException:com.ibm.isim.services.api.exceptions.SearchFailureException", "com.ibm.isim.rest.beans.EntityBean"), 0);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "create", "com.ibm.isim.rest.factory.RequestQuickSearchBeanFactory", "com.ibm.isim.services.api.model.IRequestQuickSearchData:com.ibm.isim.services.api.IAPIConnectionInfo", "arg0:arg1", "com.ibm.isim.services.api.exceptions.ConnectionException:com.ibm.isim.services.api.exceptions.SearchFailureException", "com.ibm.isim.rest.beans.EntityBean"), 0);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "create", "com.ibm.isim.rest.factory.RequestQuickSearchBeanFactory", "com.ibm.isim.services.api.model.IRequestQuickSearchData:java.util.Locale", "arg0:arg1", "com.ibm.isim.services.api.exceptions.ConnectionException:com.ibm.isim.services.api.exceptions.SearchFailureException", "com.ibm.isim.rest.beans.EntityBean"), 0);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "create", "com.ibm.isim.rest.factory.RequestQuickSearchBeanFactory", "com.ibm.isim.services.api.model.IRequestQuickSearchData:java.util.Locale:com.ibm.isim.services.api.IAPIConnectionInfo", "arg0:arg1:arg2", "com.ibm.isim.services.api.exceptions.ConnectionException:com.ibm.isim.services.api.exceptions.SearchFailureException", "com.ibm.isim.rest.beans.EntityBean"), 0);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "create", "com.ibm.isim.rest.factory.RequestQuickSearchBeanFactory", "com.ibm.isim.services.api.model.IRequestQuickSearchData:com.ibm.isim.services.api.IAPIConnectionInfo:boolean", "arg0:arg1:arg2", "com.ibm.isim.services.api.exceptions.ConnectionException:com.ibm.isim.services.api.exceptions.SearchFailureException", "com.ibm.isim.rest.beans.EntityBean"), 0);
    }
}
