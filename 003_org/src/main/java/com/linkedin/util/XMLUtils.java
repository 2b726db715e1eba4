package com.linkedin.util;

import java.io.StringReader;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.lorleto.log.Log;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static XPath and DOM helpers. Every call creates its own XPath or parser instance, so no state
 * is shared between calls.
 */
public class XMLUtils {

  /** Get the xpath value for a given expression */

  public static String[] getDataValue(String expStr, Node doc,
      NamespaceContext NSContext, Log logger, boolean forceText)
      throws Exception {
    /* Create XPath Object */
    XPathFactory xfactory = XPathFactory.newInstance();
    XPath XpathObj = xfactory.newXPath();

    /* Set namespace */
    if (NSContext != null)
      XpathObj.setNamespaceContext(NSContext);

    String[] result = null;
    NodeList Nlist = getNodeList(expStr, doc, NSContext, logger);
    int length = Nlist.getLength();
    // When nothing matches, result stays null rather than an empty array, so callers must check
    // for null.
    if (length > 0) {
      result = new String[length];
      for (int i = 0; i < length; i++) {
        Node node = Nlist.item(i);
        // By DOM rules, getNodeValue is null for element nodes, while getTextContent joins all
        // descendant text. Use forceText when the expression selects elements.
        if (forceText == true){
          result[i] = node.getTextContent();
        } else {
          result[i] = node.getNodeValue();
        }
      }
    }
    return result;
  }
  /** Get the xpath value for a given expression */

  public static String[] getDataValue(String expStr, Node doc,
      NamespaceContext NSContext, Log logger) throws Exception {
    // With forceText false, matched elements give null entries; only attribute and text nodes give
    // values.
    return getDataValue(expStr, doc, NSContext, logger, false);
  }

  // Retrieve the NodeList for a given expression and Node. If the node is
  // the document node, the XPath query is evaluated against the entire doc.
  public static NodeList getNodeList(String expStr, Node node,
      NamespaceContext NSContext, Log logger) throws Exception {
    /* Create XPath Object */
    XPathFactory xfactory = XPathFactory.newInstance();
    XPath XpathObj = xfactory.newXPath();

    /* Set namespace */
    if (NSContext != null)
      XpathObj.setNamespaceContext(NSContext);

    try {
      // NODESET requires a node-set result. An expression such as count() fails here and surfaces
      // as the wrapped Exception below.
      return (NodeList) XpathObj.evaluate(expStr, node,
          XPathConstants.NODESET);
    }

    /* Log the evaluation error and rethrow it */
    catch (XPathExpressionException xe) {
      String errMsg = "getNodeList(): Error while evaluating expression "
          + expStr;
      logger.error(errMsg);
      logger.error(xe.getMessage());
      // Wraps the error in a plain Exception that names the expression and keeps the original as
      // its cause.
      throw new Exception(errMsg, xe);
    }
  }

  public static Document getDocumentNode(String xmlInstance, Log logger)
      throws Exception {
    Document xmlDoc = null;
    /* Parse the XML and get a Document node */
    InputSource stream = new InputSource(new StringReader(xmlInstance));
    DocumentBuilder builder = null;

    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
      // Do not resolve external entities or load external DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // An unsupported feature makes setFeature throw ParserConfigurationException, which is
      // handled below.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // Parsed names keep any prefix as part of the plain node name and carry no namespace URI.
      factory.setNamespaceAware(false);
      factory.setIgnoringElementContentWhitespace(true);
      factory.setIgnoringComments(true);
      builder = factory.newDocumentBuilder();
    } catch (ParserConfigurationException pce) {
      String errStr = "getDocumentNode(): Error Setting up XML Parser - parsing "
          + xmlInstance;
      logger.error(errStr);
      logger.error(pce.getMessage());
      throw new Exception(errStr, pce);
    }

    try {
      // IOException is not caught here and reaches the caller unwrapped.
      xmlDoc = builder.parse(stream);
    } catch (SAXException saxe) {
      // The message embeds the whole input document, so large inputs make large log entries.
      String errStr = "getDocumentNode(): Error parsing " + xmlInstance;
      logger.error(errStr);
      logger.error(saxe.getMessage());
      throw new Exception(errStr, saxe);
    }
    return xmlDoc;
  }

}
