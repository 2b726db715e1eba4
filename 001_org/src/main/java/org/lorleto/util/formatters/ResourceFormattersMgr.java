/*
 * Fixes the generic formatters manager to ResourceFormatters. KeywordsResourcePropertyProvider
 * looks up per-locale formatters through it and treats a null result as an unsupported locale.
 */
package org.lorleto.util.formatters;

/**
 * Manages the resource formatters
 */
public class ResourceFormattersMgr extends FormattersMgr<ResourceFormatters>
{
    /**
     * configuration
     */
    public static class Config extends FormattersMgr.Config<ResourceFormatters>
    {
    }
    
    /**
     * constructor
     * 
     * @param config
     */
    public ResourceFormattersMgr(Config config)
    {
        // The Config subclass only fixes the type parameter; all setup is done by FormattersMgr.
        super(config);
    }
    
    /**
     * constructor
     * 
     * @param factory
     */
    public ResourceFormattersMgr(FormattersFactory<ResourceFormatters> factory)
    {
        super(factory);
    }
}
