package org.lorleto.util.io.resource;

import org.lorleto.util.io.resource.internal.InternalResource;

/**
 * Creates the resources of one root, by path.
 */
public interface ResourceProvider
{
    /**
     * @param path path from the root, starting with "/"
     * @return the resource at that path
     */
    InternalResource createResource(String path);
}
