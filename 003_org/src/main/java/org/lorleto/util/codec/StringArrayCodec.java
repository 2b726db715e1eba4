/*
 * Joins strings into one delimited string and splits it back. Each element is passed through a
 * StringCodec that encodes the delimiter character, so a delimiter inside an element does not
 * split it on decode. StringSplitter splits on that same delimiter. Object arrays and collections
 * are first turned into strings with toString. Null input gives null on every path.
 */
package org.lorleto.util.codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.lorleto.util.Codec;
import org.lorleto.util.StringSplitter;

public class StringArrayCodec
{
    public static final StringArrayCodec INSTANCE = new StringArrayCodec();

    private final char _delimiter;
    private final StringCodec _stringCodec;
    private final StringSplitter _ss;

    public StringArrayCodec() throws IllegalArgumentException
    {
        this('*', ',');
    }

    public StringArrayCodec(char delimiter) throws IllegalArgumentException
    {
        this('*', delimiter);
    }

    public StringArrayCodec(char encodingChar, char delimiter) throws IllegalArgumentException
    {
        this(new StringCodec(encodingChar, new char[] {delimiter}));
    }

    public StringArrayCodec(StringCodec stringCodec) throws IllegalArgumentException
    {
        // The delimiter is the first character the StringCodec encodes, so the codec's character
        // array must not be empty.
        _delimiter = stringCodec.getCharactersToEncode()[0];
        _stringCodec = stringCodec;
        _ss = new StringSplitter(_delimiter);
    }

    public String encode(String[] array)
    {
        if (array == null) {
            return null;
        }
        // One element needs no delimiter and gives the same result the loop would.
        if (array.length == 1) {
            return _stringCodec.encode(array[0]);
        }
        StringBuilder sb = new StringBuilder();
        // A delimiter goes before every element but the first. With the defaults, {"a","b"}
        // becomes "a,b" when neither element needs encoding.
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(_delimiter);
            }
            sb.append(_stringCodec.encode(array[i]));
        }
        return sb.toString();
    }

    public String encode(Collection<? extends Object> c)
    {
        if (c == null) {
            return null;
        }
        // The Object[] array selects the Object[] overload, which converts each element to a
        // string.
        return encode(c.toArray(new Object[c.size()]));
    }

    public String encode(Object[] array)
    {
        if (array == null) {
            return null;
        }
        String[] sa = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            Object o = array[i];
            // Null elements stay null and are handed to StringCodec, whose handling of null
            // decides that element's output.
            sa[i] = o == null ? null : o.toString();
        }
        return encode(sa);
    }

    public String[] decode(String s) throws Codec.CannotDecodeException
    {
        if (s == null) {
            return null;
        }
        // A raw delimiter left in s can only be a separator, since delimiters inside elements were
        // encoded. Each piece is then decoded in place.
        String[] res = _ss.split(s);
        for (int i = 0; i < res.length; i++) {
            res[i] = _stringCodec.decode(res[i]);
        }
        return res;
    }

    public List<String> decodeList(String s) throws Codec.CannotDecodeException
    {
        if (s == null) {
            return null;
        }
        String[] decodedArray = _ss.split(s);
        // Same steps as decode, but the results are collected into an ArrayList sized to the
        // number of pieces.
        List<String> res = new ArrayList<>(decodedArray.length);
        for (String decoded : decodedArray) {
            res.add(_stringCodec.decode(decoded));
        }
        return res;
    }

    public static List<String> staticDecodeList(String s) throws Codec.CannotDecodeException
    {
        // Uses INSTANCE, so the defaults apply: '*' as the encoding character and ',' as the
        // delimiter.
        return INSTANCE.decodeList(s);
    }

}
