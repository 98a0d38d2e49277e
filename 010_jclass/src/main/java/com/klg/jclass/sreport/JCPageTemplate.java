package com.klg.jclass.sreport;

import com.klg.jclass.sreport.xml.PageTemplateHandler;
import com.klg.jclass.util.xml.JCXMLDTDResolver;
import com.klg.jclass.util.xml.JCXMLErrorPrinter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 *  JCPageTemplate is not instantiated by the user. It contains 
 *  static methods that import special page templates from XML
 *  templates into a <code>JCDocument</code> or simply return the
 *  templates in a <code>java.util.List</code>.
 */
public class JCPageTemplate {

    /**
     * Import the template definitions from an XML file and place them on the
     * passed document.
     * 
     * @param document The document to set the templates on
     * @param file The file from which to import the resource
     * @exception SAXException
     * @exception IOException
     * @exception ParserConfigurationException
     */
    public static void importTemplates(JCDocument document, File file)
        throws SAXException, IOException, ParserConfigurationException {

        // createInputSource builds the source from the file; its system id is replaced below.
        importTemplates(document, JCXMLDTDResolver.createInputSource(file));
    }

    /**
     * Import the template definitions from a Reader object representing XML
     * instance and place them on the passed document.
     * 
     * @param document The document to set the templates on
     * @param in The Reader from which to import the resource
     * @exception SAXException
     * @exception IOException
     * @exception ParserConfigurationException
     */
    public static void importTemplates(JCDocument document, Reader in)
        throws SAXException, IOException, ParserConfigurationException {

        importTemplates(document, new InputSource(in));
    }


    /**
     * Import the template definitions from an InputStream representing an
     * XML instance and place them on the passed document.
     * 
     * @param document The document to set the templates on
     * @param in The InputStream from which to import the resource
     * @exception SAXException
     * @exception IOException
     * @exception ParserConfigurationException
     */
    public static void importTemplates(JCDocument document, InputStream in)
        throws SAXException, IOException, ParserConfigurationException {

        importTemplates(document, new InputSource(in));
    }

    /**
     * Import the template definitions from an InputSource object representing
     * an XML instance and place them on the passed document.  DTD 
     * validation will be done.
     * 
     * @param document The document to set the templates on
     * @param in The InputSource from which to import the resource
     * @exception SAXException
     * @exception IOException
     * @exception ParserConfigurationException
     */
    public static void importTemplates(JCDocument document, InputSource in)
        throws SAXException, IOException, ParserConfigurationException {     

        // props may be null. Both the system id and the error handler then take their fallbacks.
        XMLLoadProperties props = document.getXMLLoadProperties();

        if(props != null) {
            // This always replaces the source's system id, unlike loadTemplates, which keeps an
            // existing one.
            in.setSystemId(props.getLocalEntitySystemId());
            }
        else {
            in.setSystemId("");
            }

        XMLReader parser = null;
        SAXParserFactory spf = SAXParserFactory.newInstance();

        PageTemplateHandler pth = new PageTemplateHandler();
        // Validation is always on here. Use loadTemplates with validate set to false to skip it.
        spf.setValidating(true);
        SAXParser sp = spf.newSAXParser();
        parser = sp.getXMLReader();
        parser.setContentHandler(pth);

        ErrorHandler eh;

        if(props == null)
           eh = null;
        else
           eh = props.getXmlErrorHandler();

        // Without a handler from props, JCXMLErrorPrinter reports the parse errors.
        if(eh == null)
            eh = new JCXMLErrorPrinter();

        parser.setErrorHandler(eh);

        // Lookups for ServerReportPageTemplate.dtd go through this resolver, built with the
        // handler's class.
        JCXMLDTDResolver resolver = new
                       JCXMLDTDResolver("ServerReportPageTemplate.dtd", pth.getClass());
        parser.setEntityResolver(resolver);
        parser.parse(in);
        // Templates are set only after a complete parse. A parse exception leaves the document's
        // templates as they were.
        document.setTemplates(pth.getParsedTemplates(), false);
    }

    /**
     * Return a java.util.List of pagetemplates.   DTD validation will be
     * done.
     * 
     * @param file The file from which the templates will be loaded
     * @exception SAXException
     * @exception IOException
     * @exception ParserConfigurationException
     */
    public static List loadTemplates(File file)
         throws SAXException, IOException, ParserConfigurationException {
            return loadTemplates(JCXMLDTDResolver.createInputSource(file));
    }


    /**
     * Return a java.util.List of pagetemplates.   DTD validation will be
     * done.
     *
     * @param file The file from which the templates will be loaded
     * @exception SAXException
     * @exception IOException
     * @exception ParserConfigurationException
     */
    public static List loadTemplates(File file, XMLLoadProperties props)
         throws SAXException, IOException, ParserConfigurationException {
            return loadTemplates(JCXMLDTDResolver.createInputSource(file), props);
    }

    /**
     * Return a java.util.List of pagetemplates.   DTD validation will be
     * done.
     * 
     * @param in A Reader object representing the XML instance in which the
     *           page templates lie
     * @exception SAXException
     * @exception IOException
     * @exception ParserConfigurationException
     */
    public static List loadTemplates(Reader in)
         throws SAXException, IOException, ParserConfigurationException 
     {
            return loadTemplates(new InputSource(in));
    }

    /**
     * Return a java.util.List of pagetemplates.   DTD validation will be
     * done.
     *
     * @param in A Reader object representing the XML instance in which the
     *           page templates lie
     * @param  props The XMLLoadProperties in which additional information
     *               for this call is specified
     * @exception SAXException
     * @exception IOException
     * @exception ParserConfigurationException
     */
    public static List loadTemplates(Reader in, XMLLoadProperties props)
         throws SAXException, IOException, ParserConfigurationException 
     {
            return loadTemplates(new InputSource(in), props);
    }

    /**
     * Return a java.util.List of pagetemplates.   DTD validation will be
     * done.
     *
     * @param in An InputStream object  representing the XML instance in which the
     *           page templates lie
     * @exception SAXException
     * @exception IOException
     * @exception ParserConfigurationException
     */
    public static List loadTemplates(InputStream in)
         throws SAXException, IOException, ParserConfigurationException {
            return loadTemplates(new InputSource(in));
    }

    /**
     * Return a java.util.List of pagetemplates.   DTD validation will be
     * done.
     *
     * @param in An InputStream object  representing the XML instance in which the
     *           page templates lie
     * @param  props The XMLLoadProperties in which additional information
     *               for this call is specified
     * @exception SAXException
     * @exception IOException
     * @exception ParserConfigurationException
     */
    public static List loadTemplates(InputStream in, XMLLoadProperties props)
         throws SAXException, IOException, ParserConfigurationException 
     {
            return loadTemplates(new InputSource(in), props);
    }

    /**
     * Return a java.util.List of pagetemplates.   DTD validation will be
     * done.
     *
     * @param in An InputSource object representing the XML instance in which the
     *           page templates lie
     * @exception SAXException
     * @exception IOException
     * @exception ParserConfigurationException
     */
    public static List loadTemplates(InputSource in)
        throws SAXException, IOException, ParserConfigurationException {
    
         // The variants without a validate flag always validate.
         return loadTemplates(in, true);
    }

    /**
     * Return a java.util.List of pagetemplates.   DTD validation will be
     * done.
     *
     * @param in An InputSource object representing the XML instance in which the
     *           page templates lie
     * @param  props The XMLLoadProperties in which additional information
     *               for this call is specified
     * @exception SAXException
     * @exception IOException
     * @exception ParserConfigurationException
     */
    public static List loadTemplates(InputSource in, XMLLoadProperties props)
        throws SAXException, IOException, ParserConfigurationException {
    
         return loadTemplates(in, true, props);
    }

    /**
     * Return a java.util.List of pagetemplates.
     *
     * @param in An InputSource object representing the XML instance in which the
     *           page templates lie
     * @param validate Specifies whether or not the document should be validated
     * @exception SAXException
     * @exception IOException
     * @exception ParserConfigurationException
     */
    public static List loadTemplates(InputSource in, boolean validate)
        throws SAXException, IOException, ParserConfigurationException {

        // Passing fresh properties instead of null means a missing system id comes from their
        // local entity id rather than from "".
        return loadTemplates(in, validate, new XMLLoadProperties());
    }


    /**
     * Return a java.util.List of pagetemplates.
     *
     * @param  in An InputSource object representing the XML instance in which the
     *           page templates lie
     * @param  validate Specifies whether or not the document should be validated
     * @param  props The XMLLoadProperties in which additional information
     *               for this call is specified
     * @exception SAXException
     * @exception IOException
     * @exception ParserConfigurationException
     */
    public static List loadTemplates(InputSource in, boolean validate, 
                                                XMLLoadProperties props)
        throws SAXException, IOException, ParserConfigurationException {     

        // An existing system id is kept. Only a missing one is filled, from props or with "".
        if(in.getSystemId() == null) {
            if(props != null) {
                in.setSystemId(props.getLocalEntitySystemId());
                }
            else {
                in.setSystemId("");
                }
            }

        XMLReader parser = null;
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // With validate set to false, the DTD resolver is still installed, but the structure is
        // not checked.
        spf.setValidating(validate);
        PageTemplateHandler pth = new PageTemplateHandler();
        SAXParser sp = spf.newSAXParser();
        parser = sp.getXMLReader();
        parser.setContentHandler(pth);
        // The handler also receives DTD events here, which importTemplates does not register.
        parser.setDTDHandler(pth);

        ErrorHandler eh;

        if(props == null)
           eh = null;
        else
           eh = props.getXmlErrorHandler();

        if(eh == null)
            eh = new JCXMLErrorPrinter();

        parser.setErrorHandler(eh);
        JCXMLDTDResolver resolver = new
                JCXMLDTDResolver("ServerReportPageTemplate.dtd", pth.getClass());
        parser.setEntityResolver(resolver);
        parser.parse(in);
        // Nothing is returned on failure; every parse error propagates as an exception.
        return pth.getParsedTemplates();
    }

    /**
     * Usage: java com.klg.jclass.sreport.JCPageTemplate file
     *  The XML template resource file is loaded and parsed.
     */
    public static void main(String[] argv) {

         // A missing argument also raises an exception, which is caught and printed like a parse
         // failure.
         try {
         JCPageTemplate.loadTemplates(new File(argv[0]));
         }
         catch(Exception e) {
         System.err.println("Threw exception = " + e);
         e.printStackTrace();
         }
    }
}
