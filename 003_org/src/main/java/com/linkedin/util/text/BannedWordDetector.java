package com.linkedin.util.text;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Detect banned words using a set of regular expressions
 *
 */
public class BannedWordDetector
{
  /**
   * Create a new BannedWordDetector, using a default configuration.  Use this constructor
   * if you only want to use the default banned words list, and do not want to add any banned words.
   */
  public BannedWordDetector()
  {
    //Use the default banned list
    _additionalBannedRegexes = null;
    //Use the default ignore regex
    _filteredCharRegex = Pattern.compile("[\\W,_]",Pattern.CASE_INSENSITIVE);
  }

  /** Create a new BannedWordDetector, using additionalBannedRegexes in addition to the default banned list.
   *
   * @param additionalBannedRegexes A list of additional Regex Strings to be consider banned words.
   * @param filteredCharRegex A regex of the form [...] that determines
   * which characters should be ignored when considering banned words.
   */
  public BannedWordDetector(Collection<String> additionalBannedRegexes, String filteredCharRegex)
  {
    // Compiled case-insensitive, like the built-in patterns. A null collection leaves the extra
    // set empty.
    _filteredCharRegex = Pattern.compile(filteredCharRegex, Pattern.CASE_INSENSITIVE);

    _additionalBannedRegexes = new HashSet<Pattern>();
    if (additionalBannedRegexes == null)
    {
      return;
    }

    for (String item: additionalBannedRegexes)
    {
      Pattern newPat = Pattern.compile(item, Pattern.CASE_INSENSITIVE);
      _additionalBannedRegexes.add(newPat);
    }
  }

  /**
   * Create a new BannedWordDetector, using additionalBannedRegexes in addition to the default banned list.
   *
   * @param additionalBannedRegexes A list of additional Patterns to be consider banned words.
   * @param filteredCharRegex A Pattern of the form [...] that determines
   * which characters should be ignored when considering banned words.
   */
  public BannedWordDetector(Collection<Pattern> additionalBannedRegexes, Pattern filteredCharRegex)
  {
    // Only this constructor can leave the filter null, in which case detect matches the raw input.
    _filteredCharRegex = filteredCharRegex;

    _additionalBannedRegexes = new HashSet<Pattern>();

    if (additionalBannedRegexes == null)
    {
      return;
    }

    _additionalBannedRegexes.addAll(additionalBannedRegexes);
  }

  /**
   * Detect whether there is a blacklisted word in input
   *
   * @param input The potentially dirty String
   * @return A non-null string describes the banned Regex pattern which matched the input string, or
   * otherwise null if no match is found.
   */
  public String detect(String input)
  {
    if (input == null)
    {
      return null;
    }

    // Strip out filtered characters
    if(_filteredCharRegex != null)
    {
      // Matching runs on the stripped text, so "b.o o-b" still matches, and words join across
      // removed spaces. With the default filter every remaining char is a word char, so "\\b" can
      // match only at the start or end of the stripped input.
      Matcher filter = _filteredCharRegex.matcher(input);
      input = filter.replaceAll("");
    }

    // The built-in patterns are checked before the additional ones. Both are hash sets, so when
    // several patterns match, which one is reported is not fixed.
    for(Pattern pat : _defaultBannedRegexes)
    {
      if (pat.matcher(input).find())
      {
        return pat.pattern();
      }
    }

    // Null only when the no-argument constructor was used.
    if (_additionalBannedRegexes == null)
    {
      return null;
    }

    // Check against additional banned regexes.
    for(Pattern pat : _additionalBannedRegexes)
    {
      if (pat.matcher(input).find())
      {
        return pat.pattern();
      }
    }
    return null;
  }

  // static set of regular expressions to be excluded
  protected final static String[] _bannedRegexStrings =
  {
    // bunch a nasty words
    "bitch", "blowjob", "boob", "bunghole", "butthole", "\\bcock",
    "cunt", "dildo", "faeces", "feces", "fuck", "hate", "linkedin",
    "linked", "nigga", "nigger", "penis", "piss", "poontang",
    "pussy", "schlong", "\\bsex", "shit", "shlong", "slut",
    "turd", "vagina", "wank"
  };


  // built this set of bannedRegex at class load time
  protected final static Set<Pattern> _defaultBannedRegexes =
    new HashSet<Pattern>();

  static
  {
    for (String regex : _bannedRegexStrings)
    {
      _defaultBannedRegexes.add(Pattern.compile(regex, Pattern.CASE_INSENSITIVE));
    }
  }

  protected final Pattern _filteredCharRegex; // to ignore punctuation and symbols
  protected final Set<Pattern> _additionalBannedRegexes;
}
