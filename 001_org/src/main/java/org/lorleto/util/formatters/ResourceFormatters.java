package org.lorleto.util.formatters;

import java.util.Locale;
import java.util.ResourceBundle;

import org.lorleto.util.reflect.ReflectUtils;

/**
 * Resource formatters
 */
public class ResourceFormatters extends Formatters
{
    private final DateFormatter _dateFormat1;
    private final DateFormatter _dateFormat2;
    private final DateFormatter _dateFormat2PDT;
    private final DateFormatter _dateFormatMY;
    private final DateFormatter _dateFormatShortMY;
    private final DateFormatter _dateFormatMD;
    private final DateFormatter _dateFormatShortMD;
    private final DateFormatter _dateFormatShortMDPDT;
    private final DateFormatter _dateFormatShortMDY;
    private final DateFormatter _dateFormatMDY;
    private final DateFormatter _dateFormatMDYT;
    private final DateFormatter _dateFormatMDYTPDT;
    private final DateFormatter _dateFormatD;
    private final DateFormatter _dateFormatShortMDYT;
    private final DateFormatter _dateFormatShortMDYTPDT;
    
    private final DateFormatter _editDateFormat;
    
    private final NumberFormatter _numberFormat;
    private final PercentFormatter _percentFormat;
    private final IntegerFormatter _integerFormat;
    private final FileSizeFormatter _fileSizeFormat;
    
    private final DateFormatter _dateFormatShortISO;
    
    private final DecimalPercentFormatter _decimalPercentFormat;
    
    /**
     * construct resource formatters
     * 
     * @param i18nFormattersFile
     * @param locale
     */
    public ResourceFormatters(String i18nFormattersFile, Locale locale)
    {
        // Uses the class loader from ReflectUtils to locate the bundle.
        this(i18nFormattersFile, locale, ReflectUtils.getDefaultClassLoader());
    }
    
    public ResourceFormatters(String i18nFormattersFile, Locale locale, ClassLoader classLoader)
    {
        // getBundle throws MissingResourceException when no bundle is found for the name. It may
        // also fall back to a more general locale.
        this(ResourceBundle.getBundle(i18nFormattersFile, locale, classLoader));        
    }
    
    public ResourceFormatters(ResourceBundle formatters)
    {
        // The locale passed up is that of the loaded bundle, not the requested one. Requesting
        // fr_CA when only an fr bundle exists gives fr.
        super(formatters.getLocale());
        
        // Every key is required: getObject searches parent bundles and then throws
        // MissingResourceException. Values must be DateFormatter objects, so the bundle has to
        // supply objects. A properties-file bundle holds only strings and fails the cast.
        _dateFormat1 = (DateFormatter)formatters.getObject("dateFormat1");
        _dateFormat2 = (DateFormatter)formatters.getObject("dateFormat2");
        _dateFormat2PDT = (DateFormatter) formatters.getObject("dateFormat2PDT");
        _dateFormatMY = (DateFormatter)formatters.getObject("dateFormatMY");
        _dateFormatMD = (DateFormatter)formatters.getObject("dateFormatMD");
        _dateFormatShortMY = (DateFormatter)formatters.getObject("dateFormatShortMY");
        _dateFormatShortMD = (DateFormatter)formatters.getObject("dateFormatShortMD");
        _dateFormatShortMDPDT = (DateFormatter)formatters.getObject("dateFormatShortMDPDT");
        _dateFormatShortMDY = (DateFormatter)formatters.getObject("dateFormatShortMDY");
        _dateFormatMDY = (DateFormatter)formatters.getObject("dateFormatMDY");
        _dateFormatMDYT = (DateFormatter)formatters.getObject("dateFormatMDYT");
        _dateFormatMDYTPDT = (DateFormatter)formatters.getObject("dateFormatMDYTPDT");
        _dateFormatD = (DateFormatter)formatters.getObject("dateFormatD");
        
        // Adding a formatter here means adding its key to the base bundle or to every locale
        // bundle, or construction fails.
        _editDateFormat = (DateFormatter)formatters.getObject("editDateFormat");
        
        _dateFormatShortISO = (DateFormatter)formatters.getObject("dateFormatShortISO");
        
        _dateFormatShortMDYT = (DateFormatter)formatters.getObject("dateFormatShortMDYT");
        _dateFormatShortMDYTPDT = (DateFormatter)formatters.getObject("dateFormatShortMDYTPDT");
        
        // These and the decimal percent formatter are built from getLocale() rather than read from
        // the bundle, so they need no bundle keys.
        _numberFormat = new NumberFormatter(getLocale());
        _percentFormat = new PercentFormatter(getLocale());
        _integerFormat = new IntegerFormatter(getLocale());
        _fileSizeFormat = new FileSizeFormatter(getLocale());
    
        _decimalPercentFormat = new DecimalPercentFormatter(getLocale());
    }

    /**
     * get date format
     * 
     * @return date formatter
     */
    public DateFormatter getDateFormat1()
    {
        // Getters return the instance held by this object, not a copy, so callers on different
        // threads use the same formatter.
        return _dateFormat1;
    }

    /**
     * get date format
     * 
     * @return date formatter
     */
    public DateFormatter getDateFormat2()
    {
        return _dateFormat2;
    }

    /**
     * Get Date Format with PDT
     *
     * @return Date Formatter
     */
    public DateFormatter getDateFormat2PDT() {
        return _dateFormat2PDT;
    }

    /**
     * get day date format
     * 
     * @return date formatter
     */
    public DateFormatter getDateFormatD()
    {
        return _dateFormatD;
    }

    /**
     * get month-year date format
     * 
     * @return date formatter
     */
    public DateFormatter getDateFormatMY()
    {
        return _dateFormatMY;
    }

    /**
     * get month-day date format
     * 
     * @return date formatter
     */
    public DateFormatter getDateFormatMD()
    {
        return _dateFormatMD;
    }
    
    /**
     * Get the short Month and Year date format
     * @return date format
     */
    public DateFormatter getDateFormatShortMY()
    {
        return _dateFormatShortMY;
    }
    
    /**
     * Get the short Month and Day date format
     * @return date format
     */
    public DateFormatter getDateFormatShortMD()
    {
        return _dateFormatShortMD;
    }
    
    /**
     * Get the short Month and Day date format with PDT
     * @return date format
     */
    public DateFormatter getDateFormatShortMDPDT()
    {
        return _dateFormatShortMDPDT;
    }
    
    /**
     * Get the short Month and Day and Year date format
     * @return date format
     */
    public DateFormatter getDateFormatShortMDY()
    {
        return _dateFormatShortMDY;
    }
    
    /**
     * Get the Month and Day and Year date format
     * @return date format
     */
    public DateFormatter getDateFormatMDY()
    {
        return _dateFormatMDY;
    }
    
    /**
     * Get the Month date Year Time date format
     * @return date format
     */
    public DateFormatter getDateFormatMDYT()
    {
        return _dateFormatMDYT;
    }
    
    public DateFormatter getDateFormatMDYTPDT()
    {
        return _dateFormatMDYTPDT;
    }
    
    /**
     * get edit date format
     * 
     * @return date formatter
     */
    public DateFormatter getEditDateFormat()
    {
        return _editDateFormat;
    }
    
    /**
     * get number formatter
     * 
     * @return number formatter
     */
    public NumberFormatter getNumberFormat()
    {
        // NumberFormatter serializes its calls with synchronized methods, since it is handed to
        // every caller.
        return _numberFormat;  
    }
    
    /**
     * get number percentage formatter
     * 
     * @return number percentage formatter
     */
    public PercentFormatter getPercentFormat()
    {
        // PercentFormatter likewise synchronizes each call.
        return _percentFormat;
    }
    
    /**
     * get integer formatter
     * 
     * @return integer formatter
     */
    public IntegerFormatter getIntegerFormat()
    {
        return _integerFormat;
    }
    
    /**
     * get filesize formatter
     * 
     * @return filesize formatter
     */
    public FileSizeFormatter getFileSizeFormat()
    {
        return _fileSizeFormat;
    }
    
    /**
     * get short ISO date format
     * 
     * @return date formatter
     */
    public DateFormatter getDateFormatShortISO()
    {
        return _dateFormatShortISO;
    }
    
    /**
     * @return Returns the dateFormatShortMDYT, a date formatter object which will format short Month, Day Year and Time
     */
    public DateFormatter getDateFormatShortMDYT()
    {
        return _dateFormatShortMDYT;
    }
    
    /**
     * @return Returns the dateFormatShortMDYTPDT, a date formatter object which will format short Month, Day Year and Time PDT
     */
    public DateFormatter getDateFormatShortMDYTPDT()
    {
        return _dateFormatShortMDYTPDT;
    }
    
    public DecimalPercentFormatter getDecimalPercentFormat()
    {
        return _decimalPercentFormat;
    }
}
