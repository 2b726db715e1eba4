package org.apache.avro.compiler.specific;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.avro.Schema;

/**
 * Helper to use SpecificCompiler class, which has non-public functions
 *
 */
public class SpecificCompilerHelper {

  /**
   * Compile schemas into java class hierarchy
   * @param schemas schemas to compile, the first one being used as parent schema
   * @param outputDir target dir where to write compiled classes
   * @return list of files written
   */
  public static List<File> compile(final List<Schema> schemas, final File outputDir) {
    // The compiler needs one schema to be constructed, so an empty list yields an empty file list.
    if (schemas.size() < 1)
      return Collections.emptyList();
    
    Iterator<Schema> iter = schemas.iterator();
    // The first schema goes to the constructor; every later schema is enqueued into the same
    // compiler.
    SpecificCompiler compiler = new SpecificCompiler(iter.next()); // Use first one as parent schema

    try {
      // use reflection to call non-public function
      final java.lang.reflect.Method m = compiler.getClass().getDeclaredMethod("enqueue", Schema.class);
      // enqueue is not public, so access must be forced before invoking it.
      m.setAccessible(true);
      while (iter.hasNext())
        m.invoke(compiler, iter.next());
        
      final Collection<SpecificCompiler.OutputFile> outputFiles = compiler.compile();
      final List<File> files = new ArrayList<File>();
      for (SpecificCompiler.OutputFile of : outputFiles) {
        // Paths are relative, so each file is written under outputDir and reported with the same
        // outputDir-joined path.
        of.writeToDestination(new File(of.path) , outputDir);
        files.add(new File(outputDir, of.path));
      }
      return files;
    } catch (NoSuchMethodException e) {
      // Every checked failure, including a missing enqueue method, is rethrown unchecked.
      throw new RuntimeException(e);
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    
  }
}
