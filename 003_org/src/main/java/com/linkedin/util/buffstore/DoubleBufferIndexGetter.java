package com.linkedin.util.buffstore;

/**
 * Picks which half of a two-half buffer is read and which is written.
 */
public interface DoubleBufferIndexGetter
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
