package org.lorleto.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class contains some static routines which I have found useful when processing XML documents.
 * 
 */
public class DOMUtils {

  private DOMUtils() {
    // only static routines
  }

  /**
   * Retrieves a list containing all children nodes of node n which have the specified type. This is done in contrast to
   * {@link Node#getChildNodes()} which returns all nodes regardless of their type. Nodes types are constants defined in
   * {@link Node}.
   * 
   * @param n
   *          The node whose children we want.
   * @param type
   *          The desired node type.
   * @return A NodeList containing all children of the given node which have the specified type.
   */
  public static NodeList getChildren(Node n, int type) {

    // get all children of node n
    NodeList list = n.getChildNodes();

    // iterate over children and select the ones having the desired type
    ArrayList<Node> al = new ArrayList<Node>();
    // Matches are copied into an array, so the returned list is a fixed snapshot, unlike the live
    // list from getChildNodes: later changes to n do not show in it.
    for (int i = 0; i < list.getLength(); i++) {
      Node child = list.item(i);
      if (child.getNodeType() == type) {
        al.add(child);
      }
    }

    // return selected children
    return new NodeListImpl(al.toArray(new Node[al.size()]));
  }

  /**
   * This is for better reading. The same as {@link #getChildren(Node, int)} except type is fixed to
   * {@link Node#ELEMENT_NODE}.
   * 
   * @param n
   *          n
   * @return retrieves all children elements of node n.
   */
  public static NodeList getElementChildren(Node n) {
    return DOMUtils.getChildren(n, Node.ELEMENT_NODE);
  }

  /**
   * Tells if the given node has at least one child of the given type.
   * 
   * @param n
   * @param type
   *          Node type defined according to {@link Node#getNodeType()}.
   * @return true if there is at least one child of the given type.
   */
  public static boolean hasChild(Node n, int type) {
    if (!n.hasChildNodes()) {
      return false;
    }
    NodeList list = n.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      Node child = list.item(i);
      if (child.getNodeType() == type) {
        return true;
      }
    }
    return false;
  }

  /**
   * Assume we have have <code><sample>content</sample></code> as a DOM node representing the sample tag. This routine
   * returns content if content is a leaf node.
   * 
   * @param n
   *          DOM node containing a tag whose content shall be returned.
   * @return The content contained between an opening and closing tag, if content is not empty, else the empty string.
   * @throws IllegalArgumentException
   *           Iff the content contains something else than {@link Node#TEXT_NODE},
   *           {@link Node#CDATA_SECTION_NODE}, {@link Node#COMMENT_NODE}.
   */
  public static String getElementBody(Node n) throws IllegalArgumentException {
    // A childless node, such as <sample/>, gives the empty string rather than null.
    if (!n.hasChildNodes()) {
      return "";
    }
    if (isLeafNode(n)) {
      // Comment children pass isLeafNode and getTextContent leaves comments out, so
      // <a>x<!--c-->y</a> yields "xy"; CDATA content is included as text.
      return n.getTextContent();
    }
    throw new IllegalArgumentException("not a leaf node");
  }

  /**
   * Checks if n is a leaf node. Comments are ignored.
   * 
   * @param n
   *          A node.
   * @return true if there are only nodes of type {@link Node#TEXT_NODE}, {@link Node#CDATA_SECTION_NODE},
   *         {@link Node#COMMENT_NODE}.
   */
  public static boolean isLeafNode(Node n) {
    // Any element, entity reference or processing instruction child makes this false; a node with
    // no children counts as a leaf.
    NodeList children = n.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      switch (child.getNodeType()) {
      case (Node.CDATA_SECTION_NODE):
      case (Node.COMMENT_NODE):
      case (Node.TEXT_NODE): {
        break;
      }
      default: {
        return false;
      }
      }
    }
    return true;
  }

  /**
   * Internal implementation of node list from array of child nodes.
   * 
   */
  private static class NodeListImpl implements NodeList {
    private final Node[] _nodes;

    public NodeListImpl(Node[] nodes) {
      _nodes = nodes;
    }

    @Override
    public Node item(int i) {
      return _nodes[i];
    }

    @Override
    public int getLength() {
      // A null array counts as an empty list.
      if (_nodes == null) {
        return 0;
      }
      return _nodes.length;
    }
  }

  /**
   * Disables resolution of external entities and XInclude; external DTDs are only loaded when validating.
   */
  private static void disableExternalEntities(DocumentBuilderFactory factory, boolean validate)
      throws ParserConfigurationException {
    // These features must be set on the factory before newDocumentBuilder, since a builder takes
    // the configuration current at its creation. setFeature throws ParserConfigurationException
    // when the factory implementation does not support a name.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    if (!validate) {
      // This name is a Xerces feature. It is switched off only when not validating, because DTD
      // validation needs the external DTD loaded.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    factory.setXIncludeAware(false);
    // Entity references are kept as nodes in the tree instead of being replaced with their text.
    factory.setExpandEntityReferences(false);
  }

  /**
   * Parses the document from the given stream.
   * 
   * @param in
   *          stream
   * @param validate
   *          schema against document declaration
   * @return the parsed document
   * @throws ParserConfigurationException
   *           On pasrser exceptions
   * @throws IOException
   *           On I/O exceptions
   * @throws SAXException
   *           on sax exceptions
   */
  public static Document saxParse(InputStream in, boolean validate) throws ParserConfigurationException, IOException,
      SAXException {
    // The JDK's own parser: another one on the class path (e.g. Oracle's) may not know the
    // features set below.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
    factory.setValidating(validate);
    // Takes the same flag as setValidating, so the external DTD stays loadable when validation is
    // on.
    disableExternalEntities(factory, validate);

    DocumentBuilder docBuilder = factory.newDocumentBuilder();

    return docBuilder.parse(in);
  }

  /**
   * Creates an empty document, but does not use any XML Schema for it.
   * 
   * @param validate
   *          DTD validation. Has no effect at all.
   * @return document
   * 
   * @throws ParserConfigurationException
   *           complain about fateful configuration
   */
  public static Document createDocument(boolean validate) throws ParserConfigurationException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // No external-entity settings are applied here: nothing is parsed, and validation only affects
    // parsing, so the flag changes nothing.
    factory.setValidating(validate);

    DocumentBuilder docBuilder = factory.newDocumentBuilder();
    return docBuilder.newDocument();
  }

  /**
   * Parses the document from the given reader.
   * 
   * @param in
   *          stream
   * @param validate
   *          schema against document declaration
   * @return the parsed document
   * @throws ParserConfigurationException
   *           On pasrser exceptions
   * @throws IOException
   *           On I/O exceptions
   * @throws SAXException
   *           on sax exceptions
   */
  public static Document saxParse(Reader in, boolean validate) throws ParserConfigurationException, IOException,
      SAXException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
    factory.setValidating(validate);
    disableExternalEntities(factory, validate);

    DocumentBuilder docBuilder = factory.newDocumentBuilder();

    // The InputSource wraps characters already decoded by the reader, so an encoding declared in
    // the XML prolog is not used for decoding.
    return docBuilder.parse(new InputSource(in));
  }

}
