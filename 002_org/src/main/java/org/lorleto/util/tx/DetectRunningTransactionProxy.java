/*
 * Invocation handler that, before forwarding each proxied call, checks that no database unit is
 * running on the calling thread. The check throws only under the throwException policy. In that
 * case the error is reshaped to fit what the invoked method declares: the TransactionException
 * itself, else an InternalException, else a RuntimeException. Under the other policies the check
 * only logs or does nothing, and the call proceeds to the target.
 */
package org.lorleto.util.tx;

import com.linkedin.exceptions.InternalException;

import java.lang.reflect.Method;

import org.lorleto.log.Log;
import org.lorleto.util.Utils;
import org.lorleto.util.reflect.ObjectProxyInvocationHandler;

/**
 * <p>
 * Make calls fail when they are called within a transaction.
 */
public class DetectRunningTransactionProxy<T> extends ObjectProxyInvocationHandler<T>
{
    public static final String  MODULE = DetectRunningTransactionProxy.class.getName();
    public static final Log     log    = Log.getLog(MODULE);

    public DetectRunningTransactionProxy(T proxiedObject)
    {
        super(proxiedObject);
    }

    /**
     * Matching against getExceptionTypes matters because a checked exception the interface method
     * does not declare would reach the proxy caller as an UndeclaredThrowableException.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        try {
            GlobalTransactionManager.instance().ensureNoCurrentTransaction();
        } catch (TransactionException e) {
            Class<?> [] classes = method.getExceptionTypes();
            for (Class<?> clazz: classes) {
                if (Utils.isSubClassOrInterfaceOf(clazz, TransactionException.class)) throw e;
            }
            for (Class<?> clazz: classes) {
                if (Utils.isSubClassOrInterfaceOf(clazz, InternalException.class)) throw new InternalException(MODULE, e);
            }
            throw new RuntimeException(e);
        }
        return super.invoke(proxy, method, args);
    }

    /**
     * A set methods config class.
     */
    public static class Config<T> extends ObjectProxyInvocationHandler.Config<T>
    {}

    public DetectRunningTransactionProxy(Config<T> config)
    {
        this(config.getProxiedObject());
    }
}
