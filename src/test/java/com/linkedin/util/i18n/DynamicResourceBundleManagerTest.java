/*
 * Puts a static en_US bundle in a temporary directory that the context class loader can see, and a
 * fr_FR language pack jar in a pack root directory. It then enables the singleton manager and
 * checks that French lookups use the pack, that keys missing from the pack come from the source
 * bundle, that US lookups use the source, and that rewriting the jar and calling refresh brings in
 * the new text. The manager and the class loader are reset in the finally block.
 */
package com.linkedin.util.i18n;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;
import org.lorleto.util.i18n.I18nBundle;

public class DynamicResourceBundleManagerTest
{
  /**
   * Writes a jar with a single properties entry in ISO-8859-1 and replaces any earlier content of
   * the file.
   */
  private static void writePack(File jar, String properties) throws Exception
  {
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
    {
      out.putNextEntry(new ZipEntry("i8/msgs_fr_FR.properties"));
      out.write(properties.getBytes(StandardCharsets.ISO_8859_1));
      out.closeEntry();
    }
  }

  @Test
  public void languagePackBundleIsReloadedWhenItsJarChanges() throws Exception
  {
    File source = Files.createTempDirectory("i18n-source").toFile();
    new File(source, "i8").mkdirs();
    try (Writer w = new FileWriter(new File(source, "i8/msgs_en_US.properties")))
    {
      w.write("hello=Hello {0}\nbye=Bye\n");
    }
    File packs = Files.createTempDirectory("i18n-packs").toFile();
    File jar = new File(packs, "fr_FR-1.jar");
    writePack(jar, "hello=Bonjour {0}\n");

    ClassLoader previous = Thread.currentThread().getContextClassLoader();
    // The source directory is reached through the context class loader, which the finally block
    // sets back.
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { source.toURI().toURL() }, previous));
    DynamicResourceBundleManager manager = DynamicResourceBundleManager.instance();
    try
    {
      manager.setLanguagePackRootDir(packs.getPath());
      // The one-hour poll interval keeps a background reload out of the test, so only the explicit
      // refresh below reloads the pack.
      manager.setPollIntervalInMillis(3600 * 1000L);
      manager.setEnabled(true);
      manager.afterPropertiesSet();

      I18nBundle bundle = new I18nBundle("i8.msgs", Locale.FRANCE);
      assertEquals("Bonjour Anne", bundle.getString("hello", new Object[] { "Anne" }));
      // keys the pack lacks come from the static source bundle
      assertEquals("Bye", bundle.getString("bye"));
      assertEquals("Hello Anne", new I18nBundle("i8.msgs", Locale.US).getString("hello", new Object[] { "Anne" }));

      writePack(jar, "hello=Salut {0}\n");
      // Moves the modification time 5 seconds ahead so that the rewritten jar's time differs from
      // the first write's.
      jar.setLastModified(jar.lastModified() + 5000);
      DynamicResourceBundleManager.refresh();
      assertEquals("Salut Anne", bundle.getString("hello", new Object[] { "Anne" }));
    }
    finally
    {
      // The manager is a shared instance, so it is shut down and disabled to leave later tests
      // unaffected.
      manager.shutdown();
      manager.setEnabled(false);
      Thread.currentThread().setContextClassLoader(previous);
    }
  }
}
