/*
 * Turns a message pattern into a JSON report of sample renderings for a locale. format cleans the
 * pattern and asks the subclass's ArgumentGenerator for permutations. It renders each permutation
 * with XMessageFormat and stores the message and its arguments under "result", while notes and
 * errors go to "messages". Parse errors also add "errorOffset", and other failures in that work
 * are reported as messages instead of being thrown.
 */
package com.linkedin.util.i18n.tracking;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;

import net.java.dev.msg.xmsg.XMessageFormat;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.lorleto.util.i18n.I18nUtil;

abstract class AbstractFormatter
{
    /**
     * Cap on sample messages per pattern when no limit is passed.
     */
    protected static final int MAX_VARIATIONS_DEFAULT = 100;
    private final int _maxVariations;

    public AbstractFormatter()
    {
        this(MAX_VARIATIONS_DEFAULT);
    }

    public AbstractFormatter(int maxVariations)
    {
        _maxVariations = maxVariations;
    }
    
    protected abstract ArgumentGenerator getArgumentGenerator();
    
    protected JSONObject format(String pattern, Locale locale)
    {
        JSONObject jsonRoot = new JSONObject();
        // A null pattern yields an empty object with neither a result nor a messages array.
        if (pattern == null)
        {
            return jsonRoot;
        }

        try
        {
            // Clean-up runs before the subclass hook, and the resulting pattern is used for
            // parsing, formatting and error snippets alike.
            pattern = I18nUtil.fixSingleQuoteIssues(pattern);
            pattern = I18nUtil.fixMessageFormatPattern(pattern);
            pattern = preProcessPattern(pattern);
    
            // Array containing sample messages
            JSONArray jsonSampleArray = new JSONArray();
            jsonRoot.put("result", jsonSampleArray);
            
            // Array containing informational messages
            JSONArray jsonMessagesArray = new JSONArray();
            jsonRoot.put("messages", jsonMessagesArray);
            
            try
            {
                // Get the argument permutations
                ArgumentPermutations argumentPermutations = getArgumentGenerator().getArgumentPermutations(pattern, locale, _maxVariations);
    
                // If there are more variations possible, add a warning message
                int permCount = argumentPermutations.getPermCount();
                // The generator fills at most _maxVariations rows, so the loop is capped to match,
                // e.g. 240 permutations with the default limit give 100 samples and one note.
                if (permCount > _maxVariations)
                {
                    StringBuilder buffer = new StringBuilder();
                    buffer.append("Number of variations (");
                    buffer.append(argumentPermutations.getPermCount());
                    buffer.append(")"  + " exceeded the limit. Result has been trimmed to " + _maxVariations + " variations.");
                    jsonMessagesArray.add(buffer.toString());
                    permCount = _maxVariations;
                }
                
                for (int permIndex = 0; permIndex < permCount; permIndex++)
                {
                    String formattedMessage;
                    // The argument container must match the pattern's index type: an array by
                    // argument number or a map by name.
                    if (argumentPermutations.isArrayBased())
                    {
                        Object[] arguments = argumentPermutations.getArgumentArray(permIndex);
                        formattedMessage = XMessageFormat.format(pattern, arguments, locale);
                    }
                    else
                    {
                        Map<String,Object> arguments = argumentPermutations.getArgumentMap(permIndex);
                        formattedMessage = XMessageFormat.format(pattern, arguments, locale);
                    }
                    formattedMessage = postProcessMessage(formattedMessage);
                    JSONObject jsonSample = new JSONObject();
                    
                    // Generate message markup
                    jsonSample.put("message", formattedMessage);
                    JSONArray jsonArgumentArray = new JSONArray();
                    jsonSample.put("args", jsonArgumentArray);
                    
                    // Lists every argument name known to the permutation set, in its key order.
                    for (String argIndex : argumentPermutations.keySet())
                    {
                        JSONObject jsonArgument = new JSONObject();
                        Argument argument = argumentPermutations.getArgument(permIndex, argIndex);
                        
                        Object value;
                        // Typed values are shown with their type, e.g. a choice sample 1 with key
                        // k becomes "1 (k)"; others go through String.valueOf, so null prints as
                        // "null".
                        if (argument.value instanceof TypedValue)
                        {
                            TypedValue typedValue = (TypedValue)argument.value;
                            value = argument.value + " (" + typedValue.getType() + ")";
                        }
                        else
                        {
                            value = String.valueOf(argument.value); // TODO: Add special html mark up for anchor elements
                        }

                        jsonArgument.put("index", argument.index);
                        jsonArgument.put("formatType", argument.formatType);
                        jsonArgument.put("value", value);
                        jsonArgumentArray.add(jsonArgument);
                    }
                    jsonSampleArray.add(jsonSample);
                }
            }
            catch (ParseException e)
            {
                // The snippet starts at the error offset; text longer than 50 characters keeps its
                // first 47 plus "...", for 50 in all.
                int errorOffset = e.getErrorOffset();
                
                String errorOffsetText = pattern.substring(errorOffset);
                if (errorOffsetText.length() > 50)
                {
                    errorOffsetText = errorOffsetText.substring(0, 47) + "...";
                }
                
                jsonMessagesArray.add(punctuate(e.getLocalizedMessage()) + " Position " + errorOffset + ": &mdash;&#x2023; " + errorOffsetText);
                jsonRoot.put("errorOffset", errorOffset);
            }
            catch (Throwable e)
            {
                // TODO: Log e!
                jsonMessagesArray.add("A " + e.getClass().getSimpleName() + " has been encountered!");
                // Unexpected failures add their class name and full stack trace as two messages.
                jsonMessagesArray.add(getStackTrace(e));
            }
        }
        catch (Exception e)
        {
            // Reached for exceptions outside the inner try or inside its handlers; a fresh
            // messages array replaces any earlier one.
            try
            {
                JSONArray jsonMessagesArray = new JSONArray();
                jsonRoot.put("messages", jsonMessagesArray);
                
                jsonMessagesArray.add(e.getMessage());
                e.printStackTrace(); // TODO: Log properly!
            }
            catch (Throwable e1)
            {
                e1.printStackTrace(); // TODO: Log properly!
            }
        }
        
        return jsonRoot;
    }
    
    private String getStackTrace(Throwable th)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        th.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Adds a period only after a final letter or digit: "Unexpected end" becomes "Unexpected
     * end.", while "Bad brace!" and an empty string stay unchanged.
     */
    protected String punctuate(String message)
    {
        message = message.trim();
        if (message.length() > 0 && Character.isLetterOrDigit(message.charAt(message.length()-1)))
        {
            message += ".";
        }
        return message;
    }
    
    /**
     * Hook run after the library clean-up and before parsing; by default it changes nothing.
     */
    protected String preProcessPattern(String pattern)
    {
        return pattern;
    }
    
    /**
     * Hook run on each formatted sample before it is stored; by default it changes nothing.
     */
    protected String postProcessMessage(String formattedMessage)
    {
        return formattedMessage;
    }
}
