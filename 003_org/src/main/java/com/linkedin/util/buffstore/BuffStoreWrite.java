package com.linkedin.util.buffstore;

import com.linkedin.util.ArrayIndexable;
import com.linkedin.util.DeepCloneable;

/**
 * 
 * A buffered write interface which allows objects to be read from a read version
 * and manipulated on the write version
 * 
 * @param <T>
 */
public interface BuffStoreWrite<T extends ArrayIndexable & DeepCloneable<T>> 
	extends BuffStoreRead<T>
{

	/**
	 * Get an object from the write buffer
	 * 
	 * @param id
	 * @return can be null
	 */
	public T getForWrite(int id);
	
	/**
	 * Add an object to the write buffer
	 * 
	 * @param t
	 * @return false if the argument has an id that is already taken
	 */
	public boolean add(T t);
	
	/**
	 * Remove an object from the write buffer
	 * 
	 * @param id
	 */
	public void remove(int id);
	
	/**
	 * The size of the write buffer
	 * 
	 * @return
	 */
	public int getWriteSize();
	
	/**
	 * Clean all entries
	 */
	public void clean();
}
