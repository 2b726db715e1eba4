/*
 * Resolves path strings to existing files, either against an optional root directory or, with no
 * root, as plain File paths, and keeps a temp directory that callers can fetch. The constructor
 * canonicalizes the temp directory and the root once, so each lookup only joins and checks
 * existence. One static factory reads the "temp_dir" and "root_dir" keys from a Config. The other
 * builds one manager per root from the nested Config, all sharing the temp directory, and links
 * them with FileManagerChain. The nested Config gathers roots from strings, a File list and a
 * single File.
 */
package org.lorleto.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.lorleto.util.config.ConfigHelper;
import org.lorleto.util.io.FileManagerChain;

public class SimpleFileManager implements FileManager {

    private final File _tempDir;
    private final File _root; // can be null

    public SimpleFileManager( File tempDir, File root ) throws IOException {
        // Canonicalizing can throw IOException, which then escapes the constructor before any
        // field is set.
        _tempDir = tempDir.getCanonicalFile();
        Utils.createNewDirectory( _tempDir );
        // Null stays null, and getFile then falls back to new File(path) with no parent.
        _root = (root == null ? null : root.getCanonicalFile());
    }
    public SimpleFileManager( String tempDir, String root ) throws IOException {
        this( new File(tempDir), root == null ? null : new File(root) );
    }
    /**
     * Joins the path onto the root when one is set. A missing file fails with both the requested
     * and the resolved path, e.g. root /data and "a.txt" gives "a.txt (/data/a.txt)".
     */
    public File getFile( String path ) throws FileNotFoundException {

        File file;
        if ( _root == null ) file = new File(path);
        else file = new File(_root, path);

        if ( !file.exists() )
            throw new FileNotFoundException( path + " (" + file.getPath() + ")" );

        return file;

    }
    public File getCannonicalFile( String path ) throws IOException {
        // getFile runs first, so a missing file raises FileNotFoundException before
        // canonicalization.
        return getFile(path).getCanonicalFile();
    }
    public File getTempDir() throws FileNotFoundException {
        // Existence is checked on every call, so a temp directory removed after construction is
        // reported here.
        if ( !_tempDir.exists() )
            throw new FileNotFoundException( "no temp dir defined" );
        return _tempDir;
    }

    public static SimpleFileManager create( org.lorleto.util.Config config ) throws IOException {
        return new SimpleFileManager( config.getString("temp_dir"),
                                      config.getString("root_dir",null)
                                    );
    }

    /**
     * Roots [A, B, C] give FileManagerChain(FileManagerChain(A, B), C). getRoots throws on an
     * empty list, so res is never null on return.
     */
    public static FileManager create( SimpleFileManager.Config config ) throws IOException {

        FileManager res = null;
        File tempDir = config.getTempDir();
        List<File> roots = config.getRoots();

        for ( File root : roots ) {
            // Each root is checked before its manager is built, and the first missing one aborts
            // the whole build.
            if ( !root.exists() ) throw new IOException( "Provided path doesn't exist, " + root.getCanonicalPath() );

            SimpleFileManager sfm = new SimpleFileManager( tempDir, root );
            if ( res == null ) {
                res = sfm;
            } else {
                res = new FileManagerChain( res, sfm );
            }
        }

        return res;
    }

    public static class Config {

        private File _tempDir = null;
        private List<File> _roots = null;
        private File _root = null;

        /**
         * Returns a new list: the _roots entries in order, then _root appended last. It throws
         * when both are absent.
         */
        public List<File> getRoots() {
            List<File> res = null;
            if ( _roots == null ) {
                res = new ArrayList<File>(0);
            } else {
                res = new ArrayList<File>(_roots);
            }
            if ( _root != null ) res.add(_root);
            if ( res.size() == 0 ) throw new ConfigHelper.MissingConfigParameterException(
                    "either root or roots must be defined" );
            return res;
        }

        public void setRoots( List<String> roots ) {
            List<File> rootFiles = new ArrayList<File>(roots.size());
            for ( String root : roots ) {
                // Only the literal prefix is removed, so "file:/data" becomes "/data".
                if ( root.startsWith("file:") ) root = root.substring( "file:".length() );
                rootFiles.add( new File(root) );
            }
            setRootFiles( rootFiles );
        }
        /**
         * The list is stored as given; getRoots copies it before adding _root.
         */
        public void setRootFiles( List<File> roots ) { _roots = roots; }
        public void setRoot( File root ) { _root = root; }
        public File getTempDir() { return ConfigHelper.getRequired(_tempDir); }
        public void setTempDir( File dir ) { _tempDir = dir; }
        public void setTempDir( String dir ) { setTempDir( new File(dir) ); }
    }
}
