package org.lorleto.util.lifecycle;

/**
 *  Interface for components that can come back to life (what a bad metaphor)
 *  By "back to life", I mean that they will otherwise be left as garbage for 
 *  the garbage collector.
 * 
 *  In web context, that would mean clearing fields, so they do not use memory that
 *  is no longer needed by the cleared component.
 *  Resettable is the first phase, Recycleable is the second phase or indicates a more
 *  severe need to "recycle" the memory of an object.
 */
public interface Recycleable
{
	/**
	 * Removes all structures under controls that not needed,
	 * for the logical component to function.
	 */
	public void recycle();
}
