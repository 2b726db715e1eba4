/*
 * Routes each call on a dynamic proxy to a read path or a write path, depending on method
 * annotations. The constructor builds a MethodAnnotationMapper over the given interfaces, with
 * ReadAccess and WriteAccess as the annotations of interest. invoke then asks the mapper whether
 * ReadAccess is assigned to the called method and passes the call to invokeRead or invokeWrite.
 * Subclasses supply both paths, so they decide what locking or other handling each path gets.
 */
package org.lorleto.util.locks;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.lorleto.log.Log;
import org.lorleto.util.reflect.MethodAnnotationMapper;

/**
* Helper class for proxy support on RW locks
*/
public abstract class AbstractRWSafeProxy implements InvocationHandler
{

	public static final String MODULE = AbstractRWSafeProxy.class.getName(); 

    public static final Log log = Log.getLog(MODULE);

    /**
     * Holds the interfaces whose methods are dispatched through the proxy.
     */
    public static class Config
    {
    	/**
    	 * Null until setReadWriteInterfaces is called; RWSafeProxy.createRWSafeProxy(Config)
    	 * passes it on as it is.
    	 */
    	private Class[] _readWriteInterfaces;
    	
    	public Class[] getReadWriteInterfaces()
    	{
    		return _readWriteInterfaces;
    	}

    	public void setReadWriteInterfaces(Class[] interfaces)
    	{
    		_readWriteInterfaces = interfaces;
    	}

    }

    private final Class[] _readWriteIFaces;
	private final MethodAnnotationMapper _methodAnnotationMapper;
  
    protected AbstractRWSafeProxy(Class[] readWriteIFaces)
    {   
        _readWriteIFaces = readWriteIFaces;
        
        _methodAnnotationMapper = new MethodAnnotationMapper(
                                        _readWriteIFaces, 
                                        new Class[] { ReadAccess.class, WriteAccess.class },
                                        WriteAccess.class);
        
        log.info("methodAnnotationMapper: " + _methodAnnotationMapper);
    }
    

    public Class[] getReadWriteIFaces()
    {
        return _readWriteIFaces;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        // Any method the mapper does not report as ReadAccess takes the write path below.
        if (_methodAnnotationMapper.isAnnotationAssignedToMethod(method, ReadAccess.class)) {
                // so invokeRead
            return invokeRead(method, args);
        }
        return invokeWrite(method, args);
    }

    protected abstract Object invokeRead(Method method, Object[] args) throws Throwable;

    protected abstract Object invokeWrite(Method method, Object[] args) throws Throwable;
    
}
