/*
 * Places a Codec on top of StringArrayCodec. encode joins the array into one string and then
 * applies the codec to it through Utils.encodeString. decode undoes the codec first and then
 * splits the result, so the two steps run in opposite orders. Config holds settable values for
 * building from configuration: the encoding character defaults to '*', the delimiter to ',', and
 * the codec has no default.
 */
package org.lorleto.util.codec;

import org.lorleto.util.Codec;
import org.lorleto.util.Utils;
import org.lorleto.util.config.ConfigHelper;

/**
 * Encodes the array with a StringArrayCodec, then applies the
 * given codec to the full result.
 */
public class StringArrayCodec2
{
    private final StringArrayCodec _sac;
    private final Codec _codec;

    public StringArrayCodec2(Codec codec) throws IllegalArgumentException
    {
        // Uses the same defaults as StringArrayCodec: '*' to encode and ',' to separate.
        this('*', ',', codec);
    }

    public StringArrayCodec2(char delimiter, Codec codec) throws IllegalArgumentException
    {
        this('*', delimiter, codec);
    }

    public StringArrayCodec2(char encodingChar, char delimiter, Codec codec) throws IllegalArgumentException
    {
        _sac = new StringArrayCodec(encodingChar, delimiter);
        _codec = codec;
    }

    public StringArrayCodec2(Config config)
    {
        // Reads all three settings from config. getCodec goes through
        // ConfigHelper.getRequiredObject, while the two characters fall back to their defaults.
        this(config.getEncodingChar(), config.getDelimiter(), config.getCodec());
    }

    public String encode(String[] array)
    {
        if (array == null) {
            return null;
        }
        // The codec sees the already-joined string, so its output never has to be split.
        return Utils.encodeString(_codec, _sac.encode(array));
    }

    public String[] decode(String s) throws Codec.CannotDecodeException
    {
        if (s == null) {
            return null;
        }
        // The codec must be undone first, because the delimiters only reappear in its decoded
        // output.
        return _sac.decode(Utils.decodeString(_codec, s));
    }

    public static class Config
    {
        private char _encodingChar = '*';
        private char _delimiter = ',';
        private Codec _codec;

        public Codec getCodec()
        {
            // The codec has no default value, unlike the two characters, so it is fetched through
            // ConfigHelper.getRequiredObject.
            return (Codec) ConfigHelper.getRequiredObject(_codec);
        }

        public void setCodec(Codec codec)
        {
            _codec = codec;
        }

        public char getDelimiter()
        {
            return _delimiter;
        }

        public void setDelimiter(char delimiter)
        {
            _delimiter = delimiter;
        }

        public char getEncodingChar()
        {
            return _encodingChar;
        }

        public void setEncodingChar(char encodingChar)
        {
            _encodingChar = encodingChar;
        }
    }
}
