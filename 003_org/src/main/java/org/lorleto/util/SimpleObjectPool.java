/*
 * Pools instances of one class, made through its no-argument constructor, on top of ObjectPool.
 * Config extends ObjectPool.Config with the object class, which the pool reads once at
 * construction. create and destroy are the hooks for making and dropping objects, and destroy does
 * nothing here. checkout and checkin wrap get and put under other names.
 */
package org.lorleto.util;

import org.lorleto.util.clock.Timespan;
import org.lorleto.util.config.ConfigHelper;

public class SimpleObjectPool extends ObjectPool {
	/*- Attributes -----------------------------------------------------*/
	final private Class _class;

	/*- Constructors ---------------------------------------------------*/
    public SimpleObjectPool( Class clazz, int maxObjects ) {
    	// Uses maxObjects as the capacity, with null timespans, a zero usage count and the default
    	// asynchronous-destroy setting.
    	this( new Config(maxObjects,null,0,null,null,clazz) );
	}
    
	public static class Config extends ObjectPool.Config {
		private Class _objectClass;
		public Config() {}
		public Config( Class objectClass ) { super(); _objectClass = objectClass; }
		public Config(  int capacity,
				  		Timespan expirationDelay,
				  		int maxUsageCount,
				  		Timespan lifeExpectancy,
		                Timespan checkoutDurationThreshold,
		                Class objectClass ) {
							super(	capacity,
									expirationDelay,
									maxUsageCount,
									lifeExpectancy,
									checkoutDurationThreshold	);
							_objectClass = objectClass;
						}
        public Config(  int capacity,
                        Timespan expirationDelay,
                        int maxUsageCount,
                        Timespan lifeExpectancy,
                        Timespan checkoutDurationThreshold,
                        Class objectClass,
                        boolean destroyObjectsAsynchronously) {
                            super(	capacity,
                                    expirationDelay,
                                    maxUsageCount,
                                    lifeExpectancy,
                                    checkoutDurationThreshold);
                            _objectClass = objectClass;
                            // The parent constructor takes no such argument, so the inherited
                            // field is set here after super returns.
                            _destroyObjectsAsynchronously = destroyObjectsAsynchronously;
                        }
		/**
		 * Resolves through ConfigHelper.getRequired, so an unset class surfaces when the pool is
		 * built.
		 */
		public Class getObjectClass() { return ConfigHelper.getRequired(_objectClass); }
		public void setObjectClass( Class objectClass ) { _objectClass = objectClass; }
	}
	
	public SimpleObjectPool( Config config ) {
		super(config);
		// The class is captured once, so a later setObjectClass on the same Config does not change
		// this pool.
		_class = config.getObjectClass();
	}
	
	/*- Methods ---------------------------------------------------------*/
	@Override
	protected Object create() throws Exception {
		// Needs an accessible no-argument constructor. Its reflective exceptions propagate out of
		// create.
		return _class.newInstance();
	}
	@Override
	protected void destroy( Object object ) {
		// nothing special to do here
	}
	public Object checkout() throws Exception { return get(); }
	/**
	 * maxWait is passed to get unchanged.
	 */
	public Object checkout( long maxWait ) throws Exception { return get(maxWait); }
	/**
	 * Hands the object straight to put, including any IllegalArgumentException that put throws.
	 */
	public void checkin( Object object ) throws IllegalArgumentException { put(object); }
}
