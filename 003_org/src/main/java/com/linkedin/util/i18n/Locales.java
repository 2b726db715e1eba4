package com.linkedin.util.i18n;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Contains a bunch of constants for standard Locales, plus some more for some non-standard Locales
 * that we use for our internal purposes.
 */
public final class Locales
{
  // Standard Locales
  public static final Locale SIMPLIFIED_CHINESE = Locale.SIMPLIFIED_CHINESE;
  public static final Locale TRADITIONAL_CHINESE = Locale.TRADITIONAL_CHINESE;
  public static final Locale FRANCE = Locale.FRANCE;
  public static final Locale GERMANY = Locale.GERMANY;
  public static final Locale ITALY = Locale.ITALY;
  public static final Locale JAPAN = Locale.JAPAN;
  public static final Locale KOREA = Locale.KOREA;
  /**
   * These aliases are the same instances as the constants they name, so equality checks treat them
   * interchangeably.
   */
  public static final Locale CHINA = Locales.SIMPLIFIED_CHINESE; /* for convenience */
  public static final Locale PRC = Locales.SIMPLIFIED_CHINESE; /* for convenience */
  public static final Locale TAIWAN = Locales.TRADITIONAL_CHINESE; /* for convenience */
  public static final Locale UK = Locale.UK;
  public static final Locale US = Locale.US;
  public static final Locale CANADA = Locale.CANADA;
  public static final Locale CANADA_FRENCH = Locale.CANADA_FRENCH;

  // Non Standard Locales
  public static final Locale INDONESIA = new Locale("in", "ID");
  public static final Locale MALAYSIA = new Locale("ms", "MY");
  public static final Locale CZECHOSLOVAKIA = new Locale("cs", "CZ");
  public static final Locale DENMARK = new Locale("da", "DK");
  public static final Locale SPAIN = new Locale("es", "ES");
  public static final Locale HOLLAND = new Locale("nl", "NL");
  public static final Locale NORWAY = new Locale("no", "NO");
  public static final Locale POLAND = new Locale("pl", "PL");
  public static final Locale BRAZIL = new Locale("pt", "BR");
  public static final Locale PORTUGAL = new Locale("pt", "PT");
  public static final Locale ROMANIA = new Locale("ro", "RO");
  public static final Locale RUSSIA = new Locale("ru", "RU");
  public static final Locale SWEDEN = new Locale("sv", "SE");
  public static final Locale TURKEY = new Locale("tr", "TR");
  public static final Locale ALBANIA = new Locale("sq", "AL"); // Albanian
  public static final Locale ARMENIA = new Locale("hy", "AM"); // Armenian
  public static final Locale BOSNIA = new Locale("bs", "BA"); // Bosnian
  public static final Locale MYANMAR = new Locale("my", "MM"); // Burmese
  public static final Locale CROATIA = new Locale("hr", "HR"); // Croatian
  public static final Locale FINLAND = new Locale("fi", "FI"); // Finnish
  public static final Locale GREECE = new Locale("el", "GR"); // Greek
  public static final Locale HUNGARI = new Locale("hu", "HU"); // Hungarian
  public static final Locale ICELAND = new Locale("is", "IS"); // Icelandic
  public static final Locale JAVA = new Locale("jv", "JV"); // Javanese
  public static final Locale KANNADA = new Locale("kn", "IN"); // Kannada
  public static final Locale LATVIA = new Locale("lv", "LV"); // Latvian
  public static final Locale LITHUANIA = new Locale("lt", "LT"); // Lithuanian
  public static final Locale SERBIA = new Locale("sr", "BA"); // Serbian
  public static final Locale SLOVAKIA = new Locale("sk", "SK"); // Slovak
  public static final Locale PHILIPPINES = new Locale("tl", "PH"); // Tagalog
  public static final Locale INDIA_MALAYALAM = new Locale("ml", "IN"); // Malayalam
  public static final Locale INDIA_HINDI = new Locale("hi", "IN"); // Hindi
  public static final Locale INDIA_TAMIL = new Locale("ta", "IN"); // Tamil
  public static final Locale INDIA_TELUGU = new Locale("te", "IN"); // Telugu
  public static final Locale THAILAND = new Locale("th", "TH"); // Thai
  public static final Locale UKRAINIE = new Locale("uk", "UA"); // Ukrainian
  public static final Locale VIETNAM = new Locale("vi", "VN"); // Vietnamese

  // Special meta locales that do not stand for a real language.
  public static final Locale KEY_LABEL = new Locale("xx", "XX");
  // Special Locale for values with double width characters.
  public static final Locale DOUBLE_WIDTH = new Locale("yy", "YY");

  // Special Locale which has static source.
  public static final Locale STATIC_SOURCE = new Locale("staticSource", "staticSource");
  // Special Locale which has dynamic source.
  public static final Locale DYNAMIC_SOURCE = new Locale("dynamicSource", "dynamicSource");

  /**
   * Membership uses Locale.equals. zh_CN, zh_TW, ja_JP and ko_KR match, but bare "zh", "ja" or
   * "ko" do not. The set is public and mutable.
   */
  public static final Set<Locale> CJK_LOCALES = new HashSet<Locale>()
  {
    {
      add(Locales.SIMPLIFIED_CHINESE); // zh
      add(Locales.TRADITIONAL_CHINESE); // zh
      add(Locales.JAPAN); // ja
      add(Locales.KOREA); // ko
    }
  };

  /**
   * A null locale returns false.
   */
  public static boolean isCJKLocale(Locale locale)
  {
    return locale != null && CJK_LOCALES.contains(locale);
  }

  /**
   * STATIC_SOURCE and DYNAMIC_SOURCE are not members, so isMetaLocale returns false for them.
   */
  public static final Set<Locale> META_LOCALES = new HashSet<Locale>()
  {
    {
      add(Locales.KEY_LABEL);
      add(Locales.DOUBLE_WIDTH);
    }
  };

  public static boolean isMetaLocale(Locale locale)
  {
    return locale != null && META_LOCALES.contains(locale);
  }

  /**
   * Create a {@link Locale} object using following format: language_country_variant.
   * 
   * @param s the locale string
   * @return the Locale object or null if parameter is null.
   */
  public static Locale createLocale(String s)
  {
    if (s == null)
      return null;

    // parse language_country_variant
    Locale locale = null;
    // Only the first two underscores split. "en" gives en, "en_US" gives en/US, and "zh_TW_a_b"
    // gives variant "a_b". "" gives an empty-language Locale, and "_US" gives language "" with
    // country US.
    int idx = s.indexOf('_');
    if (idx == -1)
    {
      locale = new Locale(s, "");
    }
    else
    {
      String language = s.substring(0, idx);

      s = s.substring(idx + 1);
      idx = s.indexOf('_');
      if (idx == -1)
      {
        locale = new Locale(language, s);
      }
      else
      {
        locale = new Locale(language, s.substring(0, idx), s.substring(idx + 1));
      }
    }
    return locale;
  }
}
