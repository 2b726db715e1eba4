/*
 * Maps each scheme to the factory that serves it. The constructor fills the map, and
 * createResource looks up the URI's scheme and hands the URI, with this factory, to the match.
 * DEFAULT serves file URIs only.
 */
package org.lorleto.util.io.resource;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.lorleto.util.io.resource.internal.FileURIResourceFactory;
import org.lorleto.util.io.resource.internal.SchemeURIResourceFactory;

/**
 * Creates a resource from a URI through the factory registered for the URI's scheme.
 */
public class URIResourceFactory
{
    /**
     * Serves <code>file:</code> URIs.
     */
    public static final URIResourceFactory DEFAULT = new URIResourceFactory(new FileURIResourceFactory());

    /**
     * Filled only in the constructor and not changed afterwards.
     */
    private final Map<String, SchemeURIResourceFactory> _factories = new HashMap<String, SchemeURIResourceFactory>();

    //------------------------------------------------------------------------------------------------------------------
    public URIResourceFactory(SchemeURIResourceFactory... factories)
    {
        for (SchemeURIResourceFactory factory : factories) {
            // A later factory with the same scheme replaces an earlier one.
            _factories.put(factory.getScheme(), factory);
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    /**
     * @throws UnsupportedURIException when no factory serves the URI's scheme
     */
    public Resource createResource(URI uri) throws UnsupportedURIException
    {
        // A URI without a scheme looks up null, and HashMap allows a null key. It then matches
        // only a factory whose scheme is null; with none, createResource throws.
        SchemeURIResourceFactory factory = _factories.get(uri.getScheme());
        if (factory == null) {
            throw new UnsupportedURIException("unsupported scheme: " + uri);
        }
        return factory.createResource(uri, this);
    }
}
