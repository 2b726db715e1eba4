/*
 * Base for factories that each serve one URI scheme: createResource rejects any URI whose scheme
 * differs from getScheme and hands the rest to the subclass's doCreateResource.
 */
package org.lorleto.util.io.resource.internal;

import java.net.URI;

import org.lorleto.util.io.resource.Resource;
import org.lorleto.util.io.resource.URIResourceFactory;

public abstract class SchemeURIResourceFactory
{
    //------------------------------------------------------------------------------------------------------------------
    public abstract String getScheme();

    //------------------------------------------------------------------------------------------------------------------
    public Resource createResource(final URI uri, final URIResourceFactory context)
    {
        // The comparison is exact and case-sensitive, so with scheme "file" a URI like FILE:/x is
        // rejected, and a relative URI, whose scheme is null, also fails.
        if (!getScheme().equals(uri.getScheme())) {
            throw new IllegalArgumentException("cannot handle: " + uri.getScheme());
        }
        // Implementations may assume the scheme already matches.
        return doCreateResource(uri, context);
    }

    //------------------------------------------------------------------------------------------------------------------
    protected abstract Resource doCreateResource(final URI uri, final URIResourceFactory context);
}
