/*
 * Turns tracked i18n patterns into JSON of the form {format, data}, where data maps each resource
 * name and pattern key to an array holding the original pattern followed by regular expressions
 * that match its formatted output. For each key, decoratePattern wraps the placeholders in [[...]]
 * markers, and the inherited format call runs with the stored locale. makeRegularExpression then
 * escapes each resulting message and turns every marker into a lazy wildcard, dropping duplicates
 * and wildcard-only expressions.
 */
package com.linkedin.util.i18n.tracking;

import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class WidgetFormatter extends AbstractFormatter
{

    /**
     * Matches four placeholder shapes, each captured whole as group 1: a single-digit index such
     * as {0}, an index with a number format such as {0,number,integer}, a named one such as
     * {:count}, and a named one with a number format.
     */
    private static String REPLACEMENT_REGEX = String.format("(%s|%s|%s|%s)",
                                                            "\\{\\d\\}",
                                                            "\\{\\d,number.*?\\}",
                                                            "\\{:[^,\\}]*\\}",
                                                            "\\{:[^,]*,number.*?\\}");

    public WidgetFormatter()
    {
        // empty constructor
    }

    @Override
    protected ArgumentGenerator getArgumentGenerator()
    {
        return new WidgetArgumentGenerator();
    }

    @SuppressWarnings("unchecked")
    public String getJsonResult(I18nTrackingInfo i18nTrackingInfo)
    {
        // Null input yields an empty string rather than a JSON document.
        if (i18nTrackingInfo == null)
        {
            return "";
        }

        JSONObject rootData = new JSONObject();
        JSONObject formattedData = new JSONObject();

        rootData.put("format", I18nTrackingJsonGenerator.Format.widget.toString());
        rootData.put("data", formattedData);

        Set<String> keySet = i18nTrackingInfo.keySet();

        for (String resourceName : keySet)
        {
            JSONObject formattedResources = new JSONObject();
            formattedData.put(resourceName, formattedResources);

            Map<String, Set<I18nTrackingInfo.ValueAndLocale>> originalResources = i18nTrackingInfo.get(resourceName);

            Set<String> resourceKeys = originalResources.keySet();

            for (String patternKey : resourceKeys)
            {
                // Only the first entry of the set is used, and an empty set would make next()
                // throw NoSuchElementException.
                I18nTrackingInfo.ValueAndLocale valueAndLocale = originalResources.get(patternKey).iterator().next();

                // original pattern
                String originalValue = valueAndLocale.getValue();

                // array of [pattern, formatted1, formatted2, ... ]
                JSONArray formattedMessageArray = new JSONArray();

                JSONArray formattedResults = (JSONArray) format(decoratePattern(originalValue),
                                                                              valueAndLocale.getLocale()).get("result");

                // The original pattern goes first, so the array reads [pattern, regex1, regex2,
                // ...].
                formattedMessageArray.add(originalValue);

                for (int i = 0; i < formattedResults.size(); i++)
                {
                    JSONObject messageEntry = (JSONObject) formattedResults.get(i);
                    String formattedMessage = (String) messageEntry.get("message");
                    String formattedMessageRegExp = makeRegularExpression(formattedMessage);

                    if (!formattedMessageArray.contains(formattedMessageRegExp)
                                    && !isMatchEverythingPattern(formattedMessageRegExp))
                    {
                        formattedMessageArray.add(formattedMessageRegExp);
                    }
                }

                formattedResources.put(patternKey, formattedMessageArray);
            }
        }

        return rootData.toJSONString();
    }

    private boolean isMatchEverythingPattern(String formattedMessageRegExp)
    {
        // True when only lazy wildcards and whitespace remain. For example, a pattern of just
        // "{0}" ends up as ".*?", which would match any text.
        return formattedMessageRegExp.replaceAll("\\.\\*\\?", "").trim().length() == 0;
    }

    @Override
    protected String postProcessMessage(String formattedMessage)
    {
        return formattedMessage;
    }

    public static String decorateLink(String link)
    {
        // Uses the same [[...]] marker that makeRegularExpression replaces with a wildcard.
        return String.format("[[%s]]", link);
    }

    private String decoratePattern(String message)
    {
        return message.replaceAll(REPLACEMENT_REGEX, "[[$1]]");
    }

    private String makeRegularExpression(String message)
    {
        // Backslashes are doubled first so the escapes added below are not escaped again. Dot,
        // star and question mark are escaped before markers become ".*?", which keeps the inserted
        // wildcard working, while brackets are escaped only after the markers are gone. For
        // example, "Paid 1.5 of [[2.0]]" becomes "Paid 1\.5 of .*?".
        message = message.replaceAll("\\\\", "\\\\\\\\");
        message = message.replaceAll("\\.", "\\\\.");
        message = message.replaceAll("\\*", "\\\\*");
        message = message.replaceAll("\\?", "\\\\?");
        message = message.replaceAll("\\[\\[[^\\]]*\\]\\]", ".*?");
        message = message.replaceAll("\\+", "\\\\+");
        message = message.replaceAll("\\^", "\\\\^");
        message = message.replaceAll("\\$", "\\\\\\$");
        message = message.replaceAll("\\[", "\\\\[");
        message = message.replaceAll("\\]", "\\\\]");
        message = message.replaceAll("\\(", "\\\\(");
        message = message.replaceAll("\\)", "\\\\)");
        message = message.replaceAll("\\|", "\\\\|");
        message = message.replaceAll("\\{", "\\\\{");
        message = message.replaceAll("\\}", "\\\\}");
        return message;
    }
}
