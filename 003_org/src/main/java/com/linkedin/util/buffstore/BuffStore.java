package com.linkedin.util.buffstore;

import com.linkedin.util.ArrayIndexable;
import com.linkedin.util.DeepCloneable;

/**
 * 
 * A store with a read and a write buffer
 * 
 * @param <T>
 */
public interface BuffStore<T extends ArrayIndexable & DeepCloneable<T>> 
	extends BuffStoreWrite<T>, Mergeable
{

	/**
	 * Set the data for read and write buffers
	 * 
	 * @param data 
	 */
	public void setReadWriteData(T[] data);
	
	/**
	 * Get the current read array
	 * 
	 * @return
	 */
	public T[] getReadArray();

}
