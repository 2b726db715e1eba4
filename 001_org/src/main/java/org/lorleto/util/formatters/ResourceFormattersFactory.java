package org.lorleto.util.formatters;

/**
 * Factory for ResourceFormatters
 */
public interface ResourceFormattersFactory extends FormattersFactory<ResourceFormatters>
{   
}
