package org.lorleto.util.formatters;

import org.lorleto.util.url.URLBuilder;

/**
 * formatter responsible for converting arbitrary string object to url
 */
public class URLFormatter
{
	/**
	 * convert arbitrary string object to url
	 * 
	 * @param param
	 *            string object to be converted to url
	 * @return converted string
	 */
	public String format(String param)
	{
		// Encoding rules, null handling included, are those of URLBuilder.urlEncode.
		return URLBuilder.urlEncode(param);
	}
}
