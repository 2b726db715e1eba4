/*
 * Encodes a string for HTML through XMLUtils.htmlEncode, returning "" for null.
 */
package org.lorleto.util.formatters;

import org.lorleto.util.XMLUtils;

public class HtmlizeFormatter extends BaseStringFormatter
{
    @Override
    public String format(String s)
    {
        if(s == null)
            return "";

        return XMLUtils.htmlEncode(s);
    }

}
