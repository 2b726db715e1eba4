package org.lorleto.util;

import org.lorleto.util.lifecycle.Recycleable;

/**
 * This class holds an object that can be initialized later.
 * Its value cannot be changed after being set for the first time, unless recycled.
 * 
 */

public class InitializableObject<T> implements Recycleable
{
	/**
	 * The default value is only visible through get() before init when required is false.
	 */
	private T _value = null;
	private boolean _initialized = false;
	private final boolean _required;
	
	/**
	 * Constructor setting required to true
	 */
	public InitializableObject() {
		this(true);
	}
	
	/**
	 * Constructor setting the default value to null
	 * @param required true if the get method must not be called before the object is initialized.
	 */
	public InitializableObject(boolean required) {
		this(null, required);
	}
	
	/**
	 * Constructor
	 * @param defaultValue the default value
	 * @param required true if the get method must not be called before the object is initialized.
	 */
	public InitializableObject(T defaultValue, boolean required) {
		_required = required;
		_value = defaultValue;
	}
	
	/**
	 * Set the value of the object
	 * @param value the value
	 */
	public void init(T value) {
		// A second init throws, even with the same value. init(null) counts as initialized.
		if (_initialized) {
			throw new IllegalStateException("already initialized");
		}
		_initialized = true;
		_value = value;
	}
	
	/**
	 * @return the initialized object
	 */
	public T get() {
		// required only matters before init. After init, get() always returns the stored value.
		if (_required && !_initialized) { 
			throw new IllegalStateException("not initialized");
		}
		return _value;		
	}

	@Override
	public void recycle() {
		// The default value is lost too. After recycle, a non-required get() returns null rather
		// than the constructor's default.
		_value = null;
		_initialized = false;
	}	
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("initialized=").append(_initialized);
		sb.append(";required=").append(_required);
		sb.append(";object=");
		if (_value == null) {
			sb.append("null");
		}
		else {
			sb.append(_value.toString());
		}
		return sb.toString();
	}
	
}
