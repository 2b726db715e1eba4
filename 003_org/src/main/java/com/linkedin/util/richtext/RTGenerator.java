/*
 * Renders raw text and its spans into formatted text through a formatter.
 */
package com.linkedin.util.richtext;

public interface RTGenerator 
{
    String format(RTString rawText, RTFormatter formatter);
}
