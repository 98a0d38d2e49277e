/*
 * Provides the shared static plumbing that report writers use to produce an HTML or tab-separated
 * text report, plus two descending sorts keyed by long totals. A report runs in order:
 * writeDescription opens the single shared output stream, sets output_format and writes the HTML
 * header; then writeStartTable, one of the start-row methods, field writers, writeEndRow and
 * writeEndTable repeat per table; writeEndReport and closeFile finish it. The output stream, the
 * format, the row counter and the row buffer are static, so every instance and subclass writes
 * into the same file and the same current row. Format constants choose both the file extension and
 * the markup each writer emits.
 */
package com.klg.dratafen.report;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.dratafen.JPAction;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.LicenseChecker;
import com.klg.dratafen.Print;
import com.klg.dratafen.Snapshot;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.AbstractList;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public abstract class CommonReport {

    /**
     * Shared logger bound to the initialization logger name from JPLogger.
     */
    public static final Logger INIT_LOG = Logger.getLogger(JPLogger.INIT.getName());

    /**
     * Output format codes; openOutputFile treats any value other than XML or TEXT as HTML for the
     * extension.
     */
    public static final int HTML = 0;
    public static final int TEXT = 1;
    public static final int XML = 2;

    public static final String REPORT_PREFIX = "jpr";

    /**
     * The one open report writer shared by all reports; null means no file is open, which lets
     * openOutputFile open a new one.
     */
    protected static BufferedWriter bfOStream;
    /**
     * Set by writeDescription and read by every writer to choose HTML markup, tab-separated text,
     * or nothing for other formats.
     */
    protected static int output_format;
    /**
     * Counts started rows since the last writeStartTable; its parity picks the odd or even stripe
     * class in writeStartRow.
     */
    private static int rowNumber;

    /**
     * Command-line labels loaded once from the resource bundles in the static block below.
     */
    protected static String HelpCmd;
    protected static String FormatCmd;
    protected static String FormatHelpCmd;
    protected static String OptionsHelpCmd;
    protected static String HtmlCmd;
    protected static String TextCmd;
    protected static String TopCountCmd;
    protected static String NoSnapshot;
    protected static String ExtraArgs;
    protected static String trueCmd;
    protected static String falseCmd;
	protected static String baselineSnapshotCmd;
	protected static String baselineSnapshotHelpCmd;
	protected static String compareSnapshotCmd;
	protected static String compareSnapshotHelpCmd;
    protected static String missingSnapshots;

    protected NumberFormat percent_format = NumberFormat.getPercentInstance();
    protected DecimalFormat longFormat;

    static {
        // Both property sets are read before any getString call so the lookups below can resolve
        // keys from either set.
        final JPResourceManager rmgr = JPResourceManager.getInstance();
        rmgr.readProperties("com.klg.dratafen.ConsoleConfiguration");
        rmgr.readProperties("com.klg.dratafen.Console");
        HelpCmd = rmgr.getString("CMDLINEHelpLabel");
        FormatCmd = rmgr.getString("CMDLINEFormatLabel");
        FormatHelpCmd = rmgr.getString("CMDLINEFormatHelpLabel");
        HtmlCmd = rmgr.getString("CMDLINEHtmlLabel");
        TextCmd = rmgr.getString("CMDLINETextLabel");
        TopCountCmd = rmgr.getString("CMDLINETopCountLabel");
        NoSnapshot = rmgr.getString("CMDLINENoSnapshotLabel");
        ExtraArgs = rmgr.getString("CMDLINEExtraArgsLabel");
        trueCmd = rmgr.getString("CMDLINETrueLabel");
        falseCmd = rmgr.getString("CMDLINEFalseLabel");
        // Uses getLabel rather than getString, so this one text is fetched as a label resource.
        OptionsHelpCmd = rmgr.getLabel("CMDLINEReportOptionsHelp");
        baselineSnapshotCmd = rmgr.getString("CMDLINEBaselineSnapshotLabel");
        baselineSnapshotHelpCmd = rmgr.getString("CMDLINEBaselineSnapshotHelpLabel");
        compareSnapshotCmd = rmgr.getString("CMDLINEOtherSnapshotLabel");
        compareSnapshotHelpCmd = rmgr.getString("CMDLINEOtherSnapshotHelpLabel");
        missingSnapshots = rmgr.getString("CMDLINEMissingSnapshotsLabel");
    }

    /**
     * Must be set through setLicenseChecker before exit is called, because exit dereferences it.
     */
    protected LicenseChecker licenseChecker;
    /**
     * Buffer for the row being built: field writers append to firstRow and writeEndRow flushes it;
     * the start-row methods reset both buffers.
     */
    static String firstRow, secondRow;
    /**
     * True until the first text field of a row is written, so that field replaces the buffer
     * instead of being preceded by a tab.
     */
    static boolean first_field;

    public CommonReport() {
        // One fraction digit on both bounds, so 0.1234 formats as 12.3% in an English locale.
        percent_format.setMaximumFractionDigits(1);
        percent_format.setMinimumFractionDigits(1);
        // Whole numbers only, at least one integer digit; 1234567.8 becomes 1,234,568 in an
        // English locale, using the format's default rounding.
        longFormat = (DecimalFormat) DecimalFormat.getInstance();
        longFormat.setMinimumIntegerDigits(1);
        longFormat.setMinimumFractionDigits(0);
        longFormat.setMaximumFractionDigits(0);
    }

    /**
     * Releases the license and exits the VM.
     */
    public void exit(int inRetCode) {
        // The license is released before System.exit, because nothing after exit runs.
        licenseChecker.releaseLicense();
        System.exit(inRetCode);
    }

    /**
     * Tells this object which LicenseChecker to use when it needs to quit
     */
    public void setLicenseChecker(LicenseChecker checker) {
        this.licenseChecker = checker;
    }

    /**
     * If no output stream is open yet, open one for the given file, adding the
     * extension for the format if needed.  If the file exists, confirm overwrite.
     */
    protected static boolean openOutputFile(String filename, int format, boolean promptIfExists) {
        // An already open stream is reused and the given name and format are ignored, so the
        // previous file must be closed first to start another.
        if (bfOStream != null) {
            return true;
        }
        String extension;
        switch (format) {
            case XML:
                extension = ".xml";
                break;

            case TEXT:
                extension = ".txt";
                break;

            case HTML:
            default:
                extension = ".html";
        }
        // Appends the format's extension unless the name already ends with it, ignoring case:
        // "out" becomes "out.html", "out.TXT" with TEXT stays, and "out.txt" with HTML becomes
        // "out.txt.html".
        int lastPeriod = filename.lastIndexOf('.');
        if (lastPeriod < 0) {
            filename += extension;
        } else {
            String extRead = filename.substring(lastPeriod);
            if (!(extRead.equalsIgnoreCase(extension) || format == HTML && extRead.equalsIgnoreCase(".html"))) {
                filename += extension;
            }
        }
        try {
            File fout = new File(filename);
            // The overwrite prompt appears only in the viewer, only for an existing non-empty
            // file, and only when asked; answering No returns false with no stream opened.
            if (JPApplication.isViewer() && fout.exists() && fout.length() > 0 && promptIfExists) {
                if (JOptionPane.showConfirmDialog(null, JPResourceManager.getInstance().getMessage("fileExists", fout.getPath()),
                               JPResourceManager.getInstance().getTitle("outputFile"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    return false;
                }
            }
            try {
                // Writes UTF-8 to match the charset the HTML header declares; if that encoding
                // name is rejected it falls back to a FileWriter in the platform default encoding.
                bfOStream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fout),
                                                                      "UTF8"));
            } catch (UnsupportedEncodingException ex) {
                bfOStream = new BufferedWriter(new FileWriter(fout));
            }
        } catch (IOException ex) {
            // On failure the error goes to a dialog in the viewer and to Print.err otherwise;
            // bfOStream stays null and false is returned.
            String msg = JPResourceManager.getInstance().getLabel("REPORTOutputErr") + " " + filename;
            if (JPApplication.isViewer()) {
                JOptionPane.showMessageDialog(null, msg,
                                              JPResourceManager.getInstance().getTitle("REPORTOutputErr"), JOptionPane.ERROR_MESSAGE);
            } else {
                Print.err(msg);
            }
            return false;
        }
        return true;
    }

    /**
     * Recursive quicksort of toSort[x..y] into descending order; every swap in toSort is repeated
     * at the same indexes in iToSort, so iToSort must be at least as long as toSort.
     */
    private void sort(long iToSort[], long toSort[], int x, int y) {
        int l = x, r = y;
        if (l < r) {
            // two elements case
            if (l == r - 1) {
                if (toSort[l] < toSort[r]) {
                    long temp = toSort[l];
                    toSort[l] = toSort[r];
                    toSort[r] = temp;
                    temp = iToSort[l];
                    iToSort[l] = iToSort[r];
                    iToSort[r] = temp;
                }
                return;
            }
            // The middle value is the pivot and is parked at the right end; l then skips values at
            // least as large as the pivot and r skips values no larger, so larger values gather on
            // the left.
            long split = toSort[(l + r) / 2];
            toSort[(l + r) / 2] = toSort[r];
            toSort[r] = split;
            long iSplit = iToSort[(l + r) / 2];
            iToSort[(l + r) / 2] = iToSort[r];
            iToSort[r] = iSplit;
            while (l < r) {
                while (toSort[l] >= split && l < r) {
                    l++;
                }
                while (split >= toSort[r] && l < r) {
                    r--;
                }
                if (l < r) {
                    long temp = toSort[l];
                    toSort[l] = toSort[r];
                    toSort[r] = temp;
                    temp = iToSort[l];
                    iToSort[l] = iToSort[r];
                    iToSort[r] = temp;
                }
            }
            // After l and r meet, the pivot moves to the meeting index and each side is sorted
            // recursively; {1, 2, 3} ends as {3, 2, 1}.
            toSort[y] = toSort[r];
            toSort[r] = split;
            iToSort[y] = iToSort[r];
            iToSort[r] = iSplit;
            sort(iToSort, toSort, x, l - 1);
            sort(iToSort, toSort, r + 1, y);
        }
    }

    /**
     * Sort an array with a quicksort algorithm.  The items on the other array
     * will be sorted along with this one.
     */
    public void sort(long iToSort[], long toSort[]) {
        // An empty or one-element array gives an empty range, so nothing is changed.
        sort(iToSort, toSort, 0, toSort.length - 1);
    }

    /**
     * Same descending quicksort as the array version, but the paired data is a list whose elements
     * move through get and set, so the list must support set and be at least as long as toSort.
     */
    private static void sort(AbstractList listToSort, long toSort[], int x, int y) {
        int l = x, r = y;
        if (l < r) {
            // two elements case
            if (l == r - 1) {
                if (toSort[l] < toSort[r]) {
                    long temp = toSort[l];
                    toSort[l] = toSort[r];
                    toSort[r] = temp;
                    Object objTemp = listToSort.get(l);
                    listToSort.set(l, listToSort.get(r));
                    listToSort.set(r, objTemp);
                }
                return;
            }
            long split = toSort[(l + r) / 2];
            toSort[(l + r) / 2] = toSort[r];
            toSort[r] = split;
            // The pivot's list element is kept in objSplit so it can be put back at the pivot's
            // final index after partitioning.
            Object objSplit = listToSort.get((l + r) / 2);
            listToSort.set((l + r) / 2, listToSort.get(r));
            listToSort.set(r, objSplit);
            while (l < r) {
                while (toSort[l] >= split && l < r) {
                    l++;
                }
                while (split >= toSort[r] && l < r) {
                    r--;
                }
                if (l < r) {
                    long temp = toSort[l];
                    toSort[l] = toSort[r];
                    toSort[r] = temp;
                    Object objTemp = listToSort.get(l);
                    listToSort.set(l, listToSort.get(r));
                    listToSort.set(r, objTemp);
                }
            }
            toSort[y] = toSort[r];
            toSort[r] = split;
            listToSort.set(y, listToSort.get(r));
            listToSort.set(r, objSplit);
            sort(listToSort, toSort, x, l - 1);
            sort(listToSort, toSort, r + 1, y);
        }
    }

    /**
     * Sort an Object array according to data from a long array.  In simple
     * cases, the long array contains totals for the Object array, and this
     * method can sort the Object data in descending order.
     */
    public static void sort(AbstractList listToSort, long toSort[]) {
        // Like the array form, a length of zero or one leaves both inputs unchanged.
        sort(listToSort, toSort, 0, toSort.length - 1);
    }

    /**
     * Close the output stream
     */
    protected static boolean closeFile() {
        try {
            // Must follow a successful open, since bfOStream is used without a null check.
            bfOStream.close();
            bfOStream = null;
            return true;
        } catch (IOException ex) {
            // The stream is cleared even when close fails, so the next openOutputFile call opens a
            // new file instead of reusing a broken one.
            bfOStream = null;
            return false;
        }
    }

    /**
     * A two-cell label/value row; it uses the plain start row, so it gets no stripe class.
     */
    protected static void writeRow(String label, String value) {
        writePlainStartRow();
        writeField(label);
        writeField(value);
        writeEndRow();
    }

    protected static void writeRowWithLabel(String label, String value) {
        // The label argument is a resource key resolved through getLabel, not display text.
        writeRow(JPResourceManager.getInstance().getLabel(label), value);
    }

    /**
     * Opens a presumed snapshot file with the given String.  If that is not a file,
     * it tries the String with the snapshot extension appended.  If neither filename
     * works, null is returned.
     */
    protected static File openSnapshot(final String file) {
        File probeFile = new File(file);
        if (!probeFile.exists() || !probeFile.isFile()) {
            // Retries the name with getSnapshotType() appended; null is returned only when neither
            // path names an existing regular file.
            String newFile = file + getSnapshotType();
            probeFile = new File(newFile);
        }
        if (probeFile.exists() && probeFile.isFile()) {
            return probeFile;
        }
        return null;
    }

    /**
     * Write a single line to the file
     */
    protected static void writeLine(String line) {
        // Writes to the shared stream, so a file must already be open through openOutputFile.
        JPUtil.writeLine(bfOStream, line);
    }

    /**
     * Write a newline
     */
    protected static void writeNewLine() {
        try {
            // HTML gets a paragraph tag in place of a line break, since browsers ignore bare
            // newlines.
            if (output_format == HTML) {
                bfOStream.write("<p>");
            } else {
                bfOStream.newLine();
            }
        } catch (IOException e) {
            // A write failure is reported and swallowed, so callers carry on writing.
            Print.err("Writing of newline failed");
        }
    }

    /**
     * Append a field to the current row
     */
    protected static void writeField(String field) {
        // Width -1 means no WIDTH attribute is emitted.
        writeField(field, -1);
    }

    /**
     * Append a right aligned field to the current row
     */
    protected static void writeNumericField(String field) {
        // Width -1 means no WIDTH attribute; in text output alignment is lost and the field is
        // tab-separated like any other.
        writeRightAlignedField(field, -1);
    }

    /**
     * Append a field to the current row, with a percentage width if width > 0
     */
    protected static void writeField(String field, int width) {
        // Cells are only buffered in firstRow, and a width of zero or less leaves out the WIDTH
        // attribute. Text cells are separated by tabs.
        if (output_format == HTML) {
            if (width > 0) {
                firstRow = firstRow + "<td WIDTH=\"" + width + "%\">" + field + "</td>";
            } else {
                firstRow = firstRow + "<td>" + field + "</td>";
            }
        } else if (output_format == TEXT) {
            writeTextField(field);
        }
    }

    private static void writeTextField(String field) {
        // The first field of a row replaces the buffer and later ones follow a tab: "a" then "b"
        // builds "a\tb".
        firstRow = first_field ? field : firstRow + "\t" + field;
        first_field = false;
    }

    /**
     * This field will write a right aligned field
     */
    protected static void writeRightAlignedField(String field, int width) {
        // Same buffering as writeField, with align="right" added to the HTML cell.
        if (output_format == HTML) {
            if (width > 0) {
                firstRow = firstRow + "<td align=\"right\" WIDTH=\"" + width + "%\">" + field + "</td>";
            } else {
                firstRow = firstRow + "<td align=\"right\">" + field + "</td>";
            }
        } else if (output_format == TEXT) {
            writeTextField(field);
        }
    }

    /**
     * Write a single title field.  If numRows is 2 or 4, the second label is
     * placed below the first; otherwise only the first label is written.
     */
    protected static void writeTitleField(String field1, String field2, int numRows) {
        if (output_format == HTML) {
            // Four rows puts three line breaks between the labels, two rows puts one; the HTML
            // header cells use the borders class defined in the report stylesheet.
            if (numRows == 4) {
                firstRow = firstRow + "<th class=\"borders\">" + field1 +
                           "<br /><br /><br />" + field2 +
                           "</th>";
            } else if (numRows == 2) {
                firstRow = firstRow + "<th class=\"borders\">" + field1 + "<br />" + field2 +
                           "</th>";
            } else {
                firstRow = firstRow + "<th class=\"borders\">" + field1 +
                           "</th>";
            }
        } else if (output_format == TEXT) {
            // Text output joins the two labels with a space on one line, since a tab-separated row
            // cannot stack them.
            writeTextField(numRows == 2 || numRows == 4 ? field1 + " " + field2 : field1);
        }
    }

    /**
     * Starts a row with no class; it still advances rowNumber, so it shifts the stripe parity of
     * later writeStartRow calls.
     */
    protected static void writePlainStartRow() {
        if (output_format == HTML) {
            writeLine("<tr>");
        }
        first_field = true;
        firstRow = "";
        secondRow = null;
        rowNumber++;
    }

    protected static void writeTotalRow() {
        if (output_format == HTML) {
            // The total class gives the row the grey background defined in writeDescription's
            // stylesheet.
            writeLine(new StringBuffer("<tr class=\"total\">").toString());
        }
        first_field = true;
        firstRow = "";
        secondRow = null;
        rowNumber++;
    }

    /**
     * This method writes the starting HTML table row boilerplate.
     */
    protected static void writeStartRow() {
        if (output_format == HTML) {
            StringBuffer startRow = new StringBuffer("<tr class=\"");
            // rowNumber is 1 right after writeStartTable, so the first striped row is odd, the
            // next even, alternating from there.
            if (0 == (rowNumber % 2)) {
                startRow.append("even\">");
            } else {
                startRow.append("odd\">");
            }
            writeLine(startRow.toString());
        }
        first_field = true;
        firstRow = "";
        secondRow = null;
        rowNumber++;
    }

    /**
     * Write an end row
     */
    protected static void writeEndRow() {
        // The buffered cells are written in one line after the opening tr line written at row
        // start; other formats write nothing but still clear the buffer.
        if (output_format == HTML) {
            writeLine(firstRow + "</tr>");
        } else if (output_format == TEXT) {
            writeLine(firstRow);
        }
        firstRow = "";
        secondRow = null;
    }

    protected static void writeStartLogTable(final String label) {
        if (output_format == HTML) {
            // Opens the two-column log table styled by the jplog rules; text output gets no table
            // markup.
            writeLine("<table class=\"jplog\">");
        }
    }

    /**
     * This method starts the table for source code.
     */
    protected static void writeStartSourceTable() {
        if (output_format == HTML) {
            writeLine("<table class=\"jpsource\">");
        }
    }

    protected static void writeStartTable(final String caption, final boolean bigger) {
        // Resetting the counter here restarts the odd/even striping for every table.
        rowNumber = 1;
        if (output_format == HTML) {
            // The paragraph tag separates consecutive tables; bigger adds the big caption class
            // for large type.
            String outStr = "<p><table class=\"dratafen\"><caption";
            if (bigger) {
                outStr += " class=\"big\"";
            }
            outStr += ">" + caption + "</caption>";
            writeLine(outStr);
        } else if (output_format == TEXT) {
            // In text output the caption alone stands in for the table header.
            writeLine(caption);
        }
    }

    protected static void writeEndTable() {
        if (output_format == HTML) {
            writeLine("</table>");
        }
    }

    protected static boolean writeDescription(int format, String outputFilename, boolean promptIfExists, Snapshot snap) {
        // A missing snapshot returns false before any file is opened.
        if (snap == null) {
            return false;
        }
        if (openOutputFile(outputFilename, format, promptIfExists) == false) {
            return false;
        }
        // output_format is set only after the file opens, and every writer called afterwards
        // depends on it.
        output_format = format;
        // Only HTML gets a header: doctype, UTF-8 meta tag, title and the stylesheet classes that
        // the table, row and cell writers refer to; text output begins directly with the first
        // table.
        if (format == HTML) {
            writeLine("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">");
            writeLine("<html><head>");
            writeLine("<meta http-equiv=\"content-type\"");
            writeLine("content=\"text/html; charset=utf-8\">");
            writeLine("<title>DrataFen&#0174; Report of " + snap.getProgramName() + "</title>");
            writeLine("<style type=\"text/css\" title=\"Default DrataFen style\"><!--");
            writeLine("table.dratafen {");
            writeLine("\tborder: 1px inset #95AED5;");
            writeLine("}");
            writeLine("table.dratafen caption {");
            writeLine("\tfont-family: Tahoma, Arial, Helvetica, sans-serif;");
            writeLine("\tfont-weight: bold;");
            writeLine("}");
            writeLine("table.dratafen caption.big {");
            writeLine("\tfont-size: large;");
            writeLine("}");
            writeLine("table.dratafen th {");
            writeLine("\tfont-family: Tahoma, Arial, Helvetica, sans-serif;font-size: 80%;");
            writeLine("\tpadding: 0.1em 1ex 0.1em 1ex;");
            writeLine("\tbackground-color: #D2DEF1;");
            writeLine("\ttext-align: left;");
            writeLine("\tcolor: black;");
            writeLine("}");
            writeLine("table.dratafen td {");
            writeLine("\tfont-family: Tahoma, Arial, Helvetica, sans-serif;font-size: 75%;");
            writeLine("\tpadding: 0.1em 1ex 0.1em 1ex;");
            writeLine("\tcolor: #000066;");
            writeLine("}");
            writeLine("table.dratafen tr.total td {");
            writeLine("\tbackground-color: #EEEEEE;");
            writeLine("\tcolor: black;");
            writeLine("}");
            writeLine("table.dratafen tr.odd td {");
            writeLine("\tbackground-color: #FFFFFF;");
            writeLine("}");
            writeLine("table.dratafen tr.even td {");
            writeLine("\tbackground-color: #E4E4F2;");
            writeLine("}");
            writeLine("table.jplog {");
            writeLine("\tbackground-color: #E4E4F2;");
            writeLine("}");
            writeLine("table.jplog td {");
            writeLine("\twidth: 50%;");
            writeLine("\ttext-align: left;");
            writeLine("\tfont-weight: normal;");
            writeLine("\tpadding-right: 1em;");
            writeLine("}");
            writeLine("table.jpsource {");
            writeLine("\tborder: none;");
            writeLine("}");
            writeLine("table.jpsource td {");
            writeLine("\tfont-family: Tahoma, Arial, Helvetica, sans-serif;font-size: 75%;");
            writeLine("\tpadding: 0.1em 1ex 0.1em 1ex;");
            writeLine("\tcolor: #000066;");
            writeLine("}");
            writeLine("body { background: white; color: black; font-family: Arial, Helvetica, sans-serif }");
            writeLine("h3 {text-decoration: underline;}");
            writeLine("h4 {text-decoration: underline;}");
            writeLine(".borders {  border-bottom:1px solid #95AED5; border-top:1px solid #95AED5}");
            writeLine("a:link { color: blue }");
            writeLine("a:active { color: blue }");
            writeLine("a:visited { color: purple }");
            // The table.dratafen selector appears a second time here only to add full width to the
            // rules given above.
            writeLine("table.dratafen {");
            writeLine("\twidth: 100%;");
            writeLine("}");
            writeLine("--></style>");
            writeLine("</head><body>");
            writeLine("<h1>DrataFen<sup>&#0174;</sup> Report of " + snap.getProgramName() + "</h1>");
        }
        return true;
    }

    /**
     * Only closes the HTML body; the caller must still call closeFile to flush and release the
     * stream.
     */
    protected static void writeEndReport() {
        if (output_format == HTML) {
            writeLine("</body></html>");
        }
    }

    protected void writeExecutionLogStuff(Snapshot snap) {
        // Wraps the single snapshot in a Vector so it shares the multi-snapshot path.
        Vector<Snapshot> snapshots = new Vector<Snapshot>();
        snapshots.add(snap);
        writeExecutionLogStuff(snapshots);
    }

    protected void writeExecutionLogStuff(final Vector snapshots) {
        DateFormat df = DateFormat.getDateTimeInstance();
        writeStartLogTable(JPResourceManager.getInstance().getLabel("detailTab"));
        for (int snapNum = 0; snapNum < snapshots.size(); snapNum++) {
            Snapshot snap = (Snapshot) snapshots.get(snapNum);
            // Snapshots without an execution log are skipped, and only those with one get rows.
            if (snap.hasExecutionLog()) {
                File file = snap.getFile();
                Properties props = snap.getExecutionLog();
                // A rule row goes before every snapshot but the first, including when earlier
                // snapshots were skipped.
                if (snapNum > 0) {
                    writeRow("<hr />", "<hr />");
                }
                writeRowWithLabel("dratafenVMVersion", (String) props.get("dratafen.general.version"));
                writeRowWithLabel("snapshotFile", (file != null) ? file.toString() : "");
                // Both times are read as strings from the log; a missing or non-numeric value
                // makes Long.valueOf throw NumberFormatException.
                long start_time = Long.valueOf((String) props.get("dratafen.general.start_time")).longValue();
                long snapshot_time = Long.valueOf((String) props.get("dratafen.general.snapshot_time")).longValue();
                // The summed times are divided by one million to give milliseconds for DateFormat,
                // so a sum of 2,000,000 gives 2 ms after the epoch.
                writeRowWithLabel("snapshotDate", df.format(Long.valueOf((snapshot_time + start_time) / 1000000L)));
            }
        }
        writeEndTable();
        // A paragraph break in HTML or a blank line in text separates the log table from what
        // follows.
        writeNewLine();
    }

    /**
     * Escape < and > within Strings for HTML output.  Null or empty Strings
     * become a non-breaking space.
     */
    protected static String replaceChars(String str) {
        // Null or empty input becomes "&nbsp;" in every format, so a table cell never renders
        // empty. Only '<' and '>' are replaced; every other character is copied unchanged.
        if (str == null || str.length() == 0) {
            return "&nbsp;";
        }
        String retval;
        if (output_format == HTML) {
            // Extra capacity of 20 leaves room for a few escapes before the buffer grows; "a<b"
            // becomes "a&lt;b".
            StringBuffer buf = new StringBuffer(str.length() + 20);
            char strchars[] = new char[str.length()];
            str.getChars(0, strchars.length, strchars, 0);
            for (char c : strchars) {
                if (c == '<') {
                    buf.append("&lt;");
                } else if (c == '>') {
                    buf.append("&gt;");
                } else {
                    buf.append(c);
                }
            }
            retval = buf.toString();
        } else {
            // Text output keeps angle brackets as written.
            retval = str;
        }
        return retval;
    }

    /**
     * Produces an HTML anchor that makeLink can target; other formats get an empty string, so
     * callers may concatenate it freely.
     */
    protected static String makeLabel(final String label) {
        String makeLabel = "";

        if (output_format == HTML) {
            makeLabel = "<a NAME=\"" + label + "\"></a>";
        }

        return makeLabel;
    }

    /**
     * Links to an anchor made by makeLabel in the same file; outside HTML only the description
     * text is returned.
     */
    protected static String makeLink(final String linkTo, final String description) {
        String makeLink = description;

        if (output_format == HTML) {
            makeLink = "<a href=\"#" + linkTo + "\">" + description + "</a>";
        }

        return makeLink;
    }

    protected static String getSnapshotType() {
        return "";
    }

    /**
     * Action named "report" that opens the console's report dialog through the shared JPConsole
     * instance.
     */
    public static class Action extends JPAction {
        public static final String ACTION_NAME = "report";
        
        public Action() {
            super(ACTION_NAME);
        }
        
        public void actionPerformed(final ActionEvent event) {
            JPConsole.instance.showReportDialog();
        }
    }
}
