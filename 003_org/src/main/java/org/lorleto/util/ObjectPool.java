package org.lorleto.util;

import com.linkedin.util.CallsInLastSecondTracker;
import com.linkedin.util.concurrent.ThreadPoolExecutorStatsSnapshot;

import java.lang.reflect.Array;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.lorleto.log.Log;
import org.lorleto.util.clock.Clock;
import org.lorleto.util.clock.SystemClock;
import org.lorleto.util.clock.Timespan;

/**
 * Class used to manage a pool of objects. Objects are created when needed until the pool
 * reaches the highest/maximum capacity. Objects are also destroyed when the pool decides
 * to destroy them. Unlike some other object pool implementations, these objects are not
 * shared between multiple requestors. An object stays assigned to one requestor from the
 * time it is obtained until it is returned back to the pool. While an object is assigned
 * to a requestor it can be used by the requestor as the requestor sees fit. This gives
 * the requestor freedom to use and even modify the object. A simple example where this
 * could be needed is a pool of {@link java.util.Calendar} objects. Users might want to
 * change the time zone, day light savings settings, etc...
 *
 * <pre>
 * Sub-class must override the {@link #create()} method which should create new objects
 * to be placed in the pool. It must also implement the {@link #destroy(Object)} method which
 * is called when an object is destroyed because its usage count was exceeded or its
 * expiration delay was exceeded.
 *
 * It is important for the objects in this pool to be returned back to the pool via the
 * {@link #put(Object) put} method when they are no longer in use. This is because once
 * an object is obtained from the pool via one of the get methods, it will NOT be
 * automatically returned to the pool. When the requestor no longer needs it, it must
 * return it to the pool via {@link #put(Object)}. Objects that are obtained from the pool
 * but not returned by calling {@link #put(Object) put} or {@link #recycle(Object) recycle}
 * will never be garbage collected.
 *
 * Tuning your pool has the following implications:
 *
 * Capacity: has direct impact on object memory usage.
 * ExpirationDelay: has direct impact on object memory usage.
 * MaxUsageCount: has direct impact on object memory usage. If an object's memory grows
 * proportionally to its usage count, then when it is time to destroy a bloated object,
 * optimum memory usage can be reached. If no valuable benefits can be noticed from this
 * usage pattern, then it should be disabled.
 * LifeExpectancy: has direct impact on object memory usage.
 * CheckoutDurationThreshold: has impact on log file usage. It suggests which objects
 * are held the longest. Sometimes object references are leaked, i.e. objects are handed to
 * non-related objects instead to the code which called {@link #get()}. These objects can
 * be tracked manually but this value indicates potential objects.
 * </pre>
 *
 * @param <T> Type of object
 */
@SuppressWarnings(value = "all")
public abstract class ObjectPool<T> implements Shutdownable
{
    public final static String TRACE = ObjectPool.class.getName();
    public final static Log log = Log.getLog(TRACE);

    /**
     * An instance of this class will be stored in the object pool's {@link ObjectPool#_objects}
     * array if it has not expired. The pool uses this to track various aspects of an
     * object - creation time, checkout time, expiration time, etc.
     */
    public class ObjectInPool
    {
        private final T       _object;
        private final long    _creationTime = System.currentTimeMillis();
        private int           _usageCount   = 0;
        private boolean       _isMarkedToBeRecycled = false;

        private Thread        _checkoutThread = null;
        private long          _checkoutTime = 0;
        private long          _deathDate = 0; // never dies

        public ObjectInPool(T object)
        {
            _object = object;
        }

        public long getCreationTime() {
            return _creationTime;
        }

        public Timespan getAge() {
        	return new Timespan(System.currentTimeMillis() - _creationTime);
        }

        public boolean isMarkedToBeRecycled() {
			return _isMarkedToBeRecycled;
		}

		public T getObject() {
            return _object;
        }

        public int getUsageCount() {
            return _usageCount;
        }

        /**
         * Every checkout counts, including the first one after creation, so after N checkouts the
         * usage count is N.
         */
        public void checkedOut(Thread checkoutThread) {
            _usageCount++;
            _checkoutThread = checkoutThread;
            _checkoutTime = System.currentTimeMillis();

            if (log.isDebugEnabled()) {
            	log.debug(_poolNameLogPrefix+"cout "+toString());
            }
        }

        public void markToBeRecycled() {
        	_isMarkedToBeRecycled = true;
        }

        /**
         * Takes the earliest of the applicable limits as a delay from now; Long.MAX_VALUE means no
         * limit applies. Example: life expectancy 60 s, age 45 s and expiration delay 30 s give
         * min(15 s, 30 s) = 15 s, so the object dies 15 s after this check-in. With a max usage
         * count of 3 and a usage count of 3, the delay is 0 and the death date is now.
         * shouldBeRecycled() is then already true when put() checks it.
         */
        public void checkedIn() {
			// figure out an appropriate death date for the object
        	long time = Long.MAX_VALUE;

			// if the usage count is exceeded the object should die soon.
        	if (_maxUsageCount > 0 && _usageCount >= _maxUsageCount) {
        		time = 0;
        	}

        	// if the life expectancy is exceeded the object should die soon.
        	if (_lifeExpectancy != null) {
        		// This is the remaining life; an object already past its life expectancy gets 0
        		// rather than a negative delay.
        		long ttl = Math.max(0, _lifeExpectancy.getDurationInMilliseconds() - getAge().getDurationInMilliseconds());
        		time = Math.min(time, ttl);
        	}

        	if (_expirationDelay != null) {
        		time = Math.min(time, _expirationDelay.getDurationInMilliseconds());
        	}

        	if (time != Long.MAX_VALUE) {
        		_deathDate = System.currentTimeMillis() + time;
        	} else {
        		// 0 is the "never dies" marker, which shouldBeRecycled() and toString() test with
        		// > 0.
        		_deathDate = 0;	// no death date.
        	}

        	// checkout duration threshold
        	long checkoutDuration = System.currentTimeMillis() - _checkoutTime;
        	// A checkout time of 0 marks the object as checked in; toString() reports this as
        	// in=true.
        	_checkoutTime = 0;

            if (log.isDebugEnabled()) {
            	log.debug(_poolNameLogPrefix+"cin "+toString()+";duration="+checkoutDuration);
            }

            if (_checkoutDurationThreshold != null &&
                checkoutDuration >= _checkoutDurationThreshold.getDurationInMilliseconds()) {
            	log.warn(_poolNameLogPrefix+"Checkout duration threadshold exceeded ("+new Timespan(checkoutDuration)+") for "+toString());
            	// print the thread's stack trace
                StringBuilder sb = new StringBuilder();
                sb.append(_poolNameLogPrefixWithNewline);
                // This is the stack of the thread that checked the object out, taken at check-in
                // time. It shows where that thread is now, not where it called get().
                StackTraceElement[] stes = _checkoutThread.getStackTrace();
                for (StackTraceElement ste : stes) {
                    sb.append(ste).append('\n');
                }
                log.warn(sb);
            }

          	_checkoutThread = null;

        	// Runs while put() or recycle() holds the pool lock, so an override must not block.
        	trackCheckin(checkoutDuration, _usageCount);
        }

        public Thread getCheckoutThread() {
        	return _checkoutThread;
        }

        public long getDeathDate() {
            return _deathDate;
        }

        /**
         * True when recycleAllObjects() has marked the object or when a non-zero death date has
         * been reached.
         */
        public boolean shouldBeRecycled() {
            return _isMarkedToBeRecycled || (_deathDate > 0 && _deathDate <= System.currentTimeMillis());
        }

        @Override
		public String toString() {
            long now = System.currentTimeMillis();
            StringBuilder sb = new StringBuilder();
            sb.append(_poolNameLogPrefix);
            sb.append("o=").append(Utils.shortIdentityString(_object));
            sb.append(";age=").append(new Timespan(now - _creationTime));
            sb.append(";usage=").append(_usageCount);
            sb.append(";recycled=").append(_isMarkedToBeRecycled);
            sb.append(";death=");
            if (_deathDate > 0) {
                if (now > _deathDate) {
                    sb.append("-").append(new Timespan(now - _deathDate));
                } else {
                    sb.append(new Timespan(_deathDate - now));
                }
            } else {
                sb.append("never");
            }
            sb.append(";in=").append(_checkoutTime == 0);
            return sb.toString();
        }
    }

    // various counters
    private int                 _maxActiveObjectCount         = 0;

    // capacity of the pool.
    private final int                         _capacity;

    // objects currently held by the pool. this will be (_numInPool) items long.
    private final ObjectPool<T>.ObjectInPool[] _objects;

    // how long an idle object lives after being returned to the pool.
    private final Timespan                    _expirationDelay;

    // how many times can an object be used.
    private final int                         _maxUsageCount;

    // how much time has to pass since creation until we destroy an object
    private final Timespan                    _lifeExpectancy;

    // objects currently obtained from the pool
    private final IdentityHashMap<T,ObjectPool<T>.ObjectInPool> _activeObjects;

    // used to calculate how long objects are held. When an object is checked back in after
    // being held at least this long, a warning is logged together with the stack trace of
    // the thread that checked it out.
    private final Timespan                  _checkoutDurationThreshold;

    // requests to destroy objects are queued by put(). a scheduled task later
    // processes these objects, destroys them and forget about them.
    private final boolean                     _destroyObjectsAsynchronously;
    private final LinkedList<T>                 _objectsToDestroyQueue;
    private final ObjectPool<T>.Destroyer       _destroyer;
    private final ObjectPool<T>.Cleaner         _cleaner;

    private final ScheduledExecutorService _scheduledExecutor;
    private final boolean _shutdownScheduledExecutor;

    protected final Clock _clock = SystemClock.INSTANCE;

    private final AtomicBoolean                 _isTracking2Enabled = new AtomicBoolean(false);

    // current number of objects in the pool.
    private int _numInPool = 0;

    // anybody can set this variable by calling shutdown()
    private boolean _shutdown = false;

    // number of objects for which create() are currently being called. this tracks
    // the objects which are currently being created but are not yet in the pool.
    // for some classes of objects, creation of new objects is expensive time-wise. If
    // the pool contains no objects and under heavy load conditions the pool would have
    // to concurrently create up to the pool size objects. In order to achieve this without
    // race-conditions, we keep track of objects that are currently being created
    private int _pendingCreations = 0;

	// maximum number of objects created per second; 0 or less means no limit. When the limit
	// is reached, get() waits instead of creating new objects, even below capacity.
	private int _rateLimitCreationsPerSecond;
	private final CallsInLastSecondTracker _creationsPerSecondTracker;
	private final AtomicLong _numberOfRateLimitEvents = new AtomicLong(0);
	private final int _trackerBuckets = 100;
	private final int _rateLimitWait = 10; // waits up to 10ms each time if the service is throttled.

	protected String _poolName = null;
	protected String _poolNameLogPrefix = "";
	protected String _poolNameLogPrefixWithNewline = "";

	/**
	 * Creates an instance of the object pool. The usability of the pool
	 * is dependent on the properties in the given configuration.
	 *
	 * @param config the pool configuration
	 */
	public ObjectPool(ObjectPool.Config config)
	{
		// Documented attributes
		_capacity = config.getCapacity();
		_maxUsageCount = config.getMaxUsageCount();
		_lifeExpectancy = config.getLifeExpectancy();

		// Private attributes
        _objects = (ObjectInPool[])Array.newInstance(ObjectInPool.class, _capacity);
        _activeObjects = new IdentityHashMap<T,ObjectPool<T>.ObjectInPool>(_capacity);
        _expirationDelay = config.getExpirationDelay();

		_checkoutDurationThreshold = config.getCheckoutDurationThreshold();

		_objectsToDestroyQueue = new LinkedList<T>();
		_destroyObjectsAsynchronously = config.getDestroyObjectsAsynchronously();

		_rateLimitCreationsPerSecond = config.getRateLimitCreationsPerSecond();
		_creationsPerSecondTracker = new CallsInLastSecondTracker(_trackerBuckets, new SystemClock());

        setPoolName(Utils.shortIdentityString(new Object()));

        final ScheduledExecutorService externalExecutor = config.getScheduledExecutor();
        ScheduledThreadPoolExecutor ownExecutor = null;

		// uses the supplied scheduled executor or creates an own one. An own executor starts
		// with no core threads; the cleaner and the destroyer each add one below.
		if (externalExecutor != null) {
			_scheduledExecutor = externalExecutor;
			_shutdownScheduledExecutor = false;
		} else {
			// Starts with no core threads, and each scheduled task below adds one. The thread name
			// uses the pool name as it is at this point; a later setPoolName() does not rename
			// these threads.
			ownExecutor = new ScheduledThreadPoolExecutor(0, new ThreadFactory(true, "ObjectPool-"+_poolName));
			_scheduledExecutor = ownExecutor;
			_shutdownScheduledExecutor = true;
		}

		// schedules a task that will periodically destroy expired objects in the pool.
		if (_expirationDelay == null && _lifeExpectancy == null) {
			_cleaner = null;
		} else {
			// one more core thread for the cleaner task
			if (ownExecutor != null) {
				ownExecutor.setCorePoolSize(ownExecutor.getCorePoolSize() + 1);
			}
			_cleaner = new Cleaner();
			_cleaner.start();
		}

		// schedules a task that will destroy queued objects asynchronously.
		if (_destroyObjectsAsynchronously) {
			if (ownExecutor != null) {
				ownExecutor.setCorePoolSize(ownExecutor.getCorePoolSize() + 1);
			}
			_destroyer = new Destroyer(config.getExecutor());
			_destroyer.start();
		} else {
			_destroyer = null;
		}
	}

	protected void setPoolName(String poolName) {
		_poolName = poolName;
		_poolNameLogPrefix = poolName+": ";
		_poolNameLogPrefixWithNewline = poolName+":\n";
	}

	public String getPoolName() {
		return _poolName;
	}

	public String getPoolNameLogPrefix() {
		return _poolNameLogPrefix;
	}

	public boolean getIsTracking2Enabled() {
		return _isTracking2Enabled.get();
	}

	public void setIsTracking2Enabled(boolean isTracking2Enabled) {
		_isTracking2Enabled.set(isTracking2Enabled);
	}

	protected int getPendingCreations() {
		return _pendingCreations;
	}

	/**
	 * Hook called on every check-in with the pool lock held; it does nothing here.
	 */
	protected void trackCheckin(long checkoutDurationMillis, int usageCount) {
	}
	/**
	 * Obtain an object from the pool. This is an atomic operation. This is a blocking operation and
	 * will block indefinitely if no object is available and the pool has reached its capacity. This
	 * is now just shorthand for get(-1).
	 *
	 * <pre>
	 * Note: the pool creates the object and then associates it to the current thread (calls to Thread.currentThread())
	 * </pre>
	 *
	 * @return an instance of the object
	 * @throws Exception if an exception occurred instantiating the object.
	 */
	protected final T get() throws Exception {
		// -1 waits without a deadline.
		return get(-1);
	}

	/**
	 * Obtain an object from the pool. This is an atomic operation. This is a blocking operation and
	 * will block during at most the specified timeout in millis if no object is available and the pool
	 * has reached its capacity. If a timeout value below 0 is received then the method will block
	 * until an instance becomes available (indefinitely).
	 *
	 * <pre>
	 * Note: the pool creates the object and then associates it to the current thread (calls to Thread.currentThread())
	 * </pre>
	 *
	 * @param maxWait Maximum amount of time to wait for an instance. Specify a value below 0 for an
	 * indefinite wait. Beware that specifying a value of 0 will cause the pool to fail immediately.
	 * @return an instance of the object
	 * @throws TimeOutException if no object could be obtained during the specified timeout
	 * @throws Exception if an exception occurred instantiating the object.
	 */
    protected T get(long maxWait) throws Exception
    {
    	Thread thread = Thread.currentThread();
		T pooledObject;
		long now = System.currentTimeMillis();
		// A negative maxWait waits without a deadline. A maxWait of 0 gives a deadline equal to
		// now, so the loop ends after one pass over the idle objects. Unless an idle object is
		// usable or a creation slot is free, a TimeOutException follows.
		long timeout = (maxWait < 0) ? Long.MAX_VALUE : now + maxWait;
		boolean createNewObject = false;
		boolean rateLimitCounted = false;

		T createdObject = null;
		synchronized (this)
		{

			do
			{
				boolean rateLimited = false;
				if (_shutdown)
				{
					throw new IllegalStateException("shutdown requested");
				}

				int size = _numInPool;
				// Idle objects are taken from the end of the array, so the most recently returned
				// one is handed out first. Expired or marked objects are destroyed on the way.
				// When this loop ends without returning, _numInPool is 0.
				while (size > 0)
				{
					size--; _numInPool = size;

					// get an object and detach it.
					ObjectInPool objectInPool = _objects[size];
					_objects[size] = null;
					pooledObject = objectInPool.getObject();

					if (objectInPool.shouldBeRecycled())
					{
						// the object expiration date passed. need to destroy it and
						// remove it from the pool. continue looking for an idle object.
						destroyInternal(pooledObject);
					}
					else
					{
						// associate this object to the current thread.
						objectInPool.checkedOut(thread);

						// mark the object as in use.
						_activeObjects.put(pooledObject, objectInPool);

						// keep track of the highest number of simultaneously active objects.
						_maxActiveObjectCount = Math.max(_maxActiveObjectCount, _activeObjects.size());

						// return the object to the requestor.
						return pooledObject;
					}
				}

				// Idle objects are not counted here because the loop above has just emptied the
				// array. Together with put(), this keeps idle + active + pending creations at or
				// below _capacity. That bound is what guarantees put() a free slot in _objects.
				if (_activeObjects.size() + _pendingCreations < _capacity)
				{
					// Example: with a limit of 5 and 5 creations recorded in the last second, the
					// caller waits in slices of _rateLimitWait ms and checks again, even below
					// capacity.
					if (_rateLimitCreationsPerSecond <= 0 ||
						_creationsPerSecondTracker.getCallsInLastSecond() < _rateLimitCreationsPerSecond)
					{
						createNewObject = true;

						// increase the number of objects being created so that other threads calling
						// get() stay within _capacity. The object itself is created outside the lock.
						++_pendingCreations;
						_creationsPerSecondTracker.addCall();
						break;
					}
					else
					{
						rateLimited = true;
						// At most one rate-limit event is counted per get() call, however often
						// this caller loops.
						if (!rateLimitCounted)
						{
							long numberOfRateLimitEvents = _numberOfRateLimitEvents.incrementAndGet();
							rateLimitCounted = true;
							log.info(_poolNameLogPrefix+"creation rate limit. numberOfRateLimitEvents="+numberOfRateLimitEvents);
						}
					}
				}

				// release control.
				if (maxWait < 0)
				{
					// Nothing calls notify when the creation rate drops. A rate-limited caller
					// therefore polls with a short wait instead of waiting for a signal.
					if (rateLimited)
					{
						this.wait(_rateLimitWait);
					}
					else
					{
						this.wait();
					}
				}
				else
				{
					if (timeout - now <= 0)
					{
						// nothing left to wait; wait(0) would block indefinitely.
						break;
					}
					if (rateLimited)
					{
						this.wait(Math.min(_rateLimitWait, timeout - now));
					}
					else
					{
						this.wait(timeout - now);
					}
				}

				if (log.isDebugEnabled()) {
	                log.debug(_poolNameLogPrefix+"get: waited "+(System.currentTimeMillis() - now)+" msec");
				}

				// check the time since we last had to wait.
				now = System.currentTimeMillis();
			}
			while(now < timeout);

		} // end synchronized(this)

		// we are here because the pool doesn't have any object available but the pool's
		// capacity hasn't been reached. we will now create a new object.

		if (createNewObject)
		{
			// create() runs without the pool lock, so slow creation does not block put() or other
			// get() calls; the slot was already reserved through _pendingCreations. If create()
			// throws, the finally block still releases the slot and the exception reaches the
			// caller.
			try
			{
				// creates the object.
				createdObject = create();
			}
			finally
			{
				synchronized(this)
				{
					// the object was created. either it succeeded or it failed, we need
					// to decrease the number of objects being created.
					--_pendingCreations;

					// if the object was created, mark it as active.
					if (createdObject != null)
					{
						// A new object is checked out directly and never passes through _objects.
						ObjectInPool objectInPool = new ObjectInPool(createdObject);
						objectInPool.checkedOut(thread);

						_activeObjects.put(createdObject, objectInPool);
						_maxActiveObjectCount = Math.max(_maxActiveObjectCount, _activeObjects.size());
					}
					else
					{
						// the object was NOT created but _pendingCreations was decreased so
						// that threads waiting in the loop above are guaranteed to be signaled-notified.
						// i will notify all waiting threads in the hope that at least one of them gets
						// the CPU to check-and-act on the _pendingCreations flag. 2 possible cases
						// can occur with these threads for instances where no exception occurred:
						// 1- they will find a suitable object and return.
						// 2- they will discover that _numInPool is zero and _pendingCreations is smaller
						//    than the capacity thus they will try to create their own object in the
						//    worst case, to fail again. so they will reach finally{} and the same process
						//	  occurs over again.
						if (_numInPool == 0)
						{
							notifyAll();
						}
					}
				}
			}

			// the object has already been assigned to an ObjectInPool and is in the
			// _activeObjects set.
			return createdObject;
		}

		// Reached only when the deadline passed without an idle object or a free creation slot.
		// The dump shows where each holding thread is now, not where it called get().
		if (log.isDebugEnabled()) {
			log.debug(_poolNameLogPrefix+"Couldn't get an object in "+maxWait+"ms");
			log.debug(_poolNameLogPrefix+"Dumping all active objects stack trace");
			StringBuilder sb = new StringBuilder();
			sb.append(_poolNameLogPrefixWithNewline);
	        synchronized (this) {
	        for (ObjectInPool objectInPool : _activeObjects.values())
	        {
		        Thread th = objectInPool.getCheckoutThread();
		        StackTraceElement[] stes = th.getStackTrace();
		        sb.append("###########\n");
		        for (StackTraceElement ste : stes) {
		            sb.append(ste).append('\n');
		        }
		        sb.append("###########\n");
	        }
	        }
	        log.debug(sb);
			log.debug(_poolNameLogPrefix+"Done dumping");
	    }
	    throw new TimeOutException("couldn't get an object in "+maxWait+" ms");
	}

	/**
	 * Returns an instance of an object back to the pool for someone else to use. This method
	 * disassociates the specified object from the caller's thread. If the same thread calls {@link #get()}
	 * again, the pool may return a different instance than the one specified here.
	 *
	 * @param object instance of the object to put back in the pool
	 * @throws IllegalArgumentException if <code>object</code> was never created within this pool or that it was already returned back.
	 */
    protected synchronized void put(T object) throws IllegalArgumentException
    {
		// After shutdown the idle array is never refilled and returned objects are destroyed
		// instead. recycle() then wakes waitForShutdown(), because _numInPool stays 0.
		if (_shutdown)
		{
			recycle(object);
    	    return;
		}

		// Removing the object from _activeObjects first is what makes a second put() or recycle()
		// of the same object throw IllegalArgumentException.
		ObjectInPool objectInPool = _activeObjects.remove(object);
    	if (objectInPool != null)
        {
	        // the object might be discarded if its expiration time arrived. put
    		// it back into the pool if it is still valid.
        	objectInPool.checkedIn();

        	if (!objectInPool.shouldBeRecycled())
            {
        	    // if the object is still valid, put it back in the pool.
        		_objects[_numInPool] = objectInPool;

            	// Waiters block only after they have emptied the idle array. A wake-up is
            	// therefore needed only when the array goes from empty to non-empty.
            	if (_numInPool == 0)
        		{
            		// i will notify all waiting threads in the hope that one of them gets
            		// the CPU to check-and-act. 2 possible cases can occur with these threads:
            		// 1- they will find a suitable object and return.
            		// 2- they will discover that _numInPool is zero and _pendingCreations is smaller
            		//    than the capacity thus they will try to create their own object in the
            		//    worst case, to fail again. so they will reach finally{} and the same process
            		//	  occurs over again.
            		notifyAll();
        		}

            	++_numInPool;
            }
        	else
        	{
        		// The object no longer counts toward capacity, so a waiter blocked on an empty
        		// array may now create a replacement.
        		destroyInternal(objectInPool.getObject());
        		if (_numInPool == 0)
        		{
        			notifyAll();
        		}
        	}
        } else {
        	throw new IllegalArgumentException("this object does not belong to this pool");
        }
    }

	/**
	 * Discards an object and decrements the total number of objects acting in this pool.
	 * This differs from {@link #put(Object obj)} because the specified object will not go
	 * back to the pool but instead, {@link #destroy(Object obj)} will be called on it.
	 *
	 * @param object object to discard
	 * @throws IllegalArgumentException if the specified object has already been either discarded
	 * or is not in the pool.
	 */
    protected synchronized void recycle(T object) throws IllegalArgumentException
    {
    	ObjectInPool objectInPool = _activeObjects.remove(object);
    	if (objectInPool != null)
    	{
    		// checkedIn() still runs so that the checkout duration is logged and passed to
    		// trackCheckin().
    		objectInPool.checkedIn();
        	// The object's capacity slot is freed, and waiters only block while the idle array is
        	// empty.
        	if (_numInPool == 0)
    		{
        		notifyAll();
    		}
    		destroyInternal(object);
    	} else {
        	throw new IllegalArgumentException("this object does not belong to this pool");
        }
    }

	/**
	 * Immediately passes all objects currently held in the pool to the {@link #destroy(Object)} method.
	 * The object pool empties itself.  This is useful when there is a global environment condition occurring
	 * for example, a database suffered a failure.  It also flags active objects for recycling and
	 * recycles them when they are returned through {@link #put(Object)} and {@link #recycle(Object)}.
	 */
    public synchronized void recycleAllObjects()
    {
    	// Idle objects are destroyed now. Checked-out objects cannot be reached and are only
    	// marked, so put() destroys them when they come back.
    	for (int i=0; i<_numInPool; i++)
    	{
    		ObjectInPool objectInPool = _objects[i];
    		destroyInternal(objectInPool.getObject());
    		_objects[i] = null;
    	}
    	_numInPool = 0;

    	// mark all active objects to be recycled when they are returned.
    	for (ObjectInPool objectInPool : _activeObjects.values())
		{
    		objectInPool.markToBeRecycled();
		}

    	// Wakes waiters so they retry; with the array now empty, they may create fresh objects.
    	notifyAll();
    }

    /**
     *
     * @return the maximum number of objects that is allowed in the pool
     */
	public int getCapacity() {
		return _capacity;
	}

	/**
	 * The amount of time an idle object in this pool will live after it was returned to the
	 * pool. The pool has a task cleaning-up dead objects from the pool. A return value of
	 * null means this limit is not used.
	 *
	 * @see #getLifeExpectancy()
	 * @return time since the last check-in after which an idle object should be destroyed.
	 */
	public Timespan getExpirationDelay() {
		return _expirationDelay;
	}

	/**
	 * Number of times a given object should be allowed to be used before it is destroyed.
	 * Every checkout of an object counts as one usage. A value of 0 or less means no limit.<br>
	 * Many applications often have to deal with bloated objects which grow in memory as
	 * the application use them. This value can be used to force discarding objects when
	 * they have been used for too many times.
	 *
	 * @return a limit on the number of times the pool is allowed to reuse a single object.
	 */
	public int getMaxUsageCount() {
		return _maxUsageCount;
	}

	/**
	 * Amount of time an object is allowed to live. This is measured from the time the
	 * object was created.  Whereas the {@link #getExpirationDelay() expiration delay}
	 * works based on times between usage, this value specifies an absolute time that
	 * the pool is allowed to hand out an object before discarding (destroying) it
	 * and removing it from the pool.
	 *
	 * @return a limit on the time the pool is allowed to hand out a pooled object
	 */
	public Timespan getLifeExpectancy() {
		return _lifeExpectancy;
	}

	/**
	 * @return the current number of objects which have been handed out by the pool.
	 */
	public int getNumActiveObjects()
	{
		return _activeObjects.size();
	}

	/**
	 * @return the current number of pooled objects sitting in the pool unused.
	 */
	public int getNumIdleObjects()
	{
		return _numInPool;
	}

	/**
	 * Queries and returns the max number of objects that the pool handed out
	 * simultaneously.
	 *
	 * @return the max active object count
	 */
	public int getMaxActiveObjectCount() {
        return _maxActiveObjectCount;
    }

	/**
	 * Resets the max active object count to zero.
	 */
	public synchronized void resetMaxActiveObjectCount() {
        _maxActiveObjectCount = 0;
    }

	/**
	 * Returns a description of the objects that are currently handed out by the pool.  NOTE: this
	 * method constructs a new String.  Also these strings could be quite large (thousands of characters).
	 *
	 * @return a descriptive string of all active objects in the pool.
	 */
	public synchronized String getActiveObjectsInfo()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(_poolNameLogPrefix);
		for (ObjectInPool objectInPool : _activeObjects.values())
        {
            if (sb.length() > _poolNameLogPrefix.length())
            {
            	sb.append(",");
            }
            sb.append(objectInPool);
        }
        return sb.toString();
	}

	/**
	 * Stops this object pool. This effectively stops cleaning tasks, discarding idle connections
	 * in the pool and where applicable (see {@link #get()}) will make wake up any thread blocked
	 * waiting for a resource while the pool is at capacity.
	 */
	@Override
	public synchronized void shutdown()
	{
		if (!_shutdown)
		{
			_shutdown = true;

			// discard idle objects... schedule them for destruction.
	    	for (int i=0; i<_numInPool; i++)
	    	{
	    		ObjectInPool objectInPool = _objects[i];
	    		destroyInternal(objectInPool.getObject());
	    		_objects[i] = null;
	    	}
	    	_numInPool = 0;
	    	// Cancelling the cleaner lets a running clean finish. The destroyer queues one last
	    	// drain, which covers the idle objects destroyed just above.
	    	if (_cleaner != null) { _cleaner.shutdown(); }
			if (_destroyer != null) { _destroyer.shutdown(); }
			if (_shutdownScheduledExecutor) {
				// An own executor is shut down from a task queued after the destroyer's final
				// drain; executor shutdown still runs tasks already queued. An external executor
				// is left running.
				_scheduledExecutor.submit(new Runnable() {
					@Override
					public void run() {
						_scheduledExecutor.shutdown();
					}
				});
			}
	    	// make get() return.
	    	notifyAll();
		}
	}

	/**
	 * This method waits for this object pool to shutdown. It only returns once the pool has shutdown
	 * and all objects that were obtained via the pool have been returned to the pool (or recycled)
	 * via 'put' or 'recycle'.
	 *
	 * @throws InterruptedException in the event this thread was interrupted.
	 * @throws IllegalStateException in the event this method was called before calling shutdown.
	 */
	@Override
	public synchronized void waitForShutdown() throws InterruptedException, IllegalStateException
	{
		if (!_shutdown) { throw new IllegalStateException("Call shutdown first!"); }
		// After shutdown, every put() or recycle() calls notifyAll because _numInPool stays 0. So
		// this loop is woken each time an active object comes back.
		while (_activeObjects.size() > 0)
		{
			wait();
		}
	}

	@Override
	public synchronized void waitForShutdown(long timeout) throws InterruptedException, IllegalStateException, TimeOutException
	{
		if (!_shutdown) { throw new IllegalStateException("Call shutdown first!"); }
		long endTime = System.currentTimeMillis() + timeout;

		try
        {
		    while (_activeObjects.size() > 0)
		    {
                Utils.wait(this, endTime);
            }
        }
        catch (TimeOutException e)
        {
			if (log.isDebugEnabled()) {
				log.debug(_poolNameLogPrefix+"Couldn't shutdown in "+timeout+"ms");
				log.debug(_poolNameLogPrefix+"Number of active objects ="+_activeObjects.size());
				StringBuilder sb = new StringBuilder();
				sb.append(_poolNameLogPrefixWithNewline);
		        for (ObjectInPool objectInPool : _activeObjects.values())
		        {
			        Thread th = objectInPool.getCheckoutThread();
			        StackTraceElement[] stes = th.getStackTrace();
			        sb.append("###########\n");
			        for (StackTraceElement ste : stes) {
			            sb.append(ste).append('\n');
			        }
			        sb.append("###########\n");
		        }
		        log.debug(sb);
		    }
		    throw e;
        }
	}

	/**
	 * Creates an object to be stored in the pool. This method is called when it is decided
	 * that a new object is required by the pool, as {@link #get()} or any of its variations
	 * are invoked. Sub-classes are to implement this method is such a way that it does not
	 * block for long periods of time.
	 * <br>
	 * This method is called with no lock on this instance.
	 *
	 * @return a new object managed by this pool.
     * @throws Exception if there was a problem creating the actual object
	 */
	protected abstract T create() throws Exception;

	/**
	 * Destroys an object for good. This method is called when an object expires or
	 * the pool needs to discard an object. Sub-classes should implement this method to
	 * free resources associated with the object such as closing the object, nullifying
	 * some of its fields, etc... Sub-classes are to implement this method is such a way
	 * that it does not block for long periods of time.
	 *
	 * @param object an instance previously created by the {@link #create()} method.
	 */
	protected abstract void destroy(T object);

	/**
	 * Called when the ObjectPool detects that there was a timeout in destroy.  Inheriting classes
	 * may override and write more information to the destroyed object.  If the implementation of destroy,
	 * calls a thread (either within the same or another class), it may not be clear just what object
	 * was being destroyed.
	 *
	 * @param object instance that timed out in destroy
	 */
	public void destroyTimedOut(T object)
	{
		log.warn(_poolNameLogPrefix+"Timeout occurred while destroying object "+object);
	}

	/**
	 * Calls destroy(Object) either asynchronously or synchronously.
	 *
	 * @param object object to destroy
	 */
	private void destroyInternal(T object)
	{
	    // asynchronous destruction goes through _objectsToDestroyQueue
		if (_destroyObjectsAsynchronously)
		{
			// The queue is drained later by the Destroyer task. Synchronous destruction runs in
			// the caller, usually while the pool lock is held, so a slow destroy() stalls get()
			// and put().
			queueObjectForDestruction(object);
		}
		else
		{
			destroy(object);
		}
	}

	public boolean getIsDestroyObjectsAsynchronously() {
		return _destroyObjectsAsynchronously;
	}

	public DestroyerThreadStatsSnapshot getDestroyerThreadStatsSnapshot()
	{
		return (_destroyer == null) ? DestroyerThreadStatsSnapshot.EMPTY_STATS :
			new DestroyerThreadStatsSnapshot(_destroyer._executorService,
			                                 _destroyer._objectsDestroyed,
			                                 _destroyer._destroyTimeouts,
			                                 _destroyer._destroyErrors,
			                                 _destroyer._lastRunTime);
	}

	private void queueObjectForDestruction(T object)
	{
		// Locks the queue, not the pool. Callers already hold the pool lock, while the Destroyer
		// takes only this lock.
		synchronized(_objectsToDestroyQueue)
		{
			_objectsToDestroyQueue.addLast(object);
		}
	}

	public long getNumberOfRateLimitEvents() {
		return _numberOfRateLimitEvents.get();
	}

	public void resetNumberOfRateLimitEvents() {
		_numberOfRateLimitEvents.set(0);
	}

	public synchronized int getRateLimitCreationsPerSecond() {
		return _rateLimitCreationsPerSecond;
	}

	public synchronized void setRateLimitCreationsPerSecond(int rateLimitCreationsPerSecond) {
		this._rateLimitCreationsPerSecond = rateLimitCreationsPerSecond;
	}

	private class Cleaner
    {
    	private static final int CLEANER_INTERVAL_SECONDS = 1;
    	private ScheduledFuture<?> _cleanerFuture;

    	public void start()
    	{
    		// schedule thread to clean the pool
    		Runnable r = new Runnable() {
				@Override
				public void run() {
					clean();
				}};
			// Starts immediately and then waits one second after each run ends, so runs of the
			// cleaner never overlap.
			_cleanerFuture = _scheduledExecutor.scheduleWithFixedDelay(r, 0, CLEANER_INTERVAL_SECONDS, TimeUnit.SECONDS);
    	}

    	public void shutdown()
    	{
    		_cleanerFuture.cancel(false); // allow for current cleaning to finish
    	}
    	private void clean()
    	{
    		// An exception escaping a periodic task would cancel all of its later runs, which is
    		// why everything is caught and logged.
    		try
    		{
    			synchronized (ObjectPool.this)
    			{
        			int newNumInPool = 0;
        	        for (int i=0; i<_numInPool; i++)
        	        {
        	        	ObjectInPool o = _objects[i];
        	        	if (o.shouldBeRecycled())
        	            {
        	        		destroyInternal(o.getObject());
        	        		_objects[i] = null;
        	            }
        	        	else
        	        	{
        	        		++newNumInPool;
        	        	}
        	        }

                    // only compact the array when objects were removed; usually none are.
        	        if (_numInPool != newNumInPool)
        	        {
        	        	// The result becomes _numInPool, so the remaining entries must end up in
        	        	// the first slots with no nulls between them.
        	        	_numInPool = Utils.compactArray(_objects);
        	        }
    			}
    		}
    		catch (Throwable th)
    		{
    			// unexpected problem! continue running anyways...
    			log.error(_poolNameLogPrefix+"unexpected problem while cleaning", th);
    		}
    	}
    }

    private class Destroyer
    {
    	private static final int DESTROY_INTERVAL_SECONDS = 1;
    	private static final int DESTROY_TIMEOUT_SECONDS = 2;

    	private final ThreadPoolExecutor _executorService;
    	private final boolean _shutdownExecutorService;
    	private ScheduledFuture<?> _destroyFuture;

		private int _objectsDestroyed = 0;
		private int _destroyTimeouts = 0;
		private int _destroyErrors = 0;
		/**
		 * The epoch stands for "never run".
		 */
		private Date _lastRunTime = new Date(0);

    	/**
    	 * Without a supplied executor, a single-thread executor with an unbounded queue is created
    	 * and shut down with the pool. A supplied executor is left running.
    	 */
    	Destroyer(ThreadPoolExecutor executor)
    	{
	    	if (executor == null)
	    	{
		    	ThreadFactory f = new ThreadFactory(false, "ObjectPool-"+_poolName+"-destroyer");
		    	_executorService = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
		    	                                          new LinkedBlockingQueue<Runnable>(), f);
		    	_shutdownExecutorService = true;
	        }
	        else
	        {
		        _executorService = executor;
		        _shutdownExecutorService = false;
	        }
        }

    	public void start()
    	{
    		// schedule thread to destroy objects.
    		Runnable r = new Runnable() {
				@Override
				public void run() {
					destroy();
				}};
    		_destroyFuture = _scheduledExecutor.scheduleWithFixedDelay(r, 0, DESTROY_INTERVAL_SECONDS, TimeUnit.SECONDS);
    	}

    	public void shutdown()
    	{
    		// Interrupting a running drain makes its pending f.get() throw InterruptedException,
    		// which is counted as a destroy error. The task submitted below then drains whatever
    		// remains.
    		_destroyFuture.cancel(true); // interrupt destroying
    		_scheduledExecutor.submit(new Runnable() {
				@Override
				public void run() {
					destroy();
					if (_shutdownExecutorService) { _executorService.shutdown(); }
				}});
    	}

    	/**
    	 * Runs on the scheduled executor and hands each object to _executorService, so the
    	 * subclass destroy() never runs on the scheduler thread.
    	 */
    	public void destroy()
    	{
    		try
    		{
    			destroyObjectsInQueue();
    			_lastRunTime = _clock.currentDate();
    		}
    		catch (Throwable th)
    		{
    			// unexpected problem! continue running anyways...
    			log.error(_poolNameLogPrefix+"unexpected problem while destroying", th);
    		}
    	}

		private void destroyObjectsInQueue()
		{
			T objectToDestroy = null;

			while (_objectsToDestroyQueue.size() > 0)
			{
				synchronized(_objectsToDestroyQueue)
				{
					objectToDestroy = _objectsToDestroyQueue.removeFirst();
				}
				ObjectDestroyer objectDestroyer = new ObjectDestroyer(objectToDestroy);
				// Each destroy() runs on _executorService and is waited for at most
				// DESTROY_TIMEOUT_SECONDS, so one hanging destroy() cannot hold up the rest of the
				// queue for longer than that. On timeout the task is cancelled with an interrupt
				// and destroyTimedOut() is called.
				Future<T> f = _executorService.submit(objectDestroyer);
				try
				{
					f.get(DESTROY_TIMEOUT_SECONDS, TimeUnit.SECONDS);
				}
				catch (InterruptedException e)
				{
					log.error(_poolNameLogPrefix+"Error destroying object "+Utils.shortIdentityString(objectToDestroy), e);
					_destroyErrors++;
			        f.cancel(true);
				}
				catch (ExecutionException e)
				{
					log.error(_poolNameLogPrefix+"Error destroying object "+Utils.shortIdentityString(objectToDestroy), e);
					_destroyErrors++;
			        f.cancel(true);
				}
				catch (TimeoutException e)
				{
					log.warn(_poolNameLogPrefix+"destroy() timed out for "+Utils.shortIdentityString(objectToDestroy));
					_destroyTimeouts++;
			        f.cancel(true);
			        destroyTimedOut(objectToDestroy);
				}
				finally
				{
					// Counts every dequeued object, including those whose destruction failed or
					// timed out.
					_objectsDestroyed++;
				}
			}
		}

		private class ObjectDestroyer implements Callable<T>
		{
			private final T _object;

			public ObjectDestroyer(T object)
			{
				_object = object;
			}
			@Override
            public T call()
			{
				ObjectPool.this.destroy(_object);
				return _object;
            }
		}


    }

    public static class DestroyerThreadStatsSnapshot extends ThreadPoolExecutorStatsSnapshot
    {

        /**
         * Returned when destruction is synchronous; all counters are 0 and the last run time is
         * the epoch.
         */
        public static final DestroyerThreadStatsSnapshot EMPTY_STATS = new DestroyerThreadStatsSnapshot(0,0,0,0,0,0,0,0,0,0,new Date(0));

        private final int _numObjectsDestroyed;
        private final int _numDestroyTimeouts;
        private final int _numDestroyErrors;
        private final Date _lastRunTime;

        public DestroyerThreadStatsSnapshot(int minPoolSize,
                                            int maxPoolSize,
                                            long keepAliveTimeoutInSecs,
                                            int poolSize,
                                            int activeCount,
                                            int largestPoolSize,
                                            int queueSize,
                                            int numObjectsDestroyed,
                                            int numDestroyTimeouts,
                                            int numDestroyErrors,
                                            Date lastRunTime)
        {
            super(minPoolSize, maxPoolSize, keepAliveTimeoutInSecs, poolSize, activeCount, largestPoolSize, queueSize);
            _numObjectsDestroyed = numObjectsDestroyed;
            _numDestroyTimeouts = numDestroyTimeouts;
            _numDestroyErrors = numDestroyErrors;
            _lastRunTime = lastRunTime;
        }

        public DestroyerThreadStatsSnapshot(ThreadPoolExecutor executor,
                                            int numObjectsDestroyed,
                                            int numDestroyTimeouts,
                                            int numDestroyErrors,
                                            Date lastRunTime)
        {
            super(executor);
            _numObjectsDestroyed = numObjectsDestroyed;
            _numDestroyTimeouts = numDestroyTimeouts;
            _numDestroyErrors = numDestroyErrors;
            _lastRunTime = lastRunTime;
        }

        public int getNumObjectsDestroyed()
        {
            return _numObjectsDestroyed;
        }

        public int getNumDestroyTimeouts()
        {
            return _numDestroyTimeouts;
        }

        public int getNumDestroyErrors()
        {
            return _numDestroyErrors;
        }

        public Date getLastRunTime()
        {
            return _lastRunTime;
        }
    }

    public static class Config
    {
		private int           _capacity;
		private Timespan      _expirationDelay      = null;
		private int           _maxUsageCount        = 0;
		private Timespan      _lifeExpectancy       = null;
		private Timespan      _checkoutDurationThreshold = null;
		private int           _rateLimitCreationsPerSecond = 0;
        protected boolean       _destroyObjectsAsynchronously = false;

		private ScheduledExecutorService _scheduledExecutor = null;
		private ThreadPoolExecutor _executor = null;

        public Config()
        {
        }

        public Config(int capacity,
                      Timespan expirationDelay,
                      int maxUsageCount,
                      Timespan lifeExpectancy,
                      Timespan checkoutDurationThreshold)
        {
            _capacity = capacity;
            _checkoutDurationThreshold = checkoutDurationThreshold;
            _expirationDelay = expirationDelay;
            _lifeExpectancy = lifeExpectancy;
            _maxUsageCount = maxUsageCount;
        }

        public int getCapacity()
        {
            return _capacity;
        }

        public void setCapacity(int capacity)
        {
            _capacity = capacity;
        }

        public Timespan getExpirationDelay()
        {
            // A zero expiration delay means disabled, not "expire at once". The same rule applies
            // to the life expectancy and the checkout threshold below.
            if(_expirationDelay != null && _expirationDelay.getDurationInMilliseconds() == 0)
            {
                return null;
            }
            return _expirationDelay;
        }

        public void setExpirationDelay(Timespan expirationDelay)
        {
            _expirationDelay = expirationDelay;
        }

        public Timespan getLifeExpectancy()
        {
            if(_lifeExpectancy != null && _lifeExpectancy.getDurationInMilliseconds() == 0)
            {
                return null;
            }
            return _lifeExpectancy;
        }

        public void setLifeExpectancy(Timespan lifeExpectancy)
        {
            _lifeExpectancy = lifeExpectancy;
        }

        public int getMaxUsageCount()
        {
            return _maxUsageCount;
        }

        public void setMaxUsageCount(int maxUsageCount)
        {
            _maxUsageCount = maxUsageCount;
        }

        public Timespan getCheckoutDurationThreshold()
        {
            if(_checkoutDurationThreshold != null && _checkoutDurationThreshold.getDurationInMilliseconds() == 0)
            {
                return null;
            }
            return _checkoutDurationThreshold;
        }

        public void setCheckoutDurationThreshold(Timespan checkoutDurationThreshold)
        {
            _checkoutDurationThreshold = checkoutDurationThreshold;
        }

        public boolean getDestroyObjectsAsynchronously()
        {
            return _destroyObjectsAsynchronously;
        }

        public void setDestroyObjectsAsynchronously(boolean destroyObjectsAsynchronously)
        {
            _destroyObjectsAsynchronously = destroyObjectsAsynchronously;
        }

        public int getRateLimitCreationsPerSecond()
        {
            return _rateLimitCreationsPerSecond;
        }

        public void setRateLimitCreationsPerSecond(int rateLimitCreationsPerSecond)
        {
            _rateLimitCreationsPerSecond = rateLimitCreationsPerSecond;
        }

        public ScheduledExecutorService getScheduledExecutor() {
            return _scheduledExecutor;
        }

        public void setScheduledExecutor(ScheduledExecutorService scheduledExecutor) {
            _scheduledExecutor = scheduledExecutor;
        }

		public ThreadPoolExecutor getExecutor() {
        	return _executor;
        }

		public void setExecutor(ThreadPoolExecutor executor) {
        	_executor = executor;
        }
    }

}
