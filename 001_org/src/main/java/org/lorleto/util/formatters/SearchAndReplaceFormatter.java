package org.lorleto.util.formatters;

import org.lorleto.util.Utils;

/**
 * formats a string, only by replacing text matching src with dst
 * <br>
 * Note that it uses org.lorleto.util.Utils.searchAndReplace(String, String, String)
 */
public class SearchAndReplaceFormatter extends BaseStringFormatter
{
    private final String _src;
    private final String _dst;
    
    /**
     * formats a string, only by replacing text matching src with dst
     * @param src
     * @param dst
     */
    public SearchAndReplaceFormatter(String src, String dst)
    {
        _src = src;
        _dst = dst;
    }
    
    @Override
    public String format(String s)
    {
        // All replacement rules, null handling included, are those of Utils.searchAndReplace.
        return Utils.searchAndReplace(s, _src, _dst);
    }
    
    @Override
    public String format(Object s)
    {
        // A non-String argument fails the cast with ClassCastException. null passes the cast and
        // reaches format(String).
        return this.format((String)s);
    }
}
