/*
 * Collects a span's type, indices, attributes and tag name step by step, then build() creates an
 * RTData, which copies the attributes. The start index defaults to zero. The tag name is not
 * passed to the RTData.
 */
package com.linkedin.util.richtext;

import java.util.HashMap;
import java.util.Map;

public class RTDataBuilder
{
    private RTData.Type _type;
    private int _startIndex;
    private int _endIndex;
    private Map<String, String> _attrs = new HashMap<String, String>();
    private String tagName;
    private boolean _isEndIndexSet;
    
    public RTDataBuilder(RTData.Type type)
    {
        _type = type;
    }
    
    public RTData.Type getType() 
    {
        return _type;
    }
    
    public void setType(RTData.Type type) 
    {
        _type = type;
    }
    
    public int getStartIndex() 
    {
        return _startIndex;
    }
    
    public void setStartIndex(int startIndex)
    {
        _startIndex = startIndex;
    }
    
    public int getEndIndex() 
    {
        return _endIndex;
    }
    
    public void setEndIndex(int endIndex) 
    {
        _endIndex = endIndex;
        // The flag tells an end index that was set to zero apart from one never set.
        _isEndIndexSet = true;
    }
    
    public boolean isEndIndexSet()
    {
        return _isEndIndexSet;
    }

    public boolean isValid()
    {
        // An empty span such as 4..4 is valid, but 5..4 is not.
        return _isEndIndexSet && _endIndex >= _startIndex;
    }    
    
    public void addAttributes(Map<String, String> attrs)
    {
        _attrs.putAll(attrs);
    }

    public void addAttribute(String key, String value)
    {
        _attrs.put(key, value);
    }
    
    public void setTagName(String tagName)
    {
        this.tagName = tagName;
    }
    
    public String getTagName()
    {
        return tagName;
    }
    
    public RTData build() 
    {
        // Does not call isValid; a null type makes the RTData constructor throw
        // IllegalArgumentException.
        return new RTData(_type, _startIndex, _endIndex, _attrs);
    }
}
