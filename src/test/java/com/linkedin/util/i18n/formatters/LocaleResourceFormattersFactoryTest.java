/*
 * Builds a labels resource set in a temporary directory, with a version file, a base bundle and en
 * and de bundles, and formats locale names and currency codes through a formatter object that
 * keeps a stack of locales. Pushing and popping locales switches which bundle answers. Calling
 * refresh after editing a bundle changes the output only after the version file changes too.
 */
package com.linkedin.util.i18n.formatters;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.lorleto.util.formatters.FormattersMgr;
import org.lorleto.util.threading.DaemonizedThreadPool;

public class LocaleResourceFormattersFactoryTest
{
  private static void write(File dir, String name, String text) throws Exception
  {
    try (Writer w = new FileWriter(new File(dir, name)))
    {
      w.write(text);
    }
  }

  @Test
  public void formattersFollowTheLocaleStackAndReloadedResources() throws Exception
  {
    File dir = Files.createTempDirectory("i18n-formatters").toFile();
    write(dir, "version.properties", "resource.version=1\n");
    write(dir, "labels.properties", "CURRENCIES.EUR=Euro\n");
    // The base bundle holds the currency name, the en bundle holds the locale names, and the de
    // bundle overrides only de_DE.
    write(dir, "labels_en.properties", "LOCALES.de_DE=German\nLOCALES.pt_BR=Portuguese\n");
    write(dir, "labels_de.properties", "LOCALES.de_DE=Deutsch\n");

    // The factory receives this pool, and the finally block shuts it down.
    DaemonizedThreadPool pool = new DaemonizedThreadPool(1);
    try
    {
      LocaleResourceFormattersFactory.Config config = new LocaleResourceFormattersFactory.Config();
      config.setBaseURL(dir.toURI().toURL());
      config.setI18nFiles(Arrays.asList("labels"));
      config.setThreadPool(pool);
      LocaleResourceFormattersFactory factory = new LocaleResourceFormattersFactory(config);
      I18nLocaleResourceFormatters formatters =
          new I18nLocaleResourceFormattersImpl(new FormattersMgr<LocaleResourceFormatters>(factory), Locale.US);

      assertEquals("German", formatters.getLocaleFormat().format("de_DE"));
      // No pt_PT key exists, yet the pt_BR label comes back.
      assertEquals("Portuguese", formatters.getLocaleFormat().format("pt_PT"));
      formatters.pushLocale(Locale.GERMANY);
      assertEquals("Deutsch", formatters.getLocaleFormat().format("de_DE"));
      // labels_de has no EUR key, so the base bundle supplies "Euro".
      assertEquals("Euro", formatters.getCurrencyCodeFormat().format("EUR"));
      // Popping the German locale leaves US on top again.
      formatters.popLocale();
      assertEquals("German", formatters.getLocaleFormat().format("de_DE"));

      write(dir, "labels_en.properties", "LOCALES.de_DE=Germanic\n");
      factory.refresh();
      // The edited bundle is not picked up while resource.version stays 1.
      assertEquals("German", formatters.getLocaleFormat().format("de_DE"));
      write(dir, "version.properties", "resource.version=2\n");
      factory.refresh();
      // After resource.version changes to 2, refresh loads the edited text.
      assertEquals("Germanic", formatters.getLocaleFormat().format("de_DE"));
    }
    finally
    {
      pool.shutdown();
    }
  }
}
