/*
 * Mutable cell for one argument in one permutation: index, format type, Java type and sample
 * value.
 */
package com.linkedin.util.i18n.tracking;

class Argument
{
    public String index;
    public String formatType;
    public String javaType;
    public Object value;
    
    public String message;

    @Override
    public String toString()
    {
        return "Argument [index=" + index + ", type=" + javaType + ", value=" + value + "]";
    }
}
