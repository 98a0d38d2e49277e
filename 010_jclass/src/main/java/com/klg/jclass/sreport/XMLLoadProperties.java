package com.klg.jclass.sreport;

import com.klg.jclass.util.io.LoadServerProperties;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;

/**
 * Load settings for XML reports. Adds a style scope, a document style lookup scope and separate
 * chart load properties to the inherited resolving settings. The overrides below only delegate to
 * the superclass.
 */
public class XMLLoadProperties extends LoadServerProperties
{
   /**
    * Null until set. getDefaultChartLoadProperties neither reads nor fills this field.
    */
   protected LoadServerProperties chartLoadProperties=null;
   protected Object styleScope=null;
   protected Object documentStyleLookupScope=null;

    public void setRelativeURLPrefix( String prefix ) {
	super.setRelativeURLPrefix( prefix );
    }
    
    public String getRelativeURLPrefix() {
	return super.getRelativeURLPrefix();
    }

    public void setRelativeURLPrefixFromServletRequest( ServletRequest req ) {
	super.setRelativeURLPrefixFromServletRequest( req );
    }
    
    public void setResolvingServletContext( ServletContext context ) {
	super.setResolvingServletContext( context );
    }
    
    public ServletContext getResolvingServletContext() {
	return super.getResolvingServletContext();
    }

    public void setResolvingClass( Class resolvingClass ) {
	super.setResolvingClass( resolvingClass );
    }
    
    public Class getResolvingClass() {
	return super.getResolvingClass();
    }

    
    /**
     * Optionally specifies a scope 'within' the report that should be used
     * to establish a context prior to resolving this style.
     */
    public void setStyleScope( Object styleScope ) {
	this.styleScope=styleScope;
    }

    /**
     * Obtains the currently specified style scope.
     */
    public Object getStyleScope() {
	return this.styleScope;
    }


    public void setDocumentStyleLookupScope( Object documentStyleLookupScope ) {
	this.documentStyleLookupScope=documentStyleLookupScope;
    }

    /**
     * Obtains the currently specified document style lookup scope.
     */
    public Object getDocumentStyleLookupScope() {
	return this.documentStyleLookupScope;
    }
    
    public void setChartLoadProperties( LoadServerProperties chartLoadProperties ) {
	this.chartLoadProperties=chartLoadProperties;
    }
    
    public LoadServerProperties getChartLoadProperties() {
	return this.chartLoadProperties;
    }
    
    
    /**
     * Builds chart load properties that share this object's resolving
     * settings, user object and XML error handler.
     */
    public LoadServerProperties getDefaultChartLoadProperties() {
	// A new object is built on every call, and its settings are copied at call time. Later setter
	// calls on this object do not reach the returned one.
	LoadServerProperties lsp = new LoadServerProperties();
	lsp.setResolvingServletContext(this.getResolvingServletContext());
	lsp.setRelativeURLPrefix(this.getRelativeURLPrefix());
	lsp.setResolvingClass(this.getResolvingClass());
	lsp.setUserObject(this.getUserObject());
	lsp.setXmlErrorHandler(this.getXmlErrorHandler());
	return lsp;
    }


}
