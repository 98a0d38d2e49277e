/*
 * Stand-in for the error printer of the maker's separately sold XML utilities
 * (com.klg.jclass.util.xml), which is not available. Warnings are printed, errors and fatal
 * errors are printed and rethrown so that parsing stops.
 */
package com.klg.jclass.util.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Prints XML parse problems to standard error.
 */
public class JCXMLErrorPrinter implements ErrorHandler {

    public void warning(SAXParseException e) {
        print("Warning", e);
    }

    public void error(SAXParseException e) throws SAXException {
        print("Error", e);
        throw e;
    }

    public void fatalError(SAXParseException e) throws SAXException {
        print("Fatal error", e);
        throw e;
    }

    protected void print(String kind, SAXParseException e) {
        System.err.println(kind + " at line " + e.getLineNumber() + ", column " + e.getColumnNumber()
                + (e.getSystemId() != null ? " of " + e.getSystemId() : "") + ": " + e.getMessage());
    }
}
