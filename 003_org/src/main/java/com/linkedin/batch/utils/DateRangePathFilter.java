package com.linkedin.batch.utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathFilter;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Accepts a path when a date found in its last name component falls in the half-open range [from,
 * to).
 */
public class DateRangePathFilter implements PathFilter, Serializable {

	private static final long serialVersionUID = 1242902325557968860L;
	
	private final Pattern _dateExtractionPattern;
	private transient DateTimeFormatter _dateFormat;
	private String _dateFormatPattern;
	private final DateTime _from;
	private final DateTime _to;

	/**
	 * Construct a DateRangePathFilter.
	 * 
	 * @param dateExtractionPattern Regex containing a group which can be parsed as a date.  See javadocs for the Pattern class for help on
	 * 		the proper syntax.  Be sure to declare the appropriate group for extracting the date (typically you will surround the portion of your
	 * 		expression with parens).
	 * @param dateFormat JodaTime format string that will be used to parse a date found by dateExtractionPattern.  See the javadocs for DateTimeFormat
	 * 		for help on the proper syntax.
	 * @param from The minimum acceptable date value, inclusive.
	 * @param to The maximum acceptable date value, exclusive.
	 */
	public DateRangePathFilter(String dateExtractionPattern, String dateFormat, DateTime from, DateTime to) {
		this(Pattern.compile(dateExtractionPattern), DateTimeFormat.forPattern(dateFormat), from, to);
		_dateFormatPattern = dateFormat;
	}

	/**
	 * Construct a DateRangePathFilter.
	 * 
	 * @param dateExtractionPattern Regex containing a group which can be parsed as a date.  See javadocs for the Pattern class for help on
	 * 		the proper syntax.  Be sure to declare the appropriate group for extracting the date (typically you will surround the portion of your
	 * 		expression with parens).
	 * @param dateFormat A DateTimeFormatter that will be used to parse a date found by dateExtractionPattern.  See the javadocs for DateTimeFormat
	 * 		for help on getting one of these.
	 * @param from The minimum acceptable date value, inclusive.
	 * @param to The maximum acceptable date value, exclusive.
	 */
	public DateRangePathFilter(Pattern dateExtractionPattern, DateTimeFormatter dateFormat, DateTime from, DateTime to) {
		_dateExtractionPattern = dateExtractionPattern;
		_dateFormat = dateFormat;
		_from = from;
		_to = to;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if(_dateFormatPattern != null)
			_dateFormat = DateTimeFormat.forPattern(_dateFormatPattern);
	}
	
	@Override
	public boolean accept(Path path) {
		// Only getName(), the final component, is searched; parent directories are ignored. find()
		// takes the first match anywhere in the name.
		Matcher matcher = _dateExtractionPattern.matcher(path.getName());
		if(matcher.find()) {
			// groupCount() depends only on the pattern, so a pattern without a group fails here on
			// the first matching path, not at construction.
			if(matcher.groupCount() < 1)
				throw new IllegalArgumentException("Your date extraction pattern must contain a group to extract the date "
						+ "(see javadocs for regexs for help defining the appropriate expression and group).");
			try {
				// Only group 1 is parsed; further groups are ignored. Text the formatter cannot
				// parse makes the path rejected instead of failing the listing.
				DateTime fileDate = _dateFormat.parseDateTime(matcher.group(1));
				// A date equal to from is accepted and a date equal to to is rejected.
				return !fileDate.isBefore(_from) && fileDate.isBefore(_to);
			} catch(IllegalArgumentException e) {
				return false;
			}
		} else {
			return false;
		}
	}

}
