/*
 * Describes one rich-text span: a type, start and end indices into the raw text, and string
 * attributes. Each type maps to a short code through its @DBValue and EnumCodec. toString writes a
 * span as "code,start,end", and the string constructors parse that form back. equals and hashCode
 * cover all four fields.
 */
package com.linkedin.util.richtext;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.lorleto.util.enums.DBValue;
import org.lorleto.util.enums.EnumCodec;

public final class RTData implements Serializable
{
    private static final long serialVersionUID = 1L;

    public enum Type
    {
        @DBValue("B")
        BOLD,
            
        @DBValue("BR")
        LINE_BREAK,
            
        @DBValue("I")
        ITALICS,
        
        @DBValue("P")
        PARAGRAPH,
        
        @DBValue("LINK")
        LINK,
        
        @DBValue("U")
        UNDERLINED,
        
        @DBValue("BG")
        BULLET_GROUP,
        
        @DBValue("LI")
        LIST_ITEM,
        
        @DBValue("NG")
        NUMBERED_GROUP;
        
        /**
         * Returns the short code, for example "BR" for LINE_BREAK, which RTData.toString writes
         * and the parsing constructors decode.
         */
        public String toString()
        {
            return EnumCodec.DB.encode(this);
        }
    }
    
    private Type _type;
    private int _startIdx;
    private int _endIdx;
    private Map<String, String> _attrs = new HashMap<String, String>();
    
    public RTData(String typeStr, int startIdx, int endIdx, Map<String, String> attrs)
    {
        this(EnumCodec.DB.decode(Type.class, typeStr), startIdx, endIdx, attrs);
    }
    
    /**
     * The attributes are copied, so later changes to the caller's map do not affect this span.
     */
    public RTData(Type type, int startIdx, int endIdx, Map<String, String> attrs)
    {
        if (type == null)
        {
            throw new IllegalArgumentException("type cannot be null");
        }
        if (attrs == null)
        {
            throw new IllegalArgumentException("attrs cannot be null");
        }
        _type = type;
        _startIdx = startIdx;
        _endIdx = endIdx;
        _attrs = new HashMap<String, String>(attrs);  
    }
    
    // parses the "type,startIdx,endIdx" form produced by toString()
    public RTData(String rtDataString, Map<String, String> attrs)
    {
        // There are no null checks here. Fewer than three fields throws
        // ArrayIndexOutOfBoundsException, a non-numeric index throws NumberFormatException, and a
        // null attrs fails when its map is copied.
        String [] fields = rtDataString.split(",");

        _type = EnumCodec.DB.decode(Type.class, fields[0]);
        _startIdx = Integer.parseInt(fields[1]);
        _endIdx = Integer.parseInt(fields[2]);
        _attrs = new HashMap<String, String>(attrs);
    }
    
    /**
     * Builds a shifted copy; for example, a span 5..9 with increments 3 and 3 becomes 8..12. The
     * attributes map is shared with the source span, not copied.
     */
    public RTData(RTData rtData, int startInc, int endInc)
    {
    	this._type = rtData._type;
    	this._startIdx = rtData._startIdx + startInc;
    	this._endIdx = rtData._endIdx + endInc;
    	this._attrs = rtData._attrs;
    }
    
    public Type getType() 
    { 
        return _type; 
    }
    
    public int getStartIndex() 
    { 
        return _startIdx; 
    }
    
    public int getEndIndex() 
    { 
        return _endIdx; 
    }
    
    /**
     * Callers get a read-only view; changes must go through a new RTData.
     */
    public Map<String, String> getAttrs() 
    { 
        return Collections.unmodifiableMap(_attrs); 
    }
    
    public String toString() 
    { 
        return _type + "," + _startIdx + "," + _endIdx; 
    }

    @Override
    public boolean equals(Object obj) 
    {
        // Two spans are equal only if they are the same class and match in type, both indices and
        // attributes.
        if (this == obj) 
        {
            return true;
        }
        if (obj == null) 
        {
            return false;
        }
        if (getClass() != obj.getClass()) 
        {
            return false;
        }
        RTData other = (RTData) obj;
        if (other._type != _type) 
        {
            return false;
        }
        if (other._startIdx != _startIdx) 
        {
            return false;
        }
        if (other._endIdx != _endIdx) 
        {
            return false;
        }
        if (!other._attrs.equals(_attrs)) 
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + _type.hashCode();
        result = prime * result + _startIdx;
        result = prime * result + _endIdx;
        result = prime * result + _attrs.hashCode();
        return result;
    }
}
