/*
 * Builds coverage reports from a CoverageSnapshot, either as HTML or text tables or as an XML
 * export, started from a Swing dialog or from the command line. generateReport builds a
 * ReportModel tree, and printTable writes a program-level table. Depending on the whatReport bit
 * mask, it then descends into package, class and method tables, ending with per-method source
 * listings from printLines. The methods share static state: labels loaded once by do_init, the
 * level mask, showLines and showConditions taken from the snapshot, the percentage threshold, and
 * the static instance whose longFormat formats counts. The caller opens the output file with
 * openOutputFile and installs filters with ReportFilter.makeFilters before either exporter runs,
 * and on their normal path the exporters return the result of closeFile.
 */
package com.klg.dratafen.coverage;

import com.klg.commonconsole.logging.JPLogger;
import com.klg.commonconsole.logging.LogConfigurator;
import com.klg.commonconsole.logging.LogUtil;
import com.klg.dratafen.CovFilterData;
import com.klg.dratafen.JPApplication;
import com.klg.dratafen.JPClass;
import com.klg.dratafen.JPConsole;
import com.klg.dratafen.JPMethod;
import com.klg.dratafen.JPResourceManager;
import com.klg.dratafen.JPSourceFile;
import com.klg.dratafen.DrataFen;
import com.klg.dratafen.LicenseChecker;
import com.klg.dratafen.Print;
import com.klg.dratafen.Snapshot;
import com.klg.dratafen.components.JPCheckbox;
import com.klg.dratafen.components.JPCheckboxGroup;
import com.klg.dratafen.components.JPComboBox;
import com.klg.dratafen.components.JPGroupBox;
import com.klg.dratafen.components.JPLabel;
import com.klg.dratafen.components.JPPanel;
import com.klg.dratafen.coverage.options.CoverageDisplayDataOptions;
import com.klg.dratafen.coverage.table.SourceTableModel;
import com.klg.dratafen.layouts.JPVerticalFlowLayout;
import com.klg.dratafen.report.Arguments;
import com.klg.dratafen.report.CommonReport;
import com.klg.dratafen.report.ReportDialog;
import com.klg.dratafen.util.HeapSort;
import com.klg.dratafen.wizard.FilterPanel;
import com.klg.dratafen.wizard.FilterTableModel;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;

/** a class representing a report of coverage data */
public class Report extends CommonReport {

	//------------------------------------------------------------------------
	private static final Logger COV_REPORT_LOG = Logger.getLogger(JPLogger.COV_REPORT.getName());

    
	/**
	 * Guards do_init so its resource lookups run only once; it is static, so every Report shares
	 * it.
	 */
	static boolean done_init = false;
	/**
	 * Table headings loaded by do_init; they stay null until do_init has run, so printTable
	 * depends on generateReport having called it first.
	 */
	private static String ExecutiveSummaryHeader;
	private static String NameHeader;
	private static String ClassesHeader;
	private static String MethodsHeader;
	private static String MethodHeader;
	private static String LinesHeader;
	private static String CONDITIONS_HEADER;
	private static String MissedHeader;
	private static String HIT_HEADER;
	private static String TotalHeader;
	private static String PackageSummaryHeader;
	private static String ClassSummaryHeader;
	private static String MethodSummaryHeader;

	/**
	 * Localized yes and no texts used in class-level rows that have neither line nor condition
	 * columns.
	 */
	private static String YesValue;
	private static String NoValue;

	/**
	 * Resource keys naming both the label and the combo box of the dialog's method percentage
	 * threshold; showHitMetrics picks which pair is used.
	 */
	private static final String METHOD_PC_LINE_LEVEL_HIT = "methodPCLineLevelHit";
	private static final String METHOD_PC_LINE_LEVEL_MISSED = "methodPCLineLevelMissed";

    /**
     * Section of the INI settings under which the dialog saves and restores its control values.
     */
    private static final String INI_SECTION =  "CoverageReport";

	/**
	 * Most recently constructed Report. The static printing methods use its longFormat for counts,
	 * so a Report must exist before generating; the dialog constructor and main both create one.
	 */
	private static Report instance;

	/**
	 * Bit flags combined in whatReport. The four finer ones are also the values that the dialog's
	 * type group and the command-line type option return.
	 */
	private static final int ReportExecutionLog = 0x01;
	private static final int ReportPackages = 0x02;
	private static final int ReportClasses = 0x04;
	private static final int ReportMethods = 0x08;
	private static final int ReportLines = 0x10;

	/**
	 * Current report mask. It starts with only the execution-log bit, and updateReportLevel
	 * carries that bit over from the old value when it applies a new level.
	 */
	static int whatReport = ReportExecutionLog;
	/**
	 * Set by generateReport from the snapshot's hasLineInfo and hasConditionInfo, so they say
	 * whether data exists. The showLines() method instead tests the level the user asked for.
	 */
	static boolean showLines = true;
	static boolean showConditions = false;

	/**
	 * Table kinds passed to printTable and printNode as reportType; they are compared for
	 * equality, not used as bits.
	 */
	public final static int PROGRAMLEVEL = 0x01;
	public final static int PACKAGELEVEL = 0x02;
	public final static int CLASSLEVEL = 0x03;
	public final static int METHODLEVEL = 0x04; // not really a level, but special

	/**
	 * Percentage cutoff set by generateReport and compared in printNode against each method row's
	 * line percentage.
	 */
	static Double threshold;

	/**
	 * Command-line option definitions built by doArgs and read back by main.
	 */
	static Arguments args;

    /**
     * Command-line option names and help texts, filled by do_init. doArgs reads them, so do_init
     * must run before doArgs.
     */
    private static String TypeCmd;
    private static String TypeHelpCmd;
    private static String ExecutiveSummaryCmd;
	private static String SummaryCmd;
    private static String DetailedCmd;
    private static String VeryDetailedCmd;

    /**
     * Output format codes; HTML is also compared with output_format to decide whether long tables
     * are split. HIT is the value of the hit choice of the hit/missed option, and the missed
     * choice is registered as 1.
     */
    public static final int HTML = 0;
    public static final int TEXT = 1;
    public static final int XML = 2;
    public static final int HIT = 0;

    private static String FormatCmd;
    private static String FormatHelpCmd;
    private static String HtmlCmd;
    private static String TextCmd;
    private static String XmlCmd;

    private static String FiltersCmd;
    private static String FiltersCmdHelp;

    private static String HitMissedCmd;
    private static String HitMissedCmdHelp;
    private static String HitCmd;
    private static String MissedCmd;

    private static String PercentCmd;
    private static String PercentCmdHelp;

    private static String filterCatchBlocksCmd;
    private static String filterCatchBlocksHelp;

    private static String incSrcTextCmd;
    private static String incSrcTextCmdHelp;
    private static String trueCmd;
    private static String falseCmd;

    /**
     * Values of the true/false selection options. ON is 0, so callers compare with ON rather than
     * treating the value as a flag.
     */
    private static final int ON = 0;
    private static final int OFF = 1;

    private static String SourcePathCmd;
    private static String SourcePathCmdHelp;

    private static String HelpCmd;
    private static String UseHelp;

    private static String NoSnapshot;
    private static String ExtraArgs;

    private static String ReportPreamble;
    private static String ReportName;
    
    
	/**
	 * Registers the new object as the shared instance that the static report methods use for
	 * number formatting.
	 */
	public Report()
	{
		instance = this;
	}

	/**
	 * Copies every localized heading, option name, help text and yes/no string from the resource
	 * manager into the static fields. The done_init check makes later calls from generateReport or
	 * main return at once.
	 */
	private static void do_init()
	{
		if (done_init) {
			return;
		}
		JPResourceManager rm = JPResourceManager.getInstance();
		ExecutiveSummaryHeader = rm.getLabel("REPORTExecutiveSummaryHeader");
		NameHeader = rm.getLabel("REPORTNameHeader");
		ClassesHeader = rm.getLabel("REPORTClassesHeader");
		MethodsHeader = rm.getLabel("REPORTMethodsHeader");
		MethodHeader = rm.getLabel("REPORTMethodSingularHeader");
		LinesHeader = rm.getLabel("REPORTLinesHeader");
		CONDITIONS_HEADER = rm.getLabel("REPORTConditionsHeader");
		MissedHeader = rm.getLabel("REPORTMissedHeader");
		HIT_HEADER = rm.getLabel("REPORTHitHeader");
		TotalHeader = rm.getLabel("REPORTTotalHeader");
		PackageSummaryHeader = rm.getLabel("REPORTPackageSummaryHeader");
		ClassSummaryHeader = rm.getLabel("REPORTClassSummaryHeader");
		MethodSummaryHeader = rm.getLabel("REPORTMethodSummaryHeader");

	    TypeCmd = rm.getLabel("CMDLINEType");
	    TypeHelpCmd = rm.getLabel("CovCMDLINETypeHelp");
	    ExecutiveSummaryCmd = rm.getLabel("CMDLINEExecutiveSummary");
		SummaryCmd = rm.getLabel("CMDLINESummary");
	    DetailedCmd = rm.getLabel("CMDLINEDetailed");
	    VeryDetailedCmd = rm.getLabel("CMDLINEVeryDetailed");

	    FormatCmd = rm.getLabel("CMDLINEFormat");
	    FormatHelpCmd = rm.getLabel("CovCMDLINEFormatHelp");
	    HtmlCmd = rm.getLabel("CMDLINEHtml");
	    TextCmd = rm.getLabel("CMDLINEText");
	    XmlCmd = rm.getLabel("CMDLINEXml");

	    FiltersCmd = rm.getLabel("CMDLINEFilters");
	    FiltersCmdHelp = rm.getLabel("CMDLINEFiltersHelp");

	    HitMissedCmd = rm.getLabel("CMDLINEHitMissed");
	    HitMissedCmdHelp = rm.getLabel("CMDLINEHitMissedHelp");
	    HitCmd = rm.getLabel("CMDLINEHit");
	    MissedCmd = rm.getLabel("CMDLINEMissed");

	    PercentCmd = rm.getLabel("CMDLINEPercent");
	    PercentCmdHelp = rm.getLabel("CMDLINEPercentHelp");

	    SourcePathCmd = rm.getLabel("CMDLINESourcePath");
	    SourcePathCmdHelp = rm.getLabel("CMDLINESourcePathHelp");

	    ReportPreamble = rm.getLabel("CovCMDLINEReportPreamble");
	    ReportName = rm.getLabel("CovCMDLINEReportName");

	    filterCatchBlocksCmd = rm.getLabel("CMDLINEFilterCatchBlocks");
	    filterCatchBlocksHelp = rm.getLabel("CMDLINEFilterCatchBlocksHelp");

	    incSrcTextCmd = rm.getLabel("CMDLINEIncSrcText");
	    incSrcTextCmdHelp = rm.getLabel("CMDLINEIncSrcTextHelp");
	    trueCmd = rm.getLabel("CMDLINETrue");
	    falseCmd = rm.getLabel("CMDLINEFalse");

	    HelpCmd = rm.getLabel("CMDLINEHelp");
	    UseHelp = rm.getLabel("CovCMDLINEUseHelp");

	    NoSnapshot = rm.getLabel("CMDLINENoSnapshot");
	    ExtraArgs = rm.getLabel("CMDLINEExtraArgs");

		YesValue = rm.getString("YesString");
		NoValue = rm.getString("NoString");
		done_init =  true;
	}


	/**
	 * Tests the level the user requested in whatReport. The same-named static field only records
	 * whether the snapshot holds line data.
	 */
	static boolean showClasses()
	{
		return (whatReport & ReportClasses) != 0;
	}

	static boolean showMethods()
	{
		return (whatReport & ReportMethods) != 0;
	}

	static boolean showLines()
	{
		return (whatReport & ReportLines) != 0;
	}

	/** sets the report level, keeping the execution log flag and turning on the coarser levels */
	static void updateReportLevel(int val)
	{
		// Values of 32 or more are refused and leave whatReport unchanged. For val 0x08 (methods)
		// with the log bit set, whatReport first becomes 0x09, and the methods branch below then
		// adds packages and classes to give 0x0F.
		if (val >= 32) {
			Print.err("Invalid value for report level, should be no more than 32");
			return;
		}

		// new value combined with the old execution log flag
		whatReport = val | (whatReport & ReportExecutionLog);

		// the finest requested level also enables the levels above it
		if ((val & ReportLines) != 0) { // if lines
			whatReport |= (ReportPackages | ReportClasses | ReportMethods);
		} else if ((val & ReportMethods) != 0) { // if methods
			whatReport |= (ReportPackages | ReportClasses);
		} else if ((val & ReportClasses) != 0) { // if classes
			whatReport |= ReportPackages;
		}

		// The level check avoids building the description string when INFO logging is off.
		if (COV_REPORT_LOG.isLoggable(Level.INFO)) {
		    COV_REPORT_LOG.info("reporting on: " + whatReporting());
		}
	}


	/**
	 * Builds a space-prefixed list of the enabled levels; for example 0x0F gives " Packages
	 * Classes Methods". The execution-log bit is not listed, so a mask holding only that bit
	 * yields an empty string.
	 */
	private static String whatReporting()
	{
		String s = "";

		if ((whatReport & ReportPackages) != 0) {
			s += " Packages";
		}
		if ((whatReport & ReportClasses) != 0) {
			s += " Classes";
		}
		if ((whatReport & ReportMethods) != 0) {
			s += " Methods";
		}
		if ((whatReport & ReportLines) != 0) {
			s += " Lines";
		}

		return s;
	}

	/**
	 * Writes the attributes table: one row saying whether the snapshot has line information, then
	 * the settings rows.
	 */
	private static void writeReportAttributes(CoverageSnapshot snap, boolean filterCatchBlocks) {
		writeStartLogTable(JPResourceManager.getInstance().getLabel("REPORTAttributes"));
		if (snap.hasLineInfo()) {
			writeRow(CoverageSnapshot.LINE_INFO_CAPTION, CoverageSnapshot.LINE_INFO_YUP);
		} else {
			writeRow(CoverageSnapshot.LINE_INFO_CAPTION, CoverageSnapshot.LINE_INFO_NOPE);
		}
		writeSettings(filterCatchBlocks);
		writeEndTable();
	}

	/**
	 * The catch-block filter row is written only when the snapshot has line data. The flag comes
	 * from generateReport's showFiltered argument.
	 */
	private static void writeSettings(boolean filterCatchBlocks) {
		if (showLines) {
			if (filterCatchBlocks) {
				writeRowWithLabel("ReportCatchFilter", JPResourceManager.getInstance().getString("YesString"));
			} else {
				writeRowWithLabel("ReportCatchFilter", JPResourceManager.getInstance().getString("NoString"));
			}
		}
	}

	/** prints a row in the table. returns false if the node is not printed */
	private static boolean printNode(
			ReportModel.ReportNode node,
			boolean showClasses,
			boolean showMethods,
			boolean hit,
			boolean filtered,
			boolean showMethodsHits,
			boolean showLines,
			boolean showConditions,
			int reportType
			) {
		// Nodes without userData are reported as not printed, which makes printTable mark them
		// unprintable.
		if (node.userData == null) {
			// not printable
			return false;
		}

		// -1 marks that no line total was taken for this row.
		JPDoubleFormat pc_val_lines = null;
		int total_lines = -1;
		// Lines are shown only when the snapshot has line data and the node has a total of zero or
		// more. printTable already passes its own do_lines here, which requires a positive total
		// on the parent.
		boolean do_lines = showLines && node.total_lines >= 0;

		if (do_lines) {
			int total;
			// With filtered set, the catch-block filtered counts replace the raw line counts, for
			// the hit case as well as the missed case.
			if (hit) {
				int hitlines;
				if (filtered) {
					total = node.filteredTotalLines;
					hitlines = node.filteredHitLines;
				} else {
					total = node.total_lines;
					hitlines = node.hit_lines;
				}
				
				pc_val_lines = new JPDoubleFormat(
					CoverageAnalysis.calculatePercentage(hitlines, total, false));

				// showMethods is false only for class-level and method-level tables, so only
				// method rows are dropped here. main turns a percent of 50 into 50.01 in hit mode,
				// so a method at 51% is hidden and one at 50% stays. With the default of 100.1,
				// any percentage up to 100 stays visible.
				if (!showMethods && pc_val_lines.doubleValue() >= threshold.doubleValue()) {
					return false;
				}
			} else {
				int missedlines;
				if (filtered) {
					total = node.filteredTotalLines;
					missedlines = node.filteredTotalLines - node.filteredHitLines;
				} else {
					total = node.total_lines;
					missedlines = node.total_lines - node.hit_lines;
				}
				
				pc_val_lines = new JPDoubleFormat(
					CoverageAnalysis.calculatePercentage(missedlines, total, true));

				// In missed mode the cutoff works the other way. main's 50 becomes 49.99, so a
				// method missing 40% of its lines is hidden and one missing 50% is listed; the
				// default of -0.1 keeps every non-negative percentage.
				if (!showMethods && pc_val_lines.doubleValue() <= threshold.doubleValue()) {
					return false;
				}
			}
			total_lines = total;
		}

		JPDoubleFormat pc_val_conditions = null;
		int total_conditions = -1;
		// Conditions take the same hit, missed and filtered choices as lines, but no threshold is
		// applied to them.
		boolean do_conditions = showConditions && (node.total_conditions >= 0);

		if (do_conditions) {
			int total;
			int elements;

			if (hit) {
				if (filtered) {
					total = node.filteredTotalConditions;
					elements = node.filteredHitConditions;
				} else {
					total = node.total_conditions;
					elements = node.hit_conditions;
				}
			} else if (filtered) {
				total = node.filteredTotalConditions;
				elements = node.filteredTotalConditions-node.filteredHitConditions;
			} else {
				total = node.total_conditions;
				elements = node.total_conditions-node.hit_conditions;
			}
	
			pc_val_conditions = new JPDoubleFormat(
				CoverageAnalysis.calculatePercentage(elements, total, !hit));

			total_conditions = total;
		}

		String fullNameData = null;
		// The name becomes a link to the node's own table only when the caller prints the next
		// level down and the node has a record (wasHit of zero or more); otherwise it is plain
		// escaped text.
		if (showMethodsHits && node.wasHit >= 0) {
			fullNameData = makeLink(node.getLabel(), replaceChars(node.toString()));
		} else {
			fullNameData = replaceChars(node.toString());
		}

		writeStartRow();
		writeField(fullNameData);

		// A class table with no line or condition columns gets a single yes/no cell per method. In
		// missed mode the answer is inverted, so Yes means the method was never hit.
		if (reportType == CLASSLEVEL && !do_lines && !do_conditions) {
			if (hit) {
				writeField(node.wasHit > 0 ?  YesValue : NoValue);
			} else {
				writeField(node.wasHit > 0 ?  NoValue : YesValue);
			}
		} else {
    		// Class coverage for the row; in missed mode it is the share of unhit classes,
    		// totalClasses minus hitClasses.
    		if (showClasses) {
	    		JPDoubleFormat pc_val_classes;
    			if (hit) {
		    		pc_val_classes = new JPDoubleFormat(
					CoverageAnalysis.calculatePercentage(node.hitClasses, node.totalClasses, false));
    			} else {
		    		pc_val_classes = new JPDoubleFormat(
					CoverageAnalysis.calculatePercentage(node.totalClasses - node.hitClasses, node.totalClasses, true));
				}
				writeNumericField(pc_val_classes+"%");
				writeNumericField(instance.longFormat.format(node.totalClasses));
			}

			if (showMethods) {
				JPDoubleFormat pc_val_methods;

				if (hit) {
					pc_val_methods = new JPDoubleFormat(
						CoverageAnalysis.calculatePercentage(node.hit_methods, node.total_methods, false));
				} else {
					pc_val_methods = new JPDoubleFormat(
						CoverageAnalysis.calculatePercentage(node.total_methods - node.hit_methods, node.total_methods, true));
				}
				writeNumericField(pc_val_methods+"%");
				writeNumericField(instance.longFormat.format(node.total_methods));
			}

   			if (do_lines) {
   				// A total of -1 is shown as two dashes in place of the percentage and count.
   				if (total_lines == -1) {
    				writeNumericField("-");
    				writeNumericField("-");
    			} else {
   					writeNumericField(pc_val_lines+"%");
   					writeNumericField(instance.longFormat.format(total_lines));
   				}
   			}
   			if (do_conditions) {
   				if (total_conditions == -1) {
    				writeNumericField("-");
    				writeNumericField("-");
    			} else {
   					writeNumericField(pc_val_conditions+"%");
   					writeNumericField(instance.longFormat.format(total_conditions));
   				}
   			}
		}

		writeEndRow();

		return true;
	}


	/**
	 * Writes one table for a node: a caption, a header row, a total row for the node itself, then
	 * one row per child through printNode. It also stores the children in node.sortedArray, which
	 * generateReport walks afterwards to descend a level.
	 */
	private static void printTable(ReportModel.ReportNode node, int reportType,
					boolean hit, boolean showFiltered)
	{
		// Below program level, a node with a negative wasHit has no record, so nothing is written
		// and its sortedArray is not rebuilt.
		if (reportType != PROGRAMLEVEL) {
			if (node.wasHit < 0) {
				return; // no record of this one.... 
			}
		}

		int total;
		boolean showMethodsHits = false;
		// Requires a positive line total at this level, which is stricter than printNode's check
		// for zero or more on each child.
		boolean do_lines = showLines && node.total_lines > 0;
		boolean do_conditions = showConditions && node.total_conditions >= 0;
		boolean methodLevel = false;
		String opt_label = null;
		boolean do_classes = true;
		boolean do_methods = true;

		// Anchor label of this table, used in the caption and as the target of links from the
		// parent table.
		String link_label = makeLabel(node.getLabel());

		// Each level chooses its columns and whether child names become links. Package names link
		// when class tables will follow, class names when method tables will follow, and method
		// names when line listings will follow. Method tables have no links.
		if (reportType == PROGRAMLEVEL) { // initial header
			opt_label = ExecutiveSummaryHeader;
			showMethodsHits = showClasses();
		} else if (reportType == PACKAGELEVEL) { 
			opt_label = PackageSummaryHeader+" "+node.toString();
			showMethodsHits = showMethods();
			do_classes = false;
		} else if (reportType == CLASSLEVEL) {
			opt_label = ClassSummaryHeader+" "+node.toString();
			do_classes = false;
			do_methods = false;
			showMethodsHits = do_lines && showLines();
		} else if (reportType == METHODLEVEL) {
			opt_label = MethodSummaryHeader+" "+replaceChars(node.toString());
			methodLevel = true;
			showMethodsHits = false;
			do_classes = false;
			do_methods = false;
		}

		String hit_qualifier;
		if (hit) {
			hit_qualifier = HIT_HEADER;
		} else {
			hit_qualifier = MissedHeader;
		}

		// These totals fill the node's own total row below; zero and null remain when the column
		// is off.
		int total_lines = 0;
		JPDoubleFormat total_pc_val_lines = null;

		if (do_lines) {
			int hitlines;
			if (hit) {
				if (showFiltered) {
					total = node.filteredTotalLines;
					hitlines = node.filteredHitLines;
				} else {
					total = node.total_lines;
					hitlines = node.hit_lines;
				}
			} else if (showFiltered) {
				total = node.filteredTotalLines;
				hitlines = node.filteredTotalLines-node.filteredHitLines;
			} else {
				total = node.total_lines;
				hitlines = node.total_lines-node.hit_lines;
			}
			
			total_pc_val_lines = new JPDoubleFormat(
				CoverageAnalysis.calculatePercentage(hitlines, total, !hit));
			total_lines = total;
		}

		int total_conditions = 0;
		JPDoubleFormat total_pc_val_conditions = null;

		if (do_conditions) {
			int elements;

			if (hit) {
				if (showFiltered) {
					total = node.filteredTotalConditions;
					elements = node.filteredHitConditions;
				} else {
					total = node.total_conditions;
					elements = node.hit_conditions;
				}
			} else if (showFiltered) {
				total = node.filteredTotalConditions;
				elements = total-node.filteredHitConditions;
			} else {
				total = node.total_conditions;
				elements = total-node.hit_conditions;
			}
			
			total_pc_val_conditions = new JPDoubleFormat(
				CoverageAnalysis.calculatePercentage(elements, total, !hit));
			total_conditions = total;
		}

		// The second argument is false only for method-level tables.
		writeStartTable(opt_label+link_label, !methodLevel);

		// The class table without line or condition data gets a two-column header; both branches
		// write the same method heading with the hit or missed qualifier.
		if (reportType==CLASSLEVEL && !do_lines && !do_conditions) {
			writeStartRow();
			writeTitleField(NameHeader, null, 1);
			if (hit) {
				writeTitleField(MethodHeader+" "+hit_qualifier, null, 1);
			} else {
				writeTitleField(MethodHeader+" "+hit_qualifier, null, 1);
			}
			writeEndRow();
		} else {
	
			writeStartRow();
	
			// Each metric takes a percentage column and a total column, and both headers are given
			// this span.
			int colspan = 2;// columns for a particular report giving % and total spans
			// A method table describes one method, so it has no name column and only percentage
			// and total pairs.
			if (methodLevel) {
				if (do_lines) {
					writeTitleField(LinesHeader+" "+hit_qualifier, null, 1);
					writeTitleField(TotalHeader+" "+LinesHeader, null, 1);
				}
				if (do_conditions) {
    				StringBuffer sb = new StringBuffer();
	    			sb.append(CONDITIONS_HEADER);
		    		sb.append(" ");
			    	sb.append(hit_qualifier);
    				sb.append(" ");
    				writeTitleField(sb.toString(), null, 1);
    				sb = new StringBuffer();
    				sb.append(TotalHeader);
    				sb.append(" ");
    				sb.append(CONDITIONS_HEADER);
    				sb.append(" ");
    				writeTitleField(sb.toString(), null, 1);
    			}
			} else {
				writeTitleField(NameHeader, null, 1);
		
				if (do_classes) {
					writeTitleField(ClassesHeader, hit_qualifier, colspan);
					writeTitleField(TotalHeader, ClassesHeader, colspan);
				}
				
				if (do_methods) {
					writeTitleField(MethodsHeader, hit_qualifier, colspan);
					writeTitleField(TotalHeader, MethodsHeader, colspan);
				}

				if (do_lines) {
					writeTitleField(LinesHeader, hit_qualifier, colspan);
					writeTitleField(TotalHeader, LinesHeader, colspan);
				}
				if (do_conditions) {
					writeTitleField(CONDITIONS_HEADER, hit_qualifier, colspan);
					writeTitleField(TotalHeader, CONDITIONS_HEADER, colspan);
				}
			}
	
			writeEndRow();
		}
		//------------------------------------------------------------------
		if (reportType == CLASSLEVEL && !do_lines && !do_conditions) {
			// we don't have any output for this level
		} else {
			// The total row is left out in the class-level yes/no case, which has no numbers to
			// sum.
			writeTotalRow();
			if (methodLevel) {
				if (do_lines) {
					writeNumericField(total_pc_val_lines+"%");
					writeNumericField(instance.longFormat.format(total_lines));
				}
				if (do_conditions) {
					writeNumericField(total_pc_val_conditions+"%");
					writeNumericField(instance.longFormat.format(total_conditions));
				}
			} else {
				writeField("<b>"+TotalHeader+"</b>");
	
	   			if (do_classes) {
	   				JPDoubleFormat total_pc_val_classes;
	   				if (hit) {
		   				total_pc_val_classes = new JPDoubleFormat(
						CoverageAnalysis.calculatePercentage(node.hitClasses, node.totalClasses, false));
	   				} else {
		   				total_pc_val_classes = new JPDoubleFormat(
						CoverageAnalysis.calculatePercentage(node.totalClasses - node.hitClasses, node.totalClasses, true));
   					}
					writeNumericField(total_pc_val_classes + "%");
					writeNumericField(instance.longFormat.format(node.totalClasses));
	   			}
	
				if (do_methods) {
					JPDoubleFormat total_pc_val_methods;
					if (hit) {
						total_pc_val_methods = new JPDoubleFormat(
							CoverageAnalysis.calculatePercentage(node.hit_methods, node.total_methods, false));
					} else {
		   				total_pc_val_methods = new JPDoubleFormat(
							CoverageAnalysis.calculatePercentage(node.total_methods - node.hit_methods, node.total_methods, true));
					}
					writeNumericField(total_pc_val_methods+"%");
					writeNumericField(instance.longFormat.format(node.total_methods));
				}
	
	   			if (do_lines) {
					writeNumericField(total_pc_val_lines+"%");
					writeNumericField(instance.longFormat.format(total_lines));
				}
	   			if (do_conditions) {
					writeNumericField(total_pc_val_conditions+"%");
					writeNumericField(instance.longFormat.format(total_conditions));
	   			}
			}
			writeEndRow();
		}

		// Children are copied into an array and heap sorted, with the node passed to the sort. The
		// loop below walks from the last element down, and generateReport descends in the same
		// order.
		node.sortedArray = new ReportModel.ReportNode[node.children.size()];
		node.children.copyInto(node.sortedArray);
		HeapSort hs = new HeapSort();
		hs.sort(node.sortedArray, node, null, 0, node.children.size() - 1, node.children.size());

		int pagingCount = 0;
		for (int i = node.sortedArray.length-1; i >= 0; i--) {
			ReportModel.ReportNode child = node.sortedArray[i];

			// set a flag so we can close them up quickly
			child.setPrintable(true); // assume success, ReportFilter may modify

			// Each child is first marked printable; it stays printable only if ReportFilter does
			// not exclude it and printNode actually wrote a row. Otherwise it is marked
			// unprintable, and generateReport checks shouldPrint before descending into it.
			if (!ReportFilter.isFiltered(reportType, child) 
				&& printNode(child, do_classes, do_methods, hit, showFiltered, showMethodsHits, do_lines, do_conditions, reportType)) {

				// every 250 printed rows the HTML table is closed and continued in a new one
				if (pagingCount++ == 249) {
					// pagingCount goes 0 to 249 over the first 250 printed rows, and the
					// comparison is true on the 250th, after which counting starts again.
					pagingCount = 0;
	
					// Only HTML output is split into continued tables; text output just goes on.
					if (output_format == HTML) {
						// end table + start table with some slight bold header
						writeLine("</table>");
						writeLine("<p><table class=\"dratafen\">");
						writeLine("<caption>Continuation of "+link_label+opt_label+"</caption>");
					}
				}
			} else {
				child.setPrintable(false);
			}

			// At class level each child's userData is cast to JPMethodNode to log hit methods as
			// tab-separated name, 1 and hit count.
			if (COV_REPORT_LOG.isLoggable(Level.FINE) && reportType == CLASSLEVEL  && child.wasHit > 0) {
    			String methodName = ((JPMethodNode) child.userData).getMethod().getName(JPMethod.FULL);
		    	COV_REPORT_LOG.fine(methodName+"\t1\t"+child.wasHit);
			}
		}

		writeEndTable();
	}

	private static void printLines(String[] sourceLines, JPMethodNode mnode, boolean hit)
	{
		JPResourceManager rm = JPResourceManager.getInstance();
		JPMethod method = mnode.getMethod();
		JPLineData line_data;
		boolean wasHit;

		int lineNumber = method.getStartLine();
		int end = lineNumber + method.getNumLines();

		writeStartSourceTable();

		writePlainStartRow();
		writeField(rm.getLabel("LineNumber"));
		writeField(rm.getLabel("Calls"));

		if (showConditions) {
    		if (hit) {
		    	writeField(rm.getLabel("HitConditions"));
			} else {
				writeField(rm.getLabel("MissedConditions"));
			}
    	}
		writeField(rm.getLabel("Source"));
		writeEndRow();

		String className = null;
		
		if (COV_REPORT_LOG.isLoggable(Level.FINE)) {
		    className = method.getClazz().getSource();
		}

		// Method names that begin with '<' are treated as constructors, whose lines without data
		// are skipped below rather than printed blank.
		boolean isConstructor = (method.getName().charAt(0) == '<');

		for (int i = lineNumber; i <= end; i++) {
			if (i == 0 || i-1 >= sourceLines.length) {
				Object[] args = new Object[2];
				args[0] = Integer.toString(i);
				args[1] = method;

				Print.err(JPResourceManager.getInstance().getMessage("ReportInvalidLine", args));
				continue;
			}

			if (sourceLines[i-1] == null) {
				Object[] args = new Object[2];
				args[0] = Integer.toString(i);
				args[1] = method;

				Print.err(JPResourceManager.getInstance().getMessage("ReportNoLineInfo", args));
				continue;
			}

			// The final line is printed only if it holds a closing brace; otherwise the listing
			// stops before it.
			if (i == end) { // at end, we check for closing brace
				if (sourceLines[i-1] == null || sourceLines[i-1].indexOf('}') == -1) {
					break;
				}
			}

			line_data = mnode.getLineData(i);

			if (line_data == null && isConstructor) {
				COV_REPORT_LOG.finer("constructor line "+i+" being ignored");
				continue;
			}

			writePlainStartRow();
			writeField(""+i);
			// A line without data gets empty cells so the row keeps the same columns as the
			// header.
			if (line_data == null) {
				writeField("");
				if (showConditions) {
					writeField("");
				}
			} else {
				wasHit = line_data.wasHit();
				writeField(Boolean.toString(wasHit));
				if (COV_REPORT_LOG.isLoggable(Level.FINE) && wasHit) {
					COV_REPORT_LOG.fine(className+"\t"+i+"\t"+line_data.wasHit());
				}

				if (showConditions) {
					writeField(CoverageSourceView.getConditionsString(mnode.getConditionData(i), hit));
				}
			}
			writeField(sourceLines[i-1]);
			writeEndRow();
		}
		writeEndTable();
	}


	/**
	 * Returns false for a snapshot without classes or when the description cannot be written, and
	 * otherwise returns the result of closeFile. The order matters: labels are loaded before the
	 * level is set and tables are printed, and each printTable call fills the sortedArray that the
	 * next loop reads.
	 */
	public static boolean generateReport(int type, int whatReport,
				String filename, boolean alreadyOpen,
				CoverageSnapshot snap,
				String sourcePath, String additionalSourcePath,
				double pcThreshold, boolean showcapturedData, 
				boolean showFiltered) {

		snap.getModel();

		// With no classes the file is closed only when the caller opened it (alreadyOpen); no
		// report content is written.
		if (snap.getClasses() == null || snap.getClasses().length == 0) {
			if (alreadyOpen) {
				closeFile();
			}
			return false;
		}

		// The snapshot decides which column kinds exist, replacing whatever earlier values the
		// static fields held.
		showLines = snap.hasLineInfo();
		showConditions = snap.hasConditionInfo();

		do_init();   // compute labels and some class values for this class

		// The level mask chosen by the caller is applied before any table is written, because
		// every later branch reads it.
		instance.updateReportLevel(whatReport);
		threshold = new Double(pcThreshold);

		// In the viewer the wait cursor is set here, and each later return path in viewer mode
		// sets it back.
		if (JPApplication.isViewer()) {
			JPApplication.appl.setWaitCursor(true);
		}

		if (!writeDescription(type, filename, alreadyOpen, snap)) {
			if (JPApplication.isViewer()) {
				JPApplication.appl.setWaitCursor(false);
			}
			return false;
		}

		// The execution log and attributes tables appear only when the execution-log bit is set in
		// the mask.
		if ((instance.whatReport & instance.ReportExecutionLog) != 0) {
			// write execution log data
			instance.writeExecutionLogStuff(snap);
			writeReportAttributes(snap, showFiltered);
		}

		// generate data parts for report
		ReportModel report = new ReportModel(snap);

		// The program table also fills root.sortedArray with the package nodes that the loop below
		// walks.
		printTable(report.getRoot(), PROGRAMLEVEL, showcapturedData, showFiltered);
		// When only the executive summary is wanted, the report ends here; in command-line mode
		// the snapshot is also closed.
		if ((instance.whatReport & instance.ReportClasses) == 0) {
			// no class level details requested
			if (JPApplication.isViewer()) {
				JPApplication.appl.setWaitCursor(false);
			} else {
				if (snap != null) {
					snap.close();
				}
			}
			writeEndReport();
			return closeFile();
		}

		// startReport and stopReport bracket the per-class source reads done in the loop.
		JPSourceFile.startReport();
		ReportModel.ReportNode rroot = report.getRoot();

		for (int i1 = rroot.sortedArray.length - 1; i1 >= 0; i1--) {
			ReportModel.ReportPackageNode rpnode = (ReportModel.ReportPackageNode) rroot.sortedArray[i1];
			if (!rpnode.shouldPrint()) {
				continue;
			}
			printTable(rpnode, PACKAGELEVEL, showcapturedData, showFiltered);

			if (rpnode.sortedArray == null) {
				continue;
			}

			if ((instance.whatReport & instance.ReportMethods) == 0) {
				continue;
			}

			for (int i2 = rpnode.sortedArray.length - 1; i2 >= 0; i2--) {
				ReportModel.ReportClassNode rcnode = (ReportModel.ReportClassNode) rpnode.sortedArray[i2];
				if (!rcnode.shouldPrint()) {
					continue;
				}

				printTable(rcnode, CLASSLEVEL, showcapturedData, showFiltered);
				// Line listings need line data in the snapshot, a class table that was actually
				// built, the lines level, and permission from both JPSourceFile and the class
				// node.
				if (!showLines) {
					continue;
				}
				if (rcnode.sortedArray == null) {
					continue;
				}
				if ((instance.whatReport & instance.ReportLines) == 0) {
					continue;
				}
				if (!JPSourceFile.shouldPrint() || !rcnode.shouldPrint()) {
					continue;
				}

				JPClass clazz = (JPClass) rcnode.userData;
				// After each read, the source path is replaced by
				// JPSourceFile.getNewAdditionalSourcePath, so later classes are searched with the
				// updated path.
				Vector sourceRows = CoverageSourceView.readSourceFile(clazz, 0, 0, sourcePath, additionalSourcePath);
				sourcePath = JPSourceFile.getNewAdditionalSourcePath(sourcePath);

				if (sourceRows == null || sourceRows.size() == 0) {
					COV_REPORT_LOG.info("Unable to read line info for: "+clazz);
					continue;
				}

				// Rows are turned into escaped strings so that index i holds source line i+1, as
				// printLines expects.
				String[] sourceLines = new String[sourceRows.size()];

				for (int i3 = 0; i3 < sourceRows.size(); i3++) {
					sourceLines[i3] = replaceChars(((SourceTableModel.SourceData) sourceRows.elementAt(i3)).getSource());
				}

				for (int i4 = rcnode.sortedArray.length - 1; i4 >= 0; i4--) {
					ReportModel.ReportMethodNode rmnode = (ReportModel.ReportMethodNode) rcnode.sortedArray[i4];
					JPMethodNode mnode = (JPMethodNode) rmnode.userData;

					// Methods are skipped when they are filtered out, have no record, or have no
					// lines.
					if (!rmnode.shouldPrint() || rmnode.wasHit < 0 || mnode.getTotalLines() <= 0) {
						continue;
					}

					printTable(rmnode, METHODLEVEL, showcapturedData, showFiltered);

					// now print lines in source code
					printLines(sourceLines, mnode, showcapturedData);
				}
			}
		}// end for loop printing data

		if (JPApplication.isViewer()) {
			JPApplication.appl.setWaitCursor(false);
		}

		writeEndReport();
		// reset source files
		JPSourceFile.stopReport();

		// Outside the viewer the snapshot is closed once the report is complete.
		if (!JPApplication.isViewer()) {
			if( snap != null) {
				snap.close();
			}
		}

		return closeFile();
	}


	/**
	 * Writes the whole snapshot as XML through CoverageSnapshotXMLHandler onto bfOStream, the
	 * stream opened by openOutputFile; the report level mask and threshold play no part here.
	 * Returns false for a snapshot without classes, and otherwise returns the result of closeFile.
	 */
	public static boolean exportToXML(CoverageSnapshot snap, boolean includeSource,
				boolean includeSourceText, String sourcePath, String additionalSourcePath)
	{
		if (JPApplication.isViewer()) {
			JPApplication.appl.setWaitCursor(true);
		}

		snap.getModel();

		if (snap.getClasses() == null || snap.getClasses().length == 0) {
			if (JPApplication.isViewer()) {
				JPApplication.appl.setWaitCursor(false);
			}
			return false;
		}

		JPSourceFile.startReport();

		CoverageSnapshotXMLHandler xmlHandler = new CoverageSnapshotXMLHandler(
							"Coverage", snap, 
							includeSource, includeSourceText, sourcePath, additionalSourcePath);

		xmlHandler.setOutputStream(bfOStream);
		xmlHandler.startDocument();

		try {
			// A write failure is only reported, and the method still goes on to close the file.
			xmlHandler.outputDocument();
		} catch(IOException e) {
			Print.err("Unable to generate XML data in the output file");
		}
		//only show warning messages in the GUI mode
		if (JPApplication.isViewer()) {
			// Warnings gathered by the handler are joined with newlines into one message dialog,
			// shown only in viewer mode.
			List warnings = xmlHandler.getWarningMessages();

			if (warnings.size() > 0) {
				Iterator it = warnings.iterator();
				StringBuffer errorMsgs = new StringBuffer();
				while (it.hasNext()) {
					errorMsgs.append((String) it.next());
					errorMsgs.append('\n');
				}
				String title = JPResourceManager.getInstance().getTitle("REPORTExpWarn");

				JOptionPane.showMessageDialog(DrataFen.app.getTopFrame(), 
							errorMsgs.toString(),
							title, JOptionPane.WARNING_MESSAGE);
			}
		}

		JPSourceFile.stopReport();
		if (JPApplication.isViewer()) {
			JPApplication.appl.setWaitCursor(false);
		} else {
			snap.close();
		}

		return closeFile();
	}


    /**
     * Dialog that collects the report type, the method percentage threshold, the XML export
     * options and class filters, and restores its controls from the INI section. createReport
     * opens the file, installs the filter table's filters and hands the work to exportToXML or
     * generateReport.
     */
    static class CoverageReportDialog extends ReportDialog {

		/**
		 * Filled by loadPrefs from the coverage display options and passed on to generateReport as
		 * the hit/missed mode and the catch-block filter flag.
		 */
		private boolean showHitMetrics;
		private boolean filterCatchBlocks;

        FilterPanel filterPanel;
		JPGroupBox methodPCBox;
		JPComboBox methodPC;

		JPGroupBox xmlExportBox;
		JPCheckbox includeSrc;
		JPCheckbox includeSrcText;

        CoverageSnapshot snapshot;

        JPCheckboxGroup type_group;

        /**
         * Index into type_labels of the default choice, "REPORTdetailed", whose value is
         * ReportMethods.
         */
        static final int DETAILED = 2;

        /**
         * Parallel arrays: the label at index i selects the report level bit at index i.
         */
        static String type_labels[] = {
	        "REPORTexecutive",
	        "REPORTsummary",
	        "REPORTdetailed",
	        "REPORTfulldetailed"
	        };

        static int type_values[] = {
	        ReportPackages,
	        ReportClasses,
	        ReportMethods,
	        ReportLines
	        };

        CoverageReportDialog() {
		    super("CoverageReportDialogName", true);

		    setHelpString("CovReportDialog");

			// A fresh Report becomes the shared instance that generateReport will use.
			instance = new Report();
			snapshot = (CoverageSnapshot) JPConsole.cov.getCurrentSnapshot();

			type_group = new JPCheckboxGroup("REPORTtype", type_labels, type_values, true);
			type_group.setDefaultRadioValue(type_labels[DETAILED]);

			lowerPanel.add(type_group);

			methodPCBox = new JPGroupBox(null,null);
			methodPCBox.setLayout(new FlowLayout(FlowLayout.LEFT));
			JPLabel pc_label;
			// Hit mode offers the hit percentage list for the threshold combo, and missed mode
			// offers the missed list.
			if (showHitMetrics) {
			    pc_label = new JPLabel(METHOD_PC_LINE_LEVEL_HIT);
			    methodPC = new JPComboBox(METHOD_PC_LINE_LEVEL_HIT,
					    	                  MethodDataView.PC_HIT_STRINGS,
			                                  MethodDataView.PC_HIT_VALUES);
			} else {
			    pc_label = new JPLabel(METHOD_PC_LINE_LEVEL_MISSED);
    			methodPC = new JPComboBox(METHOD_PC_LINE_LEVEL_MISSED,
						                      MethodDataView.PC_MISSED_STRINGS,
			                                  MethodDataView.PC_MISSED_VALUES);
	        }
			methodPC.setEditable(false);
			Browser.getBrowser(snapshot);
			methodPCBox.add(pc_label);
			methodPCBox.add(methodPC);
			lowerPanel.add(methodPCBox);

			xmlExportBox = new JPGroupBox(null,"REPORTxmlExport");

			JPPanel xmlBoxPanel = new JPPanel();
			xmlBoxPanel.setLayout(new JPVerticalFlowLayout(FlowLayout.LEFT));
			includeSrc = new JPCheckbox("REPORTxmlIncludeSrc");
			xmlBoxPanel.add(includeSrc);
			JPPanel includeSrcTextArea = new JPPanel();
			includeSrcTextArea.setLayout(new FlowLayout(FlowLayout.LEFT));
			includeSrcTextArea.add(new JPPanel());
			includeSrcText = new JPCheckbox("REPORTxmlIncludeSrcText");
			includeSrcTextArea.add(includeSrcText);

			xmlBoxPanel.add(includeSrcTextArea);

			xmlExportBox.add(xmlBoxPanel);

			lowerPanel.add(xmlExportBox);

			// Filter rows are built from the collection option stored in the snapshot's execution
			// log; an empty string is used when the property is absent.
			Vector rows =
				CoverageJplFile.createFilterVectorStatic( snapshot.getExecutionLog().
				    			getProperty("dratafen.actual.option.-jp_collect_data", ""));

			boolean addBaseFilter = true;

			// add a disabled base filter unless a *.*.* filter is present
			for( int i = 0; i < rows.size(); ++i) {
				CovFilterData cfd = (CovFilterData)rows.get( i);
				if( cfd.pattern.equals( "*.*.*")) {
					addBaseFilter = false;
					break;
				}
			}

			// Unless a "*.*.*" pattern was found, a disabled catch-all filter is inserted as the
			// first row.
			if( addBaseFilter ) {
				CovFilterData cfd = new CovFilterData( "*.*", "*", 1);
				cfd.enabled = false;
				rows.add( 0, cfd);
			}

			filterPanel = new FilterPanel( rows, 4, 2);
			filterPanel.setName( "REPORTfilter");
			JPResourceManager rm = JPResourceManager.getInstance();
			filterPanel.setBorder(
				BorderFactory.createTitledBorder(
					rm.getLabel( "REPORTfilter")));

			lowerPanel.add(filterPanel);

			// if the snapshot has no line info disable the line related items
			if (!snapshot.hasLineInfo()) {
				// Index 3 is the full-detail choice, which needs line data, as do the threshold
				// and the source export options.
				type_group.getCheckbox(type_labels[3]).setEnabled(false);
				pc_label.setEnabled(false);
				methodPC.setEnabled(false);
				includeSrc.setEnabled(false);
				includeSrcText.setEnabled(false);
			}

			// add blank rows up to 10 to make it easier to add filters
			int rowCount = rows.size();
			// The table is padded with empty rows up to 10; for example 3 filter rows gain 7
			// blanks, and 10 or more gain none.
			FilterTableModel rtm = (FilterTableModel)filterPanel.getTable().getModel();
			for( int i = rowCount; i < 10; ++i) { 
				rtm.addRow( rtm.createEmptyRow());
			}

			// Both controls report to itemStateChanged, which tells the source checkbox apart from
			// the format group.
			format_group.addItemListener(this);
			includeSrc.addItemListener( this);

			// INI values are read last, once every control they restore exists.
			readIniValues();
	    }

	    protected void loadPrefs() {
	    	CoverageDisplayDataOptions covDispOpts = JPConsole.instance.getOptions().getCoverageDisplayDataOptions();
	    	
	    	showHitMetrics = (covDispOpts.getHitOrMissedMetrics()	== CoverageDisplayDataOptions.HIT_VALUE);
	    	filterCatchBlocks = covDispOpts.getFilterCatchBlocks();
	    }

		protected boolean createReport(
				Snapshot snapshot,
				String fileName,
				int reportFormat,
				String sourcePath,
				String additionalSourcePath
				) {

			// Returns false at once if the output file cannot be opened. The filters are built
			// from the table on both the XML path and the table-report path.
			if (!Report.openOutputFile(fileName, reportFormat, true)) {
				return false;
			}

			ReportFilter.makeFilters(((FilterTableModel) filterPanel.getTable().getModel()).getFilters());

			if (reportFormat == XML) {
				return Report.exportToXML(
						(CoverageSnapshot)snapshot, 
						includeSrc.isSelected(), 
						includeSrcText.isSelected(), 
						sourcePath, additionalSourcePath);
			} 
			else {
				// The chosen threshold percentage and the hit/missed preference feed
				// generateReport's filtering in printNode.
				return Report.generateReport(reportFormat, getReportType(), fileName, true ,
										(CoverageSnapshot)snapshot, sourcePath, additionalSourcePath,
										getMethodPC(), showHitMetrics, filterCatchBlocks);
			}
		}

	    /**
	     * The include-source checkbox defaults to true, and the source-text option is disabled
	     * whenever include-source comes back unchecked.
	     */
	    protected void readIniValues() {

	    	format_group.readIniValues(INI_SECTION);
	        type_group.readIniValues(INI_SECTION);
	        methodPC.readIni(INI_SECTION);

	        includeSrc.readIniValue(INI_SECTION, true);
	        includeSrcText.readIniValue(INI_SECTION);
	        if (!includeSrc.isSelected()) {
		        includeSrcText.setEnabled(false);
		    }
	    }

	    protected void writeIniValues() {

	    	format_group.writeIniValues(INI_SECTION);
	        type_group.writeIniValues(INI_SECTION);
	        methodPC.writeIni(INI_SECTION);

	        includeSrc.writeIniValue(INI_SECTION);
	        includeSrcText.writeIniValue(INI_SECTION);

	    }

		private int getReportType() {
			return type_group.getValue();
		}

		public int getMethodPC() {
			return methodPC.getValue();
		}

 		/**
 		 * Events from the include-source checkbox toggle the source-text option; any other event
 		 * is treated as a format change.
 		 */
 		public void itemStateChanged(ItemEvent e) {
 		 	super.itemStateChanged(e);
 		 	if (e.getItemSelectable() == includeSrc) {
 		 		includeSrcStateChanged();
 		 	} else {
				formatGroupStateChangedExtension();
 		 	}
		}

		private void includeSrcStateChanged() {
		    // Source text can be chosen only when source is included and the snapshot has line
		    // data.
		    if (includeSrc.isSelected() && snapshot.hasLineInfo()) {
		      includeSrcText.setEnabled(true);
		    } else {
		        includeSrcText.setEnabled(false);
		    }
		}

		/**
		 * XML shows only the export box, while other formats show the type, threshold and filter
		 * controls; pack is called only after those controls are shown again.
		 */
		private void formatGroupStateChangedExtension() {
			int formatValue = format_group.getValue();
			if (formatValue == XML) {
				// hide the options that do not apply to XML
				type_group.setVisible(false);
				methodPCBox.setVisible(false);
				xmlExportBox.setVisible(true);
				filterPanel.setVisible(false);
			} else {
				type_group.setVisible(true);
				methodPCBox.setVisible(true);
				xmlExportBox.setVisible(false);
				filterPanel.setVisible(true);

				pack();
			}
		}
    }


	/*
	 *
	 *  Command line methods
	 *
	 */
	static void doArgs()
	{
    	// Defines the command-line options: format defaults to HTML, type to detailed, hit/missed
    	// to missed, percent to 50 within 0 to 100, catch-block filtering to false, source text to
    	// true, and source path to ".". A malformed definition is only reported.
    	args = new Arguments();

		try {
		    Arguments.setName(ReportName);
		    Arguments.setPreamble(ReportPreamble);
		    Arguments.setHelpString(UseHelp);
	
		    args.addString(HelpCmd, null, null, false);
    		Arguments.ArgTypeStringSelection arg = args.addSelection(FormatCmd, FormatHelpCmd, HtmlCmd);
	    		arg.add(HtmlCmd, HTML);
	    		arg.add(TextCmd, TEXT);
    			arg.add(XmlCmd, XML);
		    arg = args.addSelection(TypeCmd, TypeHelpCmd, DetailedCmd);
		    	arg.add(ExecutiveSummaryCmd, ReportPackages);
			    arg.add(SummaryCmd, ReportClasses);
		    	arg.add(DetailedCmd, ReportMethods);
		    	arg.add(VeryDetailedCmd, ReportLines);
	
		    args.addString("jp_input", OptionsHelpCmd, null, false);
	
    		arg = args.addSelection(HitMissedCmd, HitMissedCmdHelp, MissedCmd);
	    		arg.add(HitCmd, HIT);
		    	arg.add(MissedCmd, 1);
	
    		args.add(PercentCmd, PercentCmdHelp, 50, 0, 100); // default, minimum, maximum
		    args.addString(FiltersCmd, FiltersCmdHelp, null, false);
		    
    		arg = args.addSelection(filterCatchBlocksCmd, filterCatchBlocksHelp, falseCmd);
    			arg.add(trueCmd, ON);
	    		arg.add(falseCmd, OFF);
	
    		arg = args.addSelection(incSrcTextCmd, incSrcTextCmdHelp, trueCmd);
    			arg.add(trueCmd, ON);
	    		arg.add(falseCmd, OFF);
    		args.addString(SourcePathCmd, SourcePathCmdHelp, ".", false); 

		} catch( IllegalArgumentException ex) {
			Print.err( "Badly formatted argument " + ex);
		}
	}

	/**
	 * Runs a report from the command line: license check, option parsing, snapshot read, output
	 * file open, then XML export or a table report. Every failure exits with status 2.
	 */
	public static void main(String[] argv) {
		LogConfigurator.configLogs();
		INIT_LOG.info("starting jpcovreport");
    	Report report = new Report();
    	JPApplication.setIsViewer(false);
    	report.licenseChecker = new LicenseChecker();

    	if (!report.licenseChecker.validateProduct(5)) {
    		System.exit(2);
    	}
		// Labels must be loaded before doArgs, because the option names come from them.
		do_init();

        LogUtil.logArgs(argv);
        JPResourceManager rm = JPResourceManager.getInstance();
		String[] margv = Arguments.transformArgs(argv, rm.getLabel("CMDLINEInputArg"));

		INIT_LOG.info("analyzing args");
		doArgs();  // define the possible command line options


		// When parsing fails, usage is printed only if no arguments were given at all, and the
		// program exits.
		if( !args.processArgs(margv)) {
			if (argv.length == 0) {
				args.usage(null);
			}
			report.exit(2);
		}

    	// A help request prints usage and exits; an IllegalArgumentException from looking up the
    	// option is ignored.
    	try {
        	if( args.getArg(HelpCmd).invoked()) {
        		args.usage(null);
        		report.exit(2);
         	}
        } catch( IllegalArgumentException iae) {
        }

		int format = args.getIntValue(FormatCmd);
		int hitMissed = args.getIntValue(HitMissedCmd);
		int percent = args.getIntValue(PercentCmd);
		String filters = args.getStringValue(FiltersCmd);
		int type = args.getIntValue(TypeCmd);
		int filterCatchBlocks = args.getIntValue(filterCatchBlocksCmd);
		int incSrcText = args.getIntValue(incSrcTextCmd);
		String sourcePath = args.getStringValue(SourcePathCmd);

		double percentD;

		// An explicit percent is nudged so the cutoff falls between whole numbers: 50 becomes
		// 50.01 in hit mode and 49.99 in missed mode. Without the option the cutoff is 100.1 or
		// -0.1, so printNode hides no method rows for their percentage.
		percentD = percent;
 
		try {
	    	if( args.getArg( PercentCmd).invoked()) {
				if( hitMissed == HIT) {
					percentD += 0.01;
				} else {
					percentD -= 0.01;
				}
			} else {
				if( hitMissed == HIT) {
					percentD = 100.1;
				} else {
					percentD = -0.1;
				}
			}
		} catch( IllegalArgumentException iae) {
			Print.err("Error processing arguments: "+iae);
		}

		int i;

		String snapshot_name = null;

	    // The first argument that does not start with '-' is the snapshot name, and i is left at
	    // its position.
	    for (i = 0; i < margv.length; i++) {
	        if (margv[i].charAt(0) != '-') {
	            snapshot_name = margv[i];
				break;
			}
	    }

    	if (snapshot_name == null) {
    		Print.err(ReportName+": "+NoSnapshot);
    		report.exit(2);
    	}

		INIT_LOG.info("opening snapshot: "+snapshot_name);

        File shotFile = openSnapshot(snapshot_name);
   		if( shotFile == null) {
    		Print.err(ReportName+": "+NoSnapshot);
    		report.exit(2);
		}

    	// The snapshot is reset and then read; if the read fails, the program reports a missing
    	// snapshot and exits.
    	CoverageSnapshot snapshot = new CoverageSnapshot();
		snapshot.setFile(shotFile);
		snapshot.reset();
    	if( !snapshot.realRead(false)) {
    		snapshot = null;
    		Print.err(ReportName+": "+NoSnapshot);
    		report.exit(2);
    	}

		String out_file = null;

	    // The search for the output name resumes after the snapshot argument.
	    for (i++; i < margv.length; i++) {
	        if (margv[i].charAt(0) != '-') {
	            out_file = margv[i];
				break;
			}
	    }

	    // Anything after the output name is an error. For [snap, out] i stops at 1 and 2 is not
	    // below 2; for [snap, out, x] it is, so the program exits.
	    if (i+1 < margv.length) {
    		Print.err(ReportName+": "+ExtraArgs);
	    	report.exit(2);
	    }

	    // Without an output name, the snapshot name minus its last extension is used; "run.snap"
	    // gives "run".
	    if (out_file == null) {
			int index = snapshot_name.lastIndexOf('.');

			if (index == -1) {
				out_file = snapshot_name;
			} else {
				out_file = snapshot_name.substring(0, index);
			}
		}

		INIT_LOG.info("opening output report file: "+out_file);
        if( !openOutputFile( out_file, format, false)) {
        	report.exit(2);
        }
        
		// XML includes source only for the very detailed type, and source text only when that
		// option is ON.
		if (format == XML) {
			INIT_LOG.info("exporting to XML");
			Report.exportToXML(snapshot, type == ReportLines, incSrcText == ON, sourcePath, null);
		} else {
			INIT_LOG.info("making report filters");
			if( filters != null) {
				// Filters are parsed only when the option was given; otherwise ReportFilter keeps
				// whatever state it already has.
				ReportFilter.makeFilters(filters, report);
			}
			INIT_LOG.info("generating report");
			Report.generateReport(format, type, out_file, false, snapshot, sourcePath, null, percentD, hitMissed == HIT, filterCatchBlocks == ON);
		}
		// The license is released only after the report has been produced.
		report.licenseChecker.releaseLicense();
	}
}
