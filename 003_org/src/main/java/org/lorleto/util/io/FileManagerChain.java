/*
 * Pairs two FileManager instances so file and temp-dir lookups try the first and, only on
 * FileNotFoundException, fall back to the second. Other exceptions from the first propagate, as
 * does any failure of the second.
 */
package org.lorleto.util.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.lorleto.util.FileManager;

public class FileManagerChain implements FileManager {

  private final FileManager _fm1;

  private final FileManager _fm2;

  public FileManagerChain(FileManager fm1, FileManager fm2) {
    this._fm1 = fm1;
    this._fm2 = fm2;
  }

  public File getCannonicalFile(String path) throws IOException {
    // Resolves the path through the same fallback as getFile.
    return getFile(path).getCanonicalFile();
  }

  public File getFile(String path) throws FileNotFoundException {
    try {
      return _fm1.getFile(path);
    } catch (FileNotFoundException e) {
      return _fm2.getFile(path);
    }
  }

  public File getTempDir() throws FileNotFoundException {
    try {
      return _fm1.getTempDir();
    } catch (FileNotFoundException e) {
      return _fm2.getTempDir();
    }
  }
}
