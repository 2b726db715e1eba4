package org.lorleto.util;

/**
 * Provides a status showing whether something is started
 */
public interface StartableStatusProvider {
    
    /**
     * Lets callers check the started state before relying on the object.
     */
    public boolean isStarted();

}
