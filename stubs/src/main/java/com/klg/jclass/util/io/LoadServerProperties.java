/*
 * Stand-in for the load properties of the maker's separately sold server library
 * (com.klg.jclass.util.io), which is not available. Only the members that are called: where
 * relative resources are resolved from, the user object, and the XML error handler.
 */
package com.klg.jclass.util.io;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.xml.sax.ErrorHandler;

/**
 * Settings used while a document and its external resources are loaded.
 */
public class LoadServerProperties implements Cloneable {

    protected String relativeURLPrefix;
    protected ServletContext resolvingServletContext;
    protected Class resolvingClass;
    protected Object userObject;
    protected boolean storeUserObject = true;
    protected ErrorHandler xmlErrorHandler;
    protected boolean ignoreExternalResourceExceptions;

    public void setRelativeURLPrefix(String prefix) {
        relativeURLPrefix = prefix;
    }

    public String getRelativeURLPrefix() {
        return relativeURLPrefix;
    }

    /** Sets the prefix to the server address and context path the request came to. */
    public void setRelativeURLPrefixFromServletRequest(ServletRequest req) {
        String prefix = req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort();
        if (req instanceof HttpServletRequest) {
            prefix += ((HttpServletRequest) req).getContextPath();
        }
        relativeURLPrefix = prefix + "/";
    }

    public void setResolvingServletContext(ServletContext context) {
        resolvingServletContext = context;
    }

    public ServletContext getResolvingServletContext() {
        return resolvingServletContext;
    }

    public void setResolvingClass(Class c) {
        resolvingClass = c;
    }

    public Class getResolvingClass() {
        return resolvingClass;
    }

    public void setUserObject(Object o) {
        userObject = o;
    }

    public Object getUserObject() {
        return userObject;
    }

    /** Tells whether a loaded document keeps the user object. */
    public boolean getStoreUserObject() {
        return storeUserObject;
    }

    public void setXmlErrorHandler(ErrorHandler handler) {
        xmlErrorHandler = handler;
    }

    public ErrorHandler getXmlErrorHandler() {
        return xmlErrorHandler;
    }

    /** The system id given to documents read from a stream: the relative URL prefix, if set. */
    public String getLocalEntitySystemId() {
        return relativeURLPrefix != null ? relativeURLPrefix : "";
    }

    /** Tells whether a missing image or chart source is skipped instead of reported. */
    public boolean ignoreExternalResourceExceptions() {
        return ignoreExternalResourceExceptions;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
