package org.lorleto.util.formatters;

import java.util.Map;

import org.lorleto.log.Log;

/**
 * 
 * This class tries to limit the width of the presented string and to do that
 * in an <i>appropriate</i> way (i.e., not just cutting the string, but rather
 * by trying to preserve whole words);
 */
public class StringLimitterFormatter
{
	public final static String MODULE = StringLimitterFormatter.class.getName();
	public final static Log log = Log.getLog(MODULE);
	
	private final String _ellipsis;
	
	/**
	 * constructor
	 * 
	 * @param ellipsis
	 */
	public StringLimitterFormatter(String ellipsis)
	{
		_ellipsis = ellipsis;
	}
	
	/**
	 * format given string
	 * 
	 * @param s
	 *            string to format
	 * @param size
	 *            maximum number of chars
	 * @return formatted string
	 */
	public String format(Object s, int size)
	{
		// Anything but a String, null included, gives null.
		if (s instanceof String) {
			return format((String) s, size);
		}
		return null;
	}
	
	public String format(Map<String, Object> attributeMap)
	{
		if(attributeMap != null)
		{
			String stringToFormat		= (String) attributeMap.get("value");
			String stringToFormatLength = (String) attributeMap.get("length");
			
			if(stringToFormat != null && stringToFormatLength != null)
			{
				// Both entries must be Strings. length is parsed outside the try below, so a bad
				// number throws NumberFormatException.
				return format(stringToFormat, Integer.parseInt(stringToFormatLength));
			}
			
			return null;
		}
		else
		{
			return null;
		}
	}
	
	public String format(String s, int size)
	{
		try
		{
			if(s == null)
			{
				return s;
			}
			
			// The ellipsis is added only when cutting, so the result may be longer than size by
			// the ellipsis length.
			if(s.length() <= size)
			{
				return s;
			}
			
			s = s.substring(0, size);
			
			char[] chars = s.toCharArray();
			int idx;
			
			// Step back to the last whitespace to drop a partial word: "hello world again" at size
			// 13 keeps "hello world".
			for(idx = size - 1; idx >= 0 && Character.isWhitespace(chars[idx]) == false; idx--);
			
			StringBuilder res = null;
			
			// When there is no whitespace (idx -1), or only at position 0, the full cut is kept.
			if(idx > 0)
			{
				res = new StringBuilder(s.substring(0, idx));
			}
			else
			{
				res = new StringBuilder(s);
			}
			
			res.append(_ellipsis);
			
			return res.toString();
		}
		catch(Throwable e)
		{
			// A negative size ends up here, and the input is returned unchanged.
			StringLimitterFormatter.log.warn("error in formatting... ignored", e);
			return s;
		}
	}
}
