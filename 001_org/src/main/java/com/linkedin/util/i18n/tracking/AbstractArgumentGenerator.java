/*
 * Builds sample argument sets for a message pattern so that each styled variant of its arguments
 * can be rendered. getArgumentPermutations parses the pattern and multiplies the per-argument
 * sample counts into a permutation count. It then fills an ArgumentPermutations grid for up to
 * maxVariations rows, choosing each row's style key with a mixed-radix counter. getSampleData
 * turns an argument's format type and chosen style key into a value, and subclasses supply plain,
 * number and link samples through three abstract hooks.
 */
package com.linkedin.util.i18n.tracking;

import com.linkedin.util.xmsg.Anchor;
import com.linkedin.util.xmsg.Gender;
import com.linkedin.util.xmsg.GrammaConfig;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.java.dev.msg.xmsg.MessageParser;
import net.java.dev.msg.xmsg.MessageParser.Arg;
import net.java.dev.msg.xmsg.MessageParser.IndexType;

abstract class AbstractArgumentGenerator implements ArgumentGenerator
{
    @Override
    public ArgumentPermutations getArgumentPermutations(String pattern, Locale locale, int maxVariations) throws ParseException
    {
        MessageParser parser = new MessageParser(locale, true);
        parser.parsePattern(pattern);

        int argCount = parser.getArgCount();
        
        // Calculate the total number of permutations
        int permCount = 1;
        Map<String,Integer> valueCountByColumn = new HashMap<String,Integer>();
        for (Object argName : parser.getArgNames())
        {
            Arg arg = parser.getArg(argName);
            
            // An argument without style-key samples counts as one value, so it never zeroes the
            // product. Example: arguments with 3, 2 and no samples give 3 * 2 * 1 = 6
            // permutations.
            int valueCount = arg.hasStyleKeySamples() ? arg.getStyleKeySamples().length : 1;
            valueCountByColumn.put(argName.toString(), valueCount);
            
            permCount = permCount * valueCount;
        }
        
        // Array-indexed patterns are later formatted with an Object[], others with a map keyed by
        // argument name.
        boolean isArrayBased = parser.getIndexType().equals(IndexType.array); 
        ArgumentPermutations permutationMatrix = new ArgumentPermutations(permCount, argCount, valueCountByColumn, isArrayBased);

        // Rows beyond maxVariations are never filled, even though permCount still reports the full
        // product.
        for (int permIndex = 0; permIndex < maxVariations && permIndex < permCount; permIndex++)
        {
            for (Object argName : parser.getArgNames())
            {
                String argIndex = argName.toString();
                Arg arg = parser.getArg(argName);
                
                Object value;
                if (arg.hasStyleKeySamples())
                {
                    String[] styleKeySamples = arg.getStyleKeySamples();
                    // An argument's sample advances every getRepetitionCount rows and wraps at its
                    // sample count. Example: if A (3 samples) has repetition 1 and B (2 samples)
                    // has repetition 3, row 4 takes A sample 4 % 3 = 1 and B sample (4 / 3) % 2 =
                    // 1.
                    int valueIndex = Double.valueOf(Math.floor(permIndex / permutationMatrix.getRepetitionCount(argIndex))).intValue() % styleKeySamples.length;
                    String styleKey = styleKeySamples[valueIndex];
                    value = getSampleData(arg, argIndex, styleKey, locale);
                }
                else
                {
                    value = getSampleData(arg, argIndex, null, locale);
                }
                
                // getArgument creates the cell on first access, so each row and argument name get
                // one Argument that is filled in place.
                Argument argument = permutationMatrix.getArgument(permIndex, argIndex);
                argument.index = argIndex;
                argument.formatType = arg.getFormatType();
                argument.javaType = arg.getType();
                argument.value = value;
            }
        }
        return permutationMatrix;
    }
    
    /**
     * Sample text that carries a gender, used for gender format arguments.
     */
    private static class GenderString implements Gender, TypedValue
    {
        private String _text;
        private String _gender;
        
        public GenderString(String text, String gender)
        {
            _text = text;
            _gender = gender;
        }
        
        @Override
        public String toString()
        {
            return _text;
        }

        @Override
        public Type getType()
        {
            return Type.getValueOf(_gender);
        }

        @Override
        public boolean hasWarning()
        {
            return false;
        }
    }

    /**
     * Number sample for choice arguments whose reported type is the style key or a warning text;
     * every numeric view returns the parsed int.
     */
    private static class ChoiceNumber extends Number implements TypedValue
    {
        private Integer _number;
        private String _key;
        private boolean _hasWarning = false;
        
        public ChoiceNumber(String number, String key)
        {
            // A null string leaves _number null; any other string must parse as an int, or
            // NumberFormatException is thrown.
            _number = (number == null ? null : Integer.parseInt(number));
            _key = key;
        }
        
        public ChoiceNumber(String number, String key, boolean hasWarning)
        {
            this(number, key);
            _hasWarning = hasWarning;
        }
        
        @Override
        public String toString()
        {
            return Integer.toString(_number);
        }
        
        @Override
        public String getType()
        {
            return _key;
        }
        
        @Override
        public boolean hasWarning()
        {
            return _hasWarning;
        }

        @Override
        public double doubleValue()
        {
            return _number.intValue();
        }

        @Override
        public float floatValue()
        {
            return _number.intValue();
        }

        @Override
        public int intValue()
        {
            return _number;
        }

        @Override
        public long longValue()
        {
            return _number.intValue();
        }
    }

    private Object getSampleData(Arg arg, final String argIndex, final String styleKey, Locale locale)
    {
        // Without an explicit format type the parser's hidden one selects the sample kind.
        String argFormatType = (arg.getFormatType() != null ? arg.getFormatType() : arg.getHiddenFormatType());
        if (argFormatType != null)
        {
            if ("number".equals(argFormatType))
            {
                return getNumber(argIndex);
            }
            else if ("choice".equals(argFormatType))
            {
                // A blank or all-digit key yields a plain Integer, e.g. key "2" gives 2; other
                // keys are looked up as named samples for the locale.
                if (styleKey == null || styleKey.trim().length() == 0)
                {
                    return 0;
                }
                else if (styleKey.matches("\\d+"))
                {
                    return (styleKey != null) ? Integer.parseInt(styleKey) : 0;
                }
                else
                {
                    String number = GrammaConfig.getInstance().getSampleData(styleKey, locale);
                    // An unknown key still yields 0, with warning text as its type, so the
                    // formatter shows the problem beside the value.
                    if (number == null)
                    {
                        return new ChoiceNumber("0", "WARNING: Style key '" + styleKey + "' is not supported for locale " + locale + "!", true);
                    }
                    else
                    {
                        return new ChoiceNumber(number, styleKey);
                    }
                }
            }
            else if ("anchor".equals(argFormatType))
            {
                // The href is rebuilt from getLink on each getAttributeMap call, and toString
                // reads it back, so the anchor prints as its link.
                return new Anchor()
                    {
                        @Override
                        public Map<String, String> getAttributeMap()
                        {
                            return new HashMap<String, String>()
                                {
                                    {
                                        put("href",  getLink(argIndex).toString());
                                    }
                                };
                        }
                        
                        @Override
                        public String toString()
                        {
                            return getAttributeMap().get("href");
                        }
                    };
            }
            else if ("boolean".equals(argFormatType))
            {
                // Boolean.parseBoolean turns any key other than "true" (ignoring case) into false;
                // with no key the sample is true.
                return (styleKey != null) ? Boolean.parseBoolean(styleKey) : Boolean.TRUE;
            }
            else if ("map".equals(argFormatType))
            {
                // Map arguments get the chosen style key itself, which is null when the argument
                // has no samples.
                return styleKey;
            }
            else if ("gender".equals(argFormatType))
            {
                // Pairs the text "param-<index>" with the style key as the gender name.
                return new GenderString("param-" + argIndex, styleKey);
            }
        }
        
        // Default
        return new Object()
            {
                // Default for unrecognised format types; the text comes from getObject each time
                // toString runs.
                @Override
                public String toString()
                {
                    return getObject(argIndex).toString();
                }
            };
    }
    
    abstract protected Object getObject(String index);
    abstract protected Object getNumber(String index);
    abstract protected Object getLink(String index);
}
