/*
 * Wraps an object in a java.lang.reflect.Proxy whose calls run under a ReadWriteLockable. Methods
 * the base class treats as read take the reader lock, the rest take the writer lock, and the lock
 * is released once the target method returns or throws. Every createRWSafeProxy overload ends in
 * the one taking an interface array and a lock, which fills in the object's interfaces when the
 * array is null, builds the handler and creates the proxy. The constructor rejects objects that do
 * not implement every listed interface. With debug logging on, each call also logs the lock wait
 * and the call time.
 */
package org.lorleto.util.locks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.lorleto.log.Log;
import org.lorleto.util.ReadWriteLockable;
import org.lorleto.util.ReaderWriterLock;
import org.lorleto.util.Utils;
import org.lorleto.util.clock.Chronos;
import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.reflect.ObjectProxy;

/**
* Proxy implementation for components that need to control externally RW locks
* With that impl, we can also provide a time eval of how much time waiting for Locks / doing work for read/write
*/
public class RWSafeProxy extends AbstractRWSafeProxy implements ObjectProxy
{

	public static final String MODULE = RWSafeProxy.class.getName(); 

    public static final Log log = Log.getLog(MODULE);

    /**
     * Factories that take no lock create a new ReaderWriterLock, so such a proxy has a lock of its
     * own; passing one lock to several proxies makes them exclude each other.
     */
    private final ReadWriteLockable _lock;    
    private final Object _object;

    private RWSafeProxy(Object object, Class[] readWriteIFaces, ReadWriteLockable lock)
    {
        super(readWriteIFaces);  
        _object = object;
        _lock = lock;
        
        checkInterfacesImplemented();
        
        log.info("Constructing read/write safe proxy: " + this.getClass().getName() 
        		                                     + ", _object: " + _object.getClass().getName());
        
    }
    
    public Object getProxiedObject() {
    	return _object;
    }

    protected Object invokeRead(Method method, Object[] args) throws Throwable
    {
        try
        {
            Chronos chronos = null;
            if (log.isDebugEnabled())
            {
                chronos = new Chronos();
            }
            // Taken before the try, so the finally below only releases a lock that was actually
            // obtained; if this wait is interrupted, nothing is released.
            _lock.getReaderLock();
            try
            {
                if ( log.isDebugEnabled() && chronos != null )
                {
                    log.debug("Waited for read lock on " + method.getName() + " for " + chronos.tick() + "ms");
                }
                try
                {
                    return method.invoke(_object, args);
                }
                catch (InvocationTargetException e)
                {
                    // Unwraps the reflection wrapper so callers of the proxy see the target's own
                    // exception, not InvocationTargetException.
                    throw e.getTargetException();
                }
            }
            finally
            {
                _lock.releaseReaderLock();
                if ( log.isDebugEnabled() && chronos != null )
                {
                    log.debug("Invocation of read method " + method.getName() + " took " + chronos.tick() + "ms");
                }
            }
        }
        catch (InterruptedException e)
        {
            // Interruption while waiting for the lock becomes an unchecked exception; an
            // InterruptedException thrown by the target method itself is rethrown above and then
            // wrapped here the same way.
            throw new RuntimeException(e);
        }
    }
    
    protected Object invokeWrite(Method method, Object[] args) throws Throwable
    {
        try
        {
            Chronos chronos = null;
            if (log.isDebugEnabled())
            {
                chronos = new Chronos();
            }

            // Same order as the read path: acquire outside the try so the release runs only after
            // a successful acquire.
            _lock.getWriterLock();
            try
            {
                if ( log.isDebugEnabled() && chronos != null )
                {
                    log.debug("Waited for write lock on " + method.getName() + " for " + chronos.tick() + "ms");
                }

                try
                {
                    return method.invoke(_object, args);
                }
                catch (InvocationTargetException e)
                {
                    throw e.getTargetException();
                }
            }
            finally
            {
                _lock.releaseWriterLock();
                if ( log.isDebugEnabled() && chronos != null )
                {
                    log.debug("Invocation of write method " + method.getName() + " took " + chronos.tick() + "ms");
                }
            }
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }
    
    
    /**
     * Needs _object to be set, hence its call after the field assignments in the constructor.
     * Throws IllegalArgumentException at the first listed interface the object is not an instance
     * of, so no proxy is built for it.
     */
    private void checkInterfacesImplemented() {
        for( Class iFace : getReadWriteIFaces() ) {
            if( !iFace.isInstance(_object) )
                throw new IllegalArgumentException(
                        "Class " + _object.getClass().getName() + " does not implement " + iFace);            
        }        
    }


    public static Object createRWSafeProxy(Object object) 
    {
        // A null array makes the main factory use the interfaces extracted from the object.
        return createRWSafeProxy(object, (Class[])null, new ReaderWriterLock());
    }
    
    public static Object createRWSafeProxy(Object object, Class readWriteInterface) 
    {
        return createRWSafeProxy(object, new Class[] { readWriteInterface }, new ReaderWriterLock());
    }

    public static Object createRWSafeProxy(Object object, Class readWriteInterface, ReadWriteLockable lock) 
    {
        return createRWSafeProxy(object, new Class[] { readWriteInterface }, lock);
    }

    public static Object createRWSafeProxy(Object object, Class[] readWriteInterfaces) 
    {
        return createRWSafeProxy(object, readWriteInterfaces, new ReaderWriterLock());
    }

    public static Object createRWSafeProxy(Object object, Class[] readWriteInterfaces, ReadWriteLockable lock) 
    {
        // Null means the proxy covers whatever Utils.extractAllInterfaces returns for the object;
        // the same array then drives both the annotation mapping and the proxy's interfaces.
        if ( readWriteInterfaces == null ) {
            readWriteInterfaces = Utils.extractAllInterfaces(object);
        }
        RWSafeProxy rwProxy = new RWSafeProxy(object, readWriteInterfaces, lock);
        // The proxy implements exactly readWriteInterfaces and is defined in the target's class
        // loader, so those interfaces must be visible from that loader.
        return Proxy.newProxyInstance(object.getClass().getClassLoader(), readWriteInterfaces, rwProxy);        
    }

    /*
     * configuration for createRWSafeProxy(Config): the object to proxy and the lock to use
     */
    static public class Config extends AbstractRWSafeProxy.Config
    {
        private Object _objectToProxy;
        /**
         * Each Config starts with its own new ReaderWriterLock, so proxies built from separate
         * Configs share a lock only if setLock gives them the same one.
         */
        private ReadWriteLockable _lock = new ReaderWriterLock();
        
        public ReadWriteLockable getLock()
        {
            return _lock;
        }
        
        public void setLock(ReadWriteLockable lock)
        {
            _lock = lock;
        }
        
        public Object getObjectToProxy()
        {
            return ConfigHelper.getRequired(_objectToProxy);
        }
        
        public void setObjectToProxy(Object objectToProxy)
        {
            _objectToProxy = objectToProxy;
        }
        
    }
    
    static public Object createRWSafeProxy(Config config)
    {
        // Read-write interfaces that were never set arrive as null here and are then extracted
        // from the object.
        return createRWSafeProxy(config.getObjectToProxy(), config.getReadWriteInterfaces(), config.getLock());
    }

    
}
