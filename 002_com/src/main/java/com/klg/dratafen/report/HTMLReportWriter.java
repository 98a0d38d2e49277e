package com.klg.dratafen.report;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * The purpose of the interface is to provide a process for generating HTML from a class
 * itself.  This interface declares method signatures for getting HTML back and also
 * provides two important metrics: the class name and whether it supports HTML export.
 */
public interface HTMLReportWriter {
    
    /**
     * The implementing class should implement this method to write HTML to the output file
     * specified by the outFile object.  The implementing class might also want to
     * check isExportableToHTML before doing this.
     */
    public void writeHTMLReport(final BufferedWriter outFile) throws IOException;
    
    
    /**
     * This method is used to construct the preamble of the HTML document that
     * the other HTMLReportWriter implementers will add to.
     */
    public String getHTMLExportPreamble();
    
    
    /**
     * This method tells people using an HTMLReportWriter whether their descendant
     * actually generates HTML content
     */
    public boolean isExportableToHTML();
    
    
    /**
     * Returns a human readable name for the class that implements this interface.
     */
    public String getDisplayName();
    
}
