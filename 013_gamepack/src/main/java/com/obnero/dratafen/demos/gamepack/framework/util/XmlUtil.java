/*
 * Parses an XML input stream into a DOM Document through one shared instance obtained from
 * getInstance. Each parse call builds a new non-validating, namespace-unaware parser with external
 * general and parameter entities turned off, wraps the stream in a buffer and returns the tree. On
 * any parse or setup failure it logs only the exception message and returns null instead of
 * throwing.
 */
package com.obnero.dratafen.demos.gamepack.framework.util;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * A utility that parses an xml stream and returns a
 * org.w3c.dom.Document object.
 */

public class XmlUtil 
{
 
	//-------- Member Variables --------//
	private static final org.apache.log4j.Category log = 
      org.apache.log4j.Category.getInstance(
        ( ((XmlUtil.xmlUtilClass == null) ? (XmlUtil.xmlUtilClass = XmlUtil.classForName("com.obnero.dratafen.demos.gamepack.framework.util.XmlUtil")) : XmlUtil.xmlUtilClass)).getName()
      );
    
    private static XmlUtil xmlUtil;
    
	static Class xmlUtilClass;//generated
	private XmlUtil() {
	}

	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards; the
	 * constructor is private, so this is the only way to get one.
	 */
	public static XmlUtil getInstance() {
		if (xmlUtil == null)
			xmlUtil = new XmlUtil();
		return xmlUtil;
	}


	public Document parse(InputStream input) {
		Document doc = null;
		try {
			DocumentBuilderFactory docFactory = 
	                         DocumentBuilderFactory.newInstance();
			docFactory.setValidating(false);
			docFactory.setNamespaceAware(false);
			// Keep external entities out of parsed documents
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.parse(new BufferedInputStream(input));
		} catch (java.io.IOException ioe) {
			log.error(ioe.getMessage());
		} catch (IllegalArgumentException iae) {
			log.error(iae.getMessage());
		} catch (org.xml.sax.SAXException se) {
			log.error(se.getMessage());
		} catch (javax.xml.parsers.ParserConfigurationException pce) {
			log.error(pce.getMessage());
		}

                    
		// Stays null when any of the four caught exceptions occurred, so callers must check the
		// result before using it.
		return doc;
	}
        
    /**
     * Resolves a class by name for the logger field, turning the checked ClassNotFoundException
     * into an unchecked NoClassDefFoundError so it can be called from a field initialiser.
     */
    static Class classForName(String className)
    {
      try
      {
        return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
   
}
