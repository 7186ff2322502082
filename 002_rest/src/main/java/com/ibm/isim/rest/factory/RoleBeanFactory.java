/*
 * Converts roles into REST EntityBean objects by handing each conversion to a BeanFactory that
 * this instance creates for itself, along with a base URI, an attributes parameter and an embedded
 * parameter fixed at construction. All three create overloads reach create(role, connectionInfo),
 * the only method that calls BeanFactory.createRoleBean, and that call always passes a literal
 * true as its last argument. The constructor and each method report entry and exit to MethodTrace
 * using descriptors built in the static initializer, under the same guard used throughout the
 * file.
 */
package com.ibm.isim.rest.factory;

import com.ibm.isim.aspects.tracing.MethodTrace;
import com.ibm.isim.rest.beans.BeanFactory;
import com.ibm.isim.rest.beans.EntityBean;
import com.ibm.isim.rest.parameters.AttributesParameter;
import com.ibm.isim.rest.parameters.EmbeddedParameter;
import com.ibm.isim.services.api.IAPIConnectionInfo;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IRole;

import java.net.URI;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Holds only construction-time settings, so one instance can convert many roles with the same URI,
 * attributes and embedded selection.
 */
public class RoleBeanFactory implements IBeanFactory<EntityBean, IRole> {
    private BeanFactory factory;
    private URI baseUri;
    /**
     * Stored as given, null included, and passed to every role bean this instance builds.
     */
    private AttributesParameter attributes;
    private EmbeddedParameter embedded;
    /**
     * Trace descriptors: index 0 is the constructor and 1 through 3 are the create overloads in
     * declaration order.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;

    static {
        // Fills the descriptors at class initialization, before any traced call can use them.
        ajc$preClinit();
    }

    public RoleBeanFactory(URI baseUri, AttributesParameter attributes, EmbeddedParameter embedded) {
        URI uri = baseUri;
        AttributesParameter attributesParameter = attributes;
        EmbeddedParameter embeddedParameter = embedded;
        try {
            // Tracing runs only while none of the three MethodTrace control-flow counters is
            // valid.
            if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
                MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$1$679d227a(ajc$tjp_0, Factory.makeJP(ajc$tjp_0, this, this, new Object[]{uri, attributesParameter, embeddedParameter}));
            }
            // Fields are cleared to null and then assigned the arguments exactly as passed.
            this.factory = new BeanFactory();
            this.baseUri = null;
            this.attributes = null;
            this.embedded = null;
            this.baseUri = baseUri;
            this.attributes = attributes;
            this.embedded = embedded;
        } finally {
            // Inside finally, so the exit record is written even if construction throws.
            if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
                MethodTrace.aspectOf().ajc$after$com_ibm_isim_aspects_tracing_MethodTrace$2$679d227a(ajc$tjp_0);
            }
        }
    }

    @Override // com.ibm.isim.rest.factory.IBeanFactory
    public EntityBean create(IRole role) throws ConnectionException, SearchFailureException {
        IRole iRole = role;
        if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
            MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_1, Factory.makeJP(ajc$tjp_1, this, this, iRole));
        }
        // Forwards a null connection info, so the one-argument form builds the bean without a
        // connection. An exception from below skips the returning trace record.
        EntityBean create = create(role, null);
        if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
            MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(create, ajc$tjp_1);
        }
        return create;
    }

    @Override // com.ibm.isim.rest.factory.IBeanFactory
    public EntityBean create(IRole role, IAPIConnectionInfo connectionInfo) throws ConnectionException, SearchFailureException {
        IRole iRole = role;
        IAPIConnectionInfo iAPIConnectionInfo = connectionInfo;
        if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
            MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_2, Factory.makeJP(ajc$tjp_2, this, this, iRole, iAPIConnectionInfo));
        }
        // The only call that builds a bean. It passes connection info, baseUri, the role,
        // attributes and embedded, plus a fixed true whatever the caller supplied. Example:
        // create(role) reaches here as (null, baseUri, role, attributes, embedded, true).
        EntityBean createRoleBean = this.factory.createRoleBean(connectionInfo, this.baseUri, role, this.attributes, this.embedded, true);
        if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
            MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(createRoleBean, ajc$tjp_2);
        }
        return createRoleBean;
    }

    @Override // com.ibm.isim.rest.factory.IBeanFactory
    public EntityBean create(IRole role, IAPIConnectionInfo connectionInfo, boolean refreshInfo) throws ConnectionException, SearchFailureException {
        IRole iRole = role;
        IAPIConnectionInfo iAPIConnectionInfo = connectionInfo;
        boolean z = refreshInfo;
        if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
            // refreshInfo is boxed only for the trace record.
            MethodTrace.aspectOf().ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(ajc$tjp_3, Factory.makeJP(ajc$tjp_3, this, this, new Object[]{iRole, iAPIConnectionInfo, Conversions.booleanObject(z)}));
        }
        // Forwards to the two-argument overload; the flag never reaches BeanFactory, which always
        // receives true.
        EntityBean create = create(role, connectionInfo);
        if (!MethodTrace.ajc$cflowCounter$0.isValid() && !MethodTrace.ajc$cflowCounter$1.isValid() && !MethodTrace.ajc$cflowCounter$2.isValid()) {
            MethodTrace.aspectOf().ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(create, ajc$tjp_3);
        }
        return create;
    }

    private static void ajc$preClinit() {
        // One descriptor per traced constructor or method; the colon-separated type lists must
        // match the real signatures, and "1" is the public modifier flag.
        Factory factory = new Factory("<Unknown>", RoleBeanFactory.class);
        ajc$tjp_0 = factory.makeSJP("constructor-execution", factory.makeConstructorSig("1", "com.ibm.isim.rest.factory.RoleBeanFactory", "java.net.URI:com.ibm.isim.rest.parameters.AttributesParameter:com.ibm.isim.rest.parameters.EmbeddedParameter", "arg0:arg1:arg2", ""), 0);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "create", "com.ibm.isim.rest.factory.RoleBeanFactory", "com.ibm.isim.services.api.model.IRole", "arg0", "com.ibm.isim.services.api.exceptions.ConnectionException:com.ibm.isim.services.api.exceptions.SearchFailureException", "com.ibm.isim.rest.beans.EntityBean"), 0);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "create", "com.ibm.isim.rest.factory.RoleBeanFactory", "com.ibm.isim.services.api.model.IRole:com.ibm.isim.services.api.IAPIConnectionInfo", "arg0:arg1", "com.ibm.isim.services.api.exceptions.ConnectionException:com.ibm.isim.services.api.exceptions.SearchFailureException", "com.ibm.isim.rest.beans.EntityBean"), 0);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "create", "com.ibm.isim.rest.factory.RoleBeanFactory", "com.ibm.isim.services.api.model.IRole:com.ibm.isim.services.api.IAPIConnectionInfo:boolean", "arg0:arg1:arg2", "com.ibm.isim.services.api.exceptions.ConnectionException:com.ibm.isim.services.api.exceptions.SearchFailureException", "com.ibm.isim.rest.beans.EntityBean"), 0);
    }
}
