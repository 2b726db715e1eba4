package org.lorleto.util.io.resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A readable resource named by a path under a root resource.
 */
public interface Resource
{
    /**
     * @return a new stream on the resource; the caller closes it
     */
    InputStream getInputStream() throws IOException;

    /**
     * @return the path of this resource, relative to its root (starts with "/")
     */
    String getPath();

    /**
     * @return the file behind this resource
     */
    File getFile() throws IOException;

    /**
     * @return the resource at the root ("/") of this one
     */
    Resource getRootResource();

    /**
     * @param relativePath a path relative to this resource's directory, or from the root when it
     *          starts with "/"
     * @return the resource at that path
     */
    Resource createRelative(String relativePath);
}
