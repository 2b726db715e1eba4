package org.lorleto.util.formatters;

import java.sql.Timestamp;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.lorleto.util.MonthYear;
import org.lorleto.util.datatree.DataTree;
import org.lorleto.util.datatree.serializers.DataSerializerDate;

/**
 * Base formatter that should be extended if there is a need to perform some
 * custom date formatting. Note that this is a decorator class wrapping java
 * SimpleDateFormat.
 */
public class DateFormatter {

    /**
     * The locale constants must stay above the maps below, because static fields are initialized
     * in textual order and the map initializers read them.
     */
    protected static final Locale LOCALE_ES_ES = new Locale("es", "ES");
    protected static final Locale LOCALE_IT_IT = new Locale("it", "IT");
    protected static final Locale LOCALE_PT_BR = new Locale("pt", "BR");
    protected static final Locale LOCALE_RU_RU = new Locale("ru", "RU");
    protected static final Locale LOCALE_IN_ID = new Locale("in", "ID");
    protected static final Locale LOCALE_NO_NO = new Locale("no", "NO");
    protected static final Locale LOCALE_PL_PL = new Locale("pl", "PL");
    protected static final Locale LOCALE_SV_SE = new Locale("sv", "SE");
    protected static final Locale LOCALE_CS_CZ = new Locale("cs", "CZ");
    protected static final Locale LOCALE_MS_MY = new Locale("ms", "MY");
    protected static final Locale LOCALE_JA_JP = new Locale("ja", "JP");

    /**
     * Selects the month-name variant used when a pattern shows the month without a day.
     */
    public enum DatePatternType {
        /**
         * Used for date patterns that show only month and year (e.g. yyyy-MM)
         */
        DateWithoutDay,

        /**
         * Used for date patterns that does not fit into any other category
         */
        None;

    }

    public static final DatePatternType DATE_WITHOUT_DAY = DatePatternType.DateWithoutDay;

    /**
     * Era name pairs. Index 0 is the era before year 1 and index 1 the era after, in the order
     * DateFormatSymbols.setEras expects.
     */
    public enum EraType {
        /** uses BC and AD */
        bc_ad("BC", "AD"),
        /** uses a.C. and d.C.  used by it and pt_BR */
        ac_dc("a.C.", "d.C."),
        /** uses a. C. and d. C. used by es */
        ac_dc_withSpace("a. C.", "d. C.");;

        private String[] _eras;

        EraType(String... eras) {
            _eras = eras;
        }

        String[] getEras() {
            return _eras;
        }
    }

    /**
     * Mapping month length formats to the corresponding date patterns.
     * The month length formats are the style constants of
     * {@link java.text.DateFormat}.
     */
    @SuppressWarnings("serial")
    private static final Map<Integer, String> MONTH_PATTERNS = Collections.unmodifiableMap(new HashMap<Integer, String>(){{
        put(SimpleDateFormat.SHORT, "MMM");
        put(SimpleDateFormat.LONG, "MMMM");
        put(SimpleDateFormat.FULL, "MMMM");
    }});

    /** Mapping weekday length formats to the corresponding date patterns.
     * The weekday length formats are the style constants of
     * {@link java.text.DateFormat}.
     */
    @SuppressWarnings("serial")
    private static final Map<Integer, String> WEEKDAY_PATTERNS = Collections.unmodifiableMap(new HashMap<Integer, String>(){{
        put(SimpleDateFormat.SHORT, "EEE");
        put(SimpleDateFormat.LONG, "EEEE");
        put(SimpleDateFormat.FULL, "EEEE");
    }});

    /** Map of arrays of AM/PM strings sorted by locale */
    @SuppressWarnings("serial")
    private static final Map<String, String[]> AM_PM_NAMES_BY_LOCALE
    = Collections.unmodifiableMap(new HashMap<String, String[]>() {{
        String[] temp = new String[] {"am", "pm"};
        put(LOCALE_JA_JP.toString(), temp);
        put(LOCALE_JA_JP.getLanguage(), temp);
    }});

    /** Map of arrays of weekday strings sorted by locale */
    @SuppressWarnings("serial")
    private static final Map<String, String[]> WEEKDAY_LONG_NAMES_BY_LOCALE
    = Collections.unmodifiableMap(new HashMap<String, String[]>() {{
        // The weekday arrays are computed from the JDK's own names and lower-cased. An unsupported
        // style here would fail class initialization.
        String[] temp = getLowerCaseWeekday(LOCALE_ES_ES, SimpleDateFormat.LONG);
        put(LOCALE_ES_ES.toString(), temp);
        put(LOCALE_ES_ES.getLanguage(), temp);

        temp = getLowerCaseWeekday(LOCALE_IT_IT, SimpleDateFormat.LONG);
        put(LOCALE_IT_IT.toString(), temp);
        put(LOCALE_IT_IT.getLanguage(), temp);

        temp = getLowerCaseWeekday(LOCALE_PT_BR, SimpleDateFormat.LONG);
        put(LOCALE_PT_BR.toString(), temp);
        put(LOCALE_PT_BR.getLanguage(), temp);
        
        temp = getLowerCaseWeekday(LOCALE_CS_CZ, SimpleDateFormat.LONG);
        put(LOCALE_CS_CZ.toString(), temp);
        put(LOCALE_CS_CZ.getLanguage(), temp);

    }});

    /** Map of arrays of weekday strings sorted by locale */
    @SuppressWarnings("serial")
    private static final Map<String, String[]> WEEKDAY_SHORT_NAMES_BY_LOCALE
    = Collections.unmodifiableMap(new HashMap<String, String[]>() {{
        String[] temp = getLowerCaseWeekday(LOCALE_ES_ES, SimpleDateFormat.SHORT);
        put(LOCALE_ES_ES.toString(), temp);
        put(LOCALE_ES_ES.getLanguage(), temp);

        temp = getLowerCaseWeekday(LOCALE_IT_IT, SimpleDateFormat.SHORT);
        put(LOCALE_IT_IT.toString(), temp);
        put(LOCALE_IT_IT.getLanguage(), temp);

        temp = getLowerCaseWeekday(LOCALE_PT_BR, SimpleDateFormat.SHORT);
        put(LOCALE_PT_BR.toString(), temp);
        put(LOCALE_PT_BR.getLanguage(), temp);
        
        temp = getLowerCaseWeekday(LOCALE_CS_CZ, SimpleDateFormat.SHORT);
        put(LOCALE_CS_CZ.toString(), temp);
        put(LOCALE_CS_CZ.getLanguage(), temp);

        // These literals are given Monday first; createWeekdayArray rotates them into the order
        // DateFormatSymbols expects.
        temp = createWeekdayArray("ma.", "ti.", "on.", "to.", "fr.", "l\u00f8.", "s\u00f8.");
        put(LOCALE_NO_NO.toString(), temp);
        put(LOCALE_NO_NO.getLanguage(), temp);

        temp = createWeekdayArray("m\u00e5n", "tis", "ons", "tor", "fre", "l\u00f6r", "s\u00f6n");
        put(LOCALE_SV_SE.toString(), temp);
        put(LOCALE_SV_SE.getLanguage(), temp);

        temp = createWeekdayArray("pn.", "wt.", "\u015br.", "czw.", "pt.", "sob.", "niedz.");
        put(LOCALE_PL_PL.toString(), temp);
        put(LOCALE_PL_PL.getLanguage(), temp);

    }});

    /**
     * Date pattern suffix that can be used to check whether full month or abbreviated month
     * names should be shown in the date pattern (i.e. July or Jul).
     */
    private static final String DATE_PATTERN_WITHOUT_DAY_SUFFIX = "_" + DatePatternType.DateWithoutDay.toString();

    /** Map of month names sorted by locale */
    @SuppressWarnings("serial")
    private static final Map<String, String[]> LONG_MONTH_NAMES_ALL_LOCALES
    = Collections.unmodifiableMap(new HashMap<String, String[]>() {{
        String[] temp = getLowerCaseMonths(LOCALE_ES_ES, SimpleDateFormat.LONG);
        put(LOCALE_ES_ES.toString(), temp);
        put(LOCALE_ES_ES.getLanguage(), temp);

        temp = getLowerCaseMonths(LOCALE_IT_IT, SimpleDateFormat.LONG);
        put(LOCALE_IT_IT.toString(), temp);
        put(LOCALE_IT_IT.getLanguage(), temp);

        temp = getLowerCaseMonths(LOCALE_PT_BR, SimpleDateFormat.LONG);
        put(LOCALE_PT_BR.toString(), temp);
        put(LOCALE_PT_BR.getLanguage(), temp);

        // The default entries hold the form used next to a day number. The "_DateWithoutDay"
        // entries hold the form used when the month stands alone.
        temp = new String[] { "января", "февраля", "марта", "апреля", "мая", "июня", "июля", "августа", "сентября", "октября", "ноября", "декабря" };
        put(LOCALE_RU_RU.toString(), temp);
        put(LOCALE_RU_RU.getLanguage(), temp);

        temp = new String[] { "январь", "февраль", "март", "апрель", "май", "июнь", "июль", "август", "сентябрь", "октябрь", "ноябрь", "декабрь" };
        // Only the full locale key is registered here, so a language-only "ru" locale falls back
        // to the default names below.
        put(LOCALE_RU_RU.toString() +  DATE_PATTERN_WITHOUT_DAY_SUFFIX, temp);

        temp = new String[] { "ledna", "února", "března", "dubna", "května", "června", "července", "srpna", "září", "října", "listopadu", "prosince" };
        put(LOCALE_CS_CZ.toString(), temp);
        put(LOCALE_CS_CZ.getLanguage(), temp);

        temp = new String[] { "leden", "únor", "březen", "duben", "květen", "červen", "červenec", "srpen", "září", "říjen", "listopad", "prosinec" };
        put(LOCALE_CS_CZ.toString() + DATE_PATTERN_WITHOUT_DAY_SUFFIX, temp);
        put(LOCALE_CS_CZ.getLanguage() + DATE_PATTERN_WITHOUT_DAY_SUFFIX, temp);

        temp = new String[] { "stycznia", "lutego", "marca", "kwietnia", "maja", "czerwca", "lipca", "sierpnia", "września", "października", "listopada", "grudnia" };
        put(LOCALE_PL_PL.toString(), temp);
        put(LOCALE_PL_PL.getLanguage(), temp);

        temp = new String[] { "styczeń", "luty", "marzec", "kwiecień", "maj", "czerwiec", "lipiec", "sierpień", "wrzesień", "październik", "listopad", "grudzień" };
        put(LOCALE_PL_PL.toString() +  DATE_PATTERN_WITHOUT_DAY_SUFFIX, temp);
        put(LOCALE_PL_PL.getLanguage() + DATE_PATTERN_WITHOUT_DAY_SUFFIX, temp);

        temp = new String[] { "1 \u6708", "2 \u6708", "3 \u6708", "4 \u6708", "5 \u6708", "6 \u6708", "7 \u6708", "8 \u6708", "9 \u6708", "10 \u6708", "11 \u6708", "12 \u6708" };
        put(LOCALE_JA_JP.toString(), temp);
        put(LOCALE_JA_JP.getLanguage(), temp);
    }});

    /** Map of short month names sorted by locale */
    @SuppressWarnings("serial")
    private static final Map<String, String[]> SHORT_MONTH_NAMES_ALL_LOCALES
    = Collections.unmodifiableMap(new HashMap<String, String[]>() {{
        String[] temp = getLowerCaseMonths(LOCALE_ES_ES, SimpleDateFormat.SHORT);
        put(LOCALE_ES_ES.toString(), temp);
        put(LOCALE_ES_ES.getLanguage(), temp);

        temp = getLowerCaseMonths(LOCALE_IT_IT, SimpleDateFormat.SHORT);
        put(LOCALE_IT_IT.toString(), temp);
        put(LOCALE_IT_IT.getLanguage(), temp);

        temp = getLowerCaseMonths(LOCALE_PT_BR, SimpleDateFormat.SHORT);
        put(LOCALE_PT_BR.toString(), temp);
        put(LOCALE_PT_BR.getLanguage(), temp);

        temp = new String[] { "янв.", "февр.", "марта", "апр.", "мая", "июня", "июля", "авг.", "сент.", "окт.", "нояб.", "дек."};
        put(LOCALE_RU_RU.toString(), temp);
        put(LOCALE_RU_RU.getLanguage(), temp);

        temp = new String[] { "янв.", "февр.", "март", "апр.", "май", "июнь", "июль", "авг.", "сент.", "окт.", "нояб.", "дек."};
        put(LOCALE_RU_RU.toString() + DATE_PATTERN_WITHOUT_DAY_SUFFIX, temp);

        temp = new String[] {"Jan", "Feb", "Mar", "Apr", "Mei", "Jun", "Jul", "Agt", "Sep", "Okt", "Nov", "Des"};
        put(LOCALE_IN_ID.toString(), temp);
        put(LOCALE_IN_ID.getLanguage(), temp);

        temp = new String[] { "jan.", "feb.", "mars", "apr.", "mai", "juni", "juli", "aug.", "sep.", "okt.", "nov.", "des." };
        put(LOCALE_NO_NO.toString(), temp);
        put(LOCALE_NO_NO.getLanguage(), temp);

        temp = new String[] { "stycz.", "lut.", "mar.", "kwiet.", "maja", "czer.", "lip.", "sier.", "wrz.", "paź.", "list.", "grud." };
        put(LOCALE_PL_PL.toString(), temp);
        put(LOCALE_PL_PL.getLanguage(), temp);

        temp = new String[] { "stycz.", "luty", "marz.", "kwiec.", "maj", "czer.", "lip.", "sier.", "wrz.", "paź.", "list.", "grud." };
        put(LOCALE_PL_PL.toString() + DATE_PATTERN_WITHOUT_DAY_SUFFIX, temp);
        put(LOCALE_PL_PL.getLanguage() + DATE_PATTERN_WITHOUT_DAY_SUFFIX, temp);

        temp = new String[] { "led.", "ún.", "břez.", "dub.", "květ.", "červ.", "červen.", "srp.", "září", "říj.", "list.", "pros.", };
        put(LOCALE_CS_CZ.toString(), temp);
        put(LOCALE_CS_CZ.getLanguage(), temp);
    }});

    /** Map of Date era names sorted by locale */
    @SuppressWarnings("serial")
    private static final Map<String, EraType> ERA_TYPE_BY_LOCALE
    = Collections.unmodifiableMap(new HashMap<String, EraType>() {{
        put(LOCALE_ES_ES.toString(), EraType.ac_dc_withSpace);
        put(LOCALE_ES_ES.getLanguage(), EraType.ac_dc_withSpace);

        put(LOCALE_IT_IT.toString(), EraType.ac_dc);
        put(LOCALE_IT_IT.getLanguage(), EraType.ac_dc);

        put(LOCALE_PT_BR.toString(), EraType.ac_dc);
        put(LOCALE_PT_BR.getLanguage(), EraType.ac_dc);
    }});

    /**
     * Returns array of short month names sorted according to the format "jan./feb./mar./apr./may/jun./jul./
     * aug./sep./oct./nov./dec.".
     * @param locale
     * @param datePattern month length checker, use {@link DATE_WITHOUT_DAY} or {@link DatePatternType#None}
     * @return array of short month names
     */
    private static String[] getShortMonthNamesByLocale(String locale, DatePatternType datePattern) {
        String[] monthNames = null;
        if (DATE_WITHOUT_DAY.equals(datePattern)) {
            monthNames = SHORT_MONTH_NAMES_ALL_LOCALES.get(getLocaleKey(locale));
            if (monthNames == null) { // fall back to default names
                monthNames = SHORT_MONTH_NAMES_ALL_LOCALES.get(locale);
            }
        } else {
            monthNames = SHORT_MONTH_NAMES_ALL_LOCALES.get(locale);
        }
        return monthNames;
    }

    /**
     * Returns the locale key used for date patterns without a day.
     * @param locale
     * @return locale specific key
     */
    private static String getLocaleKey(String locale) {
        return locale + DATE_PATTERN_WITHOUT_DAY_SUFFIX;
    }

    /**
     * Returns array of long month names sorted according to the format "january/february/march/april/may/
     * june/july/august/september/october/november/december".
     * @param locale
     * @param datePattern using {@link DATE_WITHOUT_DAY} or {@link DatePatternType#None}
     * @return array of month names
     */
    private static String[] getLongMonthNamesByLocale(String locale, DatePatternType datePattern) {
        String[] monthNames = null;
        if (DATE_WITHOUT_DAY.equals(datePattern)) {
            monthNames = LONG_MONTH_NAMES_ALL_LOCALES.get(getLocaleKey(locale));
            if (monthNames == null) { // fall back to default names
                monthNames = LONG_MONTH_NAMES_ALL_LOCALES.get(locale);
            }
        } else {
            monthNames = LONG_MONTH_NAMES_ALL_LOCALES.get(locale);
        }
        return monthNames;
    }

    private final SimpleDateFormat _sdf;

    // SimpleDateFormat is not thread-safe, so each thread gets its own month/year formatter.
    private static ThreadLocal<DateFormatter> formatters = new ThreadLocal<DateFormatter>() {
        @Override
        protected DateFormatter initialValue() {
            return new DateFormatter("yyyyMM", Locale.US);
        }
    };

    /**
     * Drop in replacement for DateFormatter(pattern, locale)
     * @param pattern
     * @param locale
     * @param tz Timezone in which to display dates
     */
    public DateFormatter(String pattern, Locale locale, TimeZone tz) {
        // Delegating keeps the localized symbols. The time zone is applied afterwards, and the
        // pattern type is always None.
        this(pattern, locale);
        _sdf.setTimeZone(tz);
    }

    public DateFormatter(String pattern, Locale locale) {
        this(pattern, locale, DatePatternType.None);
    }

    /**
     * Creates a new instance of Date formatter. It will localize date format symbols
     * if localization for the given locale is present.
     * @param pattern
     * @param locale
     * @param datePattern defines date pattern type used to format date
     */
    public DateFormatter(String pattern, Locale locale, DatePatternType datePattern) {

        // Lookups use the exact locale string. A locale with a variant or script matches none of
        // the keys and keeps the JDK symbols.
        String localeString = locale.toString();

        _sdf = new SimpleDateFormat(pattern, locale);
        String[] amPmNames = AM_PM_NAMES_BY_LOCALE.get(localeString);
        String[] weekdayNames = WEEKDAY_LONG_NAMES_BY_LOCALE.get(localeString);
        String[] weekdayShortNames = WEEKDAY_SHORT_NAMES_BY_LOCALE.get(localeString);
        String[] monthNames = getLongMonthNamesByLocale(localeString, datePattern);
        String[] monthShortNames = getShortMonthNamesByLocale(localeString, datePattern);
        EraType eraType = ERA_TYPE_BY_LOCALE.get(localeString);

        boolean setDateFormatSymbols = false;
        // SimpleDateFormat hands out a copy of its symbols, so changes have no effect until they
        // are set back.
        DateFormatSymbols dateFormatSymbols = _sdf.getDateFormatSymbols();

        if (amPmNames != null) {
            dateFormatSymbols.setAmPmStrings(amPmNames);
            setDateFormatSymbols = true;
        }

        if (weekdayNames != null) {
            dateFormatSymbols.setWeekdays(weekdayNames);
            setDateFormatSymbols = true;
        }

        if (weekdayShortNames != null) {
            dateFormatSymbols.setShortWeekdays(weekdayShortNames);
            setDateFormatSymbols = true;
        }

        if (monthNames != null) {
            dateFormatSymbols.setMonths(monthNames);
            setDateFormatSymbols = true;
        }

        if (monthShortNames != null) {
            dateFormatSymbols.setShortMonths(monthShortNames);
            setDateFormatSymbols = true;
        }

        if (eraType != null) {
            dateFormatSymbols.setEras(eraType.getEras());
            setDateFormatSymbols = true;
        }

        // Only write the symbols back when at least one set was overridden.
        if (setDateFormatSymbols) {
            _sdf.setDateFormatSymbols(dateFormatSymbols);
        }
    }

    /**
     * Returns array of lower case month names for all the months of a year in the given locale.
     *
     * @param locale
     * @param format the date format style to use
     * @return
     * an array of the month names for all months in a year (length 12)
     */
    private static String[] getLowerCaseMonths(Locale locale, int format) {
        String pattern = MONTH_PATTERNS.get(format);
        if (pattern == null) {
            throw new IllegalArgumentException("We do not support month pattern for format ID " + format);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        Calendar calendar = Calendar.getInstance();
        // Pinning the day to 1 stops month roll-over. From a 31st, setting February would resolve
        // to early March, and March's name would be stored twice.
        calendar.set(Calendar.DATE, 1);

        String[] monthNames = new String[12];
        for (int month = 0; month < 12; month++) {
            calendar.set(Calendar.MONTH, month);
            monthNames[month] = sdf.format(calendar.getTime()).toLowerCase();
        }
        return monthNames;
    }

    /**
     * Returns array of lower case weekday names for all the days of a week in the given locale.
     *
     * @param locale
     * @param format the date format style to use
     * @return
     * an array of the weekday names for all days in a week where the first element is empty
     */
    private static String[] getLowerCaseWeekday(Locale locale, int format) {
        String pattern = WEEKDAY_PATTERNS.get(format);
        if (pattern == null) {
            throw new IllegalArgumentException("We do not support weekday pattern for format ID " + format);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        Calendar calendar = Calendar.getInstance();

        // use array with size 8 to match the weekday order in DateFormatSymbols
        String[] weekdayNames = new String[8];
        // weekday names are not used by DateFormatSymbols at index zero
        weekdayNames[0] = "";

        // Calendar.SUNDAY is 1 and SATURDAY is 7, so index i holds the name for Calendar day i.
        for (int i = 1; i <= 7; i++) {
            calendar.set(Calendar.DAY_OF_WEEK, i);
            weekdayNames[i] = sdf.format(calendar.getTime()).toLowerCase();
        }
        return weekdayNames;
    }

    /**
     * NOTE: creates a weekday array from 7 non-null elements. The elements are expected
     * in the order Monday to Sunday.
     * @param elements
     * @return an array of weekday names sorted according to the US definition (Sunday, Monday, .. Saturday).
     */
    private static String[] createWeekdayArray(String ...elements) {
        if (elements == null) {
            throw new NullPointerException("Weekday names cannot be null");
        }
        if (elements.length != 7) {
            throw new IllegalArgumentException("Weekday names must contain exactly 7 entries. "
                    + "Entries provided are " + elements.length);
        }
        // move Sunday, which is the last  element, to the first position
        String[] weekdayNames = new String[8];
        weekdayNames[0] = ""; // weekday names are not used by DateFormatSymbols at index zero
        // Example: ("mån", "tis", …, "sön") becomes ("", "sön", "mån", "tis", …, "lör").
        weekdayNames[1] = elements[6];
        System.arraycopy(elements, 0, weekdayNames, 2, 6);
        return weekdayNames;
    }

    /**
     * Synchronized because the shared SimpleDateFormat is not thread-safe. A null date yields
     * null.
     */
    public synchronized String format(Date date) {
        if (date == null) {
            return null;
        }
        return _sdf.format(date);
    }

    public synchronized String format(Timestamp ts) {
        if (ts == null) {
            return null;
        }
        return _sdf.format(ts);
    }

    /**
     * Dispatches on the runtime type. A String is read as epoch milliseconds, and a non-numeric
     * String yields null. Unsupported types also yield null.
     */
    public String format(Object date) {
        try {
            if (date == null) {
                return null;
            } else if (date instanceof String) {
                // "0" reaches format(long) and so yields an empty string, not null.
                return format(Long.parseLong((String) date));
            } else if (date instanceof Long) {
                return format(((Long) date).longValue());
            } else if (date instanceof Date) {
                return format((Date) date);
            } else if (!(date instanceof MonthYear)) {
                return null;
            }
            return format((MonthYear) date);

        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A value of 0 means no date and gives "". Any other value, negative included, is formatted as
     * epoch milliseconds.
     */
    public String format(long date) {

        // a zero date is formatted as an empty string
        if (date == 0) {
            return "";
        }

        return format(new Timestamp(date));
    }

    public String format(MonthYear date) {
        if (date == null) {
            return null;
        }
        // Without a month, the pattern is ignored and only the year number is returned.
        if (date.getIsMonthDefined()) {
            return format(date.getAsDate());
        }
        return String.valueOf(date.getYear());
    }

    /**
     * The stored value is cast to Date. A missing value formats to null.
     */
    public String format(DataTree dt, String dateName) {
        return format(dt.getData(DataSerializerDate.instance, dateName));
    }

    /**
     * Synchronized for the same reason as format. Throws ParseException when the text does not
     * match the pattern.
     */
    public synchronized Date parse(String s) throws ParseException {
        return _sdf.parse(s);
    }

    /**
     * Returns the calling thread's instance. Repeated calls on one thread return the same object.
     */
    public static DateFormatter getMonthYearFormatter() {
        return formatters.get();
    }
}
