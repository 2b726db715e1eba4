package org.lorleto.util.io.resource.internal;

import org.lorleto.util.io.resource.Resource;
import org.lorleto.util.io.resource.ResourceProvider;

/**
 * Internal interface to {@link Resource} implementations
 */
public interface InternalResource extends Resource
{
    /**
     * Returns the {@link ResourceProvider} that was used to create this {@link Resource}
     *
     * @return the {@link ResourceProvider}
     */
    ResourceProvider getResourceProvider();
}
