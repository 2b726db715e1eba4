package org.lorleto.util.datatree;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.lorleto.log.Log;
import org.lorleto.util.xml.DOMUtils;
import org.xml.sax.SAXException;

/**
 * Static factory only; the private constructor blocks instantiation.
 */
public class DOMDataTree {
  public static final String MODULE = DOMDataTree.class.getName();
  public static final Log log = Log.getLog(MODULE);

  private DOMDataTree() {
  }

  /**
   * Creates a DataTree from an XML String
   * @param xml_ Contains XML
   * @return A DataTree representing the XML
   * @throws ParserConfigurationException A ParserConfigurationException
   * @throws SAXException A SAXException
   */
  public static DataTree create(final String xml_) throws ParserConfigurationException, SAXException {
    try {
      return create(new StringReader(xml_));
    } catch (IOException e) {
      throw new RuntimeException(e); // Should not happen
    }
  }

  /**
   * Creates a DataTree from a reader
   * @param in_ Contains XML
   * @return A DataTree representing the data from the reader
   * @throws IOException A IOException
   * @throws ParserConfigurationException A ParserConfigurationException
   * @throws SAXException A SAXException
   */
  public static DataTree create(final Reader in_) throws IOException, ParserConfigurationException, SAXException {
    // The result uses the default EnumCodec, and createChild passes that codec on to every nested
    // tree.
    final MutableDataTree mdt = new MapDataTree();
    convertDocumentToMutableDataTree(mdt, DOMUtils.saxParse(in_, false));
    return mdt;
  }


  /**
   * An element with child elements becomes a child tree; any other element becomes a value taken
   * from its body. Non-element nodes are skipped. A repeated leaf name keeps the last value, while
   * repeated parent names collect several children. A leaf before a parent of the same name makes
   * createChild throw IllegalArgumentException.
   */
  private static void convertDocumentToMutableDataTree(final MutableDataTree mdt_, final Node node_) {
    NodeList childNodes = node_.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      Node childNode = childNodes.item(i);
      if (childNode.getNodeType() == Node.ELEMENT_NODE) {
        boolean isChild = DOMUtils.hasChild(childNode, Node.ELEMENT_NODE);
        String nodeName = childNode.getNodeName();
        if (isChild) {
          convertDocumentToMutableDataTree(mdt_.createChild(nodeName), childNode);
        }
        else {
          mdt_.setValue(nodeName, DOMUtils.getElementBody(childNode));
        }
      }
    }
  }
}
