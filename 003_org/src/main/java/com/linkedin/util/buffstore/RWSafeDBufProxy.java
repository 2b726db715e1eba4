package com.linkedin.util.buffstore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.lorleto.log.Log;
import org.lorleto.util.Utils;
import org.lorleto.util.WaitableCounter;
import org.lorleto.util.locks.AbstractRWSafeProxy;

/**
 * 
 * <p>
 * A <i>Read/Write Safe Double Buffered Proxy</i> is a dual buffered proxy with the following features:
 * <ul>
 * <li>All calls to read methods that live caller thread (i.e. Tps/Tasks) are fast and do not wait
 * for the write thread.</li>
 * <li>Write calls that affect the readable state of the InnerObject are synchronized through a proxy call lock.</li>
 * <li>While a write call is in process readers don't notice updates in the rw buffer for the write call.</li>
 * <li>At the end of a write call the rw buffer is updated to reflect the updates since the last write call.</li>
 * <li>When a write call ends, a visibility point occurs for the changes and the call returns.</li>
 * <li>By default the returned proxy object implements the java interfaces attached to the proxied object.</li>
 * </ul>
 * </p>
 * 
 */
public class RWSafeDBufProxy
	extends AbstractRWSafeProxy
{
	public static final String MODULE = RWSafeDBufProxy.class.getName();
	public static final Log log = Log.getLog(MODULE);

	/* the object that is proxied */
	private final Mergeable _proxiedObject;
	
	/* current read index to be sett whenever some one wants to access readable objects */
	private final DoubleBufferIndexSetter _masterBufIndexes;
	/**
	 * The per-caller view of the indexes that the proxied object reads. Every call copies the
	 * master indexes into it first.
	 */
	private final DoubleBufferIndexSetter _readerWriterBufIndexes;
							
	/* lock used to synchronize write calls on proxied object */
    private final Object _writeLock = new Object();
	
	/**
	 * Readers of the current read half count on _counterR. After a swap, _counterW holds the
	 * readers still on the old half.
	 */
	private WaitableCounter _counterR = new WaitableCounter();
	private WaitableCounter _counterW = new WaitableCounter();
	
	public RWSafeDBufProxy(Class[] readWriteIFaces, Mergeable proxiedObject, DoubleBufferIndexSetter readerWriterBufIndexes)
	{
		super(readWriteIFaces);
		_proxiedObject = proxiedObject;
		_readerWriterBufIndexes = readerWriterBufIndexes;
		_masterBufIndexes = new DoubleBufferIndexSetterImpl(0, 1);
		log.info("Constructing proxy: " + getClass().getName() + " for object: " + proxiedObject.getClass().getName());
	}
	
	/**
	 * Creates a read/write safe proxy object encapsulating <code>proxiedObject</code>.
	 *
	 * @param readWriteIFaces The interfaces to expose, if null this method calls {@link Utils#extractAllInterfaces(Object)}
	 * on the <code>proxiedObject</code> to find the exposed interfaces
	 * @param proxiedObject The proxied object
	 * @param readerWriterBufIndexes The read/write buffer indexes for the buffered object
	 */
	public static Object createRWSafeProxy(Class[] readWriteIFaces, Mergeable proxiedObject, DoubleBufferIndexSetter readerWriterBufIndexes)
	{
		// Null means every interface of the proxied object is exposed.
		if(readWriteIFaces == null)
			readWriteIFaces = Utils.extractAllInterfaces(proxiedObject);

		RWSafeDBufProxy rwProxy = new RWSafeDBufProxy(readWriteIFaces, proxiedObject, readerWriterBufIndexes);
		
		return Proxy.newProxyInstance(proxiedObject.getClass().getClassLoader(), readWriteIFaces, rwProxy);
	}

	@Override
	protected Object invokeRead(Method method, Object[] objects) throws Throwable
	{
		WaitableCounter counter;
		
    	// Copying the indexes and counting the reader happen together under this lock. A swap
    	// therefore cannot fall between them and leave a reader uncounted on the half that is
    	// about to be merged into.
    	synchronized (this)
		{
			_readerWriterBufIndexes.set(_masterBufIndexes);
			counter = _counterR;
			counter.inc();
		}

		try
		{
			return method.invoke(_proxiedObject, objects);
		}
		catch (InvocationTargetException e)
		{
			throw e.getTargetException();
		}
		finally
		{
			// The counter is decremented even when the call throws, so the writer's wait can end.
			counter.dec();
		}
	}

	@Override
	protected Object invokeWrite(Method method, Object[] objects) throws Throwable
	{
		// Write calls run one at a time and change only the write half, which readers do not see.
		synchronized (_writeLock)
		{
			_readerWriterBufIndexes.set(_masterBufIndexes);

			Object retval;
			
			try
			{
				retval = method.invoke(_proxiedObject, objects);
					
			} 
			catch (InvocationTargetException e)
			{
				// Throw the exception that the user expected, not the proxy sugar
				// that is thrown by the JVM. 
				throw e.getTargetException();
			}
			
			// This is reached only if the call returned. On an exception, the changes stay in the
			// write half until a later write call completes.
			synchronized (this)
			{
				swapBuffers();
			}

			// Interrupts do not end the wait, because merging before readers leave the old read half
			// would overwrite slots they are reading. The interrupt status is restored afterwards.
			boolean interrupted = false;
			while(true)
			{
				try
				{
					_counterW.waitForCounter();
					break;
				}
				catch (InterruptedException e)
				{
				    interrupted = true;
				}
			}
			if(interrupted)
				Thread.currentThread().interrupt();
			
			// Brings the half now being written up to date with the changes just published.
			_proxiedObject.mergeUpdates();
			
			return retval;
		}
	}
	
	// must only be called while _writeLock is held. 
	private void swapBuffers()
	{
		// New readers count on the fresh counter and see the new read half. The writer's own
		// indexes are reset so mergeUpdates copies in the right direction.
		WaitableCounter wcTmp = _counterR;
		_counterR = _counterW;
		_counterW = wcTmp;
		_masterBufIndexes.swap();
		_readerWriterBufIndexes.set(_masterBufIndexes);
	}
	
	public static class Config
		extends AbstractRWSafeProxy.Config
	{
		private Mergeable _proxiedObject;
		private DoubleBufferIndexSetter _readerWriterBufIndexes;
		public Mergeable getProxiedObject()
		{
			return _proxiedObject;
		}
		public void setProxiedObject(Mergeable proxiedObject)
		{
			this._proxiedObject = proxiedObject;
		}
		public DoubleBufferIndexSetter getReaderWriterBufIndexes()
		{
			return _readerWriterBufIndexes;
		}
		public void setReaderWriterBufIndexes(DoubleBufferIndexSetter readerWriterBufIndexes)
		{
			this._readerWriterBufIndexes = readerWriterBufIndexes;
		}
		
	}
	
    public static Object createRWSafeProxy(Config config)
    {
    	return createRWSafeProxy(config.getReadWriteInterfaces(), config.getProxiedObject(), config.getReaderWriterBufIndexes());
    }
}
