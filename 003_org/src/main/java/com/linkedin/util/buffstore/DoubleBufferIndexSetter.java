package com.linkedin.util.buffstore;

/**
 * Lets the indexes be copied from another getter, or swapped when a write cycle ends.
 */
public interface DoubleBufferIndexSetter
	extends DoubleBufferIndexGetter
{
	/**
	 * Sets the mapping from read to write indexes
	 * 
	 * @param readIndex
	 * @param writeIndex
	 */
	public void setReadWriteIndexes(int readIndex, int writeIndex);
	
	/**
	 * Sets the read and write indexes from the indexGetter
	 * 
	 * @param indexGetter
	 */
	public void set(DoubleBufferIndexGetter indexGetter);
	
	/**
	 * Swaps the read and write buffer pointers
	 */
	public void swap();
}
