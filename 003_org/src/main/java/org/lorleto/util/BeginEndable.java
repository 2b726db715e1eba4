package org.lorleto.util;

public interface BeginEndable {

    /**
     * Method called to initialize the object
     */
    public void begin() throws Exception;
    
    /**
     * Method called to shut down the object
     */
    public void end() throws Exception;
    
}
