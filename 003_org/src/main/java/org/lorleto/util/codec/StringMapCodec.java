/*
 * Turns a string-keyed map into one string using two levels of encoding, and parses it back into a
 * HashMap. Each key and value is encoded against the mapping delimiter and joined as key,
 * delimiter, value. The whole pair is then encoded against the entry delimiter before entries are
 * joined. decode reverses these steps in the opposite order. Values are stored through toString,
 * so every decoded value is a String.
 */
package org.lorleto.util.codec;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.lorleto.util.Codec;
import org.lorleto.util.StringSplitter;

public class StringMapCodec
{
    private final char _entryDelimiter;
    private final StringCodec _entryCodec;
    private final StringSplitter _entrySS;
    private final char _mappingDelimiter;
    private final StringCodec _mappingCodec;
    private final StringSplitter _mappingSS;

    @SuppressWarnings("unused")
    public StringMapCodec()
    {
        // With the defaults, '*' marks encoded characters, ',' separates entries and ':' separates
        // a key from its value.
        this('*', ',', ':');
    }

    @SuppressWarnings("unused")
    public StringMapCodec(char encodingChar, char entryDelimiter, char mappingDelimiter)
    {
        _entryDelimiter = entryDelimiter;
        _entryCodec = new StringCodec(encodingChar, new char[] {_entryDelimiter});
        _entrySS = new StringSplitter(_entryDelimiter);

        _mappingDelimiter = mappingDelimiter;
        _mappingCodec = new StringCodec(encodingChar, new char[] {_mappingDelimiter});
        _mappingSS = new StringSplitter(_mappingDelimiter);
    }

    public String encode(Map<String, ? extends Object> map)
    {
        if (map == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        StringBuilder mapping = new StringBuilder();
        // Entries appear in the order the map's key set iterates, so equal maps of different types
        // can give different strings.
        for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext(); ) {
            mapping.setLength(0);
            String key = iter.next();
            mapping.append(_mappingCodec.encode(key));
            mapping.append(_mappingDelimiter);
            Object value = map.get(key);
            // A null value is passed to the mapping codec as null, and that codec decides what it
            // becomes.
            mapping.append(_mappingCodec.encode(value == null ? null : value.toString()));

            if (sb.length() > 0) {
                sb.append(_entryDelimiter);
            }
            // Encoding the whole pair against the entry delimiter lets commas inside keys or
            // values survive. With the defaults, key "a" and value "b" give "a:b" when nothing
            // needs encoding.
            sb.append(_entryCodec.encode(mapping.toString()));
        }
        return sb.toString();
    }

    public Map<String, String> decode(String s) throws Codec.CannotDecodeException
    {
        if (s == null) {
            return null;
        }
        Map<String, String> res = new HashMap<>();
        // Splitting happens before each entry is decoded, so only entry delimiters that were left
        // unencoded act as separators.
        String[] entries = _entrySS.split(s);
        for (int i = 0; i < entries.length; i++) {
            String entry = _entryCodec.decode(entries[i]);
            String[] values = _mappingSS.split(entry);
            // Each entry must hold exactly one unencoded mapping delimiter. A missing or extra one
            // means the string was not produced by encode.
            if (values.length != 2) {
                throw new Codec.CannotDecodeException(entry);
            }
            // A key that appears twice in the string keeps its last value, because put overwrites
            // the earlier one.
            res.put(_mappingCodec.decode(values[0]), _mappingCodec.decode(values[1]));
        }

        return res;
    }
}
