/*
 * Writes tracked resources as JSON, with "format" set to selenium and "data" mapping each resource
 * name to its keys and values.
 */
package com.linkedin.util.i18n.tracking;

import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;

class SeleniumFormatter
{
    @SuppressWarnings("unchecked")
    public String getJsonResult(I18nTrackingInfo i18nTrackingInfo)
    {
        JSONObject root = new JSONObject();
        root.put("format", I18nTrackingJsonGenerator.Format.selenium.toString());
        JSONObject json = new JSONObject();
        root.put("data", json);

        for (String resourceName : i18nTrackingInfo.keySet())
        {
            JSONObject jsonResource = new JSONObject();
            json.put(resourceName, jsonResource);

            Map<String,Set<I18nTrackingInfo.ValueAndLocale>> resourceMap = i18nTrackingInfo.get(resourceName);

            for (String keyName : resourceMap.keySet())
            {
                Set<I18nTrackingInfo.ValueAndLocale> keyValues = resourceMap.get(keyName);

                // Each put replaces the previous value for the key, so a key with several entries
                // keeps only the one iterated last in HashSet order.
                for (I18nTrackingInfo.ValueAndLocale valueAndLocale : keyValues)
                {
                    // TODO: Add support for multiple locales!

                    jsonResource.put(keyName, valueAndLocale.getValue());
                }
            }
        }

        return root.toJSONString();
    }
}
