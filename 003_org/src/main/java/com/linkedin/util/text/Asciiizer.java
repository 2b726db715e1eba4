package com.linkedin.util.text;

import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.lorleto.util.Utils;

/**
 * An Asciiizer singleton together with its supporting information. Asciiizer transforms
 * Unicode-special characters to US-ASCII-alphabet versions.  See Asciiizer.asciiize for more information.
 *
 */
public final class Asciiizer
{
  /**
   * The mapping from US-ASCII letters to corresponding Unicode Characters. For each key-value pair,
   * the ASCII 'key' letter is a lower-case letter of ASCII alphabet, while the value is a List
   * of Unicode Characters that are in some sense "forms" of the ASCII letter.  See Asciiizer.asciiize
   * for details.
   */
  private TreeMap<Character, List<Character>> _asciiCharMap;

  /**
   * Field initializers, including _invertedMap declared below, run before this body, so the array
   * already exists here. The order matters: first ASCII maps to itself, then the letter lists are
   * built, then inversion lets accented forms overwrite their entries. The collator rules are
   * built from the finished lists.
   */
  private Asciiizer()
  {
    _asciiCharMap = new TreeMap<Character, List<Character>>();

    initInvertedMap();
    populateCharacterMap();
    populateInvertedMap();

    try
    {
      _collator = new RuleBasedCollator(getOrderForCollator());
    }
    catch (ParseException e)
    {
      throw new RuntimeException(
        "Internal error while initializing Asciiizer: \nCollator order string = '"
        + getOrderForCollator() + "'\n", e);
    }
  }

  public static Asciiizer getInstance()
  {
    return _instance;
  }

  /**
   * The inverted mapping from Unicode characters that have an ASCII letter form to that ASCII letter.
   */
  private int[] _invertedMap = new int[MAX_UNICODE_CODEPOINT + 1];

  /**
   * An Asciiizer never needs more than one instance.
   **/
  private static Asciiizer _instance = new Asciiizer();

  /**
   * Detect whether a Unicode character has a known ASCII letter form, and if so, return it.  Otherwise,
   * return null.
   *
   * @param c
   * @return The ASCII letter form of the Unicode character, or null if no such form is known.
   */
  public Character getKnownLetter(char c)
  {
    // Unmapped chars hold 0 and give null. Digits and punctuation map to themselves but are not
    // letters, so they also give null. For example, 'é' gives 'e' and '5' gives null.
    char asciiChar = (char) _invertedMap[c];
    return ((asciiChar >= 'a' && asciiChar <= 'z') || (asciiChar >= 'A' && asciiChar <= 'Z')) ? Character.valueOf(asciiChar)
                                                                                              : null;
  }

  /**
   * Transform a String to the corresponding ASCII-only String, using various approximations to
   * convert Unicode-characters to ASCII-characters.  If this strict Asciiizer cannot convert the
   * input string to a String containing only ASCII characters, throws ParseException.
   *
   * @param utfString The String to transform.
   * @return The corresponding ASCII-only String, using various approximations to convert Unicode-characters to ASCII-characters
   * @throws ParseException If the ASCII-only encoding of the string is not possible
   */
  public String asciiizeStrict(String utfString) throws ParseException
  {
    String asciiizedString = asciiize(utfString);

    // A '?' already in the input cannot be told apart from a replacement, so such input is
    // returned without the check. The reported offset is also valid in the input, because asciiize
    // keeps the length.
    int idx = (asciiizedString == null) ? -1 : asciiizedString.indexOf(NON_ASCII_REPLACEMENT_CHAR);
    if (asciiizedString != null && utfString.indexOf(NON_ASCII_REPLACEMENT_CHAR) < 0 && idx >= 0)
    {
      throw new ParseException("'" + utfString
                               + "' could not be ascii-ized: " + "contains non-ascii-izable characters", idx);
    }

    return asciiizedString;
  }

  /**
   * Transform a String, substituting ASCII-characters for any Unicode-characters in it
   * that have corresponding ASCII forms.  This may result in loss of information such as
   * <pre>
   * Asciiizer.asciiize("héllò") =&gt; "hello"
   *   </pre>
   * If the input string contains Unicode characters that cannot be mapped to ASCII, that
   * character position is overwritten with the '?' character.  No attempt is made
   * to substitute form a list of replacement strings, such as transforming the German
   * or Scandinavian alphabet fore "o" into "oe".
   *
   * @param utfString The String to transform.
   * @return An ASCII-only version of the string, in which non-ASCII Unicode characters with known ASCII form are
   *         represented by their ASCII form.
   */
  public String asciiize(String utfString)
  {
    if (Utils.isEmptyString(utfString))
    {
      return utfString;
    }
    else
    {
      // The output has the same length as the input, since each char becomes exactly one char.
      // Each half of a surrogate pair is replaced, so a character outside 16 bits becomes "??".
      StringBuilder sb = new StringBuilder(utfString);

      char[] chars = utfString.toCharArray();

      int i = 0;
      for (char c : chars)
      {
        // c is a char, so the index is always inside the 65536-entry table.
        int asciiChar = _invertedMap[c];
        // Unmapped chars read 0 and become '?'. For example, "naïve" becomes "naive", "É" becomes
        // "E" and "ß" becomes "?".
        sb.setCharAt(i++, (asciiChar != 0) ? (char) asciiChar : NON_ASCII_REPLACEMENT_CHAR);
      }

      return sb.toString();
    }
  }

  /** A simple rule-based collator that orders the mapped letters alphabetically, with the accented forms of a
   * letter following its base letter, and treats upper-case and lower-case forms as equal.
   *
   * @return The collator for asciiized-Unicode strings.
   */
  public Collator getCollator()
  {
    return _collator;
  }

  private void populateCharacterMap()
  {
    // mapLowercaseLetters must run before the other map methods, because each of them fetches its
    // base letter's list and would throw NullPointerException without it.
    _asciiCharMap.clear();

    // Map ASCII lower-case >>>
    mapLowercaseLetters();

    // Map accented "a">>>
    mapA();

    // Map cedilla
    mapC();

    // Map accented "e"
    mapE();

    //ACCENTED "i"
    mapI();

    // TILDE "n"
    mapN();

    // ACCENTED "o"
    mapO();

    // Caron
    mapS();

    // ACCENTED "u"
    mapU();

    // Map Umlaut-y
    mapY();
  }

  private void mapLowercaseLetters()
  {
    for (char c = 'a'; c <= 'z'; c++)
    {
      // The base letter comes first in each list, which places it ahead of its accented forms in
      // the collator order.
      List<Character> l = new ArrayList<Character>(3);
      l.add(Character.valueOf(c));
      _asciiCharMap.put(c, l);
    }
  }

  private void mapA()
  {
    List<Character> l = _asciiCharMap.get('a');
    l.add(Character.valueOf('à'));
    l.add(Character.valueOf('á'));
    l.add(Character.valueOf('â'));
    l.add(Character.valueOf('ã'));
    l.add(Character.valueOf('ä'));
    l.add(Character.valueOf('å'));
    l.add(Character.valueOf('æ'));
  }

  private void mapC()
  {
    List<Character> l = _asciiCharMap.get('c');
    l.add(Character.valueOf('ç'));
  }

  private void mapE()
  {
    List<Character> l = _asciiCharMap.get('e');
    l.add(Character.valueOf('è'));
    l.add(Character.valueOf('é'));
    l.add(Character.valueOf('ê'));
    l.add(Character.valueOf('ë'));
  }

  private void mapI()
  {
    List<Character> l = _asciiCharMap.get('i');
    l.add(Character.valueOf('ì'));
    l.add(Character.valueOf('í'));
    l.add(Character.valueOf('î'));
    l.add(Character.valueOf('ï'));
  }

  private void mapN()
  {
    List<Character> l = _asciiCharMap.get('n');
    l.add(Character.valueOf('ñ'));
  }

  private void mapO()
  {
    List<Character> l = _asciiCharMap.get('o');
    l.add(Character.valueOf('ò'));
    l.add(Character.valueOf('ó'));
    l.add(Character.valueOf('ô'));
    l.add(Character.valueOf('õ'));
    l.add(Character.valueOf('ö'));
    l.add(Character.valueOf('ø'));
  }

  private void mapS()
  {
    List<Character> l = _asciiCharMap.get('s');
    l.add(Character.valueOf('\u0161')); // Caron
  }

  private void mapU()
  {
    List<Character> l = _asciiCharMap.get('u');
    l.add(Character.valueOf('ù'));
    l.add(Character.valueOf('ú'));
    l.add(Character.valueOf('û'));
    l.add(Character.valueOf('ü'));
  }

  private void mapY()
  {
    List<Character> l = _asciiCharMap.get('y');
    l.add(Character.valueOf('ÿ')); // Y-diaeresis
  }

  private void initInvertedMap()
  {
    // Initialize the inverted-map to map ASCII to itself
    for (char i = '\0'; i < 0x7F; i++)
    {
      // Covers 0x00 through 0x7E. Every entry not set here or below stays 0.
      _invertedMap[i] = i;
    }
  }

  private void populateInvertedMap()
  {
    for (Character cKey : _asciiCharMap.keySet())
    {
      List<Character> foreignChars = _asciiCharMap.get(cKey);

      for (Character foreignChar : foreignChars)
      {
        _invertedMap[foreignChar.charValue()] = cKey.charValue();

        // Each form is also mapped in upper case, so 'é' gives 'e' and 'É' gives 'E'. For the base
        // letters this rewrites ASCII entries with the same values.
        _invertedMap[Character.toUpperCase(foreignChar.charValue())] =
          Character.toUpperCase(cKey.charValue());
      }
    }
  }

  private String getOrderForCollator()
  {
    StringBuilder sb = new StringBuilder(100);

    //Compose the order string for the rule-based collator
    for (Character c1 : _asciiCharMap.keySet())
    {
      List<Character> l = _asciiCharMap.get(c1);
      for (Character c2 : l)
      {
        // Each form becomes "<UPPER=lower", so case is ignored while the forms stay distinct. The
        // TreeMap yields keys alphabetically, so the string starts "<A=a<À=à<Á=á".
        sb.append("<");
        sb.append(Character.toUpperCase(c2));
        sb.append("=");
        sb.append(Character.toLowerCase(c2));
      }
    }
    return sb.toString();
  }

  private static final char NON_ASCII_REPLACEMENT_CHAR = '?';

  private static final int MAX_UNICODE_CODEPOINT = 0xFFFF; // Largest char value, 0xFFFF = 65,535

  /**
   * The collator order for asciiized Unicode strings.
   */
  private Collator _collator;

}
