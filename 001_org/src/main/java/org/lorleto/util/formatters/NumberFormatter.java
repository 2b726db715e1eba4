package org.lorleto.util.formatters;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number formatter
 * 
 */
public class NumberFormatter
{
	/**
	 * NumberFormat is not thread-safe, so every format method below is synchronized on this
	 * instance.
	 */
	private final NumberFormat _nf;

	/**
	 * constructor
	 * 
	 * @param locale
	 */
	public NumberFormatter(Locale locale)
	{
		_nf = NumberFormat.getInstance(locale);
	}

	/**
	 * format given double
	 * 
	 * @param d
	 *            double
	 * @return string
	 */
	public synchronized String format(double d)
	{
		return _nf.format(d);
	}

	/**
	 * format given long
	 * 
	 * @param l
	 *            long
	 * @return string
	 */
	public synchronized String format(long l)
	{
		return _nf.format(l);
	}

	/**
	 * format given integer value
	 * 
	 * @param i
	 *            integer
	 * @return string
	 */
	public synchronized String format(int i)
	{
		return _nf.format(i);
	}

	/**
	 * format given object
	 * 
	 * @param o
	 *            object
	 * @return string
	 */
	public synchronized String format(Object o)
	{
		// null returns null instead of reaching NumberFormat, which rejects anything that is not a
		// Number.
		if (o == null)
			return null;
		else
			return _nf.format(o);
	}

	/**
	 * Parse the given string into a double, assuming that a comma and an space were added to thousands position for very large numbers. It will then strip commas and spaces before casting it to a double
	 * 
	 * @param number
	 * @return double
	 */
	public static double parseNumber(String number) throws NumberFormatException
	{
		if (number == null)
			throw new NullPointerException("number string must not be null");
		
		String tempNumber = number;
		int fragmentIndexComma = tempNumber.lastIndexOf(',');
		int fragmentIndexDot = tempNumber.lastIndexOf('.');
		// Whichever of ',' and '.' comes last is taken as the decimal separator, unless it appears
		// more than once. The other separator, spaces and no-break spaces before it are dropped.
		// "1.234.567,8" and "1,234,567.8" both become "1234567.8".
		int fragmentIndex = Math.max(fragmentIndexComma, fragmentIndexDot);

		if (fragmentIndex > -1)
		{
			// A separator that appears more than once groups thousands: "1,234,567" becomes "1234567"
			if (tempNumber.indexOf(tempNumber.charAt(fragmentIndex)) != fragmentIndex)
			{
				tempNumber = tempNumber.replaceAll("[,. \u00A0]", "");
			}
			// If the first character found in reverse order was a comma
			else if (fragmentIndex == fragmentIndexComma)
			{
				// Assume that's the last fragment of the 1000s, then the dots are probably part of 1000s too
				tempNumber = tempNumber.substring(0, fragmentIndex).replaceAll("[\\. \u00A0]", "") + "." + tempNumber.substring(fragmentIndex + 1);
			}
			// we have a dot
			else
			{
				// Assume that's the last fragment of the 1000s, the commas probably are part of 1000s too
				tempNumber = tempNumber.substring(0, fragmentIndex).replaceAll("[, \u00A0]", "") + "." + tempNumber.substring(fragmentIndex + 1);
			}
		}
		// When there are no dots nor comas
		else
		{
			// Without any separator only spaces are removed, so "1 000" parses as 1000.
			tempNumber = tempNumber.replaceAll("[ \u00A0]", "");
		}

		try
		{
			return Double.parseDouble(tempNumber);
		}
		catch (NumberFormatException e)
		{
			// The message carries the original input, since tempNumber may differ from it.
			throw new NumberFormatException(String.format("%s; original: '%s'", e.getMessage(), number));			
		}
	}
}
