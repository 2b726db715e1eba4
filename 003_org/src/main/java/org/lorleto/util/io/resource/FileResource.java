/*
 * Pairs a root directory, held by a provider, with a path that the provider always starts with
 * "/". Each static create call builds a new provider. Resources reached through createRelative or
 * getRootResource share the provider, and so the root, of the resource they came from. getFile and
 * getInputStream join root and path again on every call.
 */
package org.lorleto.util.io.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.lorleto.util.io.resource.internal.InternalResource;

/**
 * A resource backed by a file: a path under a root directory.
 */
public class FileResource implements InternalResource
{
    private final FileResourceProvider _provider;
    private final String _path;

    //------------------------------------------------------------------------------------------------------------------
    private FileResource(FileResourceProvider provider, String path)
    {
        _provider = provider;
        _path = path;
    }

    //------------------------------------------------------------------------------------------------------------------
    /**
     * @return the resource of the file, under the root of the file system
     */
    public static Resource create(File file)
    {
        // The root is "/" and the path is the absolute path, so /tmp/a.txt becomes path /tmp/a.txt
        // under root /.
        return create(new File("/"), file.getAbsolutePath());
    }

    /**
     * @return the resource at <code>path</code> under the directory <code>root</code>
     */
    public static Resource create(File root, String path)
    {
        return new FileResourceProvider(root).createResource(path);
    }

    //------------------------------------------------------------------------------------------------------------------
    public InputStream getInputStream() throws IOException
    {
        return new FileInputStream(getFile());
    }

    public String getPath()
    {
        return _path;
    }

    public File getFile() throws IOException
    {
        // Joins root and path: root /data with path /x/y.txt gives /data/x/y.txt.
        return new File(_provider._root, _path);
    }

    public Resource getRootResource()
    {
        return _provider.createResource("/");
    }

    public Resource createRelative(String relativePath)
    {
        // A leading "/" is read from this resource's root, not from the file system root.
        if (relativePath.startsWith("/")) {
            return _provider.createResource(relativePath);
        }
        // relative to the directory of this resource (the path itself when it ends with "/")
        String dir = _path.substring(0, _path.lastIndexOf('/') + 1);
        // With path /a/b.txt, c.txt gives dir /a/ and the result /a/c.txt.
        return _provider.createResource(dir + relativePath);
    }

    public ResourceProvider getResourceProvider()
    {
        return _provider;
    }

    public String toString()
    {
        return "file:" + new File(_provider._root, _path).getPath();
    }

    //------------------------------------------------------------------------------------------------------------------
    private static class FileResourceProvider implements ResourceProvider
    {
        private final File _root;

        FileResourceProvider(File root)
        {
            _root = root;
        }

        public InternalResource createResource(String path)
        {
            // Adds a leading "/" when it is missing, so every path starts with one.
            return new FileResource(this, path.startsWith("/") ? path : "/" + path);
        }
    }
}
