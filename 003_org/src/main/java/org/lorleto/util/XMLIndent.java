/*
 * Builds an XML document as text in one buffer, one element or fragment per line. A depth counter
 * sets the indentation: addOpeningTag raises it after writing its line and addClosingTag lowers it
 * before writing its own, so callers must close tags in reverse order of opening for the lines to
 * align. Empty tags and value tags leave the depth as it is. Every overload turns an int or double
 * into text with String.valueOf, or one attribute into a one-entry map, and ends in openTag. reset
 * clears the buffer and the depth so the builder can be used again.
 */
package org.lorleto.util;

import java.util.Iterator;
import java.util.Map;

/**
 * XMLBuilder that writes one element per line, each nesting level indented by two spaces. Text and
 * attribute values are escaped.
 */
public class XMLIndent implements XMLBuilder
{
  private final StringBuilder _sb = new StringBuilder();
  private int _depth = 0;

  /**
   * Appends two spaces per level straight into the buffer and returns it, so callers chain the tag
   * text; at depth 3 that is six spaces.
   */
  private StringBuilder indent()
  {
    for (int i = 0; i < _depth; i++) _sb.append("  ");
    return _sb;
  }

  private void openTag(String tagName, Map attributes)
  {
    indent().append('<').append(tagName);
    // A null map writes no attributes. Each value goes through String.valueOf and then escaping,
    // so a null value is written as null, while keys are appended as given.
    if (attributes != null)
    {
      for (Iterator it = attributes.entrySet().iterator(); it.hasNext();)
      {
        Map.Entry e = (Map.Entry) it.next();
        _sb.append(' ').append(e.getKey()).append("=\"")
           .append(XMLUtils.xmlEncode(String.valueOf(e.getValue()))).append('"');
      }
    }
  }

  /**
   * Backs the one-attribute overloads, so they share the map path in openTag.
   */
  private static Map attr(String attrName, String attrVal)
  {
    return java.util.Collections.singletonMap(attrName, attrVal);
  }

  public void addXMLDecl(String version)
  {
    _sb.append("<?xml version=\"").append(version).append("\"?>\n");
  }

  public void addXMLDecl(String version, String encoding, boolean standalone)
  {
    _sb.append("<?xml version=\"").append(version).append("\" encoding=\"").append(encoding)
       .append("\" standalone=\"").append(standalone ? "yes" : "no").append("\"?>\n");
  }

  public void addOpeningTag(String tagName) { addOpeningTag(tagName, null); }
  public void addOpeningTag(String tagName, String attrName, String attrVal) { addOpeningTag(tagName, attr(attrName, attrVal)); }

  public void addOpeningTag(String tagName, Map attributes)
  {
    openTag(tagName, attributes);
    _sb.append(">\n");
    // Raised after the line is written, so this tag sits at its parent's level and its children
    // one level deeper.
    _depth++;
  }

  public void addClosingTag(String tagName)
  {
    // Lowered first, so the closing tag lines up with its opening tag.
    _depth--;
    indent().append("</").append(tagName).append(">\n");
  }

  public void addEmptyTag(String tagName) { addEmptyTag(tagName, null); }
  public void addEmptyTag(String tagName, String attrName, String attrVal) { addEmptyTag(tagName, attr(attrName, attrVal)); }

  public void addEmptyTag(String tagName, Map attributes)
  {
    openTag(tagName, attributes);
    // Has no children, so the depth stays the same.
    _sb.append("/>\n");
  }

  public void addTag(String tagName, String tagValue) { addTag(tagName, tagValue, (Map) null); }
  public void addTag(String tagName, int tagValue) { addTag(tagName, String.valueOf(tagValue)); }
  public void addTag(String tagName, double tagValue) { addTag(tagName, String.valueOf(tagValue)); }
  public void addTag(String tagName, String tagValue, String attrName, String attrVal) { addTag(tagName, tagValue, attr(attrName, attrVal)); }
  public void addTag(String tagName, int tagValue, String attrName, String attrVal) { addTag(tagName, String.valueOf(tagValue), attr(attrName, attrVal)); }
  public void addTag(String tagName, double tagValue, String attrName, String attrVal) { addTag(tagName, String.valueOf(tagValue), attr(attrName, attrVal)); }
  public void addTag(String tagName, int tagValue, Map attributes) { addTag(tagName, String.valueOf(tagValue), attributes); }
  public void addTag(String tagName, double tagValue, Map attributes) { addTag(tagName, String.valueOf(tagValue), attributes); }

  public void addTag(String tagName, String tagValue, Map attributes)
  {
    openTag(tagName, attributes);
    // String.valueOf turns a null value into the text null. The value is escaped and the closing
    // tag goes on the same line.
    _sb.append('>').append(XMLUtils.xmlEncode(String.valueOf(tagValue))).append("</").append(tagName).append(">\n");
  }

  public void addXML(String xml)
  {
    // Appended without escaping, at the current depth.
    indent().append(xml).append('\n');
  }

  public String getXML()
  {
    return _sb.toString();
  }

  public void reset()
  {
    _sb.setLength(0);
    _depth = 0;
  }

  public String toString()
  {
    return getXML();
  }
}
