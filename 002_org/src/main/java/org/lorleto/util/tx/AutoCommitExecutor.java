package org.lorleto.util.tx;

/**
 * API to execute database code with callback, 
 * however get rid of all transaction notion.
 */
public interface AutoCommitExecutor
    extends DBExecManager
{
}
