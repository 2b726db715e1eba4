/*
 * Reports an object's size in bytes, with per-type size constants.
 */
package org.lorleto.util;

public interface Sizeable {
    
    static final long INT_SIZE = 4;
    static final long BYTE_SIZE = 1;
    static final long BOOLEAN_SIZE = 1;

    public long getSizeInBytes();

}
