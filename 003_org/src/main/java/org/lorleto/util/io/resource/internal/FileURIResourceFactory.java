/*
 * Resource factory for the file scheme: the base class checks the scheme, then this builds a
 * FileResource from the URI path.
 */
package org.lorleto.util.io.resource.internal;

import java.io.File;
import java.net.URI;

import org.lorleto.util.io.resource.FileResource;
import org.lorleto.util.io.resource.Resource;
import org.lorleto.util.io.resource.URIResourceFactory;

public class FileURIResourceFactory extends SchemeURIResourceFactory
{
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public String getScheme()
    {
        return "file";
    }

    @Override
    protected Resource doCreateResource(final URI uri, final URIResourceFactory context)
    {
        // URI.getPath returns the percent-decoded path, which is resolved against the root "/", so
        // file:/tmp/a%20b.txt gives the path /tmp/a b.txt.
        return FileResource.create(new File("/"), uri.getPath());
    }
}
