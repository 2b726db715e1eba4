package org.lorleto.util.codec;

import org.lorleto.util.Codec;

/**
 * Escapes a set of characters in a string so that none of them appears in the result: the
 * encoding character becomes two encoding characters, and the i-th character to encode becomes
 * the encoding character followed by the base-36 digit of i. The result can therefore be split
 * on any of those characters.
 */
public class StringCodec
{
    private final char _encodingChar;
    private final char[] _chars;

    public StringCodec(char encodingChar, char[] chars) throws IllegalArgumentException
    {
        if (chars.length == 0 || chars.length > Character.MAX_RADIX
                || Character.digit(encodingChar, Character.MAX_RADIX) >= 0) {
            throw new IllegalArgumentException("bad encoding character or number of characters to encode");
        }
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == encodingChar || Character.digit(chars[i], Character.MAX_RADIX) >= 0) {
                throw new IllegalArgumentException("cannot encode " + chars[i]);
            }
        }
        _encodingChar = encodingChar;
        _chars = chars.clone();
    }

    public char[] getCharactersToEncode()
    {
        return _chars.clone();
    }

    /**
     * @return the escaped string; null gives the empty string
     */
    public String encode(String s)
    {
        if (s == null) {
            return "";
        }
        StringBuilder sb = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            String escape = null;
            if (c == _encodingChar) {
                escape = String.valueOf(new char[] {_encodingChar, _encodingChar});
            } else {
                for (int k = 0; k < _chars.length; k++) {
                    if (c == _chars[k]) {
                        escape = String.valueOf(new char[] {_encodingChar, Character.forDigit(k, Character.MAX_RADIX)});
                        break;
                    }
                }
            }
            if (escape != null && sb == null) {
                sb = new StringBuilder(s.length() + 8).append(s, 0, i);
            }
            if (sb != null) {
                if (escape != null) {
                    sb.append(escape);
                } else {
                    sb.append(c);
                }
            }
        }
        return sb == null ? s : sb.toString();
    }

    /**
     * @throws Codec.CannotDecodeException when an encoding character is not followed by a valid code
     */
    public String decode(String s) throws Codec.CannotDecodeException
    {
        if (s == null || s.indexOf(_encodingChar) < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != _encodingChar) {
                sb.append(c);
                continue;
            }
            if (++i == s.length()) {
                throw new Codec.CannotDecodeException(s);
            }
            char code = s.charAt(i);
            int k = Character.digit(code, Character.MAX_RADIX);
            if (code == _encodingChar) {
                sb.append(_encodingChar);
            } else if (k >= 0 && k < _chars.length) {
                sb.append(_chars[k]);
            } else {
                throw new Codec.CannotDecodeException(s);
            }
        }
        return sb.toString();
    }
}
