/*
 * Exports tables from a tabbed view to a text, HTML or CSV file through one shared singleton.
 * exportTables filters the components to those exportable to HTML. When several remain, it offers
 * them as checkboxes inside the save dialog, and then hands the chosen indexes and file to
 * createReport. createReport writes a format-specific header with the tab title and possibly the
 * execution log, then each selected table, then a dated footer. Write errors are reported to the
 * system message list. The static helpers pad text columns and build two-column HTML rows for
 * table writers.
 */
package com.klg.dratafen.report;

import com.klg.dratafen.FormattedMsgJDK15;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPTabbedView;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.SystemMessageList;
import com.klg.dratafen.components.JPCheckboxGroup;
import com.klg.dratafen.components.JPFileDialog;
import com.klg.dratafen.options.TableExportOptions;
import com.klg.dratafen.table.JPDefaultTable;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

public class TableExportReportGenerator extends ReportGenerator
{

    /**
     * These three codes select the format in exportTables, createReport and getExportFile. Any
     * other value writes only the bare tables as CSV.
     */
    public static final int SAVE_AS_TEXT = 1;

    public static final int SAVE_AS_HTML = 2;

    public static final int SAVE_AS_CSV = 3;

    public static final String LINE_SEPARATOR =
        System.getProperty("line.separator");

    /**
     * The instance is created eagerly and the constructor is private, so getInstance is the only
     * way to reach it.
     */
    private static TableExportReportGenerator teReportGenerator =
        new TableExportReportGenerator();

    /**
     * Constructor.
     */
    private TableExportReportGenerator()
    {
    }

    /**
     * Gets the singleton TableExportReportGenerator instance.
     * @return TableExportReportGenerator
     */
    public static TableExportReportGenerator getInstance()
    {
        return teReportGenerator;
    }

    /**
     * Export an array of tables.
     * @param comp an array of tables to export.
     * @param parent the JPTabbedView whose tab title heads the report
     * @param saveAs SAVE AS options (SAVE_AS_TEXT, SAVE_AS_HTML or SAVE_AS_CSV).
     */
    public void exportTables(Component[] comp, JPTabbedView parent, int saveAs)
    {
        // The dialog is created before the accessory is known, so a checkbox group can be attached
        // to it below.
        JPFileDialog fileDialog =
            new JPFileDialog(null, "tableChooser", true);
        JPCheckboxGroup cbGroup = null;
        int[] selected;
        HTMLReportWriter[] selectedComps;
        // Each component must be an HTMLReportWriter, or the cast below throws ClassCastException.
        if (comp.length > 1)
        {
            // check if there is more than one table
            // exportable to HTML
            Vector exportable = new Vector();
            for (int i = 0; i < comp.length; i++)
            {
                if (((HTMLReportWriter) comp[i]).isExportableToHTML())
                {
                    exportable.add(comp[i]);
                }
            }
            selectedComps = new HTMLReportWriter[exportable.size()];
            exportable.copyInto(selectedComps);
            // If no table can be exported to HTML, nothing happens and no dialog is shown.
            if (selectedComps.length == 0)
            {
                return;
            }

            if (selectedComps.length > 1)
            {
                // no need to create the check boxes group
                // if we have only one HTML exportable table
                String[] labels = new String[selectedComps.length];
                int[] values = new int[selectedComps.length];
                for (int i = 0; i < selectedComps.length; i++)
                {
                    labels[i] = selectedComps[i].getDisplayName();
                    // The values are indexes into selectedComps, which lets createReport map the
                    // checked boxes back to tables.
                    values[i] = i;
                }
                cbGroup =
                    new JPCheckboxGroup(JPResourceManager
                        .getInstance().getTitle("saveTableAccessory"),
                        labels, values, false, true);

                // set all checkboxes to selected as a default
                for (int i = 0; i < cbGroup.getNumCheckboxes(); i++)
                {
                    cbGroup.getCheckbox(i).setSelected(true);
                }

                fileDialog.setAccessory(cbGroup);
            }
        }
        else
        {
            // A single component is taken as-is, without the isExportableToHTML check applied to
            // several.
            selectedComps = new HTMLReportWriter[1];
            selectedComps[0] = (HTMLReportWriter) comp[0];
        }

        File exportFile = getExportFile(saveAs, fileDialog);
        // A null result means the dialog was cancelled.
        if (exportFile == null)
        {
            return;
        }
        // Without a checkbox group there is exactly one table, at index 0.
        if (cbGroup == null)
        {
            selected = new int[1];
            selected[0] = 0;
        }
        else
        {
            selected = cbGroup.getSelectedIndexes();
        }
        
        // Unchecking every box aborts the export, even though the file was already chosen.
        if(selected == null || selected.length == 0)
            return;

        createReport(selectedComps, selected, saveAs,exportFile, parent);
    }

    /**
     * Writes the inline stylesheet. Table writers rely on its class names, such as dratafen, jplog
     * and jpsource, and on its odd, even and total row classes.
     */
    private void writeCSSHeader(BufferedWriter bw)
    {
        JPUtil.writeLine(bw,
            "<style type=\"text/css\" title=\"Default DrataFen style\"><!--");
        JPUtil.writeLine(bw, "table.dratafen {");
        JPUtil.writeLine(bw, "\tborder: 1px inset #95AED5;");
        JPUtil.writeLine(bw, "}"); // End dratafen
        JPUtil.writeLine(bw, "table.dratafen caption {");
        JPUtil.writeLine(bw,
            "\tfont-family: Tahoma, Arial, Helvetica, sans-serif;");
        JPUtil.writeLine(bw, "\tfont-weight: bold;");
        JPUtil.writeLine(bw, "}"); // End caption
        JPUtil.writeLine(bw, "table.dratafen caption.big {");
        JPUtil.writeLine(bw, "\tfont-size: large;");
        JPUtil.writeLine(bw, "}");
        JPUtil.writeLine(bw, "table.dratafen th {");
        JPUtil.writeLine(bw,
            "\tfont-family: Tahoma, Arial, Helvetica, sans-serif;font-size: 80%;");
        JPUtil.writeLine(bw, "\tpadding: 0.1em 1ex 0.1em 1ex;");
        JPUtil.writeLine(bw, "\tbackground-color: #D2DEF1;");
        JPUtil.writeLine(bw, "\ttext-align: left;");
        JPUtil.writeLine(bw, "\tcolor: black;");
        JPUtil.writeLine(bw, "}"); // End th
        JPUtil.writeLine(bw, "table.dratafen td {");
        JPUtil.writeLine(bw,
            "\tfont-family: Tahoma, Arial, Helvetica, sans-serif;font-size: 75%;");
        JPUtil.writeLine(bw, "\tpadding: 0.1em 1ex 0.1em 1ex;");
        JPUtil.writeLine(bw, "\tcolor: #000066;");
        JPUtil.writeLine(bw, "}"); // End td
        JPUtil.writeLine(bw, "table.dratafen tr.total td {");
        JPUtil.writeLine(bw, "\tbackground-color: #EEEEEE;");
        JPUtil.writeLine(bw, "\tcolor: black;");
        JPUtil.writeLine(bw, "}");
        JPUtil.writeLine(bw, "table.dratafen tr.odd td {");
        JPUtil.writeLine(bw, "\tbackground-color: #FFFFFF;");
        JPUtil.writeLine(bw, "}"); // End tr.odd td
        JPUtil.writeLine(bw, "table.dratafen tr.even td {");
        JPUtil.writeLine(bw, "\tbackground-color: #E4E4F2;");
        JPUtil.writeLine(bw, "}"); // End tr.even td
        JPUtil.writeLine(bw, "table.jplog {");
        JPUtil.writeLine(bw, "\tbackground-color: #E4E4F2;");
        JPUtil.writeLine(bw, "}"); // End jplog
        JPUtil.writeLine(bw, "table.jplog td {");
        JPUtil.writeLine(bw, "\twidth: 50%;");
        JPUtil.writeLine(bw, "\ttext-align: left;");
        JPUtil.writeLine(bw, "\tfont-weight: normal;");
        JPUtil.writeLine(bw, "\tpadding-right: 1em;");
        JPUtil.writeLine(bw, "}"); // End td jplog
        JPUtil.writeLine(bw, "table.jpsource {");
        JPUtil.writeLine(bw, "\tborder: none;");
        JPUtil.writeLine(bw, "}");
        JPUtil.writeLine(bw, "table.jpsource td {");
        JPUtil.writeLine(bw,
            "\tfont-family: Tahoma, Arial, Helvetica, sans-serif;font-size: 75%;");
        JPUtil.writeLine(bw, "\tpadding: 0.1em 1ex 0.1em 1ex;");
        JPUtil.writeLine(bw, "\tcolor: #000066;");
        JPUtil.writeLine(bw, "}"); // End td
        JPUtil.writeLine(bw,
            "body { background: white; color: black; font-family: Arial, Helvetica, sans-serif }");
        JPUtil.writeLine(bw, "h3 {text-decoration: underline;}");
        JPUtil.writeLine(bw, "h4 {text-decoration: underline;}");
        JPUtil
            .writeLine(bw,
                ".borders {  border-bottom:1px solid #95AED5; border-top:1px solid #95AED5}");
        JPUtil.writeLine(bw, "a:link { color: blue }");
        JPUtil.writeLine(bw, "a:active { color: blue }");
        JPUtil.writeLine(bw, "a:visited { color: purple }");
        JPUtil.writeLine(bw, "--></style>");
    }

    /**
     * The meta tag declares UTF-8 to match the UTF8 writer opened in createReport.
     */
    private void writeHTMLExportHeader(BufferedWriter bw)
    {
        // Write HTML header
        JPUtil
            .writeLine(
                bw,
                "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">");
        JPUtil.writeLine(bw, "<html>" + "<head>");
        JPUtil.writeLine(bw, "<meta http-equiv=\"content-type\"");
        JPUtil.writeLine(bw, "content=\"text/html; charset=utf-8\">");
        JPUtil.writeLine(bw, "<title>DrataFen&#0174; export</title>");

        writeCSSHeader(bw);

        JPUtil.writeLine(bw, "</head>" + "<body>");
    }

    private void writeHTMLExportFooter(BufferedWriter bw)
    {
        JPUtil.writeLine(bw, "</body>" + "</html>");
    }

    /**
     * Writes the header for the format, the selected tables in order, and the footer, then closes
     * the file. The text and HTML formats add a tab-title heading, and the execution log unless
     * logIncluded is false. CSV gets the tables alone.
     */
    private void createReport(HTMLReportWriter[] comp,
        int[] selectedComp, int saveAs, File exportFile,
        JPTabbedView parent)
    {
        // The export actions in ConsoleMainFrame clear it once exportTables returns.
        JPApplication.appl.setWaitCursor(true);
        String title = parent.getTabTitle();
        BufferedWriter bw = null;
        try
        {
            // The log is left out when the options ask for low detail or when the tab is not a
            // snapshot view.
            boolean logIncluded = true;

            // only one log detail level is provided in a text table
            // dump as well as in the possible open execution logs
            if (DrataFen.app.getOptions().getTableExportOptions()
                    .getHtmlTextDetailLevel() == TableExportOptions.LOW_VALUE
                    || !parent.isSnapshotView())
            {
                logIncluded = false;
            }
            // The footer adds the current date and time in the default locale format.
            String footer = FOOTER_TEXT 
                + " " + DateFormat.getDateTimeInstance().format(new Date());

            try
            {
                // If the UTF8 charset is unavailable, the writer falls back to FileWriter with the
                // platform default encoding.
                bw = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(exportFile), "UTF8"));
            }
            catch (UnsupportedEncodingException uee)
            {
                bw = new BufferedWriter(new FileWriter(exportFile));
            }
            if (saveAs == SAVE_AS_TEXT)
            {
                bw.newLine();
                // The title is underlined with as many '=' characters as it has, so "Hot Spots"
                // gets nine. The capacity covers the title, its underline and a separator.
                StringBuffer strBuffer =
                    new StringBuffer(title.length() * 2 + 1);
                strBuffer.append(title);
                strBuffer.append(LINE_SEPARATOR);
                for (int i = 0; i < title.length(); ++i)
                {
                    strBuffer.append('=');
                }
                strBuffer.append(LINE_SEPARATOR);

                JPUtil.writeLine(bw, strBuffer.toString());
                if (logIncluded)
                {
                    DrataFen.app.createExecutionLog().getLogText(bw);
                    bw.newLine();
                }
            }
            else if (saveAs == SAVE_AS_HTML)
            {
                writeHTMLExportHeader(bw);

                StringBuffer strBuffer =
                    new StringBuffer(title.length() + 5);
                strBuffer.append("<h3>");
                strBuffer.append(title);
                strBuffer.append("</h3>");

                JPUtil.writeLine(bw, strBuffer.toString());
                if (logIncluded)
                {
                    DrataFen.app.createExecutionLog().getLogHTML(bw);
                }
            }
            // Each entry in selectedComp indexes comp, so tables are written in checkbox order.
            for (int i = 0; i < selectedComp.length; ++i)
            {
                HTMLReportWriter htmlComp =
                    comp[selectedComp[i]];
                if (saveAs == SAVE_AS_TEXT)
                {
                    ((TextReportWriter) htmlComp).writeTextReport(bw);
                }
                else if (saveAs == SAVE_AS_HTML)
                {
                    htmlComp.writeHTMLReport(bw);
                }
                else
                {
                    // save as CSV
                    ((CSVReportWriter) htmlComp).writeCSVReport(bw);
                }
            }
            if (saveAs == SAVE_AS_TEXT)
            {
                bw.newLine();
                bw.newLine();
                JPUtil.writeLine(bw, footer);
                bw.close();
            }
            else if (saveAs == SAVE_AS_HTML)
            {
                StringBuffer strBuffer = new StringBuffer();
                strBuffer.append("<h5>");
                strBuffer.append(footer);
                strBuffer.append("</h5>");
                JPUtil.writeLine(bw, strBuffer.toString());
                writeHTMLExportFooter(bw);
                bw.close();
            }
            else
            {
                // CSV
                bw.close();
            }
        }
        catch (IOException e)
        {
            // The resource message and the exception text are joined on a new line and queued as a
            // message of level 2.
            StringBuffer buf =
                new StringBuffer(JPResourceManager.getInstance()
                    .getString("TableExportError"));
            buf.append(":\n");
            buf.append(e.getMessage());
            SystemMessageList.getInstance().addToMessageList(
                new FormattedMsgJDK15((byte) 2, buf
                    .toString()));
            return;
        }
        finally
        {
            // This close covers the exception path. Closing a BufferedWriter already closed above
            // has no effect.
            if (bw != null)
            {
                try
                {
                    bw.close();
                }
                catch (IOException ioe)
                {
                    // ignored
                }
            }
        }
    }

    /**
     * Pads the buffer with blanks up to one past the given column.
     */
    public static void addBlanks(StringBuffer strBuffer, int MAX)
    {
        // The buffer is padded so its length reaches MAX + 1. For example, length 5 and MAX 8
        // append 4 spaces, giving length 9. A buffer already longer than MAX gets nothing.
        int spaces = MAX - strBuffer.length() + 1;
        for (int i = 0; i < spaces; ++i)
        {
            strBuffer.append(' ');
        }
    }

    /**
     * Appends a two-column HTML table row; spaces in the value are replaced.
     */
    public static void addHTMLTableRow(String key, String value,
        StringBuffer buffer)
    {
        // Each tag goes on its own line. The key is inserted as given, while the value goes
        // through replaceSpaces first.
        buffer.append("<tr>");
        buffer.append(LINE_SEPARATOR);
        buffer.append("<td>");
        buffer.append(key);
        buffer.append("</td>");
        buffer.append(LINE_SEPARATOR);
        buffer.append("<td>");
        StringBuffer strBuffer = new StringBuffer();
        JPDefaultTable.replaceSpaces(strBuffer, value);
        buffer.append(strBuffer.toString());
        buffer.append("</td>");
        buffer.append(LINE_SEPARATOR);
        buffer.append("</tr>");
        buffer.append(LINE_SEPARATOR);
    }

    public File getExportFile(int type, JPFileDialog fd)
    {
        // The description comes from getString and the filter from getLabel of the same resource
        // key. An unknown type leaves both null.
        String desc = null;
        String filter = null;
        switch (type)
        {
            case SAVE_AS_TEXT:
                {
                    desc =
                        JPResourceManager.getInstance().getString(
                            "saveTableChooserTextFilter");
                    filter =
                        JPResourceManager.getInstance().getLabel(
                            "saveTableChooserTextFilter");
                    break;
                }
            case SAVE_AS_HTML:
                {
                    desc =
                        JPResourceManager.getInstance().getString(
                            "saveTableChooserHTMLFilter");
                    filter =
                        JPResourceManager.getInstance().getLabel(
                            "saveTableChooserHTMLFilter");
                    break;
                }
            case SAVE_AS_CSV:
                {
                    desc =
                        JPResourceManager.getInstance().getString(
                            "saveTableChooserCSVFilter");
                    filter =
                        JPResourceManager.getInstance().getLabel(
                            "saveTableChooserCSVFilter");
                    break;
                }
        }
        // A null result, from cancelling, makes exportTables return without writing.
        return fd.showDialog(JPFileDialog.TABLES, JPResourceManager
            .getInstance().getTitle("saveTable"), desc, filter);
    }
}
