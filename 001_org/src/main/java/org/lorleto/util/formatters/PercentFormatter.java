package org.lorleto.util.formatters;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * percent formatter
 * 
 */
public class PercentFormatter
{
	/**
	 * NumberFormat is not thread-safe, hence the synchronized methods.
	 */
	private final NumberFormat _percentFormat;

	/**
	 * constructor
	 * 
	 * @param locale
	 */
	public PercentFormatter(Locale locale)
	{
		_percentFormat = NumberFormat.getPercentInstance(locale);
	}

	/**
	 * format given double
	 * 
	 * @param percent
	 *            double
	 * @return string
	 */
	public synchronized String format(double percent)
	{
		// The percent instance scales by 100, so 0.25 prints as 25% in an English locale.
		return _percentFormat.format(percent);
	}

	/**
	 * format given float
	 * 
	 * @param percent
	 *            float
	 * @return string
	 */
	public synchronized String format(float percent)
	{
		return _percentFormat.format(percent);
	}

	/**
	 * format given object
	 * 
	 * @param percent
	 *            object
	 * @return string
	 */
	public synchronized String format(Object percent)
	{
		// null returns null, because NumberFormat would throw on it.
		if (percent == null)
			return null;
		else
			return _percentFormat.format(percent);
	}
}
