/*
 * Shows a snapshot's execution log, a Properties map of recorded keys, in a dialog with four
 * tabbed tables, and writes the same data as HTML, plain text or PDF. The constructor takes the
 * log and the table settings from the console's current snapshot. classifyProperties then sorts
 * the keys into actual, requested and JVM arrays. initUI builds one model per tab through the
 * set*Model methods, which turn keys into name/value rows via getModelContent and getRow, while
 * the general tab is built from fixed keys. The getLog* methods rebuild their own models and work
 * without initUI, but print, export, OK and addNotify use the tables that initUI creates.
 */
package com.klg.dratafen;

import com.klg.jclass.sreport.JCDocument;
import com.klg.jclass.sreport.JCFlow;
import com.klg.dratafen.components.JPDialog;
import com.klg.dratafen.components.JPFileDialog;
import com.klg.dratafen.messages.FormattedMsg;
import com.klg.dratafen.options.Options;
import com.klg.dratafen.options.PrintContentOptions;
import com.klg.dratafen.options.TableExportOptions;
import com.klg.dratafen.report.PrintReportGenerator;
import com.klg.dratafen.report.TableExportReportGenerator;
import com.raldaro.commonui.table.TableScrollPane;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JTabbedPane;

public class JPExecutionLog extends JPDialog{
    /**
     * Keys starting with this prefix are skipped by classifyProperties, so they show in no tab.
     */
    private static final String MERGED_EXECUTION_LOG_PREFIX = "MergedLog_";
    protected static final String GENERAL_PREFIX    = "dratafen.general";
    public static final String ACTUAL_PREFIX     = "dratafen.actual";
    protected static final String REQUESTED_PREFIX  = "dratafen.jplauncher.requested";
    protected static final String DRATAFEN_PREFIX     = "dratafen.";

    public static final String PROGRAM_KEY            = "dratafen.general.program";
    public static final String DRATAFEN_VERSION_KEY     = "dratafen.general.version";
    /**
     * The code treats this value as nanoseconds and divides it by 1,000,000 to get the
     * milliseconds that Date expects.
     */
    public static final String PROGRAM_START_TIME_KEY = "dratafen.general.start_time";
    /**
     * Stored as an offset that is added to the program start time before conversion; the key is
     * optional.
     */
    public static final String USE_CASE_START_TIME_KEY = "dratafen.general.use_case_time";

    /**
     * Like the use-case time, an offset from the program start time, but required: setGeneralModel
     * and getLogText parse it unconditionally.
     */
    public static final String SNAPSHOT_TIME_KEY      = "dratafen.general.snapshot_time";
    public static final String HOST_NAME_KEY          = "dratafen.general.hostname";
    public static final String OS_NAME_KEY            = "os.name";
    public static final String OS_VERSION_KEY         = "os.version";

    protected static final String PROGRAM_ARGS_PROPERTY = "app_args";
    protected static final String VM_ARGUMENTS_PROPERTY = "jvm_args";
    protected static final String JPLAUNCHER_ARGUMENTS_PROPERTY = "arg";

    /**
     * Matched with lookingAt, so a key only has to start with one of these. They are tried in this
     * order, and the first match wins: "jvm_args_2" matches the first pattern. "app_args_2" does
     * not start with "arg", so the third pattern never catches the first two.
     */
    private static final Pattern[] LIST_KEY_PATTERNS = {
        Pattern.compile(VM_ARGUMENTS_PROPERTY),
        Pattern.compile(PROGRAM_ARGS_PROPERTY),
        Pattern.compile(JPLAUNCHER_ARGUMENTS_PROPERTY)
    };

    public static final String FILTERS_PROPERTY = "-jp_collect_data";
    /**
     * Evaluates to "dratafen.actual.option.-jp_collect_data". Once stripPropertyName has cut it
     * down to "-jp_collect_data", isFiltersProperty recognises it.
     */
    public static final String ACTUAL_FILTERS_PROPERTY = ACTUAL_PREFIX+ ".option." + FILTERS_PROPERTY;

    public static final String CLASSPATH_PROPERTY = "java.class.path";

    protected JTabbedPane tab_manager = new JTabbedPane();

    protected ExecutionLogTableModel generalModel;
    protected ExecutionLogTableModel actualModel;
    protected ExecutionLogTableModel requestedModel;
    protected ExecutionLogTableModel jvmModel;

    protected ExecutionLogTable generalTable;
    protected ExecutionLogTable actualTable;
    protected ExecutionLogTable requestedTable;
    protected ExecutionLogTable jvmTable;

    protected String[] actualProperties;
    protected String[] requestedProperties;
    protected String[] jvmProperties;

    protected JButton printButton;
    protected JButton exportButton;
    protected JPIniFile snapshotIni;
    protected Properties logProperties;

    /**
     * The log and the ini are read once here. Later snapshot changes do not reach an open dialog,
     * except the snapshot file shown on the general tab, which setGeneralModel looks up again.
     */
    public JPExecutionLog(String title) {
        super(title,true, false);
        setHelpString("executionLog");

        Snapshot snap = JPConsole.instance.getCurrentSnapshot(JPConsole.instance.getSelectedAnalysisType());
        snapshotIni = snap.getIniFile();
        logProperties = snap.getExecutionLog();

        printButton = new JButton();
        // The label comes from the resource bundle. removeMnemonic also receives the button, and
        // the text it returns becomes the button caption.
        String printString = JPUtil.removeMnemonic(JPResourceManager.getInstance().getLabel("executionLogPrint"), printButton);
        printButton.setText(printString);
        printButton.addActionListener(this);
        buttonArea.add(printButton);

        exportButton = new JButton();
        String exportString = JPUtil.removeMnemonic(JPResourceManager.getInstance().getLabel("export"), exportButton);
        exportButton.setText(exportString);
        // Both buttons route to this dialog's actionPerformed, which tells them apart by event
        // source.
        buttonArea.add(exportButton);
        exportButton.addActionListener(this);
    }

    /**
     * Splits log keys into the actual, requested and JVM lists. The actual and requested tests
     * must stay ahead of the "dratafen." test, because both prefixes start with "dratafen." and would
     * otherwise be dropped. Keys with no known prefix, such as "os.name", land in the JVM list.
     * This must run before initUI or any set*Model call, since those read the arrays built here.
     */
    public void classifyProperties() {
        Vector actVec = new Vector();
        Vector reqVec = new Vector();
        Vector vmVec = new Vector();

        Enumeration propNames = logProperties.propertyNames();

        while (propNames.hasMoreElements()) {
            String propName = (String)propNames.nextElement();

            if (propName.startsWith(ACTUAL_PREFIX)) {
                actVec.add(propName);
            } else if (propName.startsWith(REQUESTED_PREFIX)) {
                reqVec.add(propName);
            } else if (propName.startsWith(GENERAL_PREFIX) ||
                       propName.startsWith(DRATAFEN_PREFIX) ||
                       propName.startsWith(MERGED_EXECUTION_LOG_PREFIX)) {
                // general already handled, so ignore
            } else {
                vmVec.add(propName);
            }
        }

        // Sort each list now.
        actualProperties = new String[actVec.size()];
        // toArray fills the presized array and returns it, so the String[] cast holds. The sort
        // makes table rows appear in key order.
        actualProperties = (String[])actVec.toArray(actualProperties);
        Arrays.sort(actualProperties);

        requestedProperties = new String[reqVec.size()];
        requestedProperties = (String[]) reqVec.toArray(requestedProperties);
        Arrays.sort(requestedProperties);

        jvmProperties = new String[vmVec.size()];
        jvmProperties = (String[])vmVec.toArray(jvmProperties);
        Arrays.sort(jvmProperties);
    }

    /**
     * Requires classifyProperties to have run, because setActualModel, setRequestedModel and
     * setJVMModel read the arrays it fills. A second call would add another four tabs to
     * tab_manager.
     */
    public void initUI() {
        removeButton(CANCEL);
        setDrawingArea(tab_manager);
        tab_manager.setPreferredSize(new Dimension(700, 500));

        requestedModel = new ExecutionLogTableModel();
        // Each model must exist before its ExecutionLogTable is built, since the table gets the
        // model in its constructor.
        setGeneralModel();
        generalTable = new ExecutionLogTable(generalModel, snapshotIni);
        generalTable.setTableName("executionLogGeneralTable");
        TableScrollPane generalScrollPane = new TableScrollPane();
        generalScrollPane.setViewportView(generalTable);
        // The listener is also added to the scroll pane, so the table's popup can be opened from
        // the viewport area below the last row.
        generalScrollPane.addMouseListener(generalTable.getTablePopupMouseListener());

        setActualModel();
        actualTable = new ExecutionLogTable(actualModel, snapshotIni);
        actualTable.setTableName("executionLogActualTable");
        TableScrollPane actualScrollPane = new TableScrollPane();
        actualScrollPane.setViewportView(actualTable);
        actualScrollPane.addMouseListener(actualTable.getTablePopupMouseListener());

        setRequestedModel();
        requestedTable = new ExecutionLogTable(requestedModel, snapshotIni);
        requestedTable.setTableName("executionLogRequestedTable");
        TableScrollPane requestedScrollPane = new TableScrollPane();
        requestedScrollPane.setViewportView(requestedTable);
        requestedScrollPane.addMouseListener(requestedTable.getTablePopupMouseListener());

        setJVMModel();
        jvmTable = new ExecutionLogTable(jvmModel, snapshotIni);
        jvmTable.setTableName("executionLogJVMTable");
        TableScrollPane jvmScrollPane = new TableScrollPane();
        jvmScrollPane.setViewportView(jvmTable);
        jvmScrollPane.addMouseListener(jvmTable.getTablePopupMouseListener());

        // Tabs are added in general, actual, requested, JVM order, which is the order the tab
        // labels appear.
        tab_manager.add(JPResourceManager.getInstance().getLabel("detailTab"), generalScrollPane);
        tab_manager.add(JPResourceManager.getInstance().getLabel("actualTab"), actualScrollPane);
        tab_manager.add(JPResourceManager.getInstance().getLabel("requestedTab"), requestedScrollPane);
        tab_manager.add(JPResourceManager.getInstance().getLabel("jvmTab"), jvmScrollPane);
    }

    /**
     * Only called for the filters property. Whatever vector this returns, getModelContent still
     * calls getFilterString with index 0, so an override must handle an empty vector there.
     */
    protected Vector createFilterVector(String value) {
        // The basic execution log table does not use a filter vector;
        // subclasses may override this to split the filter value into entries.

        return new Vector(0);
    }

    protected String getFilterString(Vector filterVector, int index) {
        // The basic execution log table shows no filter strings.

        return "";
    }

    /**
     * Keeps the text after the last '.', e.g. "dratafen.actual.option.-jp_collect_data" becomes
     * "-jp_collect_data". A key without a dot is returned whole.
     */
    protected String stripPropertyName(String propertyName) {
        return propertyName.substring(propertyName.lastIndexOf('.') + 1);
    }

    /**
     * Subclasses may return other patterns. getModelContent sizes its per-list storage from the
     * returned array's length.
     */
    protected Pattern[] getListKeyPatterns() {
        return LIST_KEY_PATTERNS;
    }

    /**
     * Builds table rows for the given keys. Plain keys become one row each, in array order. A key
     * whose name starts with a list pattern is collected into that pattern's list by its numeric
     * suffix, and the lists are appended after all plain rows. With stripPrefix, only the text
     * after the last '.' is used as the row name and for matching.
     */
    protected Vector getModelContent(String[] properties, boolean stripPrefix) {
        Vector dataList = new Vector();
        Pattern[] listKeyPatterns = getListKeyPatterns();
        Vector[] listValuesArray = new Vector[listKeyPatterns.length];
        String[] listKeyArray = new String[listKeyPatterns.length];
        for (int i = 0; i < listKeyPatterns.length; i++) {
            listValuesArray[i] = new Vector();
        }

        for (int i = 0; i < properties.length; i++) {
            final String property = properties[i];
            String value = logProperties.getProperty(property);
            String realKey = property;
            if (stripPrefix) {
                realKey = stripPropertyName(property);
            }

            // -1 means no list pattern matched. listKey keeps only the matched prefix, such as
            // "jvm_args", so the suffix can be renumbered later.
            int patternIndex = -1;
            String listKey = "";
            for (int j = 0; j < listKeyPatterns.length; j++) {
                Matcher matcher = listKeyPatterns[j].matcher(realKey);
                if (matcher.lookingAt()) {
                    patternIndex = j;
                    listKey = matcher.group();
                    break;
                }
            }

            if (patternIndex != -1) {
                // Value belongs to a list
                int valueIndex = Integer.parseInt(realKey.substring(realKey.lastIndexOf('_') + 1));
                if (listValuesArray[patternIndex].size() < valueIndex) {
                    // setSize pads with nulls, so suffixes can arrive in any order and with gaps.
                    listValuesArray[patternIndex].setSize(valueIndex);
                }
                listValuesArray[patternIndex].setElementAt(value, valueIndex - 1);
                listKeyArray[patternIndex] = listKey;
            } else if (isFiltersProperty(realKey)) {
                // Each filter has its own line
                Vector filterVector = createFilterVector(value);
                // The first filter entry shares the row with the key name. Later entries get rows
                // with an empty name, so they read as continuation lines.
                dataList.add(getRow(realKey, getFilterString(filterVector, 0)));
                for (int index = 1; index < filterVector.size(); index++)
                    dataList.add(getRow("", getFilterString(filterVector, index)));
            } else {
                // Normal property name/value
                dataList.add(getRow(realKey, value));
            }
        }

        // Remove all null entries from list values
        for (int i = 0; i < listKeyPatterns.length; i++) {
            // Gaps in the numbering are dropped here. Decrementing j after remove re-examines the
            // element that shifted into slot j.
            for (int j = 0; j < listValuesArray[i].size(); j++) {
                if (listValuesArray[i].elementAt(j) == null) {
                    listValuesArray[i].remove(j);
                    j--;
                }
            }
        }

        // Add lists to dataList, numbered sequentially
        for (int i = 0; i < listKeyPatterns.length; i++) {
            final int listValuesSize = listValuesArray[i].size();
            if (listValuesSize > 0) {
                Vector listValues = listValuesArray[i];
                for (int j = 0; j < listValues.size(); j++) {
                    // Rows are renumbered from 1 after compaction. Suffixes 1 and 3 for "jvm_args"
                    // come out as "jvm_args_1" and "jvm_args_2".
                    dataList.add(getRow(new StringBuffer(listKeyArray[i]).append('_').append(j + 1).toString(), listValues.get(j)));
                }
            }
        }
        return dataList;
    }

    protected boolean isFiltersProperty(String property) {
        return property.equals(FILTERS_PROPERTY);
    }

    protected void setActualModel() {
        actualModel = new ExecutionLogTableModel();
        actualModel.setDataList(getModelContent(actualProperties, true));
    }

    protected void setRequestedModel() {
        requestedModel = new ExecutionLogTableModel();
        requestedModel.setDataList(getModelContent(requestedProperties, true));
    }

    protected void setJVMModel() {
        jvmModel = new ExecutionLogTableModel();
        // JVM keys are shown whole, since a name like "java.class.path" would otherwise be cut to
        // "path".
        jvmModel.setDataList(getModelContent(jvmProperties, false));
    }

    /**
     * The program start time and snapshot time keys must be present and hold decimal longs;
     * otherwise Long.valueOf throws NumberFormatException. Missing text keys yield rows with a
     * null value.
     */
    protected void setGeneralModel() {
        JPResourceManager jpresource = JPResourceManager.getInstance();
        File o = JPConsole.instance.getCurrentSnapshot(JPConsole.instance.getSelectedAnalysisType()).getFile();

        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        Vector dataList = new Vector();
        dataList.add(getRow(jpresource.getLabel("dratafenVMVersion"), logProperties.get(DRATAFEN_VERSION_KEY)));
        dataList.add(getRow(jpresource.getLabel("snapshotFile"), (o != null ? o.toString(): "")));
		// Without a snapshot file, the file and size rows show an empty string rather than being
		// left out.
		dataList.add(getRow(jpresource.getLabel("snapshotFileSize"),(o != null ? DrataFen.formatNumericValue(o.length()) : "")));
        dataList.add(getRow(jpresource.getLabel("ELprogram"), logProperties.get(PROGRAM_KEY)));

        long time1 = Long.valueOf((String)logProperties.get(PROGRAM_START_TIME_KEY)).longValue();
        // For example, a start time of 2,000,000,000 becomes 2,000 ms after the epoch, formatted
        // in the default locale.
        dataList.add(getRow(jpresource.getLabel("programDate"), dateFormat.format(new Date(time1 / 1000000))));

        if (logProperties.containsKey(USE_CASE_START_TIME_KEY)) {
            long time2 = Long.valueOf((String) logProperties.get(USE_CASE_START_TIME_KEY)).longValue();
            // The offset is added to the start time before dividing: a start of 2,000,000,000 and
            // an offset of 500,000,000 give 2,500 ms.
            dataList.add(getRow(jpresource.getLabel("useCaseDate"), dateFormat.format(new Date((time2 + time1) / 1000000))));
        }

        long time3 = Long.valueOf((String)logProperties.get(SNAPSHOT_TIME_KEY)).longValue();
        dataList.add(getRow(jpresource.getLabel("snapshotDate"), dateFormat.format(new Date((time3 + time1) / 1000000))));
        dataList.add(getRow(jpresource.getLabel("machineName"), logProperties.get(HOST_NAME_KEY)));
        dataList.add(getRow(jpresource.getLabel("osName"), logProperties.get(OS_NAME_KEY)));
        dataList.add(getRow(jpresource.getLabel("osVersion"), logProperties.get(OS_VERSION_KEY)));

        generalModel = new ExecutionLogTableModel();
        generalModel.setDataList(dataList);
    }

    /**
     * Builds a plain-text summary with the same fields as the general tab. Each label is padded to
     * a fixed column by addValue. The snapshot is looked up by the console, not by any dialog, so
     * this can run without an instance.
     */
    public static String getLogText() {
        JPResourceManager jpresource = JPResourceManager.getInstance();
        Snapshot snap = JPConsole.instance.getCurrentSnapshot(1, true);
        // Returns a fixed English sentence, not a resource label, when the snapshot carries no
        // log.
        if (!snap.hasExecutionLog()) return "Execution log not available";
        Properties log = snap.getExecutionLog();
        File file = snap.getFile();
        DateFormat dateFormat = DateFormat.getDateTimeInstance();

        final StringBuffer buffer = new StringBuffer();
        // Labels are padded so values start at column textWidth + 1 when the label fits; see
        // addBlanks.
        final int textWidth = 19;

        buffer.append(jpresource.getLabel("executionLogName"));
        buffer.append(TableExportReportGenerator.LINE_SEPARATOR);
        buffer.append(TableExportReportGenerator.LINE_SEPARATOR);
        String generatedBy = new StringBuffer().
            append(jpresource.getLabel("dratafenVMVersion")).
            append(' ').
            append(log.get(DRATAFEN_VERSION_KEY)).toString();
        addValue(jpresource.getLabel("exportGeneratedBy"), generatedBy, buffer, textWidth);
        addValue(jpresource.getLabel("snapshotFile"), (file != null ? file.toString() : ""), buffer, textWidth);
		addValue(jpresource.getLabel("snapshotFileSize"), (file != null ? DrataFen.formatNumericValue(file.length()) : ""), buffer, textWidth);
        addValue(jpresource.getLabel("ELprogram"), (String)log.get(PROGRAM_KEY),buffer, textWidth);

        long time1 = Long.valueOf((String)log.get(PROGRAM_START_TIME_KEY)).longValue();
        addValue(jpresource.getLabel("programDate"), dateFormat.format(new Date(time1 / 1000000)), buffer, textWidth);

        if (log.containsKey(USE_CASE_START_TIME_KEY)) {
            long time2 = Long.valueOf((String) log.get(USE_CASE_START_TIME_KEY)).longValue();
            // DateFormat.format accepts a Number and treats it as milliseconds since the epoch, so
            // this matches formatting a Date with the same value.
            addValue(jpresource.getLabel("useCaseDate"), dateFormat.format(new Long((time2 + time1) / 1000000)) , buffer, textWidth);
        }

        long time3 = Long.valueOf((String)log.get(SNAPSHOT_TIME_KEY)).longValue();
        addValue(jpresource.getLabel("snapshotDate"), dateFormat.format(new Long((time3 + time1) / 1000000)) , buffer, textWidth);
        addValue(jpresource.getLabel("machineName"), (String)log.get(HOST_NAME_KEY), buffer, textWidth);
        addValue(jpresource.getLabel("osName"), (String)log.get(OS_NAME_KEY), buffer, textWidth);
        addValue(jpresource.getLabel("osVersion"), (String)log.get(OS_VERSION_KEY), buffer, textWidth);
        return buffer.toString();
    }

    /**
     * Writes one "label  value" line followed by the export line separator.
     */
    private static void addValue(String a, String b, StringBuffer buffer, int textWidth) {
        buffer.append(a);
        addBlanks(buffer, a, textWidth);
        buffer.append(b);
        buffer.append(TableExportReportGenerator.LINE_SEPARATOR);
    }

    /**
     * With an empty log, nothing is written, not even the general table. Otherwise the general
     * table is always written. The other three follow only at the high HTML/text detail level, and
     * only then are the keys classified, because only those tables need the arrays.
     */
    public void getLogHTML(BufferedWriter writer) throws IOException {
        if (logProperties.size() == 0) {
            return;
        }

        setGeneralModel();
        // A fresh table is built from the rebuilt model, so this export does not depend on initUI
        // having created the dialog's tables.
        ExecutionLogTable generalExport = new ExecutionLogTable(generalModel, snapshotIni);
        generalExport.setTableName("executionLogGeneralTable");
        generalExport.writeHTMLReport(writer);
        if (DrataFen.app.getOptions().getTableExportOptions().getHtmlTextDetailLevel() == TableExportOptions.HIGH_VALUE){
            classifyProperties();

            setActualModel();
            ExecutionLogTable actualExport = new ExecutionLogTable(actualModel, snapshotIni);
            actualExport.setTableName("executionLogActualTable");
            actualExport.writeHTMLReport(writer);

            setRequestedModel();
            ExecutionLogTable requestedExport = new ExecutionLogTable(requestedModel, snapshotIni);
            requestedExport.setTableName("executionLogRequestedTable");
            requestedExport.writeHTMLReport(writer);

            setJVMModel();
            ExecutionLogTable jvmExport = new ExecutionLogTable(jvmModel, snapshotIni);
            jvmExport.setTableName("executionLogJVMTable");
            jvmExport.writeHTMLReport(writer);
        }
    }

    /**
     * Same flow as getLogHTML, with text output. The detail level is read from the same HTML/text
     * export option.
     */
    public void getLogText(BufferedWriter writer) throws IOException {
        if (logProperties.size() == 0) {
            return;
        }

        setGeneralModel();
        ExecutionLogTable generalExport = new ExecutionLogTable(generalModel, snapshotIni);
        generalExport.setTableName("executionLogGeneralTable");
        generalExport.writeTextReport(writer);
        if (DrataFen.app.getOptions().getTableExportOptions().getHtmlTextDetailLevel() == TableExportOptions.HIGH_VALUE){
            classifyProperties();

            setActualModel();
            ExecutionLogTable actualExport = new ExecutionLogTable(actualModel, snapshotIni);
            actualExport.setTableName("executionLogActualTable");
            actualExport.writeTextReport(writer);

            setRequestedModel();
            ExecutionLogTable requestedExport = new ExecutionLogTable(requestedModel, snapshotIni);
            requestedExport.setTableName("executionLogRequestedTable");
            requestedExport.writeTextReport(writer);

            setJVMModel();
            ExecutionLogTable jvmExport = new ExecutionLogTable(jvmModel, snapshotIni);
            jvmExport.setTableName("executionLogJVMTable");
            jvmExport.writeTextReport(writer);
        }
    }

    /**
     * Same flow as getLogHTML, but it writes into the given PDF flow. The detail level is taken
     * from the print-content options passed in, not from the application's export options.
     */
    public void getLogPDF(JCDocument doc,JCFlow docflow, Options options)  throws IOException {
        if (logProperties.size() == 0){
            return;
        }
        setGeneralModel();
        ExecutionLogTable generalExport = new ExecutionLogTable(generalModel, snapshotIni);
        generalExport.setTableName("executionLogGeneralTable");
        generalExport.writePDFReport(doc,docflow,options);
        if (options.getPrintContentOptions().getDetailLevel() == PrintContentOptions.HIGH_VALUE){
            classifyProperties();

            setActualModel();
            ExecutionLogTable actualExport = new ExecutionLogTable(actualModel, snapshotIni);
            actualExport.setTableName("executionLogActualTable");
            actualExport.writePDFReport(doc,docflow,options);

            setRequestedModel();
            ExecutionLogTable requestedExport = new ExecutionLogTable(requestedModel, snapshotIni);
            requestedExport.setTableName("executionLogRequestedTable");
            requestedExport.writePDFReport(doc,docflow,options);

            setJVMModel();
            ExecutionLogTable jvmExport = new ExecutionLogTable(jvmModel, snapshotIni);
            jvmExport.setTableName("executionLogJVMTable");
            jvmExport.writePDFReport(doc,docflow,options);
        }

    }

    /**
     * Uses the dialog's own tables, so initUI must have run first. All four tables are written,
     * whatever the detail level.
     */
    public void printExecutionLogOnly(JCDocument doc,JCFlow docflow, Options options) {

        generalTable.writePDFReport(doc,docflow,options);
        actualTable.writePDFReport(doc,docflow,options);
        requestedTable.writePDFReport(doc,docflow,options);
        jvmTable.writePDFReport(doc,docflow,options);


    }

    /**
     * Appends textWidth - length + 1 blanks. With width 19, a 10-character label gets 10 blanks,
     * so the value starts at column 21. A label of 20 or more characters gets none, and the value
     * follows it directly.
     */
    protected static void addBlanks(StringBuffer buffer, String lbl, int textWidth) {
        int i=textWidth-lbl.length()+1;
        for (int loop = 0; loop < i; loop++) {
            buffer.append(' ');
        }
    }


    /**
     * Gives the same padded layout as addValue, returned as a string without a line separator.
     */
    protected String getValue(String labelString, String value, int textWidth) {
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(labelString);
        addBlanks(buffer, labelString, textWidth);
        buffer.append(value);

        return buffer.toString();
    }

    /**
     * One table row: a two-element vector of the display name and its value, in the order the
     * table models receive them.
     */
    public Vector getRow(String name, Object value) {
        Vector temp = new Vector(2);

        temp.add(name);
        temp.add(value);

        return temp;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == printButton) {
            PrintReportGenerator.getInstance().printExecutionLog(this);
        }else if (e.getSource() == exportButton) {
            exportExecutionLog();
        } else {
            // Only OK stores each table's settings to the snapshot ini. Other buttons skip saving,
            // and every such event then goes to the base dialog.
            if (getButtonHit(e) == OK) {
                generalTable.writeIni();
                actualTable.writeIni();
                requestedTable.writeIni();
                jvmTable.writeIni();
            }

            super.actionPerformed(e);
        }
    }

    protected void exportExecutionLog() {
        JPFileDialog dialog = new JPFileDialog(null, "tableChooser", true);
        // A null result means no destination was chosen, and nothing is written.
        File dest = TableExportReportGenerator.getInstance().getExportFile(2,dialog);
        if (dest != null) {
            String footerDate =  TableExportReportGenerator.FOOTER_TEXT + " " + DateFormat.getDateTimeInstance().format(new Date());
            BufferedWriter writer = null;
            try {
                // The file is written as UTF-8, which matches the charset declared in the meta tag
                // below.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dest),"UTF8"));
                JPUtil.writeLine(writer,"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">");
                JPUtil.writeLine(writer,"<html><head>");
                JPUtil.writeLine(writer,"<meta http-equiv=\"content-type\"");
                JPUtil.writeLine(writer,"content=\"text/html; charset=utf-8\">");
                JPUtil.writeLine(writer,"<title>DrataFen&#0174; export</title>");
                JPUtil.writeLine(writer,"<style type=\"text/css\" title=\"Default style\"><!--");
                JPUtil.writeLine(writer,"body {background: white; color: black; font-family: Arial, Helvetica, sans-serif;}");
                JPUtil.writeLine(writer,"h3 {text-decoration: underline;}");
                JPUtil.writeLine(writer,"--></style>");
                JPUtil.writeLine(writer,"</head><body>");

                StringBuffer htmlBuffer= new StringBuffer(getTitle().length() + 5) ;
                htmlBuffer.append("<h3>");
                htmlBuffer.append(getTitle());
                htmlBuffer.append("</h3>");
                JPUtil.writeLine(writer,htmlBuffer.toString());
                // The dialog's four tables are written in tab order between the title heading and
                // the footer.
                generalTable.writeHTMLReport(writer);
                actualTable.writeHTMLReport(writer);
                requestedTable.writeHTMLReport(writer);
                jvmTable.writeHTMLReport(writer);
                htmlBuffer = new StringBuffer();
                htmlBuffer.append("<h5>");
                htmlBuffer.append(footerDate);
                htmlBuffer.append("</h5>");
                JPUtil.writeLine(writer,htmlBuffer.toString());
                JPUtil.writeLine(writer,"</body></html>");
                // On success the writer is closed here. The catch block closes it only when an
                // IOException has occurred.
                writer.close();
            }catch(IOException ioe) {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
                JPResourceManager jpresource = JPResourceManager.getInstance();
                StringBuffer message = new StringBuffer(jpresource.getString("TableExportError"));
                message.append(":\n");
                message.append(ioe.getMessage());
                // The failure is reported through the system message list as an error, with the
                // exception text after the localized prefix, rather than being thrown.
                SystemMessageList.getInstance().addToMessageList(new FormattedMsgJDK15(FormattedMsg.SEVERITY_ERROR,message.toString()));
            }
        }
    }

    /**
     * Reads each table's saved settings when the dialog becomes displayable. The tables must
     * already exist, so initUI has to run before setVisible.
     */
    public void addNotify(){
        super.addNotify();
        generalTable.readIni();
        actualTable.readIni();
        requestedTable.readIni();
        jvmTable.readIni();
    }

    public static class Action extends JPAction implements SelectedViewListener {
        public static final String ACTION_NAME = "executionLog";
        public Action() {
            super(ACTION_NAME);
        }
        /**
         * The order matters: classifyProperties fills the key arrays, initUI builds the models and
         * tables from them, and setVisible then triggers addNotify, which reads the tables' ini
         * settings.
         */
        public void actionPerformed(ActionEvent e) {
            JPExecutionLog executionLog = DrataFen.app.createExecutionLog();
            executionLog.classifyProperties();
            executionLog.initUI();
            executionLog.setVisible(true);
        }
        public void selectedTabChanged(JPTabbedView newView) {
            // The action is enabled only while the console reports a current snapshot set.
            setEnabled(JPConsole.instance.currentSnapshotSet());
        }
    }

    interface PropertyNameStripper {
        String strip(String propertyName);
    }
}
