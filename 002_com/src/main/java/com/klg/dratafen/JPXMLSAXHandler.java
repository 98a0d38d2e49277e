/*
 * Builds an in-memory tree of JPXMLNode objects from SAX callbacks, linking each element to its
 * first child and next sibling rather than to a child list. startElement and endElement share a
 * stack of open ancestors plus a current and previous node, and together they decide where each
 * new element is attached. The root is read through getRootNode once parsing ends. Entity
 * resolution loads the snapshot DTD from the install directory and records it for getDTD. Parse
 * errors are logged and rethrown, so a failed parse stops early.
 */
package com.klg.dratafen;

import com.klg.commonconsole.logging.JPLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class JPXMLSAXHandler extends DefaultHandler implements JPLauncherFileConstants
{

    private static final Logger GENERAL_LOG = Logger.getLogger(JPLogger.GENERAL.getName());

    // Built lazily on the first snapshot DTD lookup
    private static String _snapshotDTDFilename = null;


    private JPXMLDTD _dtd = null;

    private JPXMLNode _rootNode = null;

    /**
     * Holds the ancestors of the element being read whose first child is already attached; the
     * bottom entry is the root element.
     */
    private Stack _nodeStack;
    /**
     * The element opened most recently that has no child yet; it becomes null when that element
     * closes or after one of its children closes.
     */
    private JPXMLNode _currentNode;
    /**
     * The last closed element at the current depth; the next element opened at that depth is
     * linked to it as its sibling.
     */
    private JPXMLNode _previousNode;

    public JPXMLNode getRootNode()
    {
        return _rootNode;
    }

    public JPXMLDTD getDTD()
    {
        return _dtd;
    }

    /**
     * Clears all parse state, so one handler can serve several parses; the root and DTD stay null
     * until an element or the snapshot DTD is seen.
     */
    public void startDocument()
    {
        _nodeStack = new Stack();

        _currentNode = null;
        _previousNode = null;

        _dtd = null;
        _rootNode = null;

    }


    public void endDocument() throws SAXException
    {
        _nodeStack = null;
    }


    /**
     * Trace for <a><b/><c/></a>: a becomes root; b becomes a's first child and a is pushed;
     * closing b makes b previous; c becomes b's next sibling.
     */
    public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes atts) throws SAXException
    {

        JPXMLNode newElement = new JPXMLNode(qualifiedName, createAttibuteMap(atts));

        if (_currentNode != null)
        {
            // the open element gets its first child and waits on the stack
            _currentNode.setFirstChild(newElement);
            _nodeStack.push(_currentNode);
            _previousNode = null;
        }
        else
        {
            // No open element means a sibling of the last closed element, or the very first
            // element of the document.
            if (_previousNode != null)
            {
                _previousNode.setNextSibling(newElement);
            }
            else
            {
                _rootNode = newElement; // The root node
            }
        }
        _currentNode = newElement;
    }


    public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException
    {
        if (_currentNode != null)
        {
            // leaf node => it becomes the candidate for a next sibling
            _previousNode = _currentNode;
            _currentNode = null;
        }
        else
        {
            // closing a parent: its node is taken back from the stack
            if (_nodeStack.size() > 1)
            {
                _previousNode = (JPXMLNode)_nodeStack.pop();
            }
            else
            {
                _rootNode = (JPXMLNode)_nodeStack.pop();
            }
        }
    }


    public void warning(SAXParseException exception) throws SAXException
    {
        GENERAL_LOG.log(Level.FINE, "SAX warning", exception);
    }


    /**
     * Rethrowing aborts the parse, unlike warnings, which are only logged at FINE level.
     */
    public void error(SAXParseException exception) throws SAXException
    {
        GENERAL_LOG.log(Level.FINE, "SAX error: ", exception);
        throw exception;
    }


    public void fatalError(SAXParseException exception) throws SAXException
    {
        GENERAL_LOG.log(Level.FINE, "SAX fatal error: ", exception);
        throw exception;
    }


    public InputSource resolveEntity(String publicId, String systemId) throws SAXException
    {
        InputSource result = null;
        // A null system id returns null, which leaves resolution to the parser's default handling.
        if (systemId != null)
        {
            String dtdName = "snapshot.dtd";
            if (systemId.endsWith(dtdName))
            {
                // The path is static, so it is built once from the install directory and shared by
                // every handler instance.
                if (_snapshotDTDFilename == null)
                {
                    StringBuffer buf = new StringBuffer();
                    buf.append(DrataFen.getDrataFenInstallDirectory()).append(File.separator)
                            .append("dtd").append(File.separator)
                            .append(dtdName);
                    _snapshotDTDFilename = buf.toString();
                }
                try
                {
                    FileInputStream dtdIS = new FileInputStream(_snapshotDTDFilename);
                    result = new InputSource(dtdIS); 
                }
                catch (IOException ioe)
                {
                    // A missing or unreadable DTD file becomes a SAXException, which stops the
                    // parse before _dtd is set.
                    throw new SAXException("unable to create InputSource from DTD - '" + _snapshotDTDFilename + "'");
                }
                _dtd = new JPXMLDTD("snapshot.dtd", "snapshot");
            }
            else
            {
                // This should never happen if a fully validating parser is used.
                assert(false) : "unexpected DTD type";
                GENERAL_LOG.warning("WARNING: unexpected DTD type");
                // unknown external entities are not fetched
                result = new InputSource(new StringReader(""));
            }
        }
        return result;
    }


    private Map createAttibuteMap(Attributes attrs)
    {
        Map map = new HashMap();

        // Keys are qualified names; an element without attributes gets an empty map.
        for (int i = 0, cnt = attrs.getLength(); i < cnt; i++)
        {
            map.put(attrs.getQName(i), attrs.getValue(i));
        }
        return map;
    }

}
