package org.lorleto.util.text;

public class StringEscaper
{
    private final char _escapingChar;
    private final String _escapingCharAsString;
    private final String _escapedEscapingChar;
    private final char[] _charsToEscape;

    /**
     * @param charsToEscape Don't add escapingChar into the array if no need to escape it
     */
    public StringEscaper(char escapingChar, char... charsToEscape)
    {
        _escapingChar = escapingChar;
        _escapingCharAsString = String.valueOf(_escapingChar);
        _escapedEscapingChar = _escapingCharAsString + _escapingCharAsString;
        _charsToEscape = charsToEscape;
    }

    /**
     * The escaping char is always doubled here, whether or not it is listed in charsToEscape.
     * Example with '\' and ',': "a\b,c" becomes "a\\b,c" and then "a\\b\,c".
     */
    public String escapeString(String s)
    {
        if (s == null) return null;
        // Check escaping char
        int idx = s.indexOf(_escapingChar);
        if (idx != -1)
        {
            // Doubling happens before the other characters are escaped, so the escape chars added
            // below are not doubled again.
            s = s.replace(_escapingCharAsString, _escapedEscapingChar);
        }
        // Escape each of the other characters
        StringBuilder res = null;
        for (char charToEscape : _charsToEscape)
        {
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                char c = chars[i];
                if (c == charToEscape)
                {
                    if (res == null)
                    {
                        // The builder is created only at the first match, so a pass with no match
                        // leaves s as it is.
                        res = new StringBuilder(s.substring(0, i));
                    }
                    res.append(_escapingChar).append(c);
                }
                else
                {
                    if (res != null)
                    {
                        res.append(c);
                    }
                }
            }
            if (res != null)
            {
                s = res.toString();
                // Reset so that the next pass starts from the updated s.
                res = null;
            }
        }
        return s;
    }

    /**
     * Drops each unpaired escaping char and keeps the next char as it is, whatever it is. Example:
     * "a\\b\,c" gives "a\b,c". A trailing lone escaping char is dropped.
     */
    public String unescapeString(String s)
    {
        if (s == null) return null;
        // We ensure that we don't find EscapingChar followed by EscapingChar
        boolean isPrevCharEscapingChar = false;
        StringBuilder res = null;
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            char c = chars[i];
            if ((!isPrevCharEscapingChar) && (c == _escapingChar))
            {
                // The character is the escape char, so we have to remove it
                // To do that we have to copy the string into the result until this position
                if (res == null)
                {
                    res = new StringBuilder(s.substring(0, i));
                }
                isPrevCharEscapingChar = true;
            }
            else
            {
                // Skip character in the result if needed. We have to add it only if the previous one was really an escaping char
                if (res != null)
                {
                    res.append(c);
                }
                // A kept char ends the pair, so the next escaping char starts a new one.
                isPrevCharEscapingChar = false;
            }
        }
        if (res != null)
        {
            s = res.toString();
        }
        return s;
    }
}
