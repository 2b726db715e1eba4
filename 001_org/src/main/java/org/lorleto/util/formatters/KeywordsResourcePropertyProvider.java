package org.lorleto.util.formatters;

import com.linkedin.exceptions.UnsupportedLocaleException;

import java.util.Locale;

import org.lorleto.util.config.ConfigHelper;

/**
 * PropertyProvider which looks up the keyword formatter named by the given prefix in the
 * KeywordsResourceFormatters of the given locale and formats the property name with it.
 * 
 */
public class KeywordsResourcePropertyProvider
    implements PropertyProvider
{
	/**
	 * configuration class
	 */
	public static class Config
	{
		private ResourceFormattersMgr _resourceFormattersMgr;

		/**
		 * get resource formatters manager
		 * 
		 * @return _resourceFormattersMgr
		 */
		public ResourceFormattersMgr getResourceFormattersMgr()
		{
			// The manager comes from ConfigHelper.getRequired instead of being returned directly
			// from the field.
			return (ResourceFormattersMgr) ConfigHelper.getRequired(_resourceFormattersMgr);
		}

		/**
		 * set resource formatters manager
		 * 
		 * @param resourceFormattersMgr
		 */
		public void setResourceFormattersMgr(ResourceFormattersMgr resourceFormattersMgr)
		{
			_resourceFormattersMgr = resourceFormattersMgr;
		}
	}

	private final ResourceFormattersMgr _resourceFormattersMgr;

	/**
	 * constructor
	 * 
	 * @param resourceFormattersMgr
	 */
	public KeywordsResourcePropertyProvider(ResourceFormattersMgr resourceFormattersMgr)
	{
		_resourceFormattersMgr = resourceFormattersMgr;
	}

	/**
	 * constructor
	 * 
	 * @param config
	 */
	public KeywordsResourcePropertyProvider(Config config)
	{
		// The manager is read from the config once, here. Later changes to the config do not reach
		// this provider.
		this(config.getResourceFormattersMgr());
	}

	/**
	 * get property
	 * 
	 * @param prefix
	 *            (name of the keyword formatter)
	 * @param name
	 *            (message key to look for)
	 * @param locale
	 * @param args
	 *            (message arguments)
	 * 
	 * @return string
	 * @throws UnsupportedLocaleException
	 */
	@Override
	public String getProperty(String prefix, String name, Locale locale, Object... args) throws UnsupportedLocaleException
	{
        ResourceFormatters formatters = _resourceFormattersMgr.getResourceFormatters(locale);
        
        // A locale the manager has no formatters for is reported as UnsupportedLocaleException
        // instead of returning null.
        if (formatters == null)
            throw new UnsupportedLocaleException(locale);
        
        // The manager must be fed by a factory that produces KeywordsResourceFormatters, such as
        // StandardResourceFormattersFactory. A plain ResourceFormatters fails this cast with
        // ClassCastException.
        KeywordsResourceFormatters kwf = (KeywordsResourceFormatters) formatters;
        
        // prefix picks the keyword formatter, and name and args are passed to it unchanged.
        return kwf.getKeywordFormatter(prefix).format(name, args); 
	}
}
