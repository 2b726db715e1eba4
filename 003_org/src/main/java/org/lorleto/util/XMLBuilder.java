/*
 * Declares an incremental XML writer. It has calls for the declaration, opening, closing and empty
 * tags, and simple tags with string, int or double content. Attributes come either as one
 * name/value pair or as a raw Map. addXML takes XML text directly, and getXML and reset cover the
 * accumulated result.
 */
package org.lorleto.util;

import java.util.Map;

public interface XMLBuilder {
    
    public void addXMLDecl( String version );
    public void addXMLDecl( String version, String encoding, boolean standalone );

    // Open Tags
    public void addOpeningTag( String tagName );
    public void addOpeningTag( String tagName, String attrName, String attrVal );
    /**
     * The Map is raw, so its key and value types are left to each implementation.
     */
    public void addOpeningTag( String tagName, Map attributes );

    // Close Tags
    public void addClosingTag( String tagName );

    // Empty Tags
    public void addEmptyTag( String tagName );
    public void addEmptyTag( String tagName, String attrName, String attrVal );
    public void addEmptyTag( String tagName, Map attributes );

    // Simple Tags
    public void addTag( String tagName, String tagValue );
    /**
     * These overloads differ only in content type, alongside the String form.
     */
    public void addTag( String tagName, int tagValue );
    public void addTag( String tagName, double tagValue );
    public void addTag( String tagName, String tagValue, String attrName, String attrVal );
    public void addTag( String tagName, int tagValue, String attrName, String attrVal );
    public void addTag( String tagName, double tagValue, String attrName, String attrVal );
    public void addTag( String tagName, String tagValue, Map attributes );
    public void addTag( String tagName, int tagValue, Map attributes );
    public void addTag( String tagName, double tagValue, Map attributes );

    public void addXML( String xml );
    public String getXML();
    public void reset();

}
