/*
 * Holds one string immutably and returns it unchanged from toString, null included.
 */
package org.lorleto.util;

public final class HtmlizedString
{
	private final String _htmlizedString;
	
	public HtmlizedString(String htmlizedString)
	{
		_htmlizedString = htmlizedString;
	}

	@Override
	public String toString()
	{
		return _htmlizedString;
	}
}
