/*
 * Stand-in for the host's segment file store (com.zenrevio.ba.util.FileUploadUtils), which no
 * registry serves: segment files are named by file: URLs (or plain paths) and deleted there.
 */
package com.zenrevio.ba.util;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public class FileUploadUtils {
    public static void deleteFile(String pathUrl) throws IOException {
        File file = pathUrl.startsWith("file:") ? new File(URI.create(pathUrl)) : new File(pathUrl);
        if (!file.delete()) {
            throw new IOException("could not delete " + pathUrl);
        }
    }
}
