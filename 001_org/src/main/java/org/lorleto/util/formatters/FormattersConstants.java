/*
 * Holds shared constants for date formatting: a set of string keys that name date formats and one
 * time zone. As interface fields they are implicitly public static final, so any class can read
 * them without an instance.
 */
package org.lorleto.util.formatters;

import java.util.TimeZone;

/**
 * FormattersConstants is an interface that defines various popular formats used in an application.
 * 
 *
 */
public interface FormattersConstants
{
    /**
     * Each value is a key name, not a date pattern, so it must be resolved to a pattern before any
     * date is formatted with it.
     */
    String DATE_FORMAT_1                  = "dateFormat1";
    String DATE_FORMAT_2                  = "dateFormat2";
    String DATE_FORMAT_2_PDT              = "dateFormat2PDT";
    String DATE_FORMAT_MY                 = "dateFormatMY";
    String DATE_FORMAT_MD                 = "dateFormatMD";
    String DATE_FORMAT_SHORT_MY           = "dateFormatShortMY";
    String DATE_FORMAT_SHORT_MD           = "dateFormatShortMD";
    String DATE_FORMAT_SHORT_MD_PDT       = "dateFormatShortMDPDT";
    String DATE_FORMAT_SHORT_MDY          = "dateFormatShortMDY";
    String DATE_FORMAT_MDY                = "dateFormatMDY";
    String DATE_FORMAT_D                  = "dateFormatD";
    String DATE_FORMAT_MDYT               = "dateFormatMDYT";
    String DATE_FORMAT_MDYT_PDT           = "dateFormatMDYTPDT";
    String DATE_FORMAT_SHORT_ISO          = "dateFormatShortISO";
    String DATE_FORMAT_SHORT_MDYT         = "dateFormatShortMDYT";
    String DATE_FORMAT_SHORT_MDYT_PDT     = "dateFormatShortMDYTPDT";
    String EDIT_DATE_FORMAT               = "editDateFormat";

    /**
     * A region ID, so the zone follows daylight-saving changes rather than keeping one fixed
     * offset; it is created once, when the interface is initialized.
     */
    TimeZone PDT_TZ = TimeZone.getTimeZone("America/Los_Angeles");
    
}
