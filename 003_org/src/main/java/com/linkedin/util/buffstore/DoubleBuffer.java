package com.linkedin.util.buffstore;

import com.linkedin.util.ArrayIndexable;
import com.linkedin.util.DeepCloneable;

/**
 * A double buffer interface and base functionality
 * 
 */

public interface DoubleBuffer<T extends ArrayIndexable & DeepCloneable<T>> 
	extends BuffStore<T>
{

	/**
	 * Tells the position of the read index
	 * 
	 * @return int position of the read buffer
	 */
	public int getReadIndex();
	
	/**
	 * Tells the position of the write index
	 * 
	 * @return int position of the write buffer 
	 */
	public int getWriteIndex();
	
}
