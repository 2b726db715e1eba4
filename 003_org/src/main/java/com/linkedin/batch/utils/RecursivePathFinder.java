/*
 * Walks a Hadoop file system depth-first from a starting directory and collects every entry that a
 * PathFilter accepts; the finder holds only the FileSystem it lists from.
 */
package com.linkedin.batch.utils;

import java.util.ArrayList;

import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathFilter;

public class RecursivePathFinder { 
    private FileSystem fileSystem;

    public RecursivePathFinder(FileSystem fileSystem) { 
        this.fileSystem = fileSystem;
    }

    public ArrayList<Path> findPath(Path path, PathFilter filter) throws Exception {
        FileStatus[] status = fileSystem.listStatus(path);
        ArrayList<Path> acceptedPaths = new ArrayList<Path>();
        for(int i = 0; i < status.length; ++i) { 
            // An accepted directory is returned whole and not descended into; only rejected
            // directories are searched further.
            if(filter.accept(status[i].getPath())) 
                acceptedPaths.add(status[i].getPath());
            else if(status[i].isDir())
                acceptedPaths.addAll(findPath(status[i].getPath(), filter));
        }
        return acceptedPaths;
    }
}
