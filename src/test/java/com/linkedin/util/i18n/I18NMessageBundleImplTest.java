/*
 * Writes page bundles for a JSP page, and a global bundle, into a temporary root, then asks
 * I18NMessageBundleImpl for messages. The checks cover named arguments with a gender choice and
 * escaping, lookup in the global bundle, fallback to the page bundle of the system default locale,
 * the size of a message map and an exception for a missing key. The second test uses a page in a
 * folder whose name contains a dot and that has no extension.
 */
package com.linkedin.util.i18n;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.lorleto.util.i18n.I18nUtil;
import org.lorleto.util.io.resource.FileResource;
import org.lorleto.util.io.resource.Resource;

public class I18NMessageBundleImplTest
{
  private static void write(File root, String path, String text) throws Exception
  {
    File file = new File(root, path);
    file.getParentFile().mkdirs();
    try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.ISO_8859_1))
    {
      w.write(text);
    }
  }

  @Test
  public void pageMessagesWithFallbacks() throws Exception
  {
    File root = Files.createTempDirectory("i18n-pages").toFile();
    write(root, "jsp/profile_de_DE.properties", "updated={:name} hat {:name,gender,male#sein|female#ihr|other#das} Profil ge\\u00e4ndert.\n");
    write(root, "jsp/profile_en_US.properties", "seen=Seen {0} times\nupdated=unused\n");
    write(root, "global_de_DE.properties", "ok=OK, {0}\n");
    Resource page = FileResource.create(root, "/jsp/profile.jsp");
    I18NMessageBundle messages = I18NMessageBundleImpl.getInstance();

    Map<String, Object> args = new HashMap<String, Object>();
    args.put("name", "Anna & Ben");
    // The de_DE page bundle wins over en_US. The gender choice picks the female branch from the
    // "F" environment map. With the flag true the & comes out as &amp;, while the false flag below
    // leaves <b> as it is.
    assertEquals("Anna &amp; Ben hat ihr Profil geändert.",
                 messages.getMessage(page, "updated", Locale.GERMANY, Locale.US, true, I18nUtil.makeEnvMap("F"), args));
    // global bundle, then the page bundle of the system default locale
    assertEquals("OK, <b>", messages.getMessage(page, "ok", Locale.GERMANY, Locale.US, false, null, "<b>"));
    // The key exists only in the en_US page bundle, so US, the system default locale, supplies it.
    assertEquals("Seen 3 times", messages.getMessage(page, "seen", Locale.GERMANY, Locale.US, true, null, 3));
    // The en_US page bundle holds exactly two keys, seen and updated.
    assertEquals(2, messages.getMessageMap(page, Locale.US, Locale.US).size());
    for (Locale systemLocale : new Locale[] {Locale.US, null})
    {
      try
      {
        messages.getMessage(page, "absent", Locale.GERMANY, systemLocale, true, null);
        throw new AssertionError("expected I18NMessageBundleException");
      }
      catch (I18NMessageBundleException expected)
      {
        // no bundle has the key, with or without a system default locale
      }
    }
  }

  @Test
  public void pageInDottedFolderWithoutExtension() throws Exception
  {
    File root = Files.createTempDirectory("i18n-pages").toFile();
    write(root, "v1.2/home_de_DE.properties", "hi=Hallo\n");
    // The page path has a dot in its folder name and no extension, and the de_DE bundle next to it
    // must still be found.
    Resource page = FileResource.create(root, "/v1.2/home");
    assertEquals("Hallo", I18NMessageBundleImpl.getInstance().getMessage(page, "hi", Locale.GERMANY, Locale.US, false, null));
  }
}
