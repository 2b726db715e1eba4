/*
 * Inserts a span's markup into a builder and finishes the formatted string.
 */
package com.linkedin.util.richtext;

public interface RTFormatter
{    
    RTFormatterResult format(StringBuilder sb, RTData rtData, int startIdxAdjust, int endIdxAdjust);
    String postFormat(String str);
}
