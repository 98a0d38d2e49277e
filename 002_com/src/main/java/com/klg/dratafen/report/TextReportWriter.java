package com.klg.dratafen.report;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Interface implemented by classes writing table information as text.
 */
public interface TextReportWriter
{
    /**
     * This method writes the appropriate table information to the buffered
     * writer defined here. All exceptions thrown in this method will be
     * handled by the calling class and there is no need for one to do so in
     * the class implementing this method.
     * @throws IOException thrown whenever errors arise from writing the
     * information associated with this table to a file.
     */
    public void writeTextReport(BufferedWriter bw) throws IOException;

    /**
     * This method should be used to identify the preamble inserted in a text
     * report.
     * @return a raw (nondecorated) String corresponding to the table preamble.
     */
    public String getTextExportPreamble();

    /**
     * This method returns true if the writeTextReport method is supported.
     * @return true if the writeTextReport method is supported.
     */
    public boolean isExportableToText();

    /**
     * This method returns the String displayed to the user should a dialog
     * containing the tables which are exportable to text be presented.
     * @return the display name associated with this table.
     */
    public String getDisplayName();
}
