package com.linkedin.domain.formatter.pub;

import com.linkedin.util.i18n.Locales;
import com.linkedin.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.lorleto.util.XMLUtils;
import org.lorleto.util.formatters.UniversalNameFormatter;
import org.lorleto.util.i18n.HtmlizedString;

/**
 * This class is used for decides how a person's name should be displayed on
 * different locales.
 * 
 */
public final class NameFormatter implements UniversalNameFormatter
{
  /**
   * The string used for describing the default locale for fields.
   */
  private static final String DEFAULT_LOCALE_PATTERN = "DEFAULT";

  /**
   * Formats first name.
   */
  private static final String FIRST_NAME_KEY = "FIRST_NAME";
  /**
   * Formats last name.
   */
  private static final String LAST_NAME_KEY = "LAST_NAME";
  /**
   * Formats maiden name.
   */
  private static final String MAIDEN_NAME_KEY = "MAIDEN_NAME";
  /**
   * Formats empty space.
   */
  private static final String EMPTY_SPACE_KEY = "EMPTY_SPACE";

  /**
   * Wraps the whole trimmed result when _addMarker is set.
   */
  private static final String MARKER_STRING = "!!";

  /**
   * Inclusive bounds, compared against the first char of the last name in getLocaleForName.
   */
  private static final int KOREAN_CHARSET_LOWERBOUND = Integer.parseInt("AC00",16);

  private static final int KOREAN_CHARSET_UPPERBOUND = Integer.parseInt("D7AF",16);

  private static final int JAPANESE_CHARSET_LOWERBOUND_1 = Integer.parseInt("4E00",16);

  private static final int JAPANESE_CHARSET_UPPERBOUND_1 = Integer.parseInt("9FBF",16);

  private static final int JAPANESE_CHARSET_LOWERBOUND_2 = Integer.parseInt("30A0",16);

  private static final int JAPANESE_CHARSET_UPPERBOUND_2 = Integer.parseInt("30FF",16);

  private static final int JAPANESE_CHARSET_LOWERBOUND_3 = Integer.parseInt("FF61",16);

  private static final int JAPANESE_CHARSET_UPPERBOUND_3 = Integer.parseInt("FF9F",16);

  private static final int JAPANESE_CHARSET_LOWERBOUND_4 = Integer.parseInt("3040",16);

  private static final int JAPANESE_CHARSET_UPPERBOUND_4 = Integer.parseInt("309F",16);

  /**
   * Class describing an individual field in a person's name, along
   * with any prefix/suffix text if the field exists.
   * 
   */
  static class Field
  {
    /**
     * The name of the field (e.g. FIRST_NAME, LAST_NAME).
     */
    protected String name;
    /**
     * The prefix text to place before the field's value if it has a value.
     */
    protected String prefix; // may be null
    /**
     * The suffix text to place after the field's value if it has a value.
     */
    protected String suffix; // may be null

    /**
     * Creates a <code>Field</code> initialized with the specified name, with
     * no prefix/suffix text.
     * 
     * @param value
     *          the field name
     */
    public Field(String value)
    {
      this(value, null, null);
    }

    /**
     * Creates a <code>Field</code> initialized with the specified name,
     * prefix, and suffix.
     * 
     * @param _name
     *          the field name
     * @param _prefix
     *          the prefix text
     * @param _suffix
     *          the suffix text
     */
    public Field(String _name, String _prefix, String _suffix)
    {
      this.name = _name;
      this.prefix = _prefix;
      this.suffix = _suffix;
    }
  }

  /**
   * The shared instance of the field for an empty space
   * (so this specific type of <code>Field</code> can be reused,
   * and not recreated on each iteration).
   */
  private static final Field SPACE_FIELD = new Field(EMPTY_SPACE_KEY);

  /**
   * The pattern maps are keyed by Locale.toString() or DEFAULT_LOCALE_PATTERN, and lookup falls
   * back to the DEFAULT entry. They are unmodifiable once built.
   */
  private static final Map<String, Field[]> _firstNameOnlyPatterns =
    Collections.unmodifiableMap(new HashMap<String, Field[]>() 
    {
      {
        put(DEFAULT_LOCALE_PATTERN, new Field[] {
          new Field(FIRST_NAME_KEY)
        });
      }
    });                                                                            

  private static final Map<String, Field[]> _familiarNamePatterns =
    Collections.unmodifiableMap(new HashMap<String, Field[]>() 
    {
      {
        put(DEFAULT_LOCALE_PATTERN, new Field[] {
          new Field(FIRST_NAME_KEY)
        });
        put(Locales.US.toString(), new Field[] {
          new Field(FIRST_NAME_KEY)
        });
        put(Locales.HOLLAND.toString(), new Field[] {
          new Field(FIRST_NAME_KEY), SPACE_FIELD, new Field(LAST_NAME_KEY)
        });
        put(Locales.CZECHOSLOVAKIA.toString(), new Field[] {
          new Field(FIRST_NAME_KEY)
        });
        put(Locales.TURKEY.toString(), new Field[] {
          new Field(FIRST_NAME_KEY), SPACE_FIELD, new Field(LAST_NAME_KEY)
        });
        put(Locales.ROMANIA.toString(), new Field[] {
          new Field(FIRST_NAME_KEY), SPACE_FIELD, new Field(LAST_NAME_KEY)
        });
        put(Locales.GERMANY.toString(), new Field[] {
          new Field(FIRST_NAME_KEY), SPACE_FIELD, new Field(LAST_NAME_KEY)
        });
        put(Locales.POLAND.toString(), new Field[] {
          new Field(FIRST_NAME_KEY), SPACE_FIELD, new Field(LAST_NAME_KEY)
        });
        put(Locales.JAPAN.toString(), new Field[] {
          new Field(LAST_NAME_KEY), SPACE_FIELD, new Field(FIRST_NAME_KEY)
        });
        // No space field here, so the last and first name are joined directly.
        put(Locales.SIMPLIFIED_CHINESE.toString(), new Field[] {
          new Field(LAST_NAME_KEY), new Field(FIRST_NAME_KEY)
        });
        put(Locales.TRADITIONAL_CHINESE.toString(), new Field[] {
          new Field(LAST_NAME_KEY), new Field(FIRST_NAME_KEY)
        });
        put(Locales.KOREA.toString(), new Field[] {
          new Field(LAST_NAME_KEY), new Field(FIRST_NAME_KEY)
        });
      }
    });
  
  private static final Map<String, Field[]> _fullNamePatterns =
    Collections.unmodifiableMap(new HashMap<String, Field[]>() 
    {
      {
        put(DEFAULT_LOCALE_PATTERN, new Field[] {
          new Field(FIRST_NAME_KEY), SPACE_FIELD, new Field(MAIDEN_NAME_KEY, "(", ")"),
          SPACE_FIELD, new Field(LAST_NAME_KEY)
        });
        put(Locales.JAPAN.toString(), new Field[] {
          new Field(LAST_NAME_KEY), SPACE_FIELD, new Field(FIRST_NAME_KEY),
          SPACE_FIELD, new Field(MAIDEN_NAME_KEY, "(", ")")
        });
        put(Locales.SIMPLIFIED_CHINESE.toString(), new Field[] {
          new Field(LAST_NAME_KEY), new Field(FIRST_NAME_KEY), SPACE_FIELD,
          new Field(MAIDEN_NAME_KEY, "(", ")")
        });
        put(Locales.TRADITIONAL_CHINESE.toString(), new Field[] {
          new Field(LAST_NAME_KEY), new Field(FIRST_NAME_KEY), SPACE_FIELD,
          new Field(MAIDEN_NAME_KEY, "(", ")")
        });
        // With an empty suffix the maiden name simply ends the string after its "geb. " prefix.
        put(Locales.GERMANY.toString(), new Field[] {
          new Field(FIRST_NAME_KEY), SPACE_FIELD, new Field(LAST_NAME_KEY),
          SPACE_FIELD, new Field(MAIDEN_NAME_KEY, "geb. ", "")
        });
        put(Locales.KOREA.toString(), new Field[] {
          new Field(LAST_NAME_KEY), new Field(FIRST_NAME_KEY), SPACE_FIELD,
          new Field(MAIDEN_NAME_KEY, "(", ")")
        });
        put(Locales.MALAYSIA.toString(), new Field[] {
          new Field(FIRST_NAME_KEY), SPACE_FIELD, new Field(LAST_NAME_KEY),
          SPACE_FIELD, new Field(MAIDEN_NAME_KEY, "(", ")")
        });
        put(Locales.CZECHOSLOVAKIA.toString(), new Field[] {
          new Field(FIRST_NAME_KEY), SPACE_FIELD, new Field(LAST_NAME_KEY),
          SPACE_FIELD, new Field(MAIDEN_NAME_KEY, "(roz. ", ")")
        });
        // The maiden name is joined to the last name with "-" and no space between them.
        put(Locales.HOLLAND.toString(), new Field[] {
          new Field(FIRST_NAME_KEY), SPACE_FIELD, 
          new Field(LAST_NAME_KEY), new Field(MAIDEN_NAME_KEY, "-", "")
        });
        put(Locales.POLAND.toString(), new Field[] {
          new Field(FIRST_NAME_KEY), SPACE_FIELD, new Field(LAST_NAME_KEY),
          SPACE_FIELD, new Field(MAIDEN_NAME_KEY, "z d. ", "")
        });
        put(Locales.DENMARK.toString(), new Field[] {
          new Field(FIRST_NAME_KEY), SPACE_FIELD, new Field(LAST_NAME_KEY),
          SPACE_FIELD, new Field(MAIDEN_NAME_KEY, "(born ", ")")
        });
      }
    });

  private static final Map<String, Field[]> _listViewPatterns =
    Collections.unmodifiableMap(new HashMap<String, Field[]>() 
    {
      {
        // The default list view gives "Ng, Jo"; the comma is the last name's suffix and is dropped
        // when the last name is blank.
        put(DEFAULT_LOCALE_PATTERN, new Field[] {
          new Field(LAST_NAME_KEY, "", ","), SPACE_FIELD, new Field(FIRST_NAME_KEY)
        });
        put(Locales.JAPAN.toString(), new Field[] {
          new Field(LAST_NAME_KEY), SPACE_FIELD, new Field(FIRST_NAME_KEY)
        });
        put(Locales.SIMPLIFIED_CHINESE.toString(), new Field[] {
          new Field(LAST_NAME_KEY),  new Field(FIRST_NAME_KEY)
        });
        put(Locales.TRADITIONAL_CHINESE.toString(), new Field[] {
          new Field(LAST_NAME_KEY),  new Field(FIRST_NAME_KEY)
        });
        put(Locales.KOREA.toString(), new Field[] {
          new Field(LAST_NAME_KEY),  new Field(FIRST_NAME_KEY)
        });
        put(Locales.INDONESIA.toString(), new Field[] {
          new Field(FIRST_NAME_KEY), SPACE_FIELD, new Field(LAST_NAME_KEY)
        });
        put(Locales.MALAYSIA.toString(), new Field[] {
          new Field(FIRST_NAME_KEY), SPACE_FIELD, new Field(LAST_NAME_KEY)
        });
      }
    });

  private static final String FIRST_NAME_CSS_CLASS = "given-name";
  
  private static final String LAST_NAME_CSS_CLASS = "family-name";
  
  private static final String MAIDEN_NAME_CSS_CLASS = "additional-name";

  /**
   * Locale used to choose the name pattern.
   */
  private final Locale _locale;
  
  /**
   * Decide if we add the marker "!!" to the formatted name.
   */
  private boolean _addMarker;

  /**
   * type of name to return (e.g. familiar vs. full name).
   */
  private Style[] _styles;

  /**
   * Creates a <code>NameFormatter</code> initialized with the specified
   * locale.
   * 
   * @param locale
   *          the locale of first name and last name
   * @param addMarker
   *          should add "!!" marker into formatted name
   */
  public NameFormatter(Locale locale, boolean addMarker)
  {
    // With this constructor _styles stays null, so format(Map) returns null for instances built
    // this way.
    _locale = locale;
    _addMarker = addMarker;
  }

  /**
   * Creates a <code>NameFormatter</code> initialized with the specified
   * locale and an array of styles
   * 
   * @param locale
   *          the locale of first name and last name
   * @param addMarker
   *          should add "!!" marker into formatted name
   * @param style
   *          the styles to return name (e.g. familiar, full name etc.)
   */
  public NameFormatter(Locale locale, boolean addMarker, Style style, Style... styles)
  {
    this(locale, addMarker);
    // styles is null only when a null array is passed explicitly. In that case just the first
    // style is kept.
    if(styles == null)
    {
      this._styles = new Style[]{style};
    }
    else
    {
      int arraySize =  1 + styles.length;
      this._styles = new Style[arraySize];
      this._styles[0] = style;
      System.arraycopy(styles, 0 , this._styles, 1, styles.length);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.lorleto.util.formatters.UniversalNameFormatter#getLocale()
   */
  public Locale getLocale()
  {
    return _locale;
  }

  /**
   * Formats the "first", "last" and "maiden" entries of the map using the
   * styles given at construction; returns null if the map or the styles are
   * missing.
   */
  @SuppressWarnings("unchecked")
  public Object format(Map<String, Object> nameAttributesMap)
  {
    // The map values are cast to String, so a value of another type throws ClassCastException.
    if (nameAttributesMap != null && this._styles != null)
    {
      String firstName = (String) nameAttributesMap.get("first");
      String maidenName = (String) nameAttributesMap.get("maiden");
      String lastName = (String) nameAttributesMap.get("last");

      return format(firstName, lastName, maidenName, this._styles);

    }
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.lorleto.util.formatters.UniversalNameFormatter#format(java.lang.Object,
   * java.lang.Object)
   */
  public Object format(Object firstName, Object lastName)
  {
    // Formats with the familiar style and no maiden name.
    return format(firstName, lastName, (Object) null, Style.FAMILIAR_NAME);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.lorleto.util.formatters.UniversalNameFormatter#format(java.lang.Object,
   * java.lang.Object, org.lorleto.util.formatters.UniversalNameFormatter.Style)
   */
  public Object format(Object firstName, Object lastName, Style style)
  {
    return format(firstName, lastName, (Object) null, style);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.lorleto.util.formatters.UniversalNameFormatter#format(java.lang.Object,
   * java.lang.Object, org.lorleto.util.formatters.UniversalNameFormatter.Style,
   * org.lorleto.util.formatters.UniversalNameFormatter.Style[])
   */
  public Object format(Object firstName, Object lastName, Style style, Style... styles)
  {
    // Joins the single style and the varargs array into one array, keeping the single style first.
    Style[] allStyles = null;
    if(styles == null)
    {
      allStyles = new Style[]{style};
    }
    else
    {
      int arraySize =  1 + styles.length;
      allStyles = new Style[arraySize];
      allStyles[0] = style;
      System.arraycopy(styles, 0 , allStyles, 1, styles.length);
    }
    return format(firstName, lastName, (Object) null, allStyles);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.lorleto.util.formatters.UniversalNameFormatter#format(java.lang.Object,
   * java.lang.Object, java.lang.String[])
   */  
  public Object format(Object firstName, Object lastName, String[] styles)
  {
    return format(firstName, lastName, (Object) null, styles);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.lorleto.util.formatters.UniversalNameFormatter#format(java.lang.Object,
   * java.lang.Object, java.lang.Object)
   */
  public Object format(Object firstName, Object lastName, Object maidenName)
  {
    return format(firstName, lastName, maidenName, Style.FAMILIAR_NAME);
  }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.lorleto.util.formatters.UniversalNameFormatter#format(java.lang.Object,
     * java.lang.Object, java.lang.Object, java.lang.String[])
     */
  public Object format(Object firstName, Object lastName, Object maidenName, String[] styles) {
    // Null and unknown style names are dropped silently. If none survive, the empty array leads to
    // the familiar-name default.
    ArrayList<Style> validStyles = null;
    if(styles != null) {
      validStyles = new ArrayList<Style>();
      for(int i=0; i<styles.length; i++) {
        String style = styles[i];
        try {
          if(style != null) validStyles.add(Style.valueOf(Style.class, style));
        }
        catch(IllegalArgumentException e) {
          // unknown style names are skipped
        }
      }
    }

    // A null styles array stays null here; the varargs call below then finds no styles and also
    // falls back to the familiar name.
    Style[] allStyles = null;
    if(validStyles != null) {
      Object[] styleObjects = validStyles.toArray();
      allStyles = new Style[styleObjects.length];
      for(int i=0; i<validStyles.size(); i++) {
        allStyles[i] = (Style)styleObjects[i];
      }
    }
    return format(firstName, lastName, maidenName, allStyles);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.lorleto.util.formatters.UniversalNameFormatter#format(java.lang.Object,
   * java.lang.Object, java.lang.Object,
   * org.lorleto.util.formatters.UniversalNameFormatter.Style[])
   */
  public Object format(Object firstName, Object lastName, Object maidenName,
      Style... styles)
  {
    StringBuilder formattedName = new StringBuilder();
    boolean makeFamiliarName = false;
    boolean makeFullName = false;
    boolean makeFirstName = false;
    boolean decorateMicroFormat = false;
    boolean makeListViewName = false;

    // If any part carries its own markup, every part is wrapped so that plain parts are
    // HTML-encoded too. Markup and plain text then never mix unencoded, and the result comes back
    // as an HtmlizedString.
    boolean isNameFormatted = firstName instanceof NameWithFormat
        || lastName instanceof NameWithFormat
        || maidenName instanceof NameWithFormat;

    if (isNameFormatted)
    {
      firstName = NameWithFormat.plainName2NameWithFormat(firstName);
      lastName = NameWithFormat.plainName2NameWithFormat(lastName);
      maidenName = NameWithFormat.plainName2NameWithFormat(maidenName);
    }

    if (styles != null)
    {
      for (Style style : styles)
      {
        if (style != null)
        {
          // Any Style constant other than these four is rejected.
          switch (style)
          {
          case FAMILIAR_NAME:
            makeFamiliarName = true;
            break;
          case FULL_NAME:
            makeFullName = true;
            break;
          case LIST_VIEW:
            makeListViewName = true;
            break;
          case MICROFORMAT:
            decorateMicroFormat = true;
            break;
          default:
            throw new IllegalArgumentException(style.toString());
          }
        }
      }
    }

    // Without a last or maiden name, the familiar and full styles are dropped for the
    // first-name-only pattern. A requested list view stays set, but makeFirstName wins in the
    // chain below.
    if (lastName == null && maidenName == null)
    {
     // make a first name only if no last name or maiden name  
     makeFullName = false;
     makeFamiliarName = false;
     makeFirstName = true;
    }
    
    // make familiar name if no other name type was requested
    if (!makeFamiliarName && !makeFullName && !makeListViewName)
    {
      makeFamiliarName = true;
    }

    // XOR of three flags is true when one or all three are set, so this rejects only the case of
    // exactly two name styles. With all three set, the if-chain below builds the familiar name.
    if (!((makeFamiliarName ^ makeFullName ^ makeListViewName)))
    {
      throw new IllegalArgumentException(
          "MICROFORMAT style can only be combined with one other style.");
    }

    String localeToUse = getLocaleForName(_locale, lastName);

    Field[] nameFields = null;
    
    if(makeFirstName)
    {
      nameFields = _firstNameOnlyPatterns.get(localeToUse);
      if (nameFields == null)
      { // if no rule found for current string
        nameFields = _firstNameOnlyPatterns.get(DEFAULT_LOCALE_PATTERN); // use default rule
      }
    }
    else if (makeFamiliarName)
    {
      nameFields = _familiarNamePatterns.get(localeToUse);
      if (nameFields == null)
      { // if no rule found for current string
        nameFields = _familiarNamePatterns.get(DEFAULT_LOCALE_PATTERN); // use default rule
      }
    }
    else if (makeFullName)
    {
      nameFields = _fullNamePatterns.get(localeToUse);
      if (nameFields == null)
      { // if no rule found for current string
        nameFields = _fullNamePatterns.get(DEFAULT_LOCALE_PATTERN); // use default rule
      }
    }
    else if (makeListViewName)
    {
      nameFields = _listViewPatterns.get(localeToUse);
      if (nameFields == null)
      { // if no rule found for current string
        nameFields = _listViewPatterns.get(DEFAULT_LOCALE_PATTERN); // use default rule
      }
    }
    
    // create the string using the pattern
    // note - fields are only included if their value
    // is non-null and contains a non-whitespace character
    for (Field currentField : nameFields)
    {
      if (currentField.name.equals(FIRST_NAME_KEY) && firstName != null
          && StringUtils.isNotBlank(firstName.toString()))
      {
        appendFormattedField(currentField, formattedName, firstName, decorateMicroFormat,
            FIRST_NAME_CSS_CLASS);
      }
      else if (currentField.name.equals(LAST_NAME_KEY) && lastName != null
          && StringUtils.isNotBlank(lastName.toString()))
      {
        appendFormattedField(currentField, formattedName, lastName, decorateMicroFormat,
            LAST_NAME_CSS_CLASS);
      }
      else if (currentField.name.equals(MAIDEN_NAME_KEY) && maidenName != null
          && StringUtils.isNotBlank(maidenName.toString()))
      {
        appendFormattedField(currentField, formattedName, maidenName, decorateMicroFormat,
            MAIDEN_NAME_CSS_CLASS);
      }
      else if (currentField.name.equals(EMPTY_SPACE_KEY))
      { // blank space
        appendFormattedField(currentField, formattedName, " ", decorateMicroFormat, null);
      }
    }

    // Trimming removes a leading or trailing space left by skipped fields. The marker is added
    // after the trim, so it sits directly against the name, as in "!!Jo Ng!!".
    Object resultingName = _addMarker ? 
      (MARKER_STRING + formattedName.toString().trim() + MARKER_STRING) : formattedName
        .toString().trim();

    // The microformat spans, and any markup from NameWithFormat values, are returned as an
    // HtmlizedString. Otherwise a plain String is returned.
    return (decorateMicroFormat || isNameFormatted) ? (Object) new HtmlizedString(resultingName
        .toString())
        : resultingName.toString();
  }

  /**
   * Appends a formatted string to the <code>StringBuilder</code> for the
   * specified <code>Field</code>, value, and whether or
   * not to decorate the string for microformat support.
   * 
   * @param field
   *          the field used to produce the formatted text
   * @param formattedName
   *          the name being formatted to which the text will be appended
   * @param value
   *          the field value being added
   * @param decorateMicroFormat
   *          to decorate the string for microformat support
   * @param microformatCssClass
   *          the css class of the microformat span, or null for none
   */
  private void appendFormattedField(Field field, StringBuilder formattedName, 
      Object value, boolean decorateMicroFormat, String microformatCssClass)
  {
    // Callers pass only non-null values, since name fields are checked for null first and space
    // fields pass " ".
    String stringValue = NameWithFormat.getNameToAppend(value);
    int formattedNameLength = formattedName.length();
    
    // A space field is skipped when the builder is empty or already ends in a space. This
    // collapses the separators around a blank field. In the default full pattern, first "Jo",
    // blank maiden and last "Ng" give "Jo Ng" rather than "Jo  Ng".
    if(formattedNameLength > 0 
        && field.name.equals(EMPTY_SPACE_KEY)
        && formattedName.charAt(formattedNameLength - 1) != ' ')
    {
      formattedName.append(stringValue);
      return;
    }
    
    if (field.prefix != null)
    {
      formattedName.append(field.prefix);
    }

    // Values from a NameWithFormat are already markup, either encoded by plainName2NameWithFormat
    // or supplied through createNameWithFormat, so only plain values are encoded here. Space
    // fields pass a null class and are never wrapped in a span.
    if (decorateMicroFormat && microformatCssClass != null)
    {
      formattedName.append("<span class=\"" + microformatCssClass + "\">");
      if (value instanceof NameWithFormat)
      {
        formattedName.append(stringValue.trim());
      }
      else
      {
        formattedName.append(XMLUtils.htmlEncode(stringValue.trim()));
      }
      formattedName.append("</span>");
    }
    else
    {
      // Without microformat, the value is appended without HTML encoding unless it came from a
      // NameWithFormat.
      formattedName.append(stringValue.trim());
    }

    if (field.suffix != null)
    {
      formattedName.append(field.suffix);
    }
  }

  /**
   * Returns the locale key to use for formatting a name, based on the
   * current locale and the script type of the last name.
   * 
   * @param currentLocale
   *          the locale of the formatter
   * @param lastName
   *          the last name being formatted
   * 
   * @return the locale key of the pattern to use
   */
  private String getLocaleForName(Locale currentLocale, Object lastName)
  {
    //If the first character of lastName is KoreaN, Japanese or CJK, use corresponding locale first.
    //If it's not CJK, use currentLocale
    //If it's CJK, we should use simplified Chinese, traditional Chinese and Japanese first.
    
    String plainName = NameWithFormat.getPlainName(lastName);
  
    if(plainName != null && plainName.toString().length() > 0)
    {
      int firstChar = plainName.toString().charAt(0);

      // Only the first UTF-16 unit of the last name is tested, so the script of the last name can
      // override the formatter's own locale. A character outside the Basic Multilingual Plane
      // matches none of these ranges.
      if (firstChar >= KOREAN_CHARSET_LOWERBOUND && firstChar <= KOREAN_CHARSET_UPPERBOUND)
      {
        return Locales.KOREA.toString();
      }
      else if((firstChar >= JAPANESE_CHARSET_LOWERBOUND_1 && firstChar <= JAPANESE_CHARSET_UPPERBOUND_1)
              ||(firstChar >= JAPANESE_CHARSET_LOWERBOUND_2 && firstChar <= JAPANESE_CHARSET_UPPERBOUND_2)
              ||(firstChar >= JAPANESE_CHARSET_LOWERBOUND_3 && firstChar <= JAPANESE_CHARSET_UPPERBOUND_3)
              ||(firstChar >= JAPANESE_CHARSET_LOWERBOUND_4 && firstChar <= JAPANESE_CHARSET_UPPERBOUND_4))
      {
        if(currentLocale.equals(Locales.SIMPLIFIED_CHINESE))
        {
          return Locales.SIMPLIFIED_CHINESE.toString();
        }
        
        if(currentLocale.equals(Locales.TRADITIONAL_CHINESE))
        {
          return Locales.TRADITIONAL_CHINESE.toString();
        }
        
        if(currentLocale.equals(Locales.JAPAN))
        {
          return Locales.JAPAN.toString();
        }
        
        return Locales.SIMPLIFIED_CHINESE.toString();
      }
      else
      {
        // A last name outside these ranges under a locale for which Locales.isCJKLocale is true
        // uses the default pattern, not the locale's own order.
        if(Locales.isCJKLocale(currentLocale))
        {  
          return DEFAULT_LOCALE_PATTERN;
        }
        
        return currentLocale.toString();
      }
    }
    
    // A null or empty last name gives the formatter's locale unchanged.
    return currentLocale.toString();
  }
  /**
   * Tuple contains both plain name and name with format data.
   */
  private static class NameWithFormat
  {
    private Object _plainName;

    private Object _nameWithFormat;

    public NameWithFormat(Object plainName, Object nameWithHighlight)
    {
      this._plainName = plainName;
      this._nameWithFormat = nameWithHighlight;
    }

    /**
     * getter to retrieve plain name
     * 
     * @return plain name
     */
    public Object getPlainName()
    {
      return this._plainName;
    }

    /**
     * getter to retrieve name with format
     * 
     * @return name with format
     */
    public Object getNameWithFormat()
    {
      return this._nameWithFormat;
    }

    /**
     * Method get name to append.
     * If name is instance of NameWithFormat, name with format will be returned.
     * Otherwise return name.toString.
     * 
     * @param name 
     * @return name to append
     */
    public static String getNameToAppend(Object name)
    {
      if (name instanceof NameWithFormat)
      {
        return ((NameWithFormat)name).getNameWithFormat().toString();
      }
      else
      {
        return name.toString();
      }
    }
    
    /**
     * Method get Plain name.
     * If name is NOT instance of NameWithFormat, name.toString will be returned.
     * Otherwise return plain name of NameWithFormat.
     * 
     * @param name 
     * @return plain name
     */
    public static String getPlainName(Object name)
    {
      if(name == null)
      {
        return null;
      }
      if (name instanceof NameWithFormat)
      {
        // Locale detection uses the plain part, so markup in the formatted part cannot affect
        // which pattern is chosen.
        return ((NameWithFormat)name).getPlainName().toString();
      }
      else
      {
        return name.toString();
      }
    }
    
    /**
     * Method to transform plain name to name with format.
     * If <CODE>name</CODE> itself is a <CODE>NameWithFormat</CODE> object, 
     * <CODE>name</CODE> itself will be returned.
     * If <CODE>name</CODE> is not a <CODE>NameWithFormat</CODE> object, 
     * a <CODE>NameWithFormat</CODE> object will be newly created. The 
     * <CODE>nameWithFormat</CODE> in returned <CODE>NameWithFormat</CODE> corresponds
     * to a HTML Encoded version of <CODE>name</CODE>.
     * @param name can be either a plain or <CODE>NameWithFormat</CODE> object.
     * 
     * @return <CODE>NameWithFormat</CODE> object. 
     */
    public static Object plainName2NameWithFormat(Object name)
    {
      if(name == null)
      {
        return name;
      }
      if(name instanceof NameWithFormat)
      {
        return name;
      }
      else
      {
        // A plain value is wrapped with its HTML-encoded form as the markup part, so it is escaped
        // like any other text.
        return new NameWithFormat(name, XMLUtils.htmlEncode(name.toString()));
      }
    }
  }

  /**
   * Method To create name with highlight
   * 
   * @param plainName
   *          The plain name part
   * @param nameWithHighlight
   *          The name with Highlight part
   * @return the name holding both parts
   */
  public static Object createNameWithFormat(Object plainName, Object nameWithHighlight)
  {
    // The highlight part is later appended as given, without HTML encoding.
    return new NameWithFormat(plainName, nameWithHighlight);
  }
}
