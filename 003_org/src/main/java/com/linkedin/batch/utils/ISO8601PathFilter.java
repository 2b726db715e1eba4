package com.linkedin.batch.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathFilter;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Accepts a path if the date encoded in its year/month/day/hour
 * directories lies within the range passed in.
 */
public class ISO8601PathFilter implements PathFilter {
    /**
     * Bit flags combined with '|'. Whatever bits are set, the directory levels always appear in
     * year/month/day/hour order.
     */
    public static int YEAR    = 1;
    public static int MONTH   = 2;
    public static int DAY     = 4;
    public static int HOUR    = 8;
    public static int YEAR_MONTH = YEAR | MONTH;
    public static int YEAR_MONTH_DAY = YEAR_MONTH | DAY;
    public static int YEAR_MONTH_DAY_HOUR = YEAR_MONTH_DAY | HOUR;

    private Pattern extractPattern;
    private DateTimeFormatter dateFormat;
    private DateTime start;
    private DateTime end;

    /**
     * A path filtering an ISO8601 partitioned dataset between two times.
     * @param timespec bitmask of YEAR, MONTH, DAY and HOUR selecting the date directories
     * @param start exclusive, a DateTime
     * @param end exclusive, a DateTime
     */
    public ISO8601PathFilter(int timespec, DateTime start, DateTime end) {
        this.start = start;
        this.end   = end;

        StringBuilder pat = new StringBuilder(".*/");
        StringBuilder datefmt = new StringBuilder();
        pat.append("(");
        if ((timespec & YEAR) != 0)    { pat.append("\\d{4}/"); datefmt.append("YYYY/"); }
        if ((timespec & MONTH) != 0)   { pat.append("\\d{2}/"); datefmt.append("MM/"); }
        if ((timespec & DAY) != 0)     { pat.append("\\d{2}/"); datefmt.append("dd/"); }
        if ((timespec & HOUR) != 0)    { pat.append("\\d{2}/"); datefmt.append("HH/"); }
        // timespec must select at least one field; with 0, datefmt is empty and deleteCharAt(-1)
        // throws StringIndexOutOfBoundsException.
        pat.deleteCharAt(pat.length()-1); // delete trailing '/'
        datefmt.deleteCharAt(datefmt.length()-1);
        pat.append(")");

        extractPattern = Pattern.compile(pat.toString());
        dateFormat = DateTimeFormat.forPattern(datefmt.toString());
    }

    @Override
    public boolean accept(Path path) {
        // The whole path string is matched, not just the name, because the date spans several
        // directories.
        Matcher matcher = extractPattern.matcher(path.toString());
        if (matcher.find()) {
            // Values the format rejects, such as month 13, throw IllegalArgumentException out of
            // accept(). Unselected fields take their lowest value, so YEAR_MONTH gives the first
            // of the month at midnight.
            DateTime fileDate = dateFormat.parseDateTime(matcher.group(1));
            // Both bounds are exclusive here, unlike DateRangePathFilter: a path exactly at start
            // is rejected.
            return fileDate.isAfter(start) && fileDate.isBefore(end);
        } else {
            return false;
        }
    }
}
