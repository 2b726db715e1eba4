package com.linkedin.util.buffstore;

/**
 * 
 * An interface which allows for merging of updates
 * 
 */
public interface Mergeable
{
	/**
	 * Merge the updates into one representation
	 * 
	 */
	public void mergeUpdates();
}
