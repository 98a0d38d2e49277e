package com.klg.dratafen.coverage.table;

import com.klg.jclass.sreport.AbstractPageTable;
import com.klg.jclass.sreport.EndOfFrameException;
import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCDrawStyle;
import com.klg.jclass.sreport.JCFlow;
import com.klg.jclass.sreport.JCFlowTable;
import com.klg.jclass.sreport.JCPageTable;
import com.klg.jclass.sreport.JCTableStyle;
import com.klg.jclass.sreport.JCTextStyle;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.coverage.options.CoverageDisplayDataOptions;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.options.CombinedOptions;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.options.PrintContentOptions;
import com.klg.dratafen.options.TableExportOptions;
import com.klg.dratafen.report.CSVReportWriter;
import com.klg.dratafen.report.HTMLReportWriter;
import com.klg.dratafen.report.PDFReportWriter;
import com.klg.dratafen.report.PrintReportGenerator;
import com.klg.dratafen.report.TextReportWriter;
import com.klg.dratafen.table.JPDefaultTable;
import com.klg.dratafen.table.JPDefaultTableModel;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table of condition or switch results for one selected source row. Every export format is
 * produced only when isPDFable allows it.
 */
public class ConditionTable extends JTable implements PDFReportWriter, HTMLReportWriter, TextReportWriter, CSVReportWriter {
    /** true if this table is showing switch results rather than condition results */
    private boolean switchData;

    /**
     * The "number" of the current switch tab (so if it's the second switch tab we will be
     * displaying "2")
     */
    private int switchTabNum;

    /** The total number of switch tabs currently present */
    private static int numSwitchTabs;

    private JTabbedPane mTabbedPane;

    /** the row of the source table that we are displaying results for (first row == 0) */
    private int sourceSelectedRow;

    /**
     * pIsSwitch marks a switch table. Only switch tables are given a tab number.
     */
    public ConditionTable(final JPDefaultTableModel pModel, final JTabbedPane pTabbedPane,
	    final boolean pIsSwitch) {
	super(pModel);
	mTabbedPane = pTabbedPane;
	switchData = pIsSwitch;
	if (pIsSwitch) {
	    numSwitchTabs++;
	    switchTabNum = numSwitchTabs;
	}
	// need to create the renderer
	setDefaultRenderer(Integer.class, new ColourRenderer());
    }

    /** Set the number of switch tabs */
    public void setNumSwitchTabs(final int pNum) {
	numSwitchTabs = pNum;
    }

    public void setSourceSelectedRow(final int pRow) {
	sourceSelectedRow = pRow;
    }

    /**
     * We only generate a text report if we would be included in a PDF report
     */
    public boolean isExportableToText() {
	return isPDFable();
    }

    /**
     * Write the table in plain text format to pWriter
     */
    public void writeTextReport(final BufferedWriter pWriter) throws IOException {
	final String displayName = getDisplayName();
	pWriter.write(displayName);
	pWriter.newLine();
	for (int i = 0; i < displayName.length(); i++) {
	    pWriter.write("-");
	}
	pWriter.newLine();
	pWriter.newLine();

	final int columnCount = getColumnCount();
	final String[] headers = new String[columnCount];
	for (int i = 0; i < columnCount; i++) {
	    headers[i] = getColumnName(i);
	}

	final int[] columnWidth = new int[columnCount];
	int[] dataWidth = new int[columnCount];

	final TableExportOptions options = DrataFen.app.getOptions().getTableExportOptions();

	// An option value of 1 caps the output at the configured row count. Any other value exports
	// all rows.
	final int exportOption = options.getHtmlTextRowsToExport();
	int rowCount = getRowCount();
	if (exportOption == TableExportOptions.FIRST_VALUE) {
	    rowCount = Math.min(options.getHtmlTextRowsToExportCount(), rowCount);
	}
	// We need to determine how wide to make each column. We get the display or column title whichever is larger.
	for (int i = 0; i < columnCount; i++) {
	    dataWidth[i] = 0;
	    columnWidth[i] = headers[i].length();
	    for (int j = 0; j < rowCount; j++) {
		Object o = getValueAt(j, i);
		final int length;
		if (null == o) {
		    // Null cells are written as "--", so they are measured as two characters wide.
		    length = 2;
		}
		else {
		    length = o.toString().length();
		}
		if (length > dataWidth[i]) {
		    dataWidth[i] = length;
		}
	    }
	}
	// Each column is as wide as the wider of its header and its longest value.
	for (int i = 0; i < dataWidth.length; i++) {
	    if (columnWidth[i] < dataWidth[i]) {
		columnWidth[i] = dataWidth[i];
	    }
	}

	int pad;
	// first write the headers
	for (int i = 0; i < columnCount; i++) {
	    String headerText = headers[i].replace('\n', ' ');
	    // Headers are centred. For example, a width of 10 and a 4-character header give 3 spaces
	    // before it and 3 after it, followed by the 4-space gap between columns.
	    pad = (columnWidth[i] - headers[i].length()) / 2;
	    for (int k = 0; k < pad; k++) {
		pWriter.write(" ");
	    }
	    pWriter.write(headerText);
	    // The last column gets no trailing padding and no gap, so lines do not end in spaces.
	    if (i != columnCount - 1) {
		pad = columnWidth[i] - (headers[i].length() + pad);
		for (int k = 0; k < pad; k++) {
		    pWriter.write(" ");
		}
		pWriter.write("    ");
	    }
	}
	pWriter.newLine();
	// The dashes under each header match its length and position.
	for (int i = 0; i < columnCount; i++) {
	    pad = (columnWidth[i] - headers[i].length()) / 2;
	    for (int k = 0; k < pad; k++) {
		pWriter.write(" ");
	    }
	    for (int k = 0; k < headers[i].length(); k++) {
		pWriter.write("-");
	    }
	    if (i != columnCount - 1) {
		pad = columnWidth[i] - (headers[i].length() + pad);
		for (int k = 0; k < pad; k++) {
		    pWriter.write(" ");
		}
		pWriter.write("    ");
	    }
	}
	pWriter.newLine();

	for (int i = 0; i < rowCount; i++) {
	    for (int j = 0; j < columnCount; j++) {
		Object o = getValueAt(i, j);
		String data;
		if (null == o) {
		    data = "--";
		}
		else {
		    data = o.toString();
		}
		pad = 0;
		// Non-string columns are right-aligned within the data width. When the header is wider,
		// that block is also centred under the header. For example, column width 8, data width 4
		// and value "12" give pad = 2 + 2 = 4. String columns stay left-aligned.
		if (getColumnClass(j) != String.class) {
		    if (dataWidth[j] < headers[j].length()) {
			pad = (columnWidth[j] - dataWidth[j]) / 2 + (dataWidth[j] - data.length());
		    }
		    else {
			pad = dataWidth[j] - data.length();
		    }
		}
		for (int k = 0; k < pad; k++) {
		    pWriter.write(" ");
		}
		pWriter.write(data);
		if (j != columnCount - 1) {
		    // Fills out to the column width after the leading pad and the data.
		    pad = columnWidth[j] - (data.length() + pad);
		    for (int k = 0; k < pad; k++) {
			pWriter.write(" ");
		    }
		    pWriter.write("    ");
		}
	    }
	    pWriter.newLine();
	}
	pWriter.newLine();
    }

    /**
     * There is no suitable preamble
     */
    public String getTextExportPreamble() {
	return null;
    }

    public void writeHTMLReport(final BufferedWriter pWriter) throws IOException {
	StringBuffer table = new StringBuffer();
	table.append("<h4>");
	table.append(getDisplayName());
	table.append("</h4>");

	JPUtil.writeLine(pWriter, table.toString());
	JPUtil.writeLine(pWriter, getHTMLExportPreamble());

	JPUtil.writeLine(pWriter, "<p><table class=\"dratafen\"><tr>");
	String rowStart;

	// 5 is only a starting value, because the header loop overwrites every entry: 2 for string
	// columns and 4 for all others.
	final int[] alignment = new int[getColumnCount()];
	for (int i = 0; i < alignment.length; i++) {
	    alignment[i] = 5;
	}
	for (int i = 0; i < getColumnCount(); i++) {
	    StringBuffer colName = new StringBuffer("<th class=\"borders\">");
	    colName.append(getColumnName(i));
	    colName.append("</th>");
	    JPUtil.writeLine(pWriter, colName.toString());
	    if (getColumnClass(i) == String.class) {
		alignment[i] = SwingConstants.LEFT;
	    }
	    else {
		alignment[i] = SwingConstants.RIGHT;
	    }
	}
	// Rows are capped by the same export option as the text export.
	final TableExportOptions options = DrataFen.app.getOptions().getTableExportOptions();
	int rowCount = getRowCount();
	if (options.getHtmlTextRowsToExport() == TableExportOptions.FIRST_VALUE) {
	    rowCount = Math.min(options.getHtmlTextRowsToExportCount(), rowCount);
	}
	for (int i = 0; i < rowCount; i++) {
	    JPUtil.writeLine(pWriter, "<tr>");
	    for (int j = 0; j < getColumnCount(); j++) {
		Object o = getValueAt(i, j);
		// Null cells and empty-string cells are written as a non-breaking space.
		if (null != o && !(o instanceof String && ((String) o).length() == 0)) {
		    String data = o.toString();

		    StringBuffer buf = new StringBuffer(data.length() + 20);
		    buf.append("<td");
		    JPDefaultTable.getHorizontalAlignmentString(buf, alignment[j]);
		    buf.append(">");
		    JPDefaultTable.replaceSpaces(buf, data);
		    rowStart = buf.toString();
		}
		else {
		    rowStart = "<td>&nbsp;";
		}
		JPUtil.writeLine(pWriter, rowStart);
	    }
	}
	JPUtil.writeLine(pWriter, "</table>");
    }

    /**
     * There is no suitable preamble
     */
    public String getHTMLExportPreamble() {
	return null;
    }

    /**
     * We only generate an HTML report if we would be included in a PDF report
     */
    public boolean isExportableToHTML() {
	return isPDFable();
    }

    /**
     * We only generate a CSV report if we would be included in a PDF report
     */
    public boolean isExportableToCSV() {
	return isPDFable();
    }

    /**
     * Write the table in CSV format to pWriter
     */
    public void writeCSVReport(final BufferedWriter pWriter) throws IOException {
	final TableExportOptions options = DrataFen.app.getOptions().getTableExportOptions();
	final char delimChar = options.getCSVFileDelimiterChar();

	// Every heading, including the last, is followed by the delimiter. Line breaks inside a
	// heading become spaces.
	if (options.getCSVExportColumnHeadings()) {
	    for (int j = 0; j < getColumnCount(); j++) {
		pWriter.write(getColumnName(j).replace('\n', ' '));
		pWriter.write(delimChar);
	    }
	    pWriter.newLine();
	}
	// Strings can contain commas - numbers do not
	final boolean[] isNumber = new boolean[getColumnCount()];

	for (int j = 0; j < getColumnCount(); j++) {
	    if (getColumnClass(j) == String.class) {
		isNumber[j] = false;
	    }
	    else {
		isNumber[j] = true;
	    }
	}

	for (int i = 0; i < getRowCount(); i++) {
	    for (int j = 0; j < getColumnCount(); j++) {
		Object o = getValueAt(i, j);
		if (null == o) {
		    // A null cell is written as a single space, still followed by the delimiter.
		    pWriter.write(" ");
		}
		else {
		    writeCells(o.toString(), isNumber[j], pWriter);
		}
		pWriter.write(delimChar);
	    }
	    pWriter.newLine();
	}
	pWriter.newLine();
    }

    /**
     * If the value contains '%', everything from the last '(' before the first '%' onwards is
     * dropped, so "3 (75%)" becomes "3". In number columns, commas are also removed, so "1,234"
     * becomes "1234".
     */
    private void writeCells(final String pString, boolean pIsNumber, final BufferedWriter pWriter)
	    throws IOException {
	/* if the cell contains a % then truncate - remove any preceding brackets and strip it */
	String stripped;
	int index = pString.indexOf('%');
	if (-1 != index) {
	    int parenIndex = pString.lastIndexOf('(', index);
	    // If there is no '(' or it sits at index 0, cutting would leave nothing, so the whole
	    // value is trimmed and kept.
	    if (parenIndex <= 0) {
		stripped = pString.trim();
	    }
	    else {
		stripped = pString.substring(0, parenIndex).trim();
	    }
	}
	else {
	    stripped = pString.trim();
	}
	if (pIsNumber) {
	    if (-1 != stripped.indexOf(',')) {
		// need to strip commas
		String[] components = stripped.split(",");
		for (int k = 0; k < components.length; k++) {
		    pWriter.write(components[k]);
		}
	    }
	    else {
		pWriter.write(stripped);
	    }
	}
	else {
	    pWriter.write(stripped);
	}
    }

    /**
     * Renderer for the condition table - makes sure that we paint the cell with the colours set in
     * the options.
     */
    private static class ColourRenderer extends DefaultTableCellRenderer {
	public ColourRenderer() {
	    setHorizontalAlignment(RIGHT);
	}

	protected void setValue(final Object pValue) {
	    // With hit metrics, positive counts get the hit colour. Otherwise zero counts
	    // get the missed colour. All other values are black.
	    assert (pValue instanceof Integer) : "This renderer is only designed for use with Integer objects";

	    CombinedOptions options = JPConsole.instance.getOptions();
	    if (options.getCoverageDisplayDataOptions().getHitOrMissedMetrics() == CoverageDisplayDataOptions.HIT_VALUE) {
		if (((Integer) pValue).intValue() > 0) {
		    setForeground(options.getCombinedColourOptions().getHitConditionsColor());
		}
		else {
		    setForeground(Color.BLACK);
		}
	    }
	    else {
		if (((Integer) pValue).intValue() == 0) {
		    setForeground(options.getCombinedColourOptions().getMissedConditionsColor());
		}
		else {
		    setForeground(Color.BLACK);
		}
	    }
	    // The foreground is set before the text, so the text is drawn in the chosen colour.
	    super.setValue(pValue);
	}
    }

    public void writePDFReport(final JCDocument pDoc, final JCFlow pFlow, final Options pOptions) {
	// insert white between previous text and this table
	pFlow.newLine();

	pFlow.setCurrentTextStyle(PrintReportGenerator.UNDERLINED_STYLE);
	pFlow.newLine();
	pFlow.print(getDisplayName());
	pFlow.setCurrentTextStyle(PrintReportGenerator.DEFAULT_STYLE);
	pFlow.newLine();
	pFlow.newLine();

	JCTableStyle style = (JCTableStyle) JCTableStyle.STYLE_DEFAULT.clone();
	style.getHeaderStyle().setBackground(Color.lightGray);

	JCFlowTable flowTable = new JCFlowTable(pDoc, getColumnCount(), style);
	flowTable.setAlignment(JCTextStyle.ALIGNMENT_LEFT);

	final PrintContentOptions options = DrataFen.app.getOptions().getPrintContentOptions();
	final int exportOption = options.getRowsToPrint();
	int rowCount = getRowCount();
	// The PDF output uses the same row-limit rule as the text export, but takes its values from
	// the print options.
	if (exportOption == PrintContentOptions.FIRST_VALUE) {
	    rowCount = Math.min(options.getRowsToPrintCount(), getRowCount());
	}

	JCPageTable header = flowTable.createHeaders();
	header.getRow(0).setDefaultCellAlignment(AbstractPageTable.CELL_ALIGNMENT_CENTER);
	flowTable.setTopBorder(JCDrawStyle.LINE_DOUBLE);
	flowTable.setHeaderBorder(JCDrawStyle.LINE_DOUBLE);

	try {
	    for (int i = 0; i < getColumnCount(); i++) {
		header.getCellFrame(0, i).print(PrintReportGenerator.CENTER_STYLE, getColumnName(i));
		// Integer columns are right-aligned and every other column is left-aligned.
		flowTable.getColumn(i).setDefaultStyle(
			getColumnClass(i) == Integer.class ? PrintReportGenerator.RIGHT_STYLE
				: PrintReportGenerator.LEFT_STYLE);
	    }
	    for (int i = 0; i < rowCount; i++) {
		flowTable.addRow();
		for (int j = 0; j < getColumnCount(); j++) {
		    Object o = getValueAt(i, j);
		    // Null cells leave the PDF cell blank.
		    if (null != o) {
			flowTable.printToCell(j, o.toString());
		    }
		}
		flowTable.endRow();
	    }
	    flowTable.endTable();
	}
	catch (EndOfFrameException pExcep) {
	    // Running out of frame is reported to the user in an error dialog instead of being thrown.
	    JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), pExcep.getLocalizedMessage(),
		    JPResourceManager.getInstance().getTitle("printError"), JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Get the display title for this table
     */
    public String getDisplayName() {
	String title = JPResourceManager.getInstance().getString(
		switchData ? "switchDataTableName" : "conditionDataTableName");
	StringBuffer sb = new StringBuffer(title);
	sb.append(' ');
	// The row is shown one-based, so row 0 is titled "1".
	sb.append(sourceSelectedRow + 1);
	// The switch tab number is added only when the tab pane holds more than two tabs.
	if (switchData && mTabbedPane.getTabCount() > 2) {
	    // append the switch tab number if we created more than 2 tabs
	    sb.append(" (");
	    sb.append(switchTabNum);
	    sb.append(')');
	}
	return sb.toString();
    }

    /** Our enclosing tab container will handle this... */
    public void writePDFPreamble(final JCDocument pDoc, final JCFlow pFlow, final Options pOptions) {
    }

    /**
     * We are PDFable if we are currently visible and the tab is enabled
     */
    public boolean isPDFable() {
	if (isVisible()) {
	    if (switchData) {
		// Switch data depends on tab 1 being enabled, and condition data on tab 0.
		return (mTabbedPane.isEnabledAt(1));
	    }
	    return (mTabbedPane.isEnabledAt(0));
	}
	return false;
    }
}
