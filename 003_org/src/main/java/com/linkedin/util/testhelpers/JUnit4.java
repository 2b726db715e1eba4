package com.linkedin.util.testhelpers;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * JUnit 4 utility class.
 *
 */
public class JUnit4
{
  /**
   * Get the test classpath.
   *
   * @see #getTestClasspaths
   * @return The test classpath.
   * @throws IOException If the classpath cannot be determined.
   */
  public static String getTestClasspath() throws IOException {
    // The set keeps insertion order, so the joined string lists java.class.path entries before the
    // surefire ones.
    final Set<String> testClasspaths = getTestClasspaths();

    final StringBuilder cp = new StringBuilder();
    for (final String testClasspath : testClasspaths) {
      // A separator goes only between elements, so an empty set yields an empty string rather than
      // a lone separator.
      if (cp.length() > 0) {
        cp.append(File.pathSeparator);
      }
      cp.append(testClasspath);
    }
    return cp.toString();
  }

  /**
   * Get the test classpath elements.
   *
   * The test classpath elements are the {@code java.class.path} and the {@code surefire.test.class.path} system
   * properties. Any paths included in the {@code sun.boot.class.path} system property are removed, i.e. the default
   * runtime classpath is excluded.
   *
   * The returned set may be modified.
   *
   * @return The test classpath elements, non-null.
   * @throws IOException If the classpath cannot be determined.
   */
  public static Set<String> getTestClasspaths() throws IOException {

    final Set<String> testClasspath = toClasspaths(System.getProperty("java.class.path"));
    // Both sets hold canonical paths, so an entry named in both properties appears once.
    testClasspath.addAll(toClasspaths(System.getProperty("surefire.test.class.path")));

    // Remove boot classpath elements from the modifiable set.
    final Set<String> bootClassPath = toClasspaths(System.getProperty("sun.boot.class.path"));
    // Removal compares canonical paths, so a boot entry is dropped even if it is spelled
    // differently, e.g. relative or with "..".
    for (final String cp : bootClassPath) {
      testClasspath.remove(cp);
    }
    return testClasspath;
  }

  /**
   * Tokenize a classpath.
   *
   * @param classpath A classpath.
   * @return A modifiable set of canonical classpath elements, or an empty set, non-null.
   * @throws IOException If a canonical path cannot be determined.
   */
  public static Set<String> toClasspaths(final String classpath) throws IOException
  {
    if (classpath == null)
    {
      return new HashSet<String>();
    }
    // StringTokenizer skips empty tokens, so "a::b" gives two elements rather than one standing
    // for the current directory.
    final StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
    final Set<String> res = new LinkedHashSet<String>();
    while (st.hasMoreTokens())
    {
      // The file need not exist, but getCanonicalPath may throw IOException, which aborts the
      // whole tokenizing.
      res.add(new File(st.nextToken()).getCanonicalPath());
    }
    return res;
  }
}
