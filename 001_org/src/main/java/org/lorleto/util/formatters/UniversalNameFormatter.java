package org.lorleto.util.formatters;

import java.util.Locale;

/**
 * interface representing universal name formatter responsible to formatting universal name attributes (firstname, lastname and maiden name)
 */
public interface UniversalNameFormatter
{
	/**
	 * Simple text string, including simple title (when applicable)
	 */
	public static final Style		FAMILIAR_NAME	= Style.FAMILIAR_NAME;
	/**
	 * Full Name, with no honorific or designations
	 */
	public static final Style		FULL_NAME		= Style.FULL_NAME;
	/**
	 * These are aliases of the enum constants and the same instances, so == against Style values
	 * holds.
	 */
	public static final Style		LIST_VIEW		= Style.LIST_VIEW;
	public static final Style		MICROFORMAT		= Style.MICROFORMAT;
	
	/**
	 * get formatter locale
	 * 
	 * @return locale
	 */
	Locale getLocale();
	
	/**
	 * format given name attributes (first name and last name)
	 * 
	 * @param firstName
	 * @param lastName
	 * @return formatted name
	 */
	Object format(Object firstName, Object lastName);
	
	/**
	 * format given name attributes (first name and last name) as name in specified style
	 * 
	 * @param firstName
	 * @param lastName
	 * @param style
	 * @return formatted name
	 */
	Object format(Object firstName, Object lastName, Style style);
	
	/**
	 * format given name attributes (first name and last name) as name in specified style
	 * 
	 * @param firstName
	 * @param lastName
	 * @param styles
	 * @return formatted name
	 */
	Object format(Object firstName, Object lastName, String[] styles);
	
	/**
	 * format given name attributes (first name and last name) as name in specified style
	 * 
	 * @param firstName
	 * @param lastName
	 * @param style
	 * @param styles
	 * @return formatted name
	 */
	Object format(Object firstName, Object lastName, Style style, Style... styles);
	
	/**
	 * A literal null as third argument is ambiguous between the Style and String[] overloads and
	 * does not compile. Cast it to pick one.
	 */
	Object format(Object firstName, Object lastName, Object maidenName);
	
	/**
	 * A single Style as third argument selects format(Object, Object, Style), not this maiden
	 * overload.
	 */
	Object format(Object firstName, Object lastName, Object maidenName, Style... style);
	
	Object format(Object firstName, Object lastName, Object maidenName, String[] styles);
	
	/**
	 * Constants representing formatting styles
	 */
	public static enum Style
	{
		/**
		 * Simple text string, including simple title (when applicable)
		 */
		FAMILIAR_NAME,
		/**
		 * Full Name, with no honorific or designations
		 */
		FULL_NAME,
		/**
		 * Reordering the constants changes ordinal() and compareTo results.
		 */
		LIST_VIEW,
		MICROFORMAT
	}
}
