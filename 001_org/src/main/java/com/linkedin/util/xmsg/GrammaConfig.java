package com.linkedin.util.xmsg;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Grammatical number categories per language, with a sample count for each category (for English
 * "one" is 1 and "other" is 2). Used to pick sample values for choice keys that name a category.
 */
public final class GrammaConfig
{
  private static final GrammaConfig INSTANCE = new GrammaConfig();

  private static final String[] RULES = {
      "ja zh ko th vi in id ms:other=2",
      "fr:one=1,other=2,zero=0",
      "ru uk pl hr sr bs:one=1,few=2,many=5",
      "cs sk:one=1,few=2,other=5",
      "ar:zero=0,one=1,two=2,few=3,many=11,other=100",
      "*:one=1,other=2" };

  private final Map<String, Map<String, String>> _samplesByLanguage = new HashMap<String, Map<String, String>>();

  private GrammaConfig()
  {
    for (String rule : RULES)
    {
      Map<String, String> samples = new HashMap<String, String>();
      for (String sample : rule.substring(rule.indexOf(':') + 1).split(","))
      {
        samples.put(sample.substring(0, sample.indexOf('=')), sample.substring(sample.indexOf('=') + 1));
      }
      for (String language : rule.substring(0, rule.indexOf(':')).split(" "))
      {
        _samplesByLanguage.put(language, samples);
      }
    }
  }

  public static GrammaConfig getInstance()
  {
    return INSTANCE;
  }

  /**
   * The sample count for the category in the locale's language (other languages follow English), or
   * null when the language has no such category.
   */
  public String getSampleData(String styleKey, Locale locale)
  {
    Map<String, String> samples = locale == null ? null : _samplesByLanguage.get(locale.getLanguage());
    return (samples != null ? samples : _samplesByLanguage.get("*")).get(styleKey);
  }
}
