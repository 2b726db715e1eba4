/*
 * Parses an XML document into a ConfigFromMap tree. Each element becomes a child named after its
 * tag, and each attribute becomes a string parameter of its element's config. The root element's
 * own tag is not stored; its attributes and children fill the returned config directly.
 */
package org.lorleto.util.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Reader;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.lorleto.util.Config;
import org.lorleto.util.ConfigFromMap;
import org.lorleto.util.xml.DOMUtils;

/**
 * Converts XML file into {@link Config} which it returns.
 */
public class ConfigFromXML
{
  private ConfigFromXML()
  {
  }

  /**
   * The stream is closed in finally, so it is released even when parsing throws.
   */
  public static Config create(File file) throws Exception
  {
    InputStream in = new FileInputStream(file);
    try
    {
      return create(in);
    }
    finally
    {
      in.close();
    }
  }

  public static Config create(InputStream in) throws Exception
  {
    ConfigFromMap config = new ConfigFromMap();
    convertDocumentToConfig(config, DOMUtils.saxParse(in, false).getDocumentElement());
    return config;
  }

  public static Config create(Reader in) throws Exception
  {
    ConfigFromMap config = new ConfigFromMap();
    convertDocumentToConfig(config, DOMUtils.saxParse(in, false).getDocumentElement());
    return config;
  }

  /**
   * Recursive step: child elements are added first, each filled by a recursive call, and then the
   * element's attributes are stored as parameters.
   */
  private static void convertDocumentToConfig(ConfigFromMap config, Element node)
  {
    NodeList childNodes = node.getChildNodes();
    NamedNodeMap attributes = node.getAttributes();

    //add elements
    for (int i = 0; i < childNodes.getLength(); i++)
    {
      Node childNode = childNodes.item(i);
      // Text, comment and other non-element nodes are skipped, so element text content never
      // reaches the config.
      if (childNode.getNodeType() == Node.ELEMENT_NODE)
      {
        ConfigFromMap child =
            (ConfigFromMap) config.addChild(childNode.getNodeName(), new ConfigFromMap());
        convertDocumentToConfig(child, (Element) childNode);
      }
    }
    //add attributes
    for (int i = 0; i < attributes.getLength(); i++)
    {
      String attrName = attributes.item(i).getNodeName();
      String attrValue = node.getAttribute(attrName);
      config.addObject(attrName, attrValue);
    }
  }
}
