package org.lorleto.util;

/**
 * Interface for classes that can be started
 */
public interface Startable {
    
    /**
     * Any failure to start is reported by throwing.
     */
    public void start() throws Exception;

}
