/*
 * Produces a text or tabular heap report from heap-dump snapshots and writes it through the output
 * helpers inherited from CommonReport. main parses the command-line options, opens one snapshot
 * and an output file, then calls the long generateReport overload. That overload turns the
 * top-count, table and filter strings into static fields and then delegates to the shorter
 * overload. The shorter overload writes a description and an attribute table, then prints each
 * selected table: instances, locations, garbage, snapshot difference or garbage difference. All
 * settings live in static fields shared by static and instance methods, so a Report must be
 * constructed (setting instance) before generateReport runs, and the parsing must happen before
 * any table is printed.
 */
package com.klg.dratafen.heap;

import com.dratafen.datasource.session.md.MDSession;
import com.dratafen.datasource.session.md.MDSnapshotSessionException;
import com.klg.commonconsole.logging.LogConfigurator;
import com.klg.commonconsole.logging.LogUtil;
import com.klg.dratafen.HeapFilterData;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPIniFileManager;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPUtil;
import com.klg.dratafen.LicenseChecker;
import com.klg.dratafen.Print;
import com.klg.dratafen.heap.datasource.HeapConstants;
import com.klg.dratafen.heap.datasource.HeapDataSource;
import com.klg.dratafen.heap.table.FilterGroupTableModel;
import com.klg.dratafen.heap.table.GarbageMonitorSnapDiffTableModelReport;
import com.klg.dratafen.heap.table.HeapSnapDiffTableModelReport;
import com.klg.dratafen.report.Arguments;
import com.klg.dratafen.report.CommonReport;

import java.io.File;
import java.util.Vector;

public class Report extends CommonReport {

	/**
	 * Default for the top-count option, in the form count:sortColumn, as parsed by
	 * setTopCountValues: here ten rows, ranked by count.
	 */
	final static String TOP_COUNT_DEFAULT = "10:count";

	final static String DEFAULT_TABLE = "instances";
	final static String DEFAULT_DIFF_TABLE = "difference";
	final static String DEFAULT_FILTER = "*.*.*()";
	/**
	 * Set once do_init has loaded the resource strings. Later calls return early, so the diff or
	 * non-diff choice made by the first call sticks for the rest of the process.
	 */
	static boolean done_init = false;


	/**
	 * Values registered for the true and false choices in doArgs. ON is 0, so code tests traceType
	 * == ON rather than treating the value as a boolean.
	 */
	public static final int ON = 0;
	public static final int OFF = 1;

	/**
	 * Option definitions built by doArgs and read by main. They stay null until doArgs runs.
	 */
	static Arguments args;

	static String ReportName;
	static String ReportPreamble;
	static String UseHelp;
	static String TopCountHelpCmd;
	static String ByNameFiltersCmd;
	static String ByNameFiltersHelpCmd;
	static String ByAllocationFiltersCmd;
	static String ByAllocationFiltersHelpCmd;
	static String TableCmd;
	static String TableHelpCmd;
	static String UseDeepTracesCmd;
	static String UseDeepTracesHelpCmd;		
	static String UseCaseOnlyCmd;
	static String UseCaseOnlyHelpCmd;

	/**
	 * Number of rows each table prints. Zero means print every row; setTopCountValues stores 0 for
	 * "*".
	 */
	static int topCountVal;

	static final int DEFAULT_TOP_COUNT = 10;

	/**
	 * Either SORT_COUNT or SORT_MEMORY. It picks the key used to rank rows in every table, and
	 * writeReportAttributes also prints it.
	 */
	static int topSortColumn;
	static final int SORT_COUNT = 1;
	static final int SORT_MEMORY = 2;
	static final String MEMORY_STRING = "memory";
	
	
	/**
	 * Table selection flags set by setTableValues from a comma-separated list. generateReport
	 * prints one table for each flag that is true.
	 */
	static boolean garbageTable;
	static boolean instancesTable;
	static boolean locationsTable;
	static boolean differenceTable;	
	static boolean garbageDifferenceTable;
	static final String GARBAGE_STRING = "garbage";
	static final String INSTANCES_STRING = "instances";
	static final String LOCATIONS_STRING = "locations";
	static final String DIFFERENCE_STRING = "difference";
	static final String GARBAGE_DIFFERENCE_STRING = "garbageDifference";	
	
	static final int GARBAGE_TABLE = 1;
	static final int INSTANCES_TABLE = 2;
	static final int LOCATIONS_TABLE = 3;
	static final int DIFFERENCE_TABLE = 4;
	static final int GARBAGE_DIFFERENCE_TABLE = 5;
	
	
		
	/**
	 * Vectors of HeapFilterData built by massageFilters. writeReportAttributes casts their
	 * elements to that type, and the matchers in generateReport are built from them.
	 */
	static Vector byNameFilters;
	static Vector byAllocationFilters;

	protected static final String INI_SECTION = "HeapReport";

	/**
	 * The last Report constructed. The static generateReport calls instance methods through it, so
	 * it must be non-null by then.
	 */
	private static Report instance;

	//main() hidden lower

	public Report() {
		// Publishes this object for the static report path; main constructs a Report before
		// calling generateReport.
		instance = this;
	}

	/**
	 * Loads the localized option names and help texts once. isDiffReport picks the diff variants
	 * of the name, preamble, usage and table help strings.
	 */
	public static void do_init(boolean isDiffReport) {
		if (done_init)
			return;

		JPResourceManager rb = JPResourceManager.getInstance();

		ReportName = rb.getString(isDiffReport ? "MemoryCMDLINEDiffReportNameLabel" : "MemoryCMDLINEReportNameLabel"); //$NON-NLS-1$
		ReportPreamble = rb.getString(isDiffReport ? "MemoryCMDLINEDiffReportPreambleLabel" : "MemoryCMDLINEReportPreambleLabel"); //$NON-NLS-1$
		UseHelp = rb.getString(isDiffReport ? "MemoryCMDLINEDiffUseHelpLabel" : "MemoryCMDLINEUseHelpLabel"); //$NON-NLS-1$
		
		TopCountHelpCmd = rb.getString("MemoryCMDLINETopCountHelpLabel"); //$NON-NLS-1$
		ByNameFiltersCmd = rb.getString("MemoryCMDLINEByNameFiltersLabel"); //$NON-NLS-1$
		ByNameFiltersHelpCmd = rb.getString("MemoryCMDLINEByNameFiltersHelpLabel"); //$NON-NLS-1$
		ByAllocationFiltersCmd = rb.getString("MemoryCMDLINEByAllocationFiltersLabel"); //$NON-NLS-1$
		ByAllocationFiltersHelpCmd = rb.getString("MemoryCMDLINEByAllocationFiltersHelpLabel"); //$NON-NLS-1$
		TableCmd = rb.getString("MemoryCMDLINETableLabel"); //$NON-NLS-1$
		TableHelpCmd = rb.getString(isDiffReport ? "MemoryCMDLINEDiffTableHelpLabel" : "MemoryCMDLINETableHelpLabel"); //$NON-NLS-1$
		UseDeepTracesCmd = rb.getString("MemoryCMDLINEUseDeepTracesLabel"); //$NON-NLS-1$
		UseDeepTracesHelpCmd = rb.getString("MemoryCMDLINEUseDeepTracesHelpLabel"); //$NON-NLS-1$
		UseCaseOnlyCmd = rb.getString("MemoryCMDLINEUseCaseOnlyLabel"); //$NON-NLS-1$
		UseCaseOnlyHelpCmd = rb.getString("MemoryCMDLINEUseCaseOnlyHelpLabel"); //$NON-NLS-1$

		done_init = true;
	}

	public static void doArgs(boolean isDiffReport) {
		// A fresh Arguments object replaces any earlier one, while setName, setPreamble and
		// setHelpString are static calls on Arguments. do_init must have run first, or the labels
		// passed here are null.
		args = new Arguments();
		try {
			Arguments.setName(ReportName);
			Arguments.setPreamble(ReportPreamble);
			Arguments.setHelpString(UseHelp);

			// The help option is registered without help text or a default. main checks it with
			// invoked() after processArgs.
			args.addString(HelpCmd, null, null, false);
			args.addString("jp_input", OptionsHelpCmd, null, false); //$NON-NLS-1$
			args.addString(TopCountCmd, TopCountHelpCmd, TOP_COUNT_DEFAULT, false);
			args.addString(ByNameFiltersCmd, ByNameFiltersHelpCmd, DEFAULT_FILTER, false);
			args.addString(ByAllocationFiltersCmd, ByAllocationFiltersHelpCmd, DEFAULT_FILTER, false);
			// Baseline and compare snapshot options exist only for diff reports; a non-diff report
			// never registers them.
			if (isDiffReport)
			{
				args.addString(baselineSnapshotCmd, baselineSnapshotHelpCmd, "", false); //$NON-NLS-1$
				args.addString(compareSnapshotCmd, compareSnapshotHelpCmd, "", false); //$NON-NLS-1$
			}
			// Deep traces default to false (OFF), while use-case-only just below defaults to true
			// (ON). Each choice maps to the integer that getIntValue later returns.
			Arguments.ArgTypeStringSelection stringSelection = args.addSelection(UseDeepTracesCmd, UseDeepTracesHelpCmd, falseCmd);
			stringSelection.add(trueCmd, ON);
			stringSelection.add(falseCmd, OFF);
			stringSelection = args.addSelection(UseCaseOnlyCmd, UseCaseOnlyHelpCmd, trueCmd);
			stringSelection.add(trueCmd, ON);
			stringSelection.add(falseCmd, OFF);
			// The table default depends on the report kind: "difference" for diff reports,
			// "instances" otherwise.
			args.addString(TableCmd, TableHelpCmd, isDiffReport ? DEFAULT_DIFF_TABLE : DEFAULT_TABLE, false);
		} catch (IllegalArgumentException ex) {
			// A malformed option definition is reported and option setup stops, so any options
			// after the failing one are not registered.
			Print.err(new StringBuffer().append("Badly formatted argument ").append(ex).toString()); //$NON-NLS-1$
		}
	}

	/**
	 * Entry point that takes raw option strings. Example: topCountValStr "25:memory" gives 25 rows
	 * ranked by memory, and tableStr "garbage,locations" turns on those two flags. The filter
	 * strings are split on commas, and entries that fail to convert are dropped.
	 */
	public static boolean generateReport(int format, String baseTitle, boolean closeWriter, JPHeapDumpSnapshot snapshot, JPHeapDumpSnapshot baselineSnapshot, JPHeapDumpSnapshot compareSnapshot, JPHeapDumpSnapshot garbageBaselineSnapshot, JPHeapDumpSnapshot garbageCompareSnapshot, 
			String byNameFiltersStr, String byAllocationFiltersStr, String topCountValStr, int traceType, int ucOnly, String tableStr)
			throws MDSnapshotSessionException {

		setTopCountValues(topCountValStr);
		setTableValues(tableStr);
		byNameFilters = massageFilters(byNameFiltersStr);
		byAllocationFilters = massageFilters(byAllocationFiltersStr);
		return generateReport(format, baseTitle, closeWriter, snapshot, baselineSnapshot, compareSnapshot, garbageBaselineSnapshot, garbageCompareSnapshot, traceType, ucOnly);

	}

	/**
	 * Overload that relies on the static top-count, table and filter fields already being set. It
	 * returns false if writing the description fails, and otherwise returns the result of
	 * closeFile.
	 */
	public static boolean generateReport(int format, String baseTitle, boolean closeWriter, JPHeapDumpSnapshot snapshot, JPHeapDumpSnapshot baselineSnapshot, JPHeapDumpSnapshot compareSnapshot, JPHeapDumpSnapshot garbageBaselineSnapshot, JPHeapDumpSnapshot garbageCompareSnapshot, int traceType, int ucOnly)
	throws MDSnapshotSessionException {
		do_init(false);
		
		JPHeapDumpSnapshot select = snapshot;
		//determine best snapshot to get snapshot-specific info from (use_case or trace info)
		if (select == null || !(
			instancesTable ||
			(locationsTable && select.getHeapSnapshot().containsStackTraces()) ||
			(garbageTable && select.hasGarbageMonitorInfo())
		)) {
			// Falls back when the main snapshot is missing or cannot supply any selected table:
			// for instance, only the locations table is selected but the snapshot has no stack
			// traces. In that case the baseline snapshot is used if present, else the garbage
			// baseline.
			select = baselineSnapshot != null ? baselineSnapshot : garbageBaselineSnapshot;
		} 
		
		// info comes from the chosen snapshot and feeds the instances and locations tables and the
		// garbage table's lookups. The difference tables read their own baseline and compare
		// sources instead.
		HeapDataSource info = select.getHeapSnapshot();
		if (!writeDescription(format, baseTitle, closeWriter, select))
			return false;

		// Collects each distinct snapshot once, in a fixed order, so the execution log lists a
		// snapshot given in several roles only once.
		Vector alldata = new Vector();
		if (snapshot != null)
			alldata.add(snapshot);
		if (baselineSnapshot != null && !alldata.contains(baselineSnapshot))
			alldata.add(baselineSnapshot);
		if (compareSnapshot != null && !alldata.contains(compareSnapshot))
			alldata.add(compareSnapshot);
		if (garbageCompareSnapshot != null && !alldata.contains(garbageCompareSnapshot))
			alldata.add(garbageCompareSnapshot);
		if (garbageBaselineSnapshot != null && !alldata.contains(garbageBaselineSnapshot))
			alldata.add(garbageBaselineSnapshot);
		instance.writeExecutionLogStuff(alldata);


		// 1 = use case, 100 = world
		if (!info.containsHeapDump())
			ucOnly = 1;
		else if (!info.containsUseCase()) {
			ucOnly = 100;
		} 

		writeNewLine();
		// Writes the ucOnly value after this adjustment, so the attribute table shows the set
		// actually used.
		writeReportAttributes(traceType, ucOnly);
		
		MDSession.Selection sel = null;
		
		//instances
		if(instancesTable){
			// The set chosen above, the name filters and the allocation-trace filters (deep traces
			// when traceType is ON) are combined into one selection, which is then used for both
			// ranking and printing.
			sel = info.getUberFilter(1, ucOnly, new HeapClassNameMatcher(byNameFilters), new HeapTraceMatcher(byAllocationFilters, traceType == ON));
			long[] topIds = instance.getAndSortInstanceTableIds(sel, info);
			instance.printInstancesTable(topIds, info, sel, topCountVal, "ClassTable"); //$NON-NLS-1$
		}
		
		//locations
		if (locationsTable && select.getHeapSnapshot().containsStackTraces()) {
			// The locations selection always passes 1 for the set argument, whatever ucOnly is.
			sel = info.getUberFilter(6, 1, new HeapClassNameMatcher(byNameFilters), new HeapTraceMatcher(byAllocationFilters, traceType == ON));
			long[] topIds = instance.getAndSortMethodTableIds(sel, info);
			instance.printLocationsTable(topIds, info, sel, topCountVal, "LocationsViewTable"); //$NON-NLS-1$
		}
		
		//garbage
		if (garbageTable && select.hasGarbageMonitorInfo()) {
			// The garbage selection is built from the chosen snapshot's data source, while the
			// per-row lookups use info. Both come from select, so they are the same source.
			sel = select.getHeapSnapshot().getUberFilter(4, 1, new HeapClassNameMatcher(byNameFilters), new HeapTraceMatcher(byAllocationFilters, traceType == ON));
			long topIds[] = instance.getGMIds(sel, info);
			instance.printGarbageTable(topIds, info, sel, topCountVal, "GarbageMonitorTable"); //$NON-NLS-1$
		}
		
		//snapshot difference
		if (differenceTable && baselineSnapshot != null && compareSnapshot != null) { 
			HeapDataSource baseline = baselineSnapshot.getHeapSnapshot();
			HeapDataSource other = compareSnapshot.getHeapSnapshot();
			MDSession.Selection sel2 = baseline.getUberFilter(1, ucOnly, new HeapClassNameMatcher(byNameFilters), new HeapTraceMatcher(byAllocationFilters, traceType == ON));
			MDSession.Selection sel3 = other.getUberFilter(1, ucOnly, new HeapClassNameMatcher(byNameFilters), new HeapTraceMatcher(byAllocationFilters, traceType == ON));
			instance.printDifferenceTable(baseline, other, sel2, sel3, topCountVal, "HeapSnapDiffTable",baselineSnapshot,compareSnapshot);  //$NON-NLS-1$
		}

		//garbage difference
		if (garbageDifferenceTable && garbageBaselineSnapshot != null && garbageCompareSnapshot != null) { 
			garbageCompareSnapshot.hasSnapshotInfo();
			// The garbage difference table is printed only when both snapshots carry
			// garbage-monitor information; otherwise it is skipped without output.
			if (garbageBaselineSnapshot.hasGarbageMonitorInfo() && garbageCompareSnapshot.hasGarbageMonitorInfo()) {
				HeapDataSource baseline = garbageBaselineSnapshot.getHeapSnapshot();
				HeapDataSource other = garbageCompareSnapshot.getHeapSnapshot();
				MDSession.Selection sel2 = baseline.getUberFilter(4, 1, new HeapClassNameMatcher(byNameFilters), new HeapTraceMatcher(byAllocationFilters, traceType == ON));
				MDSession.Selection sel3 = other.getUberFilter(4, 1, new HeapClassNameMatcher(byNameFilters), new HeapTraceMatcher(byAllocationFilters, traceType == ON));
				instance.printGarbageDifferenceTable(baseline, other, sel2, sel3, topCountVal, "GarbageMonitorSnapDiffTable",garbageBaselineSnapshot,garbageCompareSnapshot); //$NON-NLS-1$
			}
		}
		
		writeEndReport();
		// Outside the viewer the report owns the snapshots and closes every non-null one after
		// writing. In the viewer they stay open for further use.
		if(!JPApplication.isViewer()) {
			if (snapshot != null)
				snapshot.close();
			if (compareSnapshot != null)
				compareSnapshot.close();
			if (baselineSnapshot != null)
				baselineSnapshot.close();
			if (garbageBaselineSnapshot != null)
				garbageBaselineSnapshot.close();
			if (garbageCompareSnapshot != null)
				garbageCompareSnapshot.close();
		}

		return closeFile();
	}


	/**
	 * Returns class ids reordered by the inherited sort, keyed by live count or live memory
	 * according to topSortColumn. The ids and the key array are parallel: key i belongs to ids[i].
	 */
	private long[] getAndSortInstanceTableIds(MDSession.Selection sel, HeapDataSource info) throws MDSnapshotSessionException {
		long[] ids = info.getClassIds(sel);
		// Retries with the world set only when the use-case query is empty and the selection is
		// fully unfiltered (group 1, all classes, all indirect traces) and a heap dump exists, so
		// an empty result is never caused by a user filter being widened away.
		if ((ids == null || ids.length == 0) && sel.getGroup() == 1 && sel.getClassMatcher() == HeapConstants.ALL_CLASS_MATCHER && 
				sel.getTraceMatcher() == HeapConstants.ALL_INDIRECT_TRACE_MATCHER && info.containsHeapDump())
		{
			//retry with world instead of use case
			sel = info.getUberFilter(sel.getSet(), 100, HeapConstants.ALL_CLASS_MATCHER, HeapConstants.ALL_INDIRECT_TRACE_MATCHER);
			ids = info.getClassIds(sel);
		}
		// The ranking keys are computed with sel, which may now be the widened world selection.
		long sortIds[] = new long[ids.length];
		if (topSortColumn == SORT_COUNT)
			for (int i = 0; i < sortIds.length; i++)
				sortIds[i] = info.getClassLiveCount(ids[i], sel);
		else
			for (int i = 0; i < sortIds.length; i++)
				sortIds[i] = info.getClassLiveMemory(ids[i], sel);
		sort(ids, sortIds);
		return ids;
	}


	/**
	 * Same ranking as for classes, but over method ids from the locations selection, keyed by the
	 * method's count or memory.
	 */
	private long[] getAndSortMethodTableIds(MDSession.Selection sel, HeapDataSource info) {
		long[] ids = info.getMethodIds(sel);
		long sortIds[] = new long[ids.length];
		if (topSortColumn == SORT_COUNT)
			for (int i = 0; i < sortIds.length; i++)
				sortIds[i] = info.getCount(ids[i], sel);
		else
			for (int i = 0; i < sortIds.length; i++)
				sortIds[i] = info.getMemory(ids[i], sel);
		sort(ids, sortIds);
		return ids;
	}

	
	/**
	 * Ranks garbage-monitor ids by dead count or by freed memory. printGarbageTable then resolves
	 * each id to its class and trace.
	 */
	private long[] getGMIds(MDSession.Selection sel, HeapDataSource info) {
		long[] ids = info.getGarbageMonitorIds(sel);
		long sortIds[] = new long[ids.length];
		if (topSortColumn == SORT_COUNT)
			for (int i = 0; i < sortIds.length; i++)
				sortIds[i] = info.getDeadCount(sel, ids[i]);
		else
			for (int i = 0; i < sortIds.length; i++)
				sortIds[i] = info.getFreedMemory(sel, ids[i]);
		sort(ids, sortIds);
		return ids;
	}

	/**
	 * Builds a difference table model from the baseline and the compare data, ranks its rows, and
	 * prints at most topNumToPrint rows (all rows when it is 0).
	 */
	protected void printDifferenceTable(HeapDataSource baselineHeapInfo, HeapDataSource otherHeapInfo, MDSession.Selection baselineSelection,  MDSession.Selection otherSelection, int topNumToPrint, String titleKey, JPHeapDumpSnapshot baseline, JPHeapDumpSnapshot compare) {
		HeapSnapDiffTableModelReport tableModel = new HeapSnapDiffTableModelReport(baselineHeapInfo);
		tableModel.setOtherData(otherHeapInfo);
		tableModel.resetModel(baselineSelection, otherSelection);
		
		long[] sortValues = new long[tableModel.getRowCount()];
		// The sort key column is looked up by column id, 4 for count or 5 for memory, so the key
		// stays correct if the model reorders its columns.
		int valueCol = topSortColumn == SORT_COUNT ?
				tableModel.getColumnNumFromID(4):
					tableModel.getColumnNumFromID(5);
		for (int i=0; i<sortValues.length; i++){
			// Raw cell values are expected to be numeric strings. A non-numeric value makes
			// Long.parseLong throw NumberFormatException, which ends the report.
			sortValues[i] = Long.parseLong((String) tableModel.getRawValueAt(i, valueCol));
		}
		// Reorders the model's own data list in place, so getValueAt below returns rows in ranked
		// order.
		sort(tableModel.getDataList(), sortValues);


		// The title has the form: table title -- baseline label file -- other label file, so a
		// reader can tell which snapshot is which side.
		StringBuffer title = new StringBuffer(JPResourceManager.getInstance().getString(titleKey));
		{
			title.append(" -- "); //$NON-NLS-1$
			title.append(JPResourceManager.getInstance().getString("snapDiffBaselineLabel")); //$NON-NLS-1$
			title.append(' ');
			title.append(baseline.getFilenameLabel());
			title.append(" -- "); //$NON-NLS-1$

			title.append(JPResourceManager.getInstance().getString("snapDiffOtherLabel")); //$NON-NLS-1$
			title.append(' ');
			title.append(compare.getFilenameLabel());
		}
		writeStartTable(title.toString(), true);

		writeStartRow();
		String[] columnNames = tableModel.getColumnNames();
		for (int i = 0; i < columnNames.length; i++)
			writeTitleField(columnNames[i], null, 1);
		writeEndRow();

		int count = topNumToPrint == 0 ? tableModel.getRowCount() : Math.min(topNumToPrint, tableModel.getRowCount());
		int numColumns = tableModel.getColumnCount();

		for (int i = 0; i < count; i++) {
			writeStartRow();
			for (int j =0; j < numColumns; j++){
				// The first two columns are written as text and the rest as numbers, which assumes
				// the model's first two columns are names.
				if(j<2)
					writeField((String) tableModel.getValueAt(i, j));
				else
					writeNumericField((String) tableModel.getValueAt(i, j));
			}
			writeEndRow();
		}

		writeEndTable();
	}

		/**
		 * Same flow as printDifferenceTable, but uses the garbage-monitor difference model and
		 * ranks by the columns with ids 29 (count) or 30 (memory).
		 */
		protected void printGarbageDifferenceTable(HeapDataSource baselineHeapInfo, HeapDataSource otherHeapInfo, MDSession.Selection baselineSelection,  MDSession.Selection otherSelection, int topNumToPrint, String titleKey, JPHeapDumpSnapshot baseline, JPHeapDumpSnapshot compare) {
			GarbageMonitorSnapDiffTableModelReport tableModel = new GarbageMonitorSnapDiffTableModelReport(baselineHeapInfo);
			tableModel.setOtherData(otherHeapInfo);
			tableModel.resetModel(baselineSelection, otherSelection);
			
			long[] sortValues = new long[tableModel.getRowCount()];
			int valueCol = topSortColumn == SORT_COUNT ?
					tableModel.getColumnNumFromID(29):
						tableModel.getColumnNumFromID(30);
			for (int i=0; i<sortValues.length; i++){
				sortValues[i] = Long.parseLong((String) tableModel.getRawValueAt(i, valueCol));
			}
			sort(tableModel.getDataList(), sortValues);


			StringBuffer title = new StringBuffer(JPResourceManager.getInstance().getString(titleKey));
			{
				title.append(" -- "); //$NON-NLS-1$
				title.append(JPResourceManager.getInstance().getString("snapDiffBaselineLabel")); //$NON-NLS-1$
				title.append(' ');
				title.append(baseline.getFilenameLabel());
				title.append(" -- "); //$NON-NLS-1$

				title.append(JPResourceManager.getInstance().getString("snapDiffOtherLabel")); //$NON-NLS-1$
				title.append(' ');
				title.append(compare.getFilenameLabel());
			}
			writeStartTable(title.toString(), true);

			writeStartRow();
			String[] columnNames = tableModel.getColumnNames();
			for (int i = 0; i < columnNames.length; i++)
				writeTitleField(columnNames[i], null, 1);
			writeEndRow();

			// topNumToPrint 0 prints every row; otherwise the count is capped by the number of
			// rows, e.g. 10 requested against 4 rows prints 4.
			int count = topNumToPrint == 0 ? tableModel.getRowCount() : Math.min(topNumToPrint, tableModel.getRowCount());
			int numColumns = tableModel.getColumnCount();

			for (int i = 0; i < count; i++) {
				writeStartRow();
				for (int j =0; j < numColumns; j++){
					if(j<2)
						writeField((String) tableModel.getValueAt(i, j));
					else
						writeNumericField((String) tableModel.getValueAt(i, j));
				}
				writeEndRow();
			}

			writeEndTable();
		}


	/**
	 * Writes a small attribute table recording the settings that shaped the report: the row limit
	 * and sort key, the set (use case or world), whether whole traces were used, and each filter.
	 */
	private static void writeReportAttributes(int traceType, int ucOnly) {
		JPResourceManager rb = JPResourceManager.getInstance();
		writeStartLogTable(rb.getLabel("REPORTAttributes")); //$NON-NLS-1$

		//TOP N
		StringBuffer nbrAndMethod = new StringBuffer(topCountVal == 0 ? "*" : Integer.toString(topCountVal)); //$NON-NLS-1$
		nbrAndMethod.append(", "); //$NON-NLS-1$
		nbrAndMethod.append(topSortColumn == SORT_COUNT ?  
				rb.getString("REPORTSortCount") :
					rb.getString("REPORTSortMemory")); //$NON-NLS-1$
		writeRowWithLabel("REPORTtopN", nbrAndMethod.toString()); //$NON-NLS-1$
		
		//Selection 
		writeRowWithLabel("REPORTSetChoice", ucOnly == 1 ? 
				rb.getString("REPORTUseCaseLabel") : rb.getString("REPORTWorldLabel"));  //$NON-NLS-1$
		
		//TRACES
		writeRowWithLabel("REPORTUseEntireTrace", traceType == ON ? rb.getString("Yes") : rb.getString("No")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		//FILTERS
		if (byNameFilters.size() == 0)
			writeRowWithLabel("REPORTByNameFilters", DEFAULT_FILTER); //$NON-NLS-1$
		else {
			// The first filter goes on the labelled row and each further filter on a row with an
			// empty label, so the filters appear as one visual group.
			writeRowWithLabel("REPORTByNameFilters", ((HeapFilterData) byNameFilters.get(0)).getName()); //$NON-NLS-1$
			for (int i = 1; i < byNameFilters.size(); i++)
				writeRowWithLabel("", ((HeapFilterData) byNameFilters.get(i)).getName());  //$NON-NLS-1$
		}
		if (byAllocationFilters.size() == 0)
			writeRowWithLabel("REPORTByAllocationFilters", DEFAULT_FILTER); //$NON-NLS-1$
		else {
			writeRowWithLabel("REPORTByAllocationFilters", ((HeapFilterData) byAllocationFilters.get(0)).getName()); //$NON-NLS-1$
			for (int i = 1; i < byAllocationFilters.size(); i++)
				writeRowWithLabel("", ((HeapFilterData) byAllocationFilters.get(i)).getName());  //$NON-NLS-1$
		}

		writeEndTable();
	}
	
	/**
	 * Prints one row per ranked class id: package, class, live count and live memory. Each value
	 * can be followed by its percentage of the selection's total.
	 */
	private void printInstancesTable(long[] topClassIds, HeapDataSource info, MDSession.Selection selection, int topNumToPrint, String titleKey) {
		JPResourceManager rb = JPResourceManager.getInstance();

		String memoryUnitStr = getMemoryUnitString(false);

		String[] columnHeaders = new String[] {
				rb.getString("PackageColumn"), //$NON-NLS-1$
				rb.getString("ClassColumn"), //$NON-NLS-1$
				rb.getString("NbrLiveInstancesColumn"), //$NON-NLS-1$
				rb.getString("AmtLiveMemoryColumn") + memoryUnitStr //$NON-NLS-1$
		};

		// Totals over the whole selection, not just the printed rows, so the percentages are
		// shares of everything selected.
		long totalSums[] = new long[2];
		totalSums[0] = info.getTotalLiveCount(selection);
		totalSums[1] = info.getTotalLiveMemory(selection);

		writeStartTable(JPResourceManager.getInstance().getString(titleKey), true);

		writeStartRow();
		for (int i = 0; i < columnHeaders.length; i++)
			writeTitleField(columnHeaders[i], null, 1);
		writeEndRow();

		int count = topNumToPrint == 0 ? topClassIds.length : Math.min(topNumToPrint, topClassIds.length);

		MemoryFormat formatter = new MemoryFormat();
		for (int i = 0; i < count; i++) {
			writeStartRow();

			writeField(info.getClassPackage(topClassIds[i]));
			writeField(info.getClassName(topClassIds[i]));

			// This setting is read again for every row, so a change made while the report runs
			// would apply from the next row on.
			boolean showPercent = JPIniFileManager.getInstance().getIniBoolean("DisplayDataCategory", "ShowPercentages", true); //$NON-NLS-1$ //$NON-NLS-2$

			long tempVal = info.getClassLiveCount(topClassIds[i], selection);
			String tempStr = longFormat.format(tempVal);
			if (showPercent) {	
				// Float division: a class with 50 of 200 live instances gets 0.25, which
				// percent_format renders. The result is then wrapped in parentheses and padded to
				// width 9 so the columns line up.
				String pctStr = percent_format.format(((float)tempVal/totalSums[0]));
				pctStr = JPUtil.pad(new StringBuffer().append(" (").append(pctStr).append(")").toString(), 9);  //$NON-NLS-1$
				tempStr = new StringBuffer().append(tempStr).append(pctStr).toString();
			}
			writeNumericField(tempStr);

			tempVal = info.getClassLiveMemory(topClassIds[i], selection);
			tempStr = formatter.formatMemory(tempVal);
			if (showPercent) {
				String pctStr = percent_format.format((1.0*tempVal)/totalSums[1]);
				pctStr = JPUtil.pad(new StringBuffer().append(" (").append(pctStr).append(")").toString(), 9);   //$NON-NLS-1$
				tempStr = new StringBuffer().append(tempStr).append(pctStr).toString();
			}
			writeNumericField(tempStr);

			writeEndRow();
		}

		writeEndTable();
	}


	/**
	 * Prints one row per ranked method: its name, its own count and memory with optional
	 * percentages, then cumulative count and memory without percentages.
	 */
	private void printLocationsTable(long[] topMethodIds, HeapDataSource info, MDSession.Selection sel, int topNumToPrint, String titleKey) {
		JPResourceManager rb = JPResourceManager.getInstance();

		String memoryUnitStr = getMemoryUnitString(false);

		String[] columnHeaders = new String[] {
				rb.getString("NameColumn"), //$NON-NLS-1$
				rb.getString("MDMethodCountColumn"), //$NON-NLS-1$
				rb.getString("MDMethodMemoryColumn") + memoryUnitStr, //$NON-NLS-1$
				rb.getString("NbrCumulativeInstancesColumn"), //$NON-NLS-1$
				rb.getString("AmtCumulativeMemoryColumn") + memoryUnitStr //$NON-NLS-1$
		};

		long totalSums[] = new long[2];
		totalSums[0] = info.getTotalLiveCount(sel);
		totalSums[1] = info.getTotalLiveMemory(sel);

		writeStartTable(JPResourceManager.getInstance().getString(titleKey), true);

		writeStartRow();
		for (int i = 0; i < columnHeaders.length; i++)
			writeTitleField(columnHeaders[i], null, 1);
		writeEndRow();

		int count = topNumToPrint == 0 ? topMethodIds.length : Math.min(topNumToPrint, topMethodIds.length);

		MemoryFormat formatter = new MemoryFormat();
		for (int i = 0; i < count; i++) {
			writeStartRow();

			boolean showPackage = JPIniFileManager.getInstance().getIniBoolean("DisplayDataCategory", "ShowPackageNames", true); //$NON-NLS-1$ //$NON-NLS-2$
			// Shows the fully qualified method name when package names are enabled, and the short
			// name otherwise. replaceChars is applied before the name is written.
			writeField(replaceChars(showPackage ? info.getFullMethodName(topMethodIds[i], true) : info.getMethodName(topMethodIds[i], true)));

			boolean showPercent = JPIniFileManager.getInstance().getIniBoolean("DisplayDataCategory", "ShowPercentages", true); //$NON-NLS-1$ //$NON-NLS-2$

			long tempVal = info.getCount(topMethodIds[i], sel);
			String tempStr = longFormat.format(tempVal);
			if (showPercent) {	
				String pctStr = percent_format.format(((float)tempVal/totalSums[0]));
				pctStr = JPUtil.pad(new StringBuffer().append(" (").append(pctStr).append(")").toString(), 9);  //$NON-NLS-1$
				tempStr = new StringBuffer().append(tempStr).append(pctStr).toString();
			}
			writeNumericField(tempStr);

			tempVal = info.getMemory(topMethodIds[i], sel);
			tempStr = formatter.formatMemory(tempVal);
			if (showPercent) {				
				String pctStr = percent_format.format((1.0*tempVal)/totalSums[1]);
				pctStr = JPUtil.pad(new StringBuffer().append(" (").append(pctStr).append(")").toString(), 9);  //$NON-NLS-1$
				tempStr = new StringBuffer().append(tempStr).append(pctStr).toString();
			}
			writeNumericField(tempStr);

			tempVal = info.getCumulativeCount(topMethodIds[i], sel);
			writeNumericField(longFormat.format(tempVal));

			tempVal = info.getCumulativeMemory(topMethodIds[i], sel);
			writeNumericField(formatter.formatMemory(tempVal));

			writeEndRow();
		}

		writeEndTable();
	}


	/**
	 * Prints one row per garbage-monitor id. Each id is mapped to its class through getGMClassId,
	 * and the allocating method is taken from the first frame of the id's first trace.
	 */
	private void printGarbageTable(long[] topClassIds, HeapDataSource info, MDSession.Selection selection, int topNumToPrint, String titleKey) {
		JPResourceManager rb = JPResourceManager.getInstance();

		String memoryUnitStr = getMemoryUnitString(false); 
		String instanceUnitStr = getMemoryUnitString(true);

		String[] columnHeaders = new String[] {
				rb.getString("PackageColumn"), //$NON-NLS-1$
				rb.getString("ClassColumn"), //$NON-NLS-1$
				rb.getString("DeadColumn"), //$NON-NLS-1$
				rb.getString("InstanceSizeColumn") + instanceUnitStr, //$NON-NLS-1$
				rb.getString("MemoryReleasedColumn") + memoryUnitStr, //$NON-NLS-1$
				rb.getString("AliveColumn"), //$NON-NLS-1$
				rb.getString("AllocatedAtColumn") //$NON-NLS-1$
				
		};

		writeStartTable(JPResourceManager.getInstance().getString(titleKey), true);

		writeStartRow();
		for (int i = 0; i < columnHeaders.length; i++)
			writeTitleField(columnHeaders[i], null, 1);
		writeEndRow();

		int count = topNumToPrint == 0 ? topClassIds.length : Math.min(topNumToPrint, topClassIds.length);

		MemoryFormat formatter = new MemoryFormat();
		for (int i = 0; i < count; i++) {
			writeStartRow();
			
			writeField(info.getClassPackage(info.getGMClassId(selection, topClassIds[i])));
			writeField(info.getClassName(info.getGMClassId(selection, topClassIds[i])));
			writeNumericField(String.valueOf(info.getDeadCount(selection, topClassIds[i])));
			// Instance size is derived as freed memory divided by dead count in integer
			// arithmetic. For example, 4096 bytes freed by 16 dead instances gives 256. The size
			// is always in bytes, matching instanceUnitStr.
			writeNumericField(String.valueOf(info.getFreedMemory(selection, topClassIds[i])/info.getDeadCount(selection, topClassIds[i])));
			writeNumericField(String.valueOf(formatter.formatMemory(info.getFreedMemory(selection, topClassIds[i]))));
			// The Alive column counts the live instances of the same class within this garbage
			// selection.
			writeNumericField(String.valueOf(info.getClassLiveCount(info.getGMClassId(selection, topClassIds[i]), selection)));

			boolean show_method_sigs = JPIniFileManager.getInstance().getIniBoolean
				("DisplayDataCategory", "ShowMethodSignatures", true); //$NON-NLS-1$ //$NON-NLS-2$
				boolean show_package_names = JPIniFileManager.getInstance().getIniBoolean
				("DisplayDataCategory", "ShowPackageNames", true); //$NON-NLS-1$ //$NON-NLS-2$
				// Only the top frame of the first allocation trace is shown, even when the id has
				// several traces.
				String fullMethodName = info.getFrameFullMethod(info.getTraceFrames(info.getGMTraceIds(selection, topClassIds[i])[0])[0], show_method_sigs);
	
	        if (show_package_names)
				writeField(replaceChars(fullMethodName));
			else {
	        	// Shortens the name when package names are hidden. Example:
	        	// "com.a.B.m(java.lang.String, int)" splits into "com.a.B.m" and
	        	// "java.lang.String, int)", and yields "B.m(String, int)". The closing parenthesis
	        	// arrives as part of the last parameter chunk.
	        	String[] methodNameWithParams = fullMethodName.split("\\("); //$NON-NLS-1$
	        	String[] methodNameParts = methodNameWithParams[0].split("\\."); //$NON-NLS-1$
	        	
	        	// keep only the simple names of the parameter types
	        	String[] suffixes = new String[0];
	        	if(show_method_sigs && methodNameParts.length > 1) {
	        		// Each comma-separated parameter keeps only the text after its last dot. A
	        		// chunk without a dot, such as " int)" or ")", is kept as it is, which also
	        		// carries the closing parenthesis.
	        		String[] paramListWithClosingParentheses = methodNameWithParams[1].split("\\,"); //$NON-NLS-1$
	        		suffixes = new String[paramListWithClosingParentheses.length];
	        		for(int k = 0; k< paramListWithClosingParentheses.length; k++) {
	        			int postIndex = paramListWithClosingParentheses[k].lastIndexOf('.');
	        			if(postIndex != -1)
	        				suffixes[k] = paramListWithClosingParentheses[k].substring(postIndex + 1);
	        			else
	        				suffixes[k] = paramListWithClosingParentheses[k];
	        		}
	        	}
	        	StringBuffer printThis = new StringBuffer();
	        	// Keeps only the class name and the method name, the last two dot-separated parts,
	        	// or just the method name when there is no dot.
	        	if(methodNameParts.length > 1 )
	        		printThis.append(methodNameParts[methodNameParts.length-2]).append('.');
	        	printThis.append(methodNameParts[methodNameParts.length-1]).append('(');
				
	        	for(int j = 0; j< suffixes.length; j++){
	        		printThis.append(suffixes[j]);
	        		if(j != suffixes.length - 1)
	        			printThis.append(',');
	        	}
	        	// Without signatures no parameter chunk supplies the closing parenthesis, so it is
	        	// added here. "com.a.B.m" becomes "B.m()".
	        	if(!show_method_sigs)
	        		printThis.append(')');

	        	writeField(replaceChars(printThis.toString()));
				
			}

			writeEndRow();
		}

		writeEndTable();
	}

	/**
	 * Returns a unit suffix such as " (label)" for column headers. With useBytes true it is always
	 * bytes. Otherwise the MemoryUnit setting picks kilobytes for 1000, megabytes for 1000000, and
	 * bytes for any other value, including the default 1.
	 */
	private static String getMemoryUnitString(boolean useBytes) {
		int unitKey = 1;
		String unitString = "BytesShort"; //$NON-NLS-1$

		if (!useBytes) {
			unitKey = JPIniFileManager.getInstance().getIniInt("MemoryName", "MemoryUnit", 1); //$NON-NLS-1$ //$NON-NLS-2$
			switch (unitKey) {
			case 1000:
				unitString = "KiloBytesShort"; //$NON-NLS-1$
				break;
			case 1000000:
				unitString = "MegaBytesShort"; //$NON-NLS-1$
				break;
			default:
				break;
			}
		}

		return new StringBuffer().append(" (").append(JPResourceManager.getInstance().getLabel(unitString)).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	// -------------------------------------------------------------------------
	//  HELPER METHODS
	// -------------------------------------------------------------------------

	private static Vector massageFilters(String filterStr) {

		// Splits the list on commas and converts each entry. Entries that throw are silently
		// dropped, so an entirely invalid list yields an empty vector, which the attribute table
		// then shows as the default filter.
		Vector newFilters = new Vector();
		String[] filters = filterStr.split(","); //$NON-NLS-1$
		for (int i = 0; i < filters.length; i++)
			try {
				newFilters.add(FilterGroupTableModel.convertFilter(filters[i]));
			} catch (Exception ex) {
			} //ignore bad filters

		return newFilters;
	}

	private static void setTableValues(String tableString) {

		// Names are matched exactly and case-sensitively; an unknown name such as "Garbage" is
		// ignored.
		String[] tables = tableString.split(","); //$NON-NLS-1$

		for (int i = 0; i < tables.length; i++) {
			String current = tables[i];

			// Flags are only ever set to true here, so a table selected by an earlier call in the
			// same process stays selected.
			if (current.equals(GARBAGE_STRING))
				garbageTable = true;
			else if (current.equals(LOCATIONS_STRING))
				locationsTable = true;
			else if (current.equals(INSTANCES_STRING))
				instancesTable = true;
			else if (current.equals(DIFFERENCE_STRING))
				differenceTable = true;				
			else if (current.equals(GARBAGE_DIFFERENCE_STRING))
				garbageDifferenceTable = true;
		}
		// If no name matched, the instances table is selected so the report is never empty of
		// tables.
		if (!instancesTable && !locationsTable && !garbageTable && !differenceTable && !garbageDifferenceTable)
			instancesTable = true; //default to some values
	}

	/**
	 * Parses "count[:sort]". Examples: "*" gives 0 (all rows) ranked by count; "5:memory" gives 5
	 * ranked by memory; "x:count" is not a number and falls back to 10. Any sort word other than
	 * an exact "memory" means count.
	 */
	private static void setTopCountValues(String topCountStr) {
		int sc = topCountStr.indexOf(':');
		String countStr = sc == -1 ? topCountStr : topCountStr.substring(0, sc);

		if (countStr.equals("*")) //$NON-NLS-1$
			topCountVal = 0;
		else {
			try {
				topCountVal = Integer.valueOf(countStr).intValue();
			} catch (NumberFormatException ex) {
				topCountVal = DEFAULT_TOP_COUNT;
			}
		}

		topSortColumn = SORT_COUNT;
		if (sc != -1 && topCountStr.substring(sc + 1).equals(MEMORY_STRING))
			topSortColumn = SORT_MEMORY;
	}

	// ------------------------------------------------------------------------
	//  Main Method
	// ------------------------------------------------------------------------

	public static void main(String argv[]) {

		// Logging is configured first so that the startup and argument logging just below is
		// recorded.
		LogConfigurator.configLogs(); //initialize logging
		INIT_LOG.info("starting jpheapreport"); //$NON-NLS-1$
		LogUtil.logArgs(argv);
		
		// Constructing the Report sets the static instance that generateReport depends on.
		Report report = new Report();

		JPApplication.setIsViewer(false);
		report.licenseChecker = new LicenseChecker();
		// The process exits with status 2 when product validation fails, before any argument is
		// read.
		if (!report.licenseChecker.validateProduct(5)) {
			System.exit(2);
		}

		// Resource strings must be loaded before doArgs, which registers options under those
		// localized names.
		do_init(false);

		//rewrite the default file argument to the input option
		argv = Arguments.transformArgs(argv, JPResourceManager.getInstance().getString("CMDLINEInputArgLabel"));  //$NON-NLS-1$

		//now continue regular process
		INIT_LOG.info("analyzing args"); //$NON-NLS-1$
		doArgs(false);

		// On a parse failure, usage is printed only when no arguments were given at all; the
		// process exits with status 2 either way.
		if (!args.processArgs(argv)) {
			if (argv.length == 0)
				args.usage(null);
			report.exit(2);
		}

		// Help
		try {
			// getArg can throw IllegalArgumentException for an unregistered name; that case is
			// ignored and the report continues.
			if (args.getArg(HelpCmd).invoked()) {
				args.usage(null);
				report.exit(2);
			}
		} catch (IllegalArgumentException e){
			//do nothing
		}

		// Format code passed both to openOutputFile and to generateReport. main always uses 0.
		int repType = 0;

		//GET STRING VALS
		String filters = args.getStringValue(ByNameFiltersCmd);
		String filters2 = args.getStringValue(ByAllocationFiltersCmd);
		String topCount = args.getStringValue(TopCountCmd);
		String tables = args.getStringValue(TableCmd);

		//GET INT VALUES
		int entireTraces= args.getIntValue(UseDeepTracesCmd); //= ON, OFF
		// 1 = use case, 100 = world
		int ucOnly = args.getIntValue(UseCaseOnlyCmd) == ON ? 1 : 100;

		//LOAD IN FILES
		String snaphshotFileName = null;
		int argCount;
		// The snapshot is the first argument that does not start with '-'. Options are skipped
		// over here because processArgs has already consumed them.
		for (argCount = 0; argCount < argv.length; argCount++) {
			if (argv[argCount].charAt(0) != '-')
				break;
		}

		if (argCount >= argv.length)
		{
			Print.err(new StringBuffer().append(ReportName).append(": ").append(NoSnapshot).toString()); //$NON-NLS-1$
			report.exit(2);
		}

		// Reaching this line means a positional argument was found: without one, the report has
		// already exited above.
		snaphshotFileName = argv[argCount];
		INIT_LOG.info(new StringBuffer().append("opening snapshot: ").append(snaphshotFileName).toString()); //$NON-NLS-1$

		JPHeapDumpSnapshot t1 = null;
		File file = openSnapshot(snaphshotFileName);
		if (file == null)
		{
			Print.err(new StringBuffer().append("Unable to open snapshot file ").append(snaphshotFileName).toString()); //$NON-NLS-1$
			report.exit(2);
		}

		// realRead loads the snapshot contents; on failure the snapshot is dropped and the process
		// exits with status 2.
		t1 = new JPHeapDumpSnapshot();
		t1.setFile(file);
		if (!t1.realRead())
		{
			t1 = null;
			Print.err(new StringBuffer().append("Unable to open snapshot file ").append(snaphshotFileName).toString()); //$NON-NLS-1$
			report.exit(2);
		}

		//handle Output file
		argCount += 1;
		for (; argCount < argv.length; argCount++)
			if (argv[argCount].charAt(0) != '-')
			{
				break;
			}

		//anything after the output file is an error
		String outputFile = null;
		// At most one positional argument may follow the snapshot. With two or more, for example
		// "snap.out a b", the report stops with status 2.
		if (argCount + 1 < argv.length)
		{
			Print.err(new StringBuffer().append(ReportName).append(": ").append(ExtraArgs).toString()); //$NON-NLS-1$
			report.exit(2);
		}

		if (argCount < argv.length)
		{
			outputFile = argv[argCount];
		}
		else if (snaphshotFileName != null)	{
			// Without an explicit output file, the snapshot name minus its last extension is used,
			// e.g. "run1.snap" becomes "run1".
			int i = snaphshotFileName.lastIndexOf('.');
			if (i == -1)
				outputFile = snaphshotFileName;
			else
				outputFile = snaphshotFileName.substring(0, i);
		}

		INIT_LOG.info(new StringBuffer().append("opening output report file: ").append(outputFile).toString()); //$NON-NLS-1$
		if (!openOutputFile(outputFile, repType, false)) {
			report.exit(2);
		}

		//now generate report
		INIT_LOG.info("generating report"); //$NON-NLS-1$
		try {
			// Only the single snapshot is passed; every baseline and compare slot is null, so the
			// difference tables stay empty even if they are named in the table option. The license
			// is released only after the report completes without an exception.
			generateReport(repType, outputFile, false, t1, null, null, null, null, filters, filters2, topCount, entireTraces, ucOnly, tables);
			report.licenseChecker.releaseLicense();
		} catch (MDSnapshotSessionException ex) {
			// A snapshot-session failure is reported with its deepest known message and ends the
			// process with status 2.
			Print.err(new StringBuffer().append("Error: ").append(ex.getDeepestKnownMessage()).toString()); //$NON-NLS-1$
			report.exit(2);
		}
	}
}
