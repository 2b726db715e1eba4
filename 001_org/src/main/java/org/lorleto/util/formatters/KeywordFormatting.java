/*
 * Gives callers a KeywordFormatter for a chosen key prefix.
 */
package org.lorleto.util.formatters;

public interface KeywordFormatting
{
    public KeywordFormatter getKeywordFormatter(String prefix);
}
