/*
 * Contract for reports that say whether they export to CSV and write it.
 */
package com.klg.dratafen.report;

import java.io.BufferedWriter;
import java.io.IOException;

public interface CSVReportWriter {

	boolean isExportableToCSV();

	void writeCSVReport(BufferedWriter writer) throws IOException;
}
