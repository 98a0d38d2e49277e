package com.raldaro.installanywhere;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Utilities for working with XML.
 */
public final class XMLUtils
{
	private static Logger log = Logger.getLogger(XMLUtils.class.getName());

/**
 * Parse xml files using JAXP.
 */
private static final DocumentBuilderFactory factory;

static
{
  // java.version is compared as a string, not numerically. For example, "1.4.2" sorts below "1.5",
  // but "11.0.2" sorts above it because '1' sorts after '.'.
  final String sJavaVersion = System.getProperty("java.version");

  factory = DocumentBuilderFactory.newInstance();
  // CDATA sections stay separate sibling nodes. Text mixed with CDATA therefore yields several
  // children, which getElementValue rejects by returning null.
  factory.setCoalescing(false);
  factory.setIgnoringComments(true);
  factory.setIgnoringElementContentWhitespace(true);
  // Runtimes that sort below "1.5" get no validation and keep entity references as nodes. All
  // others validate every document by default, so documents without a grammar produce errors
  // through the handler below.
  if (sJavaVersion.compareTo("1.5") < 0)
  {
    factory.setValidating(false);
    factory.setExpandEntityReferences(false);
  }
  else
    factory.setValidating(true);
  log.log(Level.FINEST,"got document builder factory - " + factory);
}
// ********************************************************************
// Loading an XML document

private static DocumentBuilder getDocumentBuilder()
        throws ParserConfigurationException
  {
    DocumentBuilder builder;
    // A new builder is made on each call, so a resolver set for one parse does not carry over to
    // the next.
    synchronized (factory)
    {
      builder = factory.newDocumentBuilder();
    }
    // error() and fatalError() rethrow, so validity errors stop the parse just like syntax errors.
    // Only warnings are logged and allowed to pass.
    builder.setErrorHandler(new ErrorHandler()
    {
      @Override
	public void error(SAXParseException exception)
              throws SAXException
      {
        log.log(Level.SEVERE,"error while parsing XML document", exception);
        throw exception;
      }

      /** Called when a syntax error occurs. It shouldn't return. */
      @Override
	public void fatalError(SAXParseException exception)
              throws SAXException
      {
        log.log(Level.SEVERE,"fatal error while parsing XML document", exception);
        throw exception;
      }

      /** Called when a non-fatal validity violation occurs. */
      @Override
	public void warning(SAXParseException exception)
      {
        log.log(Level.WARNING,"non-fatal error while parsing XML document", exception);
      }
    });
    return builder;
  }

  /**
   * Parses an XML file and returns the document representing it.
   *
   * @param filename XML file containing a whole document
   *
   * @throws ParserConfigurationException thrown if there is a serious configuration
   *                                      error with the system parser.
   * @throws SAXParseException thrown if there is a fatal error during parsing.
   * @throws SAXException some other SAX error.
   * @throws IOException if there is an I/O error.
   */
  public static Document loadDom(String filename)
          throws SAXException, IOException, ParserConfigurationException
  {
    // A null resolver leaves the builder's default entity resolution in place.
    return loadDom(filename, null);
  }

  /**
   * Reads in an xml file from an InputStream and uses it as the DOM's data.
   *
   * @param is the InputStream.
   *
   * @throws ParserConfigurationException thrown if there is a serious configuration
   *                                      error with the system parser.
   * @throws SAXParseException thrown if there is a fatal error during parsing.
   * @throws SAXException some other SAX error.
   * @throws IOException if there is an I/O error.
   */
  public static Document loadDom(InputStream is)
          throws SAXException, IOException, ParserConfigurationException
  {
    return loadDom(is,null);
  }

  /**
   * Reads in an xml file from an InputStream and uses it as the DOM's data.
   *
   * @param is the InputStream.
   * @param validate true means validate the document while parsing
   *
   * @throws ParserConfigurationException thrown if there is a serious configuration
   *                                      error with the system parser.
   * @throws SAXParseException thrown if there is a fatal error during parsing.
   * @throws SAXException some other SAX error.
   * @throws IOException if there is an I/O error.
   */
  public static Document loadDom(InputStream is, boolean validate)
          throws SAXException, IOException, ParserConfigurationException
  {
  	// The factory is shared static state. The validation setting is changed only while this
  	// builder is created, under the factory lock, and the old value is always put back.
  	DocumentBuilder builder;
  	synchronized (factory)
  	{
  	  boolean oldValidate = factory.isValidating();
  	  factory.setValidating(validate);
  	  try
  	  {
  	    builder = getDocumentBuilder();
  	  }
  	  finally
  	  {
  	    factory.setValidating(oldValidate);
  	  }
  	}
    return builder.parse(is);       // io exception
  }

  static Document loadDom(String filename, EntityResolver resolver)
          throws SAXException, IOException, ParserConfigurationException
  {
    DocumentBuilder builder = getDocumentBuilder();
    // A null resolver is allowed and simply skipped.
    if (resolver != null)
      builder.setEntityResolver(resolver);
    return builder.parse(filename);       // io exception
  }

  /**
   * Reads in an xml file from an InputStream and uses it as the DOM's data.
   *
   * @param in the InputStream.
   * @param resolver a SAX entity resolver to use to resolve the doc type.
   *
   * @throws ParserConfigurationException thrown if there is a serious configuration
   *                                      error with the system parser.
   * @throws SAXParseException thrown if there is a fatal error during parsing.
   * @throws SAXException some other SAX error.
   * @throws IOException if there is an I/O error.
   */
  public static Document loadDom(InputStream in, EntityResolver resolver)
          throws SAXException, IOException, ParserConfigurationException
  {
    DocumentBuilder builder = getDocumentBuilder();
    if (resolver != null)
    {
      builder.setEntityResolver(resolver);
      // The placeholder system ID is used only when a resolver is set and the runtime version
      // sorts below "1.5".
      if (System.getProperty("java.version").compareTo("1.5") < 0)
      {
        // before Java 1.5 the stream is parsed with a placeholder system ID
        return builder.parse(in, "Faked out system ID"); // io exception
      }
    }
    return builder.parse(in);       // io exception
  }

  /**
   * Reads in an xml file from an Reader and uses it as the DOM's data.
   *
   * @param in the Reader.
   *
   * @throws ParserConfigurationException thrown if there is a serious configuration
   *                                      error with the system parser.
   * @throws SAXParseException thrown if there is a fatal error during parsing.
   * @throws SAXException some other SAX error.
   * @throws IOException if there is an I/O error.
   */
  public static Document loadDom(Reader in)
          throws SAXException, IOException, ParserConfigurationException
  {
    return loadDom(in, null);
  }

  /**
   * Reads in an xml file from an Reader and uses it as the DOM's data.
   *
   * @param in the Reader.
   * @param resolver a SAX entity resolver to use to resolve the doc type.
   *
   * @throws ParserConfigurationException thrown if there is a serious configuration
   *                                      error with the system parser.
   * @throws SAXParseException thrown if there is a fatal error during parsing.
   * @throws SAXException some other SAX error.
   * @throws IOException if there is an I/O error.
   */
  public static Document loadDom(Reader in, EntityResolver resolver)
          throws SAXException, IOException, ParserConfigurationException
  {
    DocumentBuilder builder = getDocumentBuilder();
    if (resolver != null)
    {
      builder.setEntityResolver(resolver);
    }
    // The Reader is wrapped in an InputSource because DocumentBuilder.parse has no Reader
    // overload.
    return builder.parse(new InputSource(in));       // io exception
  }

  /**
   * Gets an attribute value of an element.  If the attribute is not set, return
   * null.
   *
   * @param node given node.
   * @param attributeName name of attribute for which the value is to be retrieved.
   */
  public static String getAttribute(Element node, String attributeName)
  {
    String attributeText = null;
    // getAttributeNode is used instead of getAttribute so that an absent attribute gives null
    // rather than an empty string.
    Attr attr = node.getAttributeNode(attributeName);
    if (attr != null)
      attributeText = attr.getValue();
    return attributeText;
  }

  /**
   * Takes an element and gets the value of the single text node that should be a child
   * of that element.<br>
   * <br>
   * The given element should contain exactly one text node.  If there is no child node,
   * or more than one, return <code>null</code>.
   */
  public static String getElementValue(Element node)
  {
    NodeList nodes = node.getChildNodes();
    // Every child counts here, including elements and a second text or CDATA node. Any count other
    // than exactly one gives null.
    if (nodes.getLength() == 0)
      return null;
    if (nodes.getLength() > 1)
    {
      return null;
    }
    // If the only child is an element, its node value is null, so null is returned for that case
    // too.
    return nodes.item(0).getNodeValue();
  }
  
  /**
   * Takes an element and returns an ArrayList of the values of all
   * text nodes that are children of that element.<br>
   * <br>
   * This method returns all of the distinct values of the specified elements contained
   * in (under) the given element.
   *
   * @param parent the parent element node.
   * @param tagName the xml tag name of each child node.  This can select
   * child nodes which contain other elements but not child nodes that only
   * contain strings.
   * @param child the xml tag name of the child elements which contain strings
   * @return An ArrayList with data found.
   * 
   */
  public static ArrayList getElementArray(Element parent,
		  String tagName, String child)
  {
    ArrayList returnList = new ArrayList();
    // A missing tagName child gives null here, and getChildElements then throws
    // IllegalArgumentException. Duplicate tagName children throw already in getChildElement.
    Element node = XMLUtils.getChildElement(parent, tagName);
    Element[] children = XMLUtils.getChildElements(node,child);
    int length = children.length;
    int i;
    String strData;
    
    for(i=0; i<length; i ++)
    {
    	strData = XMLUtils.getElementValue(children[i]);
    	// Duplicates are found with equals() through indexOf, so first-seen order is kept and a
    	// null value is added at most once. Each add scans the list, so the cost grows with the
    	// square of the child count.
    	if (returnList.indexOf(strData) < 0)
    		returnList.add(strData);
    }
    return returnList;
  }


  /**
   * Takes an element and gets the value of the single text node that should be a child
   * of the named child element.<br>
   * <br>
   * The child element should contain exactly one text node.  If there is no text node
   * or no such child element, return <code>null</code>.
   *
   * @throws IllegalArgumentException if more than one nodes are found nested in the child element
   */
  public static String getChildElementValue(Element node, String childNodeName)
  {
    Element childNode = getChildElement(node, childNodeName);
    if (childNode != null)
    {
      NodeList nodes = childNode.getChildNodes();
      if (nodes.getLength() == 0)
        return null;
      // Unlike getElementValue, more than one child here is an error rather than a null result.
      if (nodes.getLength() > 1)
        throw new IllegalArgumentException("too many nodes ("
                + nodes.getLength() + ") found with tag name \""
                + childNodeName
                + "\" for node name "
                + node.getNodeName());
      return nodes.item(0).getNodeValue();
    }
    return null;
  }

  /**
   * Takes an element and gets the node name of the single node that should be a child
   * of that element.<br>
   * <br>
   * The given element should contain exactly one child node.  If there is no child node
   * return <code>null</code>.
   *
   * @throws IllegalArgumentException if more than one nodes are found nested in given node
   */
  public static String getElementNodeName(Element node)
  {
    NodeList nodes = node.getChildNodes();
    if (nodes.getLength() == 0)
      return null;
    if (nodes.getLength() > 1)
      throw new IllegalArgumentException("too many nodes ("
              + nodes.getLength() + ") found with tag name "
              + " for node name "
              + node.getNodeName());
    // For a text child the DOM node name is "#text", not the text itself.
    return nodes.item(0).getNodeName();
  }

  /**
   * Returns a child element from a given element and a tag name.
   *
   * @throws IllegalArgumentException for one of the following reasons:
   *                                  <ul>
   *                                  <li>given element is null</li>
   *                                  <li>given tag name is blank</li>
   *                                  <li>more than one element found with the given tag name</li>
   *                                  </ul>
   * @return matching child element. Return null if no matching element is found.
   */
  public static Element getChildElement(Element element, String tagName)
  {
    if (element == null)
      throw new IllegalArgumentException("can't get child element - given element is null");

    if ((tagName == null) || (tagName.length() == 0))
      throw new IllegalArgumentException("can't get child element - given tag name is blank");
    // Only direct children are searched, not all descendants the way getElementsByTagName does.
    Element[] elements = getChildElements(element, tagName);
    if (elements.length == 0)
      return null;

    // Callers that expect at most one match get an exception instead of silently taking the first.
    if (elements.length > 1)
      throw new IllegalArgumentException("too many elements ("
              + elements.length
              + ") found with tag name "
              + tagName
              + " for given element "
              + element.getNodeName());
    return elements[0];
  }

  /**
   * Returns an array of child elements from a given element and a tag name.  If no children
   * are found, an array of length zero is returned.
   *
   * @param element given element.
   * @param tagName tag name for which matching child elements are to be retrieved.
   *
   * @throws IllegalArgumentException if given element is null, or if given tag name is blank.
   */
  // get child elements which have the given tag name
  public static Element[] getChildElements(Element element, String tagName)
  {
    if (element == null)
      throw new IllegalArgumentException("can't get child elements - given element is null");

    if ((tagName == null) || (tagName.length() == 0))
      throw new IllegalArgumentException("can't get child elements - given tag name is blank");

    List matchingChildren = new LinkedList();
    NodeList children = element.getChildNodes();
    int nChildren = children.getLength();
    int nChild;
    Node child;

    // loop through all children
    for (nChild = 0; nChild < nChildren; nChild++)
    {
      child = children.item(nChild);
      // found an element which matches
      if ((Node.ELEMENT_NODE == child.getNodeType())
              && (child.getNodeName().equals(tagName)))
      {
        matchingChildren.add(child);
      }
    }
    // The array passed in has the element type, so the cast is safe. An empty match list gives a
    // zero-length array, never null.
    return (Element[]) matchingChildren.toArray(
            new Element[matchingChildren.size()]);
  }

  /**
   * Returns an array of all child elements from a given element.  If no children
   * are found, an array of length zero is returned.
   *
   * @param element given element.
   *
   * @throws IllegalArgumentException if given element is null.
   */
  public static Element[] getChildElements(Element element)
  {
    if (element == null)
      throw new IllegalArgumentException("can't get child elements - given element is null");

    List matchingChildren = new LinkedList();
    NodeList children = element.getChildNodes();
    int nChildren = children.getLength();
    int nChild;
    Node child;

    // loop through all children
    for (nChild = 0; nChild < nChildren; nChild++)
    {
      child = children.item(nChild);
      // found an element
      if (Node.ELEMENT_NODE == child.getNodeType())
      {
        matchingChildren.add(child);
      }
    }
    // Text, comment and CDATA children are all skipped; only element nodes are returned, in
    // document order.
    return (Element[]) matchingChildren.toArray(
            new Element[matchingChildren.size()]);
  }

  /**
   * Returns the text value of a given node, built from its direct text and CDATA children.
   * <p/>
   * For example:
   * <pre>
   * getValue(&lt;foo&gt;
   *              &lt;bar/&gt;
   *              &lt;baz/&gt;
   *          &lt;/foo&gt;) == ""
   *
   * getValue(&lt;foo&gt;
   *              Here There
   *          &lt;/foo&gt;) == "Here There"
   *
   * getValue(&lt;foo&gt;
   *              &lt;bar/&gt;
   *              Here There
   *          &lt;/foo&gt;) == "Here There"
   * </pre>
   *
   * @param node given node to return the value of.
   *
   * @return a blank string if the node has no value.  If the node has a CDATA value,
   * then that text is returned (unencoded, unescaped). If the node has CDATA and
   * text body contents, then all of them are returned in document order. Only
   * the CDATA and text body contents nested one level deep are returned. If there
   * are element children with element children, whose bodies had CDATA or text body
   * contents, that text is ignored.
   *
   * @throws IllegalArgumentException if given node is null
   */
  public static String getValue(Node node)
  {
    if (node == null)
      throw new IllegalArgumentException("can't get node value - node is null");

    // get children of the node
    NodeList children = node.getChildNodes();
    int nChildren = children.getLength();
    int nChild;
    Node child;
    StringBuffer value = new StringBuffer();

    // loop through children
    for (nChild = 0; nChild < nChildren; nChild++)
    {
      child = children.item(nChild);
      // Node types other than text and CDATA are skipped. That includes entity reference nodes
      // kept when expansion is off, so their text is dropped.
      switch (child.getNodeType())
      {
        case Node.CDATA_SECTION_NODE:
          // CDATA won't have element children so should have no child text nodes
          value.append(child.getNodeValue());
          break;
        case Node.TEXT_NODE:
          // Text nodes are trimmed but CDATA is not. For example, text " a ", CDATA " b " and text
          // " c" give "a b c".
          value.append(child.getNodeValue().trim());
          break;
      }
    }
    return value.toString();
  }

  // cannot be instantiated.
  private XMLUtils()
  {
  }

}
