package com.klg.dratafen;

import java.io.InputStream;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML document is just a helper class that generalizes the XML parsing 
 * needs of any class wanting to read a file into the supplied XML format.
 * <p>
 * Validation of the XML can be switched on or off.
 */
public class JPXMLDocument implements JPXMLConstants {
    
    /** Internal SAX parser that is used to read the file */    
    private SAXParser _parser = null;    
    
    /** Handler for the SAX codes */
    private JPXMLSAXHandler _handler = new JPXMLSAXHandler();
    
    /** The root node for all the other data to hang off of */
    private JPXMLNode _document = null;
    
    /** If the xml document has a dtd declared */
    private JPXMLDTD _dtd = null;
    
    /** If this document requires validation */
    private boolean _isValidating = true;
    
    /**  
     * Creates an JPXMLDocument.  Most useful if you want to translate a
     * stream to a Document object based on some XML format.
     */
    public JPXMLDocument() {}
    
    /**
     * Returns the root node of the document
     * @return JPXMLNode for top of document hierarchy
     */
    public JPXMLNode getDocument() {
        // Null until a parse succeeds.
        return(_document);
    }

    /**
     * Sets the parser to be validating on parse requests
     * @param v boolean
     */
    public void setValidating(boolean v){
        this._isValidating=v;
    }
    
    /**
     * Parses the supplied data from the file and
     * supplies a JPXMLNode for the root of the document - if possible
     * @param is InputStream for file access
     * @exception JPXMLException - required if the xml data is invalid
     */
    public void parse(InputStream is) throws JPXMLException{
        // do the setup for parsing
         if(_parser == null || _parser.isValidating() != this._isValidating){
             // The parser is built once and reused. It is rebuilt only when the validation setting
             // differs from the one it was built with.
             try {
                 SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setValidating(this._isValidating);    
                // external general and parameter entities are not needed and are not resolved;
                // the external DTD is only loaded when it is needed for validation
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                // A feature name the factory does not recognize throws a SAXException here. That
                // exception is reported as a JPXMLException.
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", this._isValidating);
				_parser = factory.newSAXParser();
            } catch(FactoryConfigurationError ex){
                // Setup failures are reduced to their message text; the original exception is not
                // kept as a cause.
                throw(new JPXMLException(ex.getMessage()));
            } catch(ParserConfigurationException ex1){
                throw(new JPXMLException(ex1.getMessage()));
            } catch(SAXException ex2) {
                throw(new JPXMLException(ex2.getMessage()));
            }
        }
        
        try {
            // parse the file
            InputSource source = new InputSource(is);
            
            // set a fixed system id instead of falling back to user.dir
            source.setSystemId("http://vendor.example");
            // The same handler object is reused on every parse, and its results are read back only
            // after parse returns. On failure the previous DTD and root node stay in place.
            _parser.parse(source,this._handler);
            _dtd = this._handler.getDTD();
            _document = this._handler.getRootNode();
        } catch(SAXException ex) {
            throw(new JPXMLException(ex.getMessage()));
        } catch (Throwable t) {           
            // Anything other than a SAXException, including I/O failures and Errors, becomes a
            // JPXMLException with a fixed message. The original message is lost.
            throw(new JPXMLException("unexpected error parsing XML stream"));
        }
    }
    
    /**
     * Return the document and its children in String representation
     * @return String format
     */
    public String toString() {
       // The output is the header, then the DOCTYPE line when one was declared, then a blank line
       // and the node tree.
       StringBuffer sb = new StringBuffer();        
       sb.append(JPXMLConstants.XML_HEADER_STRING);
       sb.append('\n');
       
       if(_dtd != null) {
           sb.append(_dtd.getDeclaration());
           sb.append('\n');
       }
       
       if(_document != null) {
           sb.append('\n');
           sb.append(_document.toString());
       }
       return(sb.toString());
   }
       
}
