package org.lorleto.util;

import java.util.IdentityHashMap;

public abstract class ObjectPool2
  implements Shutdownable
{
  public static final String TRACE = ObjectPool2.class.getName();

  private final int _capacity;
  /**
   * Stack of idle objects: slots below _numInPool are filled and the rest are null.
   */
  private final Object[] _objects;
  /**
   * Used as an identity set of handed-out objects, with _dummy as the value. Objects that are
   * equal but distinct are tracked separately.
   */
  private final IdentityHashMap _activeObjects;
  private int _numInPool = 0;
  private boolean _shutdown = false;
  
  private static final Object _dummy = new Object();
  
  protected ObjectPool2(int capacity)
  {
    _capacity = capacity;
    _objects = new Object[_capacity];
    _activeObjects = new IdentityHashMap(_capacity);
  }
  
  /**
   * Throws Exception if object could not
   * be created.
   * IllegalStateException if pool is shutdown.
   */
  protected synchronized Object get()
    throws Exception
  {
    if(_shutdown) throw new IllegalStateException("shutdown requested");
    Object o;
    if( _numInPool > 0 )
    {
      _numInPool--;
      o = _objects[_numInPool];
      // Cleared so the array holds no reference to an object that is in use.
      _objects[_numInPool] = null;
      // add this user to the list of active users
      _activeObjects.put(o, _dummy);
      return o;
    }
    else
    {
      // create runs with the pool monitor held, so a slow create blocks every other pool call.
      // Capacity bounds only idle objects, not how many are handed out.
      o = create();
      // add this object to list of active users of pool
      _activeObjects.put(o, _dummy);
      return o;
    }
  }

  /**
   * Throws IllegalArgumentException if object does not
   * seem to be currently held (either already put-back
   * or it simply does not belong to the pool).
   */
  protected synchronized void put(Object object)
    throws IllegalArgumentException
  {
    // After shutdown, returned objects are destroyed instead of being pooled.
    if(_shutdown)
    {
      recycle(object);
      return;
    }
    // When the pool is full the object is destroyed instead. recycle still performs the ownership
    // check.
    if(_numInPool==_capacity)
    {
      // pool is full. Let's recycle this object
      recycle(object);
      return;
    }
    // fails if object does not belong to the pool or has already been returned
    if( _activeObjects.remove(object) == null )
      throw new IllegalArgumentException("this object does not belong to this pool");
    // put the object back into the pool
    _objects[_numInPool++] = object;
  }

  /**
   * Recycle an object.
   * Throws IllegalArgumentException if object does not
   * seem to be currently held (either already recycled
   * or it simply does not belong to the pool).
   */
  protected synchronized void recycle(Object object)
    throws IllegalArgumentException
  {
    if( _activeObjects.remove(object) == null ) 
      throw new IllegalArgumentException("this object does not belong to this pool");
    destroy(object);
    // Wakes waitForShutdown once the last handed-out object has come back.
    if(_shutdown && _activeObjects.size()==0) notifyAll();
  }

  public int getCapacity(){ return _capacity; }

  /**
   * Destroys only the idle objects. Handed-out ones are destroyed through recycle as they return.
   */
  public synchronized void shutdown()
  {
    if(!_shutdown)
    {
      _shutdown = true;
      for(int i=0; i<_numInPool; i++)
      {
        destroy(_objects[i]);
        _objects[i]=null;
      }
      _numInPool=0;
    }
  }

  public synchronized void waitForShutdown()
    throws InterruptedException, IllegalStateException
  {
    if(!_shutdown) throw new IllegalStateException("Call shutdown first!");
    // Only recycle notifies, so this waits until every handed-out object is returned.
    while(_activeObjects.size()>0)
    {
      wait();
    }
  }

  public synchronized void waitForShutdown(long timeout)
    throws InterruptedException, IllegalStateException, TimeOutException
  {
    if(!_shutdown) throw new IllegalStateException("Call shutdown first!");
    // The deadline is fixed once, so wakeups do not extend it.
    long endTime = System.currentTimeMillis() + timeout;
    while(_activeObjects.size()>0)
    {
      Utils.wait(this, endTime);
    }
  }

  protected abstract Object create()
    throws Exception;

  protected abstract void destroy(Object object);
}
