package com.klg.dratafen.report;

import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.dratafen.options.Options;

/**
 * The purpose of the interface is to provide a process for generating PDF content with
 * JClass ServerReport documents.
 */
public interface PDFReportWriter {

    /**
     * This method notifies the implementing class to write its content to the report.
     */
    void writePDFReport(final JCDocument report,
                             final JCFlow band,
                             final Options options);
    
    
    /**
     * This method is used to construct the preamble of the PDF document that
     * gets exported.
     */
    void writePDFPreamble(final JCDocument inReport,
                               final JCFlow inFlow,
                               final Options inOptions);


    /**
     * This method tells people using an PDFReportWriter whether their descendant
     * actually generates PDF content.
     */
    boolean isPDFable();
    
    
    /**
     * This returns the human readable name of this class.
     */
    String getDisplayName();
    
}
