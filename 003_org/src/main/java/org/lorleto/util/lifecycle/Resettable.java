package org.lorleto.util.lifecycle;

/**
 *  Interface for components that need to reset state.
 *  In web context, that would mean clearing fields, so they can be re-assigned.
 */
public interface Resettable
{
	/**
	 * Reset all structures under controls.
	 */
	public void reset();
}
