package com.linkedin.util.buffstore;

import com.linkedin.util.ArrayIndexable;
import com.linkedin.util.DeepCloneable;

import java.util.Iterator;

/**
 * 
 * A buffered read interface which allows objects to be read from a read version
 * 
 * 
 * @param <T>
 */
public interface BuffStoreRead<T extends ArrayIndexable & DeepCloneable<T>>
{
	
	/**
	 * Get an object from the read version
	 * 
	 * @param id
	 * @return can be null if no such object exists
	 */
	public T getForRead(int id);

	/**
	 * Return the size from the read buffer
	 * 
	 * @return
	 */
	public int getReadSize();
	
	/**
	 * Get an iterator over objects from the read version
	 * 
	 * @return an iterator that won't fail on empty entries
	 */
	public Iterator<T> getReadIterator();

}
