package com.linkedin.util.i18n.tracking;

/**
 * Generates and formats the JSON data that represents translation meta data.
 * The translation meta data is stored inside a thread bound instance, which can
 * be accessed using the {@link I18nTrackingInfo#getInstance}.
 * 
 * Additionally {@link I18nTrackingJsonGenerator} is using the format that the
 * instance stores in order to format the internal data.
 */
public class I18nTrackingJsonGenerator
{

    public enum Format
    {
        none, widget, selenium;

        /**
         * Tries to get the appropriate enumeration instance for a given format name.
         * The difference between this method and the valueOf method is that, in this
         * case, there will be no IllegalArgumentException thrown, if the format does not
         * exist, rather a <code>none</code> value will be chosen in this case.
         * 
         * @param format A format name.
         * @return The enumeration instance for the given name, or <code>null</code> for a
         * <code>null</code> name. If there is no such enum instance, then <code>none</code>
         * will be returned.
         */
        public static Format getEnum(String format)
        {
            if (format == null)
            {
                return null;
            }

            try
            {
                // valueOf matches constant names exactly and is case-sensitive, so "Widget" falls
                // back to none.
                return valueOf(format);
            }
            catch (Throwable th)
            {
                return none;
            }
        }
    }

    /**
     * Returns the current JSON data representation of the translation meta data
     * using the format stored in the current {@link I18nTrackingInfo} instance.
     * 
     * Currently there are two formats available: selenium and widget.
     * 
     * @return The string representation of the translation meta data, or
     *         an empty string if there is no format configured.
     */
    public static String getJson()
    {
        // A missing instance means tracking is off, and the output is then an empty string.
        I18nTrackingInfo trackingInfo = I18nTrackingInfo.getInstance();

        if (trackingInfo == null)
        {
            return "";
        }

        Format format = trackingInfo.getFormat();

        // none never reaches this point, because init stores no instance for it.
        if (Format.selenium.equals(format))
        {
            return new SeleniumFormatter().getJsonResult(trackingInfo);
        }
        else if (Format.widget.equals(format))
        {
            return new WidgetFormatter().getJsonResult(trackingInfo);
        }

        return "";
    }
}
