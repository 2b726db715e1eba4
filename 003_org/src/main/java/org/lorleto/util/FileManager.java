package org.lorleto.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This interface performs "operations" based on UNIX file semantics.
 * Namely, the paths to files are relative to a common "local" storage
 * area, whatever that may be on a given system.
 */
public interface FileManager {
    /**
     * Get a temporary directory.
     *
     * @return         a <code>File</code> value
     * @exception FileNotFoundException if no temporary storage area
     *                 is available.
     */
    public File getTempDir() throws FileNotFoundException;

    /**
     * Get a file object from a Unix-name.
     *
     * @param unixName a unix-style File (relative to the "local" storage
     *                 area).
     *
     * @return a <code>File</code> object
     *
     * @exception FileNotFoundException if file path is incorrect.
     */
    public File getFile(String unixName) throws FileNotFoundException;

    /**
     * Get a canonical file object from a Unix-name.
     *
     * @param unixName a unix-style File (relative to the "local" storage
     *                 area).
     *
     * @return a <code>File</code> object
     *
     * @exception IOException if there is a problem creating a "canonical"
     *                        form of the pathname.
     */
    public File getCannonicalFile(String unixName) throws IOException;
}
