/*
 * Builds the profiler's method report, either from the command line through main or through
 * generateReport. main checks the license, loads localized labels with do_init and registers
 * options with doArgs. It then takes the first argument not starting with '-' as the snapshot and
 * the next one as the output file, reads the snapshot, and opens the output. generateReport parses
 * the top-count string into a row limit and the static topSortColumn, writes the header and
 * attribute sections, and adds a filtered, sorted, truncated method table and/or a
 * baseline-versus-compare difference table, as the static methodsTable and differenceTable flags
 * select. The filtering, sorting and execution-log calls go through the static instance, so a
 * Report must be constructed before generateReport runs.
 */
package com.klg.dratafen.profiler;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.commonconsole.logging.LogConfigurator;
import com.klg.commonconsole.logging.LogUtil;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPEnum;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPSourceFile;
import com.klg.dratafen.LicenseChecker;
import com.klg.dratafen.Print;
import com.klg.dratafen.Regexp;
import com.klg.dratafen.options.DisplayDataOptions;
import com.klg.dratafen.profiler.datasource.ProfilerConstants;
import com.klg.dratafen.profiler.options.ProfilerDisplayDataOptions;
import com.klg.dratafen.profiler.table.MethodDiffTableModel;
import com.klg.dratafen.report.Arguments;
import com.klg.dratafen.report.CommonReport;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Nearly all state is static and shared by every call: labels cached by do_init, the parsed
 * Arguments, the table flags, the sort column and the last constructed instance, so reports built
 * in one JVM see each other's settings.
 */
public class Report extends CommonReport {
    /**
     * Default for the top-count option, in the "count:field" form that setTopCountValues splits at
     * the colon.
     */
    private static String DEFAULT_TOP_COUNT_STRING = "10:method_time";
    /**
     * Row limit used when the count part of the top-count string is not a valid integer.
     */
    protected static int DEFAULT_TOP_COUNT = 10;
    private static final Logger PERF_REPORT_LOG = Logger.getLogger(JPLogger.PERF_REPORT.getName());
    /**
     * Set only by setTopCountValues and then read by sort, printDifferenceTable and
     * writeReportAttributes, so it must be set before any of them run in a report.
     */
    static int topSortColumn;
    /**
     * These IDs do double duty: they select the comparator and diff-table sort column, and
     * printTable passes them to getData().getString/getValue as the metric to fetch.
     */
    static final int SORT_METHOD_TIME = 5;
    static final int SORT_CUMULATIVE_TIME = 4;
    static final int SORT_METHOD_CALLS = 3;
    static final int SORT_NUM_EXCEPTION_EXITS = 56;
    static final String CUMULATIVE_TIME_STRING = "cumulative_time";
    static final String METHOD_CALLS_STRING = "num_calls";
    static final String METHOD_TIME_STRING = "method_time";
    static final String NUM_EXCEPTION_EXITS_STRING = "num_exception_exits";
    private static String PackageHeader;
    private static String NameHeader;
    private static String CTimeHeader;
    private static String MTimeHeader;
    private static String CallsHeader;
    private static String NumExceptionExitsHeader;
    private static String NumCatchesHeader;
    private static String TotalHeader;
    private static String MDCallerTableTitle;
    private static String MDCalleeTableTitle;
    private static String CallsFromHeader1;
    private static String TimeContribHeader1;
    private static String MDMethodHeader;
    /**
     * Once true, do_init returns at once, so the first caller's diffs choice fixes the preamble,
     * name and help labels for the rest of the run.
     */
    static boolean done_init = false;
    protected static final String INI_SECTION = "ProfilerReport";
    /**
     * Last Report constructed; generateReport calls instance methods through it, so it is null
     * until a Report has been built.
     */
    private static Report instance;
    /**
     * When true, generateReport writes the method table from the primary snapshot; main sets it
     * before generating.
     */
    static boolean methodsTable;
    static boolean differenceTable;
    /**
     * Sorted positions into the node vector, filled by sort and read by getTopNodes; the two must
     * run in that order on the same vector.
     */
    private int[] indexes;
    private JPMethodNode.MethodNodeComparator methodComparator;
    static Arguments args;
    protected static String TopCountCmd;
    private static String TopCountHelpCmd;
    private static String SummaryCmd;
    private static String DetailedCmd;
    protected static String FiltersCmd;
    private static String FiltersHelpCmd;
    protected static String TypeCmd;
    private static String TypeHelpCmd;
    protected static String HelpCmd;
    private static String UseHelp;
    private static String NoSnapshot;
    protected static String ExtraArgs;
    private static String ReportPreamble;
    protected static String ReportName;
    protected static final int ReportSummary = 1;

    protected static final int ReportDetailed = 2;

    /**
     * Parallel to type_values: entry i is the resource key printed when the report type equals
     * type_values[i].
     */
    static String[] type_labels = { "REPORTsummary", "REPORTdetailed" };

    static int[] type_values = { ReportSummary, ReportDetailed };

    /**
     * Registers this object as the static instance that generateReport depends on.
     */
    public Report() {
        instance = this;
    }

    /**
     * Caches localized headers and command-line labels in static fields; doArgs and the table
     * writers read these, so this must run first or they would see nulls.
     */
    public static void do_init(boolean diffs) {
        if (done_init) {
            return;
        }
        JPResourceManager rsrcMgr = JPResourceManager.getInstance();

        // Column header resources may contain line breaks; replacing them with spaces keeps each
        // header on one report line.
        PackageHeader = rsrcMgr.getString("PackageColumn").replace('\n', ' ');
        NameHeader = rsrcMgr.getString("MethodColumn").replace('\n', ' ');
        CallsHeader = rsrcMgr.getString("ProfCallsColumn").replace('\n', ' ');
        CTimeHeader = rsrcMgr.getString("CumulativeTimeColumn").replace('\n', ' ');
        MTimeHeader = rsrcMgr.getString("MethodTimeColumn").replace('\n', ' ');
        NumExceptionExitsHeader = rsrcMgr.getString("NumExceptionExitsColumn").replace('\n', ' ');
        NumCatchesHeader = rsrcMgr.getString("NumCatchesColumn").replace('\n', ' ');
        TotalHeader = rsrcMgr.getLabel("REPORTTotalHeader");

        TopCountCmd = rsrcMgr.getLabel("CMDLINETopCount");
        TopCountHelpCmd = rsrcMgr.getLabel("CMDLINETopCountHelp");
        TypeCmd = rsrcMgr.getLabel("CMDLINEType");
        TypeHelpCmd = rsrcMgr.getLabel("CMDLINETypeHelp");
        SummaryCmd = rsrcMgr.getLabel("CMDLINESummary");
        DetailedCmd = rsrcMgr.getLabel("CMDLINEDetailed");
        HtmlCmd = rsrcMgr.getLabel("CMDLINEHtml");
        TextCmd = rsrcMgr.getLabel("CMDLINEText");

        FiltersCmd = rsrcMgr.getLabel("CMDLINEFilters");
        FiltersHelpCmd = rsrcMgr.getLabel("PerfCMDLINEFiltersHelp");

        // Only the preamble, report name and usage text differ between the plain and the diff
        // report.
        ReportPreamble = rsrcMgr.getLabel(diffs ? "CMDLINEDiffReportPreamble" : "CMDLINEReportPreamble");
        ReportName = rsrcMgr.getLabel(diffs ? "CMDLINEDiffReportName" : "CMDLINEReportName");
        HelpCmd = rsrcMgr.getLabel("CMDLINEHelp");
        UseHelp = rsrcMgr.getLabel(diffs ? "CMDLINEDiffUseHelp" : "CMDLINEUseHelp");
        NoSnapshot = rsrcMgr.getLabel("CMDLINENoSnapshot");
        ExtraArgs = rsrcMgr.getLabel("CMDLINEExtraArgs");

        // --Bundles for method_data table--
        MDCallerTableTitle = rsrcMgr.getString("MethodDetailCallerTable");
        MDCalleeTableTitle = rsrcMgr.getString("MethodDetailCalleeTable");
        MDMethodHeader = rsrcMgr.getString("ParentMethodColumn");
        CallsFromHeader1 = rsrcMgr.getString("MDCallsColumn");
        TimeContribHeader1 = rsrcMgr.getString("MethodTimeColumn");

        done_init = true;
    }


    /**
     * Rebuilds the static Arguments from the labels cached by do_init, so do_init must be called
     * before it. A badly formed option definition is printed and the options added up to that
     * point are kept.
     */
    public static void doArgs(boolean diffs) {
        args = new Arguments();

        try {
            Arguments.setName(ReportName);
            Arguments.setPreamble(ReportPreamble);
            Arguments.setHelpString(UseHelp);

            args.addString(HelpCmd, null, null, false /* required? */);
            args.addString("jp_input", OptionsHelpCmd, null, false /* required? */);
            // With no type option the report is detailed, which adds per-method caller and callee
            // tables.
            Arguments.ArgTypeStringSelection pselection = args.addSelection(TypeCmd, TypeHelpCmd, DetailedCmd /* default? */);
            pselection.add(SummaryCmd, ReportSummary);
            pselection.add(DetailedCmd, ReportDetailed);

            if (diffs) {
                // Diff mode adds baseline and compare snapshot options that default to empty
                // strings.
                args.addString(baselineSnapshotCmd, baselineSnapshotHelpCmd, "", false); // no
                                                                                         // defaults
                args.addString(compareSnapshotCmd, compareSnapshotHelpCmd, "", false); // no defaults
            }

            // Filters have no default; generateReport turns a null filter into "*".
            args.addString(TopCountCmd, TopCountHelpCmd, /* default? */DEFAULT_TOP_COUNT_STRING, false /* required? */);
            args.addString(FiltersCmd, FiltersHelpCmd, null, false /* required? */);
        } catch (IllegalArgumentException ilaex) {
            Print.err("Badly formatted argument " + ilaex);
        }
    }


    /**
     * Command-line entry point; license, init and argument failures report the problem and end
     * through exit code 2.
     */
    public static void main(String argv[]) {
        LogConfigurator.configLogs();
        INIT_LOG.info("starting jpperfreport");
        LogUtil.logArgs(argv);

        Report report = new Report();
        JPApplication.setIsViewer(false);

        report.licenseChecker = new LicenseChecker();
        // Without a validated product license the process exits with status 2 before any argument
        // is parsed.
        if (!report.licenseChecker.validateProduct(5)) {
            System.exit(2);
        }

        Report.do_init(false);

        String tmpNewArgv[] = Arguments.transformArgs(argv, JPResourceManager.getInstance().getLabel("CMDLINEInputArg"));

        INIT_LOG.info("analyzing args");
        Report.doArgs(false);
        // A failed parse with no arguments at all shows the usage text instead of an error-looking
        // message before exiting with code 2.
        if (!Report.args.processArgs(tmpNewArgv)) {
            // If there are no arguments, display the usage and don't
            // print any message that would look like an error.
            if (argv.length == 0) {
                Report.args.usage(null);
            }
            report.exit(2);
        }

        try {
            // Asking for help shows usage and exits; an IllegalArgumentException from the lookup
            // is ignored and the report continues.
            if (Report.args.getArg(HelpCmd).invoked()) {
                Report.args.usage(null);
                report.exit(2);
            }
        } catch (IllegalArgumentException ignore) {
            // ignore
        }

        int format = 0;
        int type;

        String filtersString = Report.args.getStringValue(FiltersCmd);
        String topCountString = Report.args.getStringValue(TopCountCmd);
        type = Report.args.getIntValue(TypeCmd);

        String jpSnapshot = null;
        int index;
        // Check all arguments to find the snapshot.
        for (index = 0; index < tmpNewArgv.length; index++) {
            // The first argument not starting with '-' is the snapshot; index is left on it so the
            // output search resumes just after it.
            if (tmpNewArgv[index].charAt(0) != '-') {
                jpSnapshot = tmpNewArgv[index];
                break;
            }
        }

        if (jpSnapshot == null) {
            // no profile snapshot was specified
            Print.err(ReportName + ": " + NoSnapshot);
            report.exit(2);
        }

        INIT_LOG.info("opening snapshot: " + jpSnapshot);
        File snapfile = openSnapshot(jpSnapshot);
        if (snapfile == null) {
            Print.err("Unable to open snapshot file " + jpSnapshot);
            report.exit(2);
        }

        JPCCTSnapshot snap = new JPCCTSnapshot();
        snap.setFile(snapfile);
        if (!snap.realRead()) {
            Print.err("Unable to open snapshot file " + jpSnapshot);
            report.exit(2);
        }
        snap.applyConsoleSettings();

        String jpOut = null;
        // Check all remaining arguments to find the output file.
        index += 1;
        // The next argument not starting with '-' after the snapshot is the output file; if none
        // is found, index ends equal to the array length.
        for (; index < tmpNewArgv.length; index++) {
            if (tmpNewArgv[index].charAt(0) != '-') {
                jpOut = tmpNewArgv[index];
                break;
            }
        }
        // Any argument after the output file, whether or not it starts with '-', counts as extra.
        // For example "a.jps out x" stops here, while "a.jps out" does not.
        if (index + 1 < tmpNewArgv.length) {
            // more arguments than expected
            Print.err(ReportName + ": " + ExtraArgs);
            report.exit(2);
        }
        if (jpOut == null) {
            // no output file was specified, use the same name as the snapshot,
            // but without the extension
            int pos = jpSnapshot.lastIndexOf('.');
            // Example: "run1.jps" gives "run1", while "run1" has no dot and is used unchanged.
            if (pos == -1) {
                jpOut = jpSnapshot;
            } else {
                jpOut = jpSnapshot.substring(0, pos);
            }
        }
        INIT_LOG.info("opening output report file: " + jpOut);
        if (!openOutputFile(jpOut, format, false)) {
            report.exit(2);
        }

        // The command-line report always writes the method table; differenceTable is not set here.
        Report.methodsTable = true;

        INIT_LOG.info("generating report");
        Report.generateReport(format, jpOut, false, snap, null, null, filtersString, topCountString, type);
        report.licenseChecker.releaseLicense();
    }


    /**
     * Sets topSortColumn and returns the top count. topCountValues contains two values, numtokens and
     * sortfield, separated by a :
     * 
     * @param topCountValues
     *            the count and optional sort field
     */

    private static int setTopCountValues(String topCountValues) {
        // Splits at the first ':'; without one, the whole string is the count and the sort column
        // stays method time. Examples: "10:method_time" gives 10 and 5, "*:num_calls" gives 0 and
        // 3, "abc" gives 10 and 5.
        String numtokens, sortfield_name;
        int idx = topCountValues.indexOf(':');
        if (idx == -1) {
            numtokens = topCountValues;
            sortfield_name = null;
        } else {
            numtokens = topCountValues.substring(0, idx);
            sortfield_name = topCountValues.substring(idx + 1);
        }
        int topCount;
        // "*" maps to 0, which getTopNodes, printTable and printDifferenceTable treat as "no
        // limit".
        if (numtokens.equals("*")) {
            topCount = 0;
        } else {
            try {
                topCount = Integer.valueOf(numtokens).intValue();
            } catch (NumberFormatException ilae) {
                topCount = DEFAULT_TOP_COUNT;
            }
        }

        // An unrecognized field name leaves method time as the sort column rather than failing.
        topSortColumn = SORT_METHOD_TIME;
        if (sortfield_name != null) {
            if (sortfield_name.equals(CUMULATIVE_TIME_STRING)) {
                topSortColumn = SORT_CUMULATIVE_TIME;
            } else if (sortfield_name.equals(METHOD_CALLS_STRING)) {
                topSortColumn = SORT_METHOD_CALLS;
            } else if (sortfield_name.equals(NUM_EXCEPTION_EXITS_STRING)) {
                topSortColumn = SORT_NUM_EXCEPTION_EXITS;
            }
        }
        return (topCount);
    }


    /**
     * Parses the string before delegating, which also sets topSortColumn for the sorting that
     * follows.
     */
    public static boolean generateReport(int format, String filename, boolean append, JPCCTSnapshot cctsnap,
            JPCCTSnapshot base_cctsnap, JPCCTSnapshot compare_cctsnap, String filtersString, String topCountString, int type) {
        int topCount = setTopCountValues(topCountString);
        return generateReport(format, filename, append, cctsnap, base_cctsnap, compare_cctsnap, filtersString, topCount, type);
    }

    /**
     * Writes the whole report in this order: description, execution log, attributes, method table,
     * difference table, end. It returns false only if the description cannot be written; otherwise
     * it returns the result of closeFile.
     */
    public static boolean generateReport(int format, String filename, boolean append, JPCCTSnapshot cctsnap,
            JPCCTSnapshot base_cctsnap, JPCCTSnapshot compare_cctsnap, String filtersString, int topCount, int type) {

        // A null filter becomes "*" and is shown as such in the attribute table.
        if (filtersString == null) {
            filtersString = "*";
        }

        // Usually a no-op, because main or an earlier report has already initialized the labels.
        do_init(false);

        JPCCTSnapshot node_snap = cctsnap;
        // The method table and description use the primary snapshot, falling back to the baseline
        // when there is none or when the method table is off.
        if (node_snap == null || !methodsTable) {
            node_snap = base_cctsnap;
        }

        // Write out the start of the report first thing.
        if (!writeDescription(format, filename, append, node_snap)) {
            return (false);
        }

        // Collects the distinct snapshots, without duplicates under equals, for the execution-log
        // section.
        Vector snapshots = new Vector();
        if (cctsnap != null) {
            snapshots.add(cctsnap);
        }
        if (base_cctsnap != null && !snapshots.contains(base_cctsnap)) {
            snapshots.add(base_cctsnap);
        }
        if (compare_cctsnap != null && !snapshots.contains(compare_cctsnap)) {
            snapshots.add(compare_cctsnap);
        }

        instance.writeExecutionLogStuff(snapshots);

        writeReportAttributes(filtersString, topCount, type);

        if (methodsTable) {
            Regexp filtersRegexp = new Regexp(filtersString, false);
            // Pipeline: keep base nodes whose method name matches the filter, sort them by
            // topSortColumn, keep the first topCount, then print. node_snap must be non-null when
            // methodsTable is set.
            Vector nodes = instance.filterNodes(filtersRegexp, node_snap.getCallModel().getBaseNodes());
            Vector topNodes = instance.getTopNodes(nodes, topCount);
            printTable(topNodes, topCount, type, node_snap);
        }

        if (differenceTable) {
            Regexp filtersRegexp = new Regexp(filtersString, false);
            // Both base_cctsnap and compare_cctsnap are dereferenced here, so both must be
            // supplied whenever differenceTable is set.
            printDifferenceTable(base_cctsnap.getCallModel(), compare_cctsnap.getCallModel(), filtersRegexp, topCount, base_cctsnap,
                    compare_cctsnap);
        }

        Report.writeEndReport();
        JPSourceFile.stopReport();

        // Snapshots are closed only for the standalone report; inside the viewer they stay open
        // for further use.
        if (!JPApplication.isViewer()) {
            if (node_snap != null) {
                node_snap.close();
            }
            if (base_cctsnap != null) {
                base_cctsnap.close();
            }
            if (compare_cctsnap != null) {
                compare_cctsnap.close();
            }
        }
        return (Report.closeFile());
    }

    /**
     * A node is kept only if it has a method, that method's node type is METHOD_NODE_TYPE and its
     * full name matches the filter; order is preserved.
     */
    private Vector filterNodes(Regexp filtersRegexp, Vector nodes) {
        Vector filteredNodes = new Vector();

        JPCallNode node;
        JPMethod method;

        for (int i = 0; i < nodes.size(); i++) {
            node = (JPCallNode) nodes.get(i);
            method = node.getMethod();
            if (method != null) {
                if (method.getNodeType() == ProfilerConstants.METHOD_NODE_TYPE) {
                    if (filtersRegexp.matches(method.getFullName())) {
                        filteredNodes.add(nodes.get(i));
                    }
                }
            }
        }

        return filteredNodes;
    }

    /**
     * Fills indexes with 0..n-1, then reorders them by topSortColumn without moving the nodes
     * themselves.
     */
    private void sort(Vector nodes) {
        indexes = new int[nodes.size()];
        Vector sortNodes = setupSortNodes(nodes, indexes);
        methodComparator = new JPMethodNode.MethodNodeComparator(false, topSortColumn, sortNodes);
        sortNodes(methodComparator, indexes);

    }

    /**
     * Calls sort first so that indexes is current, then copies nodes in sorted order. Example: 25
     * nodes with topCount 10 give 10 rows, and topCount 0 gives all 25.
     */
    private Vector getTopNodes(Vector nodes, int topCount) {
        sort(nodes);
        int tableLength;
        if (topCount == 0) {
            tableLength = nodes.size();
        } else {
            tableLength = Math.min(topCount, nodes.size());
        }
        Vector topNodes = new Vector(tableLength);
        for (int i = 0; i < tableLength; i++) {
            topNodes.addElement(nodes.get(indexes[i]));
        }
        return topNodes;
    }

    /**
     * Arrays.sort with a Comparator needs objects, so each position is boxed to Integer; the
     * comparator therefore receives positions, not nodes.
     */
    public void sortNodes(Comparator c, int[] indexes) {
        // Change the int array into an Object array for use with Arrays.sort.
        int size = indexes.length;
        Object[] objIndexes = new Object[size];
        for (int i = 0; i < size; i++) {
            objIndexes[i] = indexes[i];
        }
        // Object sorting in Arrays.sort is stable, so nodes that compare equal keep their filtered
        // order.
        Arrays.sort(objIndexes, c);

        for (int i = 0; i < size; i++) {
            indexes[i] = ((Integer) objIndexes[i]).intValue();
        }
    }


    /**
     * indexes.length must not exceed originalNodes.size(), because elementAt is called for every
     * position.
     */
    public Vector setupSortNodes(Vector originalNodes, int[] indexes) {
        // If the indexes array has the same number of elements as the vector,
        // the vector itself is used; otherwise its leading elements are copied.
        Vector sortNodes;
        int len = indexes.length;
        if (len == originalNodes.size()) {
            sortNodes = originalNodes;
            for (int i = 0; i < len; i++) {
                indexes[i] = i;
            }
        } else {
            sortNodes = new Vector(len);
            for (int i = 0; i < len; i++) {
                indexes[i] = i;
                sortNodes.addElement(originalNodes.elementAt(i));
            }
        }

        return sortNodes;
    }


    /**
     * Lists compare-snapshot methods that are new or changed against the baseline, ordered by the
     * chosen metric and limited to topCount rows.
     */
    private static void printDifferenceTable(JPCallModel baseCallModel, JPCallModel compareCallModel, Regexp filtersRegexp,
            int topCount, JPCCTSnapshot base_cctsnap, JPCCTSnapshot compare_cctsnap) {
        MethodDiffTableModel tableModel = new MethodDiffTableModel(compareCallModel);
        tableModel.setBaselineCallModel(baseCallModel);
        tableModel.setFilter(filtersRegexp);
        tableModel.setFilteredData();
        // Replaces the model's filtered rows with only the nodes that differ, before the sort
        // values are read.
        setNodeVisibility(baseCallModel, compareCallModel, tableModel);

        long[] values = new long[tableModel.getRowCount()];
        int col;
        // Converts the sort ID into the table model's column number, since the model's column
        // positions differ from the IDs.
        if (topSortColumn == SORT_METHOD_TIME) {
            col = tableModel.getColumnNumFromID(SORT_METHOD_TIME);
        } else if (topSortColumn == SORT_CUMULATIVE_TIME) {
            col = tableModel.getColumnNumFromID(SORT_CUMULATIVE_TIME);
        } else if (topSortColumn == SORT_METHOD_CALLS) {
            col = tableModel.getColumnNumFromID(SORT_METHOD_CALLS);
        } else {
            // assume we can only get here if topSortColumn == SORT_NUM_EXCEPTION_EXITS
            col = tableModel.getColumnNumFromID(SORT_NUM_EXCEPTION_EXITS);
        }

        for (int i = 0; i < values.length; i++) {
            // Raw cell values must be numeric strings, or Long.parseLong throws; values[i] belongs
            // to row i of the data list passed to sort with it.
            values[i] = Long.parseLong((String) tableModel.getRawValueAt(i, col));
        }
        sort(tableModel.getDataList(), values);

        // Caption form: "<diff title> -- <baseline label> <baseline file> -- <other label>
        // <compare file>".
        StringBuffer caption = new StringBuffer(JPResourceManager.getInstance().getString("SnapshotDiffTitle"));
        caption.append(" -- ");
        caption.append(JPResourceManager.getInstance().getString("snapDiffBaselineLabel"));
        caption.append(' ');
        caption.append(base_cctsnap.getFilenameLabel());
        caption.append(" -- ");
        caption.append(JPResourceManager.getInstance().getString("snapDiffOtherLabel"));
        caption.append(' ');
        caption.append(compare_cctsnap.getFilenameLabel());
        Report.writeStartTable(caption.toString(), true);

        int numericEnd;
        numericEnd = 5;
        String timeUnit = getTimeUnitString();
        Report.writeStartRow();
        // The seven headers pair in order with model columns 0, 1, 2 to 4, 11 and 12 in the row
        // loop below.
        Report.writeTitleField(PackageHeader, null, 1);
        Report.writeTitleField(NameHeader, null, 1);
        Report.writeTitleField(CallsHeader, null, 1);
        Report.writeTitleField(CTimeHeader + timeUnit, null, 1);
        Report.writeTitleField(MTimeHeader + timeUnit, null, 1);
        Report.writeTitleField(NumCatchesHeader, null, 1);
        Report.writeTitleField(NumExceptionExitsHeader, null, 1);
        Report.writeEndRow();
        int loopEnd;
        // topCount 0 prints every differing row; otherwise at most topCount rows are printed.
        if (topCount == 0) {
            loopEnd = tableModel.getRowCount();
        } else {
            loopEnd = Math.min(topCount, tableModel.getRowCount());
        }
        for (int i = 0; i < loopEnd; i++) {
            Report.writeStartRow();
            writeField((String) tableModel.getValueAt(i, 0)); // package
            writeField(replaceChars((String) tableModel.getValueAt(i, 1))); // method
            for (int j = 2; j < numericEnd; j++) {
                Report.writeNumericField((String) tableModel.getValueAt(i, j));
            }
            writeNumericField((String) tableModel.getValueAt(i, 11));
            writeNumericField((String) tableModel.getValueAt(i, 12));
            Report.writeEndRow();
        }
        Report.writeEndTable();
    }

    // Shows the ungrouped nodes of the compared call model that are missing
    // from the baseline (if included in the CCT) or whose metrics differ from it.

    public static void setNodeVisibility(JPCallModel baseCallModel, JPCallModel compareCallModel, MethodDiffTableModel tableModel) {
        // Only nodes of the compare model are visited, so methods found only in the baseline never
        // appear. A compare node is kept when no baseline node has its full name and it is
        // included in the CCT, or when any of seven metrics differs. An empty result clears the
        // table rather than leaving the earlier data.
        Vector nodesToDisplay = new Vector();
        Vector compareNodes = compareCallModel.getBaseNodes();
        JPMethodNode baseNode, compareNode;
        for (int i = 0; i < compareNodes.size(); i++) {
            compareNode = (JPMethodNode) compareNodes.elementAt(i);
            // skip grouped nodes
            if (compareNode.method.isGrouped()) {
                continue;
            }
            // Nodes are matched by full method name, not by identity, since they come from
            // different call models.
            baseNode = baseCallModel.findNodeByName(compareNode.method.getFullName());
            if (baseNode == null) {
                // if it wasn't present in the base snapshot, but it is present in
                // compareCallModel, only display it if it would ordinarily be
                // included in the CCT
                if (compareNode.isIncludedInCCT()) {
                    nodesToDisplay.add(compareNode);
                }
            } else {
                // if all of these metric values are the same, the node is identical.
                // if they are different, display it.
                if (compareNode.data.getValue(JPEnum.CALLS) != baseNode.data.getValue(JPEnum.CALLS)
                        || compareNode.data.getValue(JPEnum.SELF_TIME) != baseNode.data.getValue(JPEnum.SELF_TIME)
                        || compareNode.data.getValue(JPEnum.HIER_TIME) != baseNode.data.getValue(JPEnum.HIER_TIME)
                        || compareNode.data.getValue(JPEnum.SELF_MEMORY) != baseNode.data.getValue(JPEnum.SELF_MEMORY)
                        || compareNode.data.getValue(JPEnum.HIER_MEMORY) != baseNode.data.getValue(JPEnum.HIER_MEMORY)
                        || compareNode.data.getValue(JPEnum.NUM_CATCHES) != baseNode.data.getValue(JPEnum.NUM_CATCHES)
                        || compareNode.data.getValue(JPEnum.NUM_EXCEPTION_EXITS) != baseNode.data.getValue(JPEnum.NUM_EXCEPTION_EXITS)) {
                    nodesToDisplay.add(compareNode);
                }
            }
        } // end for i
        if (nodesToDisplay.size() == 0) {
            tableModel.clearDataList();
        } else {
            tableModel.setDataList(nodesToDisplay);
        }
    }

    /**
     * Writes the main method table, then, for detailed reports, a callee table and a caller table
     * for each listed method. Both passes stop after topCount method nodes.
     */
    private static void printTable(Vector nodes, int topCount, int table_type, JPCCTSnapshot cctsnap) {

        MetricFormat metricFormat = new MetricFormat();

        String table_title = JPResourceManager.getInstance().getString("MethodTable");
        Report.writeStartTable(table_title, true);
        String timeUnit = getTimeUnitString();
        JPIniFileManager ini = JPIniFileManager.getInstance();
        // The percentages display option, default true, is passed to the main table's value
        // formatting only; the detail tables pass false.
        boolean totalCallTime = ini.getIniBoolean(DisplayDataOptions.CATEGORY, DisplayDataOptions.SHOW_PERCENTAGES_KEY, true);

        Report.writeStartRow();
        Report.writeTitleField(PackageHeader, null, 1);
        Report.writeTitleField(NameHeader, null, 1);
        Report.writeTitleField(CallsHeader, null, 1);
        Report.writeTitleField(CTimeHeader + timeUnit, null, 1);
        Report.writeTitleField(MTimeHeader + timeUnit, null, 1);
        Report.writeTitleField(NumCatchesHeader, null, 1);
        Report.writeTitleField(NumExceptionExitsHeader, null, 1);
        Report.writeEndRow();

        JPCallNode node;
        JPMethod method;
        int ndx = 0;
        Vector methods = new Vector();
        JPCallModel model = cctsnap.getCallModel();

        for (int i = 0; i < nodes.size(); i++) {

            node = (JPCallNode) nodes.get(i);
            // Non-method nodes are skipped and do not count toward topCount.
            if (node.getNodeType() == ProfilerConstants.METHOD_NODE_TYPE) {
                method = node.getMethod();
                Report.writeStartRow();

                // package name
                writeField(replaceChars(method.getClazz().getPackage()));

                // full class.method descriptors
                String label = method.getShortName(true);
                // Detailed reports link each name to its detail section, which is written further
                // down in this method.
                if (table_type > ReportSummary) {
                    // table_type == ReportDetailed
                    writeField(makeLink(label, replaceChars(label)));
                } else {
                    writeField(replaceChars(label));
                }
                // Records which labels have their own section, so detail rows link only to methods
                // that appear in this report.
                methods.add(label);

                // SORT_ constants serve as metric IDs here, giving the columns calls, cumulative
                // time, method time, catches and exception exits.
                writeNumericField(node.getData().getString(SORT_METHOD_CALLS, false, totalCallTime, model));
                writeNumericField(node.getData().getString(SORT_CUMULATIVE_TIME, false, totalCallTime, model));
                writeNumericField(node.getData().getString(SORT_METHOD_TIME, false, totalCallTime, model));
                writeNumericField(node.getData().getString(JPEnum.NUM_CATCHES, false, totalCallTime, model));
                writeNumericField(node.getData().getString(SORT_NUM_EXCEPTION_EXITS, false, totalCallTime, model));

                Report.writeEndRow();

                ndx++;
                // ndx starts at 1 here, so topCount 0 never matches and every node is printed.
                if (ndx == topCount) {
                    break;
                }
            } // NODE_TYPE == METHOD_NODE
        } // end for

        Report.writeEndTable();

        // The detail pass walks the same node list with its own counter, so it covers the same
        // methods in the same order as the main table.
        if (table_type > ReportSummary) {
            ndx = 0;
            for (int i = 0; i < nodes.size(); i++) {
                JPCallNode subReportNode = (JPCallNode) nodes.elementAt(i);
                if (subReportNode.getNodeType() == ProfilerConstants.METHOD_NODE_TYPE) {
                    // The isolated node supplies this method's callees as children and its callers
                    // as parents for the two tables.
                    JPCallNode isolatedNode = subReportNode.MDisolate();
                    String signature = subReportNode.getMethod().getShortName(true);
                    /* callee tree is first ... */
                    writeLine("<p>" + makeLabel(signature));
                    TreeSet Cselected = isolatedNode.children;

                    Iterator iter;
                    long totNum = 0;
                    long totNumExceptions = 0;
                    long totTime = 0;

                    String tableTitle = MDCalleeTableTitle + " of " + replaceChars(signature);
                    Report.writeStartTable(tableTitle, false /* no description */);
                    Report.writeStartRow();
                    Report.writeTitleField(MDMethodHeader, null, 1);
                    Report.writeTitleField(CallsFromHeader1, null, 1);
                    Report.writeTitleField(CTimeHeader + timeUnit, null, 1);
                    Report.writeTitleField(NumExceptionExitsHeader, null, 1);
                    Report.writeEndRow();

                    Iterator cciter = Cselected.iterator();
                    // additional totals for callee tree
                    totNum = 0;
                    totNumExceptions = 0;
                    JPCallNode chisnode = null;
                    // First pass over the callees only sums calls and exception exits for the
                    // total row; a second iterator writes the rows themselves.
                    while (cciter.hasNext()) {
                        chisnode = ((JPCallNode) cciter.next());
                        long numCalls = chisnode.getData().getValue(SORT_METHOD_CALLS);
                        totNum += numCalls;
                        long numExceptionExits = chisnode.getData().getValue(SORT_NUM_EXCEPTION_EXITS);
                        totNumExceptions += numExceptionExits;
                    }
                    // Callee time is the isolated node's total time minus its own time. Example:
                    // hier_time 120 and self_time 20 give 100 spent in callees.
                    totTime = isolatedNode.getData().hier_time - isolatedNode.getData().self_time;
                    // The total row comes before the individual callee rows.
                    Report.writeTotalRow();

                    // method name column of total row
                    writeField(TotalHeader);

                    // --Callee Total Sums--
                    writeNumericField(JPMethodData.formatValue(totNum, SORT_METHOD_CALLS));
                    String isoName = metricFormat.formatTime(totTime);
                    writeNumericField(isoName);
                    writeNumericField(JPMethodData.formatValue(totNumExceptions, SORT_NUM_EXCEPTION_EXITS));

                    Report.writeEndRow();
                    String label;
                    iter = Cselected.iterator();
                    for (; iter.hasNext();) {
                        Report.writeStartRow();
                        chisnode = (JPCallNode) iter.next();
                        label = chisnode.getMethod().getShortName(true);
                        // Callees outside the listed methods get plain text, since their labels
                        // have no section to link to.
                        if (methods.indexOf(label) >= 0) {
                            Report.writeField(makeLink(label, replaceChars(label)));
                        } else {
                            Report.writeField(replaceChars(label));
                        }
                        writeNumericField(chisnode.getData().getString(SORT_METHOD_CALLS, false, false, 0L));
                        writeNumericField(chisnode.getData().getString(SORT_CUMULATIVE_TIME, false, false, 0L));
                        writeNumericField(chisnode.getData().getString(SORT_NUM_EXCEPTION_EXITS, false, false, 0L));

                        Report.writeEndRow();
                    }
                    Report.writeEndTable();

                    // caller tree is second ..
                    TreeSet Pselected = isolatedNode.parents;
                    Iterator piter;
                    tableTitle = MDCallerTableTitle + " of " + replaceChars(signature);
                    Report.writeStartTable(tableTitle, false /* no description */);
                    Report.writeStartRow();
                    Report.writeTitleField(MDMethodHeader, null, 1);
                    Report.writeTitleField(CallsFromHeader1, null, 1);
                    Report.writeTitleField(TimeContribHeader1 + timeUnit, null, 1);
                    Report.writeTitleField(CTimeHeader + timeUnit, null, 1);
                    Report.writeTitleField(NumExceptionExitsHeader, null, 1);
                    Report.writeEndRow();

                    // The caller totals are the isolated method's own metrics, not sums over its
                    // callers.
                    Report.writeTotalRow();
                    // method name column of total row
                    writeField(TotalHeader);
                    // --Caller Methods' Totals--
                    writeNumericField(isolatedNode.getData().getString(SORT_METHOD_CALLS, false, false, model));
                    writeNumericField(isolatedNode.getData().getString(SORT_METHOD_TIME, false, false, model));
                    writeNumericField(isolatedNode.getData().getString(SORT_CUMULATIVE_TIME, false, false, model));
                    writeNumericField(isolatedNode.getData().getString(SORT_NUM_EXCEPTION_EXITS, false, false, model));
                    Report.writeEndRow();

                    // Each caller row shows calls, method time, cumulative time and exception
                    // exits, in the header order above.
                    for (piter = Pselected.iterator(); piter.hasNext();) {
                        Report.writeStartRow();
                        chisnode = (JPCallNode) piter.next();
                        label = chisnode.getMethod().getShortName(true);
                        if (methods.indexOf(label) >= 0) {
                            Report.writeField(makeLink(label, replaceChars(label)));
                        } else {
                            Report.writeField(replaceChars(label));
                        }
                        Report.writeNumericField(chisnode.getData().getString(SORT_METHOD_CALLS, false, false, 0L));
                        Report.writeNumericField(chisnode.getData().getString(SORT_METHOD_TIME, false, false, 0L));
                        Report.writeNumericField(chisnode.getData().getString(SORT_CUMULATIVE_TIME, false, false, 0L));
                        Report.writeNumericField(chisnode.getData().getString(SORT_NUM_EXCEPTION_EXITS, false, false, 0L));
                        Report.writeEndRow();
                    }
                    Report.writeEndTable();
                    // Only method nodes advance the counter, matching the main table's limit.
                    ndx++;
                    if (ndx == topCount) {
                        break;
                    }
                } // if NT is right
            } // loop thru nodes
        } // end if mdstuff
    }


    // Writes text describing the settings for a report.
    // This can be used to log the settings.

    private static void writeReportAttributes(String filterStrings, int topCount, int type) {
        // Writes the filter, report type and top-N setting as a labeled table; topSortColumn must
        // already be set by setTopCountValues.
        JPResourceManager jprm = JPResourceManager.getInstance();
        Report.writeStartLogTable(jprm.getLabel("REPORTAttributes"));
        Report.writeRowWithLabel("PerfREPORTfilter", filterStrings);

        for (int i = 0; i < type_labels.length; i++) {
            // A type matching no entry writes no type row and logs nothing.
            if (type_values[i] == type) {
                Report.writeRowWithLabel("REPORTtype", jprm.getLabel(type_labels[i]));
                if (PERF_REPORT_LOG.isLoggable(Level.INFO)) {
                    PERF_REPORT_LOG.info("reporting on: " + jprm.getLabel(type_labels[i]));
                }
                break;
            }
        }

        // write topcount values
        StringBuffer topCountValues = new StringBuffer(topCount == 0 ? "*" : Integer.toString(topCount));
        // sortFieldName and topCountValues refer to the same buffer, so the appends below end up
        // in the row written for REPORTtopN. Example: 0 with calls sorting gives "*, " followed by
        // the calls sort label.
        StringBuffer sortFieldName = topCountValues;
        sortFieldName.append(", ");
        if (topSortColumn == SORT_METHOD_TIME) {
            sortFieldName.append(jprm.getString("REPORTSortMethodTime"));
        } else if (topSortColumn == SORT_CUMULATIVE_TIME) {
            sortFieldName.append(jprm.getString("REPORTSortCumulativeTime"));
        } else if (topSortColumn == SORT_METHOD_CALLS) {
            sortFieldName.append(jprm.getString("REPORTSortMethodCalls"));
        } else if (topSortColumn == SORT_NUM_EXCEPTION_EXITS) {
            sortFieldName.append(jprm.getString("REPORTSortNumExceptionExits"));
        }

        Report.writeRowWithLabel("REPORTtopN", topCountValues.toString());

        Report.writeEndTable();
    }

    /**
     * Maps the configured time unit, milliseconds by default, to a short label; an unrecognized
     * setting keeps the millisecond label.
     */
    private static String getTimeUnitString() {
        String unitLabelKey = "millisecShort";
        int timeUnitValue = JPIniFileManager.getInstance().getIniInt(ProfilerDisplayDataOptions.CATEGORY,
                ProfilerDisplayDataOptions.TIME_UNIT_KEY, ProfilerDisplayDataOptions.MILLI_VALUE);
        switch (timeUnitValue) {
            case ProfilerDisplayDataOptions.NANO_VALUE:
                unitLabelKey = "nanosecShort";
                break;

            case ProfilerDisplayDataOptions.MICRO_VALUE:
                // HTML output uses a separate microsecond label resource from text output.
                unitLabelKey = output_format == HTML ? "microsecShortHTML" : "microsecShort";
                break;

            case ProfilerDisplayDataOptions.MILLI_VALUE:
                unitLabelKey = "millisecShort";
                break;

            case ProfilerDisplayDataOptions.SECOND_VALUE:
                unitLabelKey = "secShort";
                break;
        }
        JPResourceManager jprm = JPResourceManager.getInstance();
        // The leading space and parentheses let callers append the result straight onto a column
        // header.
        return " (" + jprm.getLabel(unitLabelKey) + ")";
    }

}
