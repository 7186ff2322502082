package com.ibm.isim.aspects.tracing;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.runtime.internal.CFlowCounter;

/**
 * The method tracing aspect, in the woven form that the traced classes call: each traced
 * constructor reports its entry and exit, each traced method its entry and its normal return.
 * Entry and exit are logged at FINER through java.util.logging, to the logger named after the
 * declaring class of the member, as {@link Logger#entering} and {@link Logger#exiting} do.
 * <p>
 * The three control-flow counters are valid while the current thread runs one of the advices
 * (entry, exit, return), so that members traced themselves and called by the advice (such as the
 * toString of an argument) are not traced again. The traced classes check them before calling
 * in.
 */
public class MethodTrace
{
	/**
	 * Valid while the current thread runs the entry advice.
	 */
	public static final CFlowCounter ajc$cflowCounter$0 = new CFlowCounter();

	/**
	 * Valid while the current thread runs the constructor exit advice.
	 */
	public static final CFlowCounter ajc$cflowCounter$1 = new CFlowCounter();

	/**
	 * Valid while the current thread runs the method return advice.
	 */
	public static final CFlowCounter ajc$cflowCounter$2 = new CFlowCounter();

	// The single instance of the aspect.
	private static final MethodTrace INSTANCE = new MethodTrace();

	/**
	 * @return the aspect instance
	 */
	public static MethodTrace aspectOf()
	{
		return INSTANCE;
	}

	/**
	 * Traces the entry of a constructor.
	 * 
	 * @param staticPart the constructor
	 * @param joinPoint the execution, with its arguments
	 */
	public void ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$1$679d227a(JoinPoint.StaticPart staticPart, JoinPoint joinPoint)
	{
		traceEntry(staticPart, joinPoint);
	}

	/**
	 * Traces the exit of a constructor, normal or not.
	 * 
	 * @param staticPart the constructor
	 */
	public void ajc$after$com_ibm_isim_aspects_tracing_MethodTrace$2$679d227a(JoinPoint.StaticPart staticPart)
	{
		Logger logger = getLogger(staticPart);
		if (logger.isLoggable(Level.FINER))
		{
			ajc$cflowCounter$1.inc();
			try
			{
				Signature signature = staticPart.getSignature();
				logger.exiting(signature.getDeclaringTypeName(), signature.getName());
			}
			finally
			{
				ajc$cflowCounter$1.dec();
			}
		}
	}

	/**
	 * Traces the entry of a method.
	 * 
	 * @param staticPart the method
	 * @param joinPoint the execution, with its arguments
	 */
	public void ajc$before$com_ibm_isim_aspects_tracing_MethodTrace$3$cd102c33(JoinPoint.StaticPart staticPart, JoinPoint joinPoint)
	{
		traceEntry(staticPart, joinPoint);
	}

	/**
	 * Traces the normal return of a method.
	 * 
	 * @param result the returned value, null for a void method
	 * @param staticPart the method
	 */
	public void ajc$afterReturning$com_ibm_isim_aspects_tracing_MethodTrace$4$cd102c33(Object result, JoinPoint.StaticPart staticPart)
	{
		Logger logger = getLogger(staticPart);
		if (logger.isLoggable(Level.FINER))
		{
			ajc$cflowCounter$2.inc();
			try
			{
				Signature signature = staticPart.getSignature();
				logger.exiting(signature.getDeclaringTypeName(), signature.getName(), result);
			}
			finally
			{
				ajc$cflowCounter$2.dec();
			}
		}
	}

	// Logs the entry of a member with its arguments.
	private void traceEntry(JoinPoint.StaticPart staticPart, JoinPoint joinPoint)
	{
		Logger logger = getLogger(staticPart);
		if (logger.isLoggable(Level.FINER))
		{
			ajc$cflowCounter$0.inc();
			try
			{
				Signature signature = staticPart.getSignature();
				Object[] args = joinPoint == null ? null : joinPoint.getArgs();
				logger.entering(signature.getDeclaringTypeName(), signature.getName(), args);
			}
			finally
			{
				ajc$cflowCounter$0.dec();
			}
		}
	}

	// The logger of the declaring class of the member.
	private static Logger getLogger(JoinPoint.StaticPart staticPart)
	{
		return Logger.getLogger(staticPart.getSignature().getDeclaringTypeName());
	}
}
