/*
 * Tests money formatting through a formatter built from locale bundles that are defined in this
 * class. Each call to formatter wraps a fresh I18nBundle in LocaleResourceFormatters. The tests
 * then check number grouping, the currency symbol or currency code, parentheses for negative
 * amounts, and the fraction digits each currency uses.
 */
package com.linkedin.util.i18n.formatters;

import static org.junit.Assert.assertEquals;

import com.linkedin.util.money.MoneyAmount;

import java.util.Currency;
import java.util.ListResourceBundle;
import java.util.Locale;

import org.junit.Test;
import org.lorleto.util.i18n.I18nBundle;

public class MoneyAmountFormatterTest
{
  /**
   * Bundle for English locales; it supplies only currency symbols and no money pattern.
   */
  public static class Money_en extends ListResourceBundle
  {
    @Override
    protected Object[][] getContents()
    {
      return new Object[][] { { "GLOBAL_CURRENCY_SYMBOLS.USD", "$" }, { "GLOBAL_CURRENCY_SYMBOLS.JPY", "¥" } };
    }
  }

  /**
   * Bundle for German; the EUR money pattern puts the amount first and the euro sign after it.
   */
  public static class Money_de extends ListResourceBundle
  {
    @Override
    protected Object[][] getContents()
    {
      return new Object[][] { { "GLOBAL_CURRENCY_MONEY.EUR", "{0} €" }, { "GLOBAL_CURRENCY_SYMBOLS.EUR", "€" } };
    }
  }

  private static MoneyAmountFormatter formatter(Locale locale)
  {
    // The '$' makes this the binary-name prefix of the nested bundles, so a locale-suffixed lookup
    // can reach Money_en or Money_de.
    String name = MoneyAmountFormatterTest.class.getName() + "$Money";
    return new LocaleResourceFormatters(locale, new I18nBundle(name, locale)).getMoneyAmountFormat();
  }

  @Test
  public void formatsAmountsPerCurrency()
  {
    MoneyAmountFormatter us = formatter(Locale.US);
    assertEquals("$1,234.50", us.format(new MoneyAmount(1234.5, "USD")));
    assertEquals("¥1,500", us.format(new MoneyAmount(1500, "JPY")));
    // A negative amount is shown in parentheses with no minus sign.
    assertEquals("($12.50)", us.format(new MoneyAmount(-12.5, "USD")));

    MoneyAmountFormatter german = formatter(Locale.GERMANY);
    assertEquals("1.234,50 €", german.format(new MoneyAmount(1234.5, "EUR")));
    // a currency without a pattern of its own falls back to its code
    assertEquals("(USD 7,00)", german.format("-7", "USD"));
  }

  @Test
  public void noDecimalCurrencyShowsNoFraction()
  {
    assertEquals("\u00a51,500", formatter(Locale.US).format(new MoneyAmount(1500.25, Currency.getInstance("JPY"))));
  }
}
