package org.lorleto.util.tx;

/**
 * A {@link DBExecUnit} is an interface which links 
 * a {@link DBExecManager} to a (expected to be thread local) 
 * connection that it is working on. 
 */
public interface DBExecUnit
{
    /**
     * Gets the {@link DBExecManager} tied to this {@link DBExecUnit}.
     * 
     * @return the execution manager
     */
    DBExecManager getDBExecMgr();

	/**
     * Is this transaction allowing cross tx calls?
     * @return true if cross tx calls are allowed
     */
    boolean isAllowingCrossTxMgrCalls();

	/**
	 * Sets whether this transaction allows cross tx calls.
	 * @param b
	 */
    void setAllowingCrossTxMgrCalls(boolean b);

}
