/*
 * Records how many characters a formatter inserted before and after one span. RTGeneratorImpl adds
 * the total to shift the indices of later spans, and the start length to shift nested ones.
 */
package com.linkedin.util.richtext;

public class RTFormatterResult
{
    private int _markupStartLen;
    private int _markupEndLen;
    /**
     * Zero for both lengths; returned for spans that add no markup.
     */
    public static final RTFormatterResult EMPTY = new RTFormatterResult();
    
    private RTFormatterResult() { }
    
    public RTFormatterResult(int markupStartLen, int markupEndLen)
    {
        _markupStartLen = markupStartLen;
        _markupEndLen = markupEndLen;
    }
    
    public int getMarkupTotalLen() 
    { 
        return _markupStartLen + _markupEndLen; 
    }
    
    public int getMarkupStartLen()
    {
        return _markupStartLen;
    }
    
    public int getMarkupEndLen()
    {
        return _markupEndLen;
    }
    
    public String toString()
    {
        return "startLen=" + _markupStartLen + " endLen=" + _markupEndLen;
    }
}
