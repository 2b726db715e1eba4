package org.lorleto.util.formatters;

import java.util.Map;

/**
 * Formatter responsible to format name attributes according to given style(s) with correctly triggered inner UniversalNameFormatter
 * 
 * @see UniversalNameFormatter
 */
public class StyledNameFormatter
{
	/**
	 * given attributeMap key representing the last name
	 */
	public static final String LAST		= "last";
	/**
	 * given attributeMap key representing the maiden name
	 */
	public static final String MAIDEN	= "maiden";
	/**
	 * given attributeMap key representing the first name
	 */
	public static final String FIRST	= "first";
	
	private final UniversalNameFormatter.Style[] _styles;
	private final UniversalNameFormatter _nameFormatter;
	
	/**
	 * Constructor
	 * 
	 * @param nameFormatter
	 * @param style
	 * @param styles
	 */
	public StyledNameFormatter(UniversalNameFormatter nameFormatter, UniversalNameFormatter.Style style, UniversalNameFormatter.Style... styles)
	{
		_nameFormatter = nameFormatter;
		
		// styles is null only when an explicit null array is passed. style always goes first, so
		// (FULL_NAME, LIST_VIEW) gives [FULL_NAME, LIST_VIEW].
		if (styles == null) {
			_styles = new UniversalNameFormatter.Style[] { style };
		} else {
			int arraySize = 1 + styles.length;
			_styles = new UniversalNameFormatter.Style[arraySize];
			_styles[0] = style;
			System
				.arraycopy(styles, 0, _styles, 1, styles.length);
		}
	}
	
	/**
	 * Performs formatting for given attributes
	 * 
	 * @param nameAttributesMap
	 *            The map holding the attributes for the formatter
	 * @return The formatted object
	 */
	public Object format(Map<String, Object> nameAttributesMap)
	{
		// _styles is always set by the constructor, so in practice only a null map returns null.
		if ((nameAttributesMap == null) || (_styles == null))
		{
			return null;
		}
		
		// Missing keys give null, and values that are not Strings throw ClassCastException.
		String firstName = (String) nameAttributesMap.get(StyledNameFormatter.FIRST);
		String maidenName = (String) nameAttributesMap.get(StyledNameFormatter.MAIDEN);
		String lastName = (String) nameAttributesMap.get(StyledNameFormatter.LAST);
		
		// A maiden value beginning with '{' is not passed on as a maiden name.
		if ((maidenName != null) && (maidenName.startsWith("{")))
		{
			return _nameFormatter.format(firstName, lastName, (Object) null, _styles);
		}
		else
		{
			return _nameFormatter.format(firstName, lastName, maidenName, _styles);
		}
	}
}
