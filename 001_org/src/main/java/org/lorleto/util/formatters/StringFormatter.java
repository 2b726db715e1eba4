package org.lorleto.util.formatters;

/**
 * Represents object responsible to format any character sequence object.
 */
public interface StringFormatter extends Formatter
{
	/**
	 * Format given string
	 * 
	 * @param s
	 *            String to be formatted
	 * @return String
	 */
	String format(String s);
}
